/*
 * Shows one parent comment with a paged list of its child replies, and lets the user reply, copy a
 * reply or open a report screen for it. onCreate reads the parent Comment, class_id and
 * relation_id from the intent before building the header and list, then loads page 1 and wires
 * pull-to-refresh and load-more. initCommentList, the add-comment callbacks and the refresh
 * listener all share pageIndex, and each successful reply reloads from page 1. Tapping a reply
 * stores it in childComment and opens a shared dialog whose buttons onClick handles; the reply
 * button also sets replyTo for the next send.
 */
package com.rendavik.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendavik.R;
import com.rendavik.adapter.ChildCommentAdapter;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.Comment;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.widget.SwipeRecyclerView;
import com.rendavik.widget.dialog.ReplyOrCopyDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements View.OnClickListener{


    private SwipeRecyclerView recyclerView;
    private ChildCommentAdapter childCommentAdapter;
    private EditText inputText;
    private LinearLayout inputLayout;
    private ReplyOrCopyDialog recplyAndCopyDialog;
    /**
     * The child comment tapped last; every dialog action in onClick and the reply hint read it.
     */
    private Comment childComment;
    private Comment replyTo;//点"回复"选中的回复，发送一次后清空
    /**
     * Backing list shared with the adapter; it is assigned once and then only cleared and appended
     * in place, so the adapter keeps seeing the same instance.
     */
    private List<Comment> childCommentList;
    /**
     * Parent comment from the intent: it fills the header, supplies parent_id for loading, and is
     * the default parent for new replies.
     */
    private Comment mComment;

    private int class_id;  //分类 0--商品 2--文章
    private long relation_id;//评论商品->商品id  评论文章->文章id
    /**
     * 1-based page of the last requested load: refresh sets 1, load-more adds 1, and a failed load
     * steps it back.
     */
    private int pageIndex = 1;
    private long parent_id;//父评论的ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        // Must run first, because initView reads mComment and initCommentList sends class_id,
        // relation_id and parent_id.
        initIntentData();
        initView();
        initCommentList();
        // Runs after initView because the listener goes on the list view that initView finds.
        initListener();
    }

    private void initListener() {

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, which makes the reply replace the list
                // instead of appending.
                pageIndex = 1;
                initCommentList();
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request; initCommentList captures this value, and a failed
                // load steps it back.
                pageIndex = pageIndex +1;
                initCommentList();
            }
        });

    }

    private void initView() {

        inputLayout = findViewById(R.id.inuput_layout);
        inputText = findViewById(R.id.input_text);

        CircleImageView headView = findViewById(R.id.head_view);
        TextView userName = findViewById(R.id.user_name);
        TextView user_time= findViewById(R.id.user_time);
        ImageView zanIcon = findViewById(R.id.detail_zan_icon);
        TextView zanCount = findViewById(R.id.zanCount);
        TextView comment_content = findViewById(R.id.comment_content);

        // The header is filled once from the passed parent comment and is not re-read when replies
        // load.
        LoadImageUtil.displayImage(this,mComment.getUser_head_photo(),headView);
        userName.setText(mComment.getUser_nick_name());
        user_time.setText(mComment.getCom_time());

        // Only 1 counts as liked; any other value shows the plain icon.
        int is_Like = mComment.getIs_like();
        if(is_Like == 1){
            zanIcon.setImageResource(R.mipmap.zan_press);

        }else{
            zanIcon.setImageResource(R.mipmap.zan);
        }
        // The count beside the like icon comes from collection_num.
        zanCount.setText(String.valueOf(mComment.getCollection_num()));
        comment_content.setText(mComment.getCom_content());


        recyclerView = findViewById(R.id.child_comment_list);
        childCommentList = new ArrayList<>();
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setRecycleView(recyclerView);
        // The spinner shows during the first load started in onCreate; that load's callbacks
        // switch it off.
        recyclerView.setRefreshing(true);

        // The adapter gets the same list instance that initCommentList later fills.
        childCommentAdapter = new ChildCommentAdapter(this,childCommentList);

        recyclerView.setAdapter(childCommentAdapter);

        initEvent(childCommentAdapter);
    }

    /**
     * 初始化事件
     * @param childCommentAdapter
     */
    private void initEvent(ChildCommentAdapter childCommentAdapter) {

        childCommentAdapter.setOnChildCommentListener(new ChildCommentAdapter.OnChildCommentListener() {
            @Override
            public void onClick(int position) {
                // Stored so the dialog buttons in onClick know which reply they act on.
                childComment = childCommentList.get(position);
                showReplyOrCopyDialog(position);
            }
        });

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String content = v.getText().toString();
                // Sends only for non-empty text on the Done action; other actions and empty input
                // are ignored.
                if (!TextUtils.isEmpty(content) && actionId == EditorInfo.IME_ACTION_DONE) {
                   // With no reply picked by the reply button, the new comment is sent under the
                   // parent comment.
                   if(replyTo == null){
                        replyComment(content,mComment.getCom_id());
                    }else{
                        replyComment(content,replyTo.getCom_id());
                   }
                    // The pick is used once, as the hint goes back to 写评论 below.
                    replyTo = null;
                    // Resets the hint and empties the box right after the request is started.
                    hideInputKeyboard();
                }
                // Returning false leaves the action to the default handling as well.
                return false;
            }
        });
    }

    private void showInputKeyboard() {
        // Reads childComment, which a tap on a reply sets before the reply button can be pressed.
        inputText.setHint("回复 " + childComment.getUser_nick_name());
        showInput2(this,inputText);
    }

    private void hideInputKeyboard() {
        inputText.setHint("写评论");
        // Deletes the range from 0 to the text's length, emptying the box.
        inputText.getText().delete(0, inputText.getText().toString().length());
        hideInput(this);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // The "Comment" extra is required, since its id and sub-comment list are read right below.
        mComment = (Comment) intent.getSerializableExtra("Comment");
        // A missing class_id defaults to 0 and is therefore handled as a product comment;
        // relation_id likewise defaults to 0.
        class_id = intent.getIntExtra("class_id",0);
        relation_id = intent.getLongExtra("relation_id",0);
        parent_id = mComment.getCom_id();
        // The title counts the sub-comments carried by the passed comment, so 3 gives "3条回复"; it
        // is set only here.
        titleView.setText(mComment.getSub_comm().size() + "条回复");
    }

    private void replyComment(String content,int com_id) {
        // class_id 0 goes to the product endpoint and 2 to the article endpoint.
        if(class_id == 0){
            addProductComment(content,com_id);

        }else if(class_id == 1){

        }else if(class_id == 2){
            addAriticleComment(content,com_id);
        }

    }

    private void addAriticleComment(String content,int parentCommentId) {
        // Sends the logged-in user's id, the article id from relation_id, the chosen parent id and
        // the text.
        OkHttpRequest.getInstance().addArticleComment("/article/addComment",
                AppManager.getUserInfo().getUser_id(),
                relation_id,
                parentCommentId,
                content,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // Shows 回复失败 on a transport failure; the input box was already emptied
                        // when the request was sent.
                        Toast.makeText(CommentListActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject articleObject = new JSONObject(response);

                            // A reply without state, or with any other state, changes nothing on
                            // screen; bad JSON is only logged.
                            if(articleObject != null && articleObject.has("state")){
                                // State 10000 counts as success and reloads the list from page 1.
                                if(articleObject.getInt("state") == HttpContants.SUCCESS_CODE){
                                    pageIndex = 1;
                                    initCommentList();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void addProductComment(String content,int parentCommentId) {

        // Same flow as the article path, but against the product endpoint, with relation_id as the
        // product id.
        OkHttpRequest.getInstance().addProductComment("/product/addComment",
                AppManager.getUserInfo().getUser_id(),
                relation_id,
                parentCommentId,
                content,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(CommentListActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject productObject = new JSONObject(response);

                            if(productObject != null && productObject.has("state")){
                                if(productObject.getInt("state") == HttpContants.SUCCESS_CODE){
                                    pageIndex = 1;
                                    initCommentList();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    private void initCommentList(){
        // Snapshot of the page this request is for; each callback drops its result if pageIndex
        // has moved since. For example, load-more asks for page 3, a refresh then sets 1, and the
        // late page-3 reply is ignored.
        final int page = pageIndex;
        // Sends page_num as the page size and pageIndex as the page number; the same constant
        // decides below whether more pages exist.
        OkHttpRequest.getInstance().getChildComment("/getAllSonComment",
                relation_id,
                class_id,
                parent_id,
                HttpContants.page_num,
                pageIndex,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        if (page != pageIndex) return;
                        // Stops the spinner on failure as well, so it does not spin forever, and
                        // steps back a failed load-more so the next one asks for that page again.
                        recyclerView.setRefreshing(false);
                        if (pageIndex > 1) pageIndex--;
                    }

                    @Override
                    public void onResponse(String response) {
                        // A reply for a page that a refresh has since replaced.
                        if (page != pageIndex) return;
                        // Stopped before parsing, so a JSON error still leaves the spinner off.
                        recyclerView.setRefreshing(false);
                        try {
                            JSONObject productObject = new JSONObject(response);
                            if (productObject != null && productObject.has("data")) {

                                List<Comment> list = AppManager.getGson().fromJson(
                                        productObject.getString("data"),
                                        new TypeToken<List<Comment>>() {}.getType());

                                if (list != null) {
                                    // Page 1 replaces the list, which covers both a refresh and
                                    // the reload after a reply; later pages append.
                                    if (pageIndex == 1) {
                                        childCommentList.clear();
                                        childCommentList.addAll(list);
                                        childCommentAdapter.notifyDataSetChanged();
                                    } else {
                                        childCommentList.addAll(list);
                                        childCommentAdapter.notifyDataSetChanged();
                                    }
                                    // A short page marks the end: with a page size of 10, a reply
                                    // of 7 items disables load-more, while 10 items keeps it on.
                                    if (list.size()<HttpContants.page_num) {
                                        recyclerView.setLoadMoreEnable(false);
                                    } else {
                                        recyclerView.setLoadMoreEnable(true);
                                    }
                                } else {
                                    // No list, or no data field at all, is treated as the end of
                                    // the data.
                                    recyclerView.setLoadMoreEnable(false);
                                }
                            } else {
                                recyclerView.setLoadMoreEnable(false);
                            }

                        }catch (JSONException e) {
                            // On bad JSON the list and the load-more state stay as they were.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showReplyOrCopyDialog(int position) {
        // Sets the target again, so the dialog always acts on the tapped position.
        childComment = childCommentList.get(position);
        // Built once and reused; its buttons report to this activity's onClick.
        if(recplyAndCopyDialog == null){
            recplyAndCopyDialog = new ReplyOrCopyDialog(this);
            recplyAndCopyDialog.addClickListener(this);

        }
        recplyAndCopyDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comment_id:
                if(recplyAndCopyDialog.isShowing()){
                    recplyAndCopyDialog.dismiss();
                }
                // Type code for the next screen: class_id 0 gives 1, 2 gives 4, and any other
                // value leaves 0.
                int id = 0;
                if(class_id == 0){
                    id = 1;
                }else if(class_id == 2){
                    id = 4;
                }
                if(childComment != null){
                    // Passes the reply's author name, user id, comment id and text together with
                    // the type code.
                    IntentUtils.gotoReportAnswerActivity(this,childComment.getUser_nick_name(),childComment.getUser_id(),childComment.getCom_id(),id,childComment.getCom_content());
                }

                break;
            case R.id.reply_id:
                if(recplyAndCopyDialog.isShowing()){
                    recplyAndCopyDialog.dismiss();
                }
                // Marks this reply as the parent for the next send from the input box.
                replyTo = childComment;
                showInputKeyboard();
                break;
            case R.id.copy_id:
                if(recplyAndCopyDialog.isShowing()){
                    recplyAndCopyDialog.dismiss();
                }
                // Copies the text of the reply tapped last.
                String commentCopy = childComment.getCom_content();
                copyContent(commentCopy);
                break;
        }

    }

    private void copyContent(String content){
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // A plain-text clip with no label, set as the clipboard's primary clip.
        ClipData mClipData = ClipData.newPlainText(null, content);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
    }


}
