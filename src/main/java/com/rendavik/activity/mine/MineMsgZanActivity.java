/*
 * Lists the user's type-2 messages from /user/msg/list in a SwipeRecyclerView with pull-to-refresh
 * and load-more, paging through pageIndex. A Done action in the input bar sends a reply only while
 * pingLun is set. The reply goes to the product, video or article comment endpoint chosen by the
 * class_id field, with relation_id as the target and pingLun's current comment id as the parent. A
 * successful article reply resets to page 1 and reloads the list. initView runs first in onCreate
 * because initData and initListener use its views and adapter.
 */
package com.rendavik.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendavik.R;
import com.rendavik.adapter.MineMsgZanAdapter;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.MinePingLun;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞
 */
public class MineMsgZanActivity extends BaseActivity {

    private SwipeRecyclerView recyclerView;
    /**
     * Shared by reference with the adapter; it is cleared and refilled in place, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<MinePingLun> mList = new ArrayList<>();
    /**
     * One-based page number sent with each request. Refresh sets it to 1, load-more increments it,
     * and a successful article reply resets it to 1.
     */
    private int pageIndex = 1;
    private int pageNum = 10;
    private MineMsgZanAdapter adapter;
    private LinearLayout inputLayout;
    private EditText inputText;
    /**
     * Read by the editor action: while it is null, Done sends nothing but still hides the bar.
     */
    private MinePingLun pingLun;     //被回复的评论
    /**
     * replyComment dispatches on this field; a value outside 0..2 sends nothing.
     */
    private int class_id = 0;    //class_id=0 产品  1 视频  2 文章
    /**
     * Target id sent with every reply; the same value goes to all three endpoints.
     */
    private long relation_id;
    private MinePingLun currentPingLun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_msg_zan);
        titleView.setText(R.string.zan);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request, and stepped back if the request fails.
                pageIndex++;
                initData();
            }
        });
        adapter.setOnDianZanClickListener(new MineMsgZanAdapter.OnDianZanListener() {
            @Override
            public void onClick(int position) {
            }
        });

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reads the text before checking the action, but acts only on Done with non-empty
                // text; anything else leaves the bar and the text untouched. After Done the bar is
                // cleared and hidden whether or not a reply was sent, and returning false lets the
                // editor apply its default Done handling.
                String content = v.getText().toString();
                if (!TextUtils.isEmpty(content) && actionId == EditorInfo.IME_ACTION_DONE) {
                    if (pingLun != null) {
                        // Sent asynchronously; the bar is hidden right away without waiting for
                        // the server's answer.
                        replyComment(content, pingLun.getCurrent_comment_id());
                    }
                    hideInputKeyboard();
                }
                return false;
            }
        });

    }

    private void initData() {
        // Without a user nothing is requested. This screen uses message type 2 and a page size of
        // 20 rather than pageNum. A reply for a page that a refresh has since replaced is dropped
        // (page != pageIndex).
        final int page = pageIndex;
        if (getUserInfo() != null)
            OkHttpRequest.getInstance().msgList("/user/msg/list", getUserInfo().getUser_id(), 2, 20, pageIndex, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // Example: a failed load of page 2 steps pageIndex back to 1, so the next
                    // load-more asks for 2 again. Page 1 is never stepped below 1.
                    if (page != pageIndex) return;
                    recyclerView.setRefreshing(false);
                    if (pageIndex > 1) pageIndex--;
                }

                @Override
                public void onResponse(String response) {
                    if (page != pageIndex) return;
                    recyclerView.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null && jsonObject.has("data")) {
                            // Page 1 replaces mList and any later page appends. With the page size
                            // of 20, one refresh and one load-more leave items 1-40 in order.
                            List<MinePingLun> list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<MinePingLun>>() {
                            }.getType());
                            if (list != null) {
                                if (pageIndex == 1) {
                                    mList.clear();
                                    mList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    mList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Only a null parse result turns load-more off; an empty array
                                // leaves it on, and a reply without data changes only the spinner.
                                recyclerView.setLoadMoreEnable(false);
                            }

                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the spinner is already off.
                        e.printStackTrace();
                    }
                }
            });
        else
            recyclerView.setRefreshing(false);
    }


    private void showInputKeyboard() {
        inputLayout.setVisibility(View.VISIBLE);
        inputText.setHint("回复 " + pingLun.getSend_user_nickname());
        showInput2(MineMsgZanActivity.this, inputText);
    }

    private void hideInputKeyboard() {
        // Clears the typed text and the hint before hiding the bar and the keyboard, so the next
        // reply starts empty.
        inputText.getText().delete(0, inputText.getText().toString().length());
        inputText.setHint("");
        inputLayout.setVisibility(View.GONE);
        hideInput(MineMsgZanActivity.this);
    }

    private void initView() {
        inputLayout = (LinearLayout) findViewById(R.id.inuput_layout);
        inputText = (EditText) findViewById(R.id.input_text);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recycler);
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setRecycleView(recyclerView);
        // Shows the spinner for the first load. Both callbacks of initData turn it off, and so does
        // initData itself when there is no user to ask for.
        recyclerView.setRefreshing(true);
        adapter = new MineMsgZanAdapter(this, mList);
        recyclerView.setAdapter(adapter);
    }


    private void addZan() {
        if (currentPingLun != null) {
            int class_id = 0;
            long id = currentPingLun.getRelation_id();
            int relation_comment_id = currentPingLun.getReply_comment_id();
            OkHttpRequest.getInstance().addCollection("/collection/addCollection", AppManager.getUserInfo().getUser_id(), id, class_id, relation_comment_id, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {

                }
            });
        }
    }

    private void replyComment(String comment, int comment_id) {
        // Each branch passes the text and the parent comment id on; the three senders differ only
        // in endpoint and in what they do with the server's answer.
        if (class_id == 0) {//产品评论
            addProductComment(comment, comment_id);
        } else if (class_id == 1) {
            addVideoComment(comment, comment_id);
            //视频评论
        } else if (class_id == 2) {
            //文章评论
            addAriticleComment(comment, comment_id);
        }
    }

    /**
     * @param parent_comment_id 回复的评论id
     */
    private void addAriticleComment(String comment, int parent_comment_id) {
        // Posts the user id, relation_id, the parent id and the text to the article endpoint. Only
        // a success state does anything: pageIndex is set to 1 before initData, so initData
        // captures page 1 and its stale check then drops any older page still in flight. A failed
        // call is ignored.
        OkHttpRequest.getInstance().addArticleComment("/article/addComment", AppManager.getUserInfo().getUser_id(), relation_id, parent_comment_id, comment, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && jsonObject.has("state")) {
                        int state = (jsonObject.getInt("state"));
                        if (state == HttpContants.SUCCESS_CODE) {
                            pageIndex = 1;
                            initData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void addProductComment(String comment, int parent_comment_id) {
        // Same request as addAriticleComment but sent to the product endpoint; no reply state here
        // triggers a reload.
        OkHttpRequest.getInstance().addProductComment("/product/addComment", AppManager.getUserInfo().getUser_id(), relation_id, parent_comment_id, comment, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && jsonObject.has("state")) {
                        jsonObject.getInt("state");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void addVideoComment(String comment, int parent_comment_id) {
        // Same as addProductComment, sent to the video endpoint.
        OkHttpRequest.getInstance().addVideoComment("/video/addComment", AppManager.getUserInfo().getUser_id(), relation_id, parent_comment_id, comment, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && jsonObject.has("state")) {
                        jsonObject.getInt("state");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

}
