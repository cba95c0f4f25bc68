/*
 * Lists the user's type-1 messages from /user/msg/list in a SwipeRecyclerView, with
 * pull-to-refresh and load-more paging, and lets the user reply to any item. Tapping reply on an
 * item stores it in parentPinLun and opens an input bar. Pressing Done sends the text to the
 * product, video or article comment endpoint chosen by that item's class_id. initView must run
 * first, because initData and initListener use the views and the adapter it creates. mList is
 * shared with the adapter, so every change to it is followed by notifyDataSetChanged.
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
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendavik.R;
import com.rendavik.adapter.MineMsgSayAdapter;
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

public class MineMsgSayActivity extends BaseActivity {

    private SwipeRecyclerView recyclerView;
    /**
     * Handed to the adapter by reference; it is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the current items.
     */
    private List<MinePingLun> mList = new ArrayList<>();
    /**
     * One-based page number sent with each request; refresh sets it to 1 and load-more increments
     * it.
     */
    private int pageIndex = 1;
    /**
     * Page size passed to msgList.
     */
    private int pageNum = 10;
    private MineMsgSayAdapter adapter;
    private LinearLayout inputLayout;
    private EditText inputText;
    /**
     * Set only by the adapter's reply click; while it is null, Done sends nothing.
     */
    private MinePingLun parentPinLun;    //回复的评论


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_msg_say);
        titleView.setText(R.string.pinglun);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled, and false is returned so the editor still
                // applies its default handling. Empty text just hides the keyboard and leaves the
                // input bar open. Otherwise the text is sent, the bar is hidden and cleared, and
                // the keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String content = inputText.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        hideInput(MineMsgSayActivity.this);
                    } else {
                        initComment(content);
                        inputLayout.setVisibility(View.GONE);
                        inputText.getText().delete(0, content.length());
                        hideInput(getContext());
                    }
                }
                return false;
            }
        });


        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageIndex=1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // pageIndex is advanced before the request and stepped back if the request
                // fails.
                pageIndex++;
                initData();
            }
        });

        adapter.setOnReplyClickListener(new MineMsgSayAdapter.OnReplyListener() {
            @Override
            public void onClick(int position) {
                // position indexes mList directly, which lines up with the adapter's items because
                // the adapter was built with the same list. The hint names the sender of the
                // chosen item.
                parentPinLun = mList.get(position);
                showInputLayout("回复 " + parentPinLun.getSend_user_nickname());
            }
        });
    }

    private void initComment(String commemt) {
        // Any class_id other than 0, 1 or 2, or no stored item, sends nothing. Each endpoint gets
        // the same arguments.
        if (parentPinLun != null) {
            int class_id = parentPinLun.getClass_id();
            if (class_id == 0) {//产品评论
                addProductComment("/product/addComment", commemt);
            } else if (class_id == 1) {
                addVideoComment("/video/addComment", commemt);
                //视频评论
            } else if (class_id == 2) {
                //文章评论
                addArticleComment("/article/addComment", commemt);
            }
        }
    }

    private void addProductComment(String url, String commemt) {
        // Sends the user id, the item's relation id, its current comment id as the parent of the
        // reply, and the text. A success state is silent and the list is not reloaded. Any other
        // state toasts the server's msg, and a failed call toasts a fixed message. A reply lacking
        // msg throws JSONException, which is only logged.
        OkHttpRequest.getInstance().addProductComment(url, AppManager.getUserInfo().getUser_id(), parentPinLun.getRelation_id(), parentPinLun.getCurrent_comment_id(), commemt, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getContext(), "回复失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && jsonObject.has("state")) {
                        if (jsonObject.getInt("state") != HttpContants.SUCCESS_CODE) Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void addArticleComment(String url, String commemt) {
        // Same request and reply handling as addProductComment, sent to the article endpoint.
        OkHttpRequest.getInstance().addArticleComment(url, AppManager.getUserInfo().getUser_id(), parentPinLun.getRelation_id(), parentPinLun.getCurrent_comment_id(), commemt, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getContext(), "回复失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && jsonObject.has("state")) {
                        if (jsonObject.getInt("state") != HttpContants.SUCCESS_CODE) Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void addVideoComment(String url, String commemt) {
        // Same as addProductComment, sent to the video endpoint.
        OkHttpRequest.getInstance().addVideoComment(url, AppManager.getUserInfo().getUser_id(), parentPinLun.getRelation_id(), parentPinLun.getCurrent_comment_id(), commemt, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getContext(), "回复失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && jsonObject.has("state")) {
                        if (jsonObject.getInt("state") != HttpContants.SUCCESS_CODE) Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    private void showInputLayout(String name) {
        inputLayout.setVisibility(View.VISIBLE);
        inputText.setHint(name);
        showInput2(getContext(), inputLayout);
    }

    private void initData() {
        // Without a user nothing is requested. This screen passes message type 1, where the likes
        // screen passes 2. A reply for a page that a refresh has since replaced is dropped
        // (page != pageIndex).
        final int page = pageIndex;
        if (getUserInfo() != null)
            OkHttpRequest.getInstance().msgList("/user/msg/list", AppManager.getUserInfo().getUser_id(), 1, pageNum, pageIndex, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // Example: a failed load of page 3 sets pageIndex back to 2, so the next
                    // load-more asks for 3 again. A failed page 1 stays at 1.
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
                            // Gson parses the data value as a list of MinePingLun. Page 1 replaces
                            // mList and a later page appends to it. With a page size of 10, a
                            // refresh loads items 1-10 fresh, and one load-more adds items 11-20
                            // after them.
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
                                // Load-more is turned off only when parsing gives null; an empty
                                // array leaves it on. A reply without data changes nothing but the
                                // spinner.
                                recyclerView.setLoadMoreEnable(false);
                            }

                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the spinner was already turned off above.
                        e.printStackTrace();
                    }
                }
            });
        else
            recyclerView.setRefreshing(false);
    }

    private void initView() {
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recycler);
        inputLayout = (LinearLayout) findViewById(R.id.inuput_layout);
        inputText = (EditText) findViewById(R.id.input_text);

        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setRecycleView(recyclerView);
        // Shows the spinner for the first load started in onCreate. Both callbacks turn it off, and
        // so does initData itself when there is no user to ask for.
        recyclerView.setRefreshing(true);
        adapter = new MineMsgSayAdapter(this, mList);
        recyclerView.setAdapter(adapter);
    }
}
