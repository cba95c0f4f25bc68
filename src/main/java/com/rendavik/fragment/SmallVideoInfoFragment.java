/*
 * Plays short videos in a vertically paging list and shows a comment popup for the chosen video.
 * Creating the view loads one video by the id passed in the arguments, and reaching the bottom
 * page then appends pages from the list endpoint. Tapping a video's comment control stores that
 * video in smallVideo and video_id, opens a popup built once and reused, and loads its first page
 * of comments. Posting a comment sends video_id and the reply target in videoComment, then reloads
 * page one. The popup's listeners, the comment page counter and the reply target are fields that
 * these calls share.
 */
package com.rendavik.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendavik.R;
import com.rendavik.adapter.DouyinAdapter;
import com.rendavik.adapter.VideoCommentAdapter;
import com.rendavik.bean.SmallVideo;
import com.rendavik.bean.VideoComment;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.ToolUtils;
import com.rendavik.widget.OnViewPagerListener;
import com.rendavik.widget.SwipeRecyclerView;
import com.rendavik.widget.ViewPagerLayoutManager;
import com.rendavik.widget.footerView.SimpleFooterView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallVideoInfoFragment extends BaseFragment{
    private RecyclerView recycler;
    /**
     * Page of the video list to request next; 1 means a reload that replaces the list, and any
     * other value means the results are appended.
     */
    private int pageIndex = 1;
    ViewPagerLayoutManager mLayoutManager;
    private DouyinAdapter adapter;
    /**
     * Backing list given to the video adapter, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<SmallVideo> mList = new ArrayList<>();
    /**
     * Built on the first comment tap and kept for the fragment's life; commentLayout,
     * commentRecycle and commentAdapter are set at the same time.
     */
    private PopupWindow commentPop = null;
    private View commentLayout = null;
    private SwipeRecyclerView commentRecycle;
    private VideoCommentAdapter commentAdapter;
    /**
     * Created in initView and handed to the comment adapter when the popup is first built, so
     * later loads must change its contents rather than replace it.
     */
    private List<VideoComment> commentList;
    /**
     * Page size sent to the server, and also the threshold for turning load-more off.
     */
    private int commentPagesize = 10;
    private int commentCurrentPage = 1;
    private EditText inputTextComment;
    /**
     * Comment being replied to; null means a new comment posts as a top-level comment with parent
     * id 0.
     */
    private VideoComment videoComment;
    private SmallVideo smallVideo;
    /**
     * Video whose comments are open; addComment posts to it.
     */
    private long video_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_small_video,container,false);
        initView(view);
        // The fields outlive the view, so a recreated view that already holds videos doesn't fetch
        // the start video again.
        if(mList.size() == 0 && pageIndex == 1){
            video_id = getArguments().getLong("video_id");
            getVideoById();
        }
        initListener();
        return view;
    }

    private void initView(View view) {
        recycler = (RecyclerView)view.findViewById(R.id.recycler);
        // Pages one full-height item per swipe and reports page changes to the listener set in
        // initListener.
        mLayoutManager = new ViewPagerLayoutManager(getContext(),OrientationHelper.VERTICAL);
        adapter = new DouyinAdapter(getActivity(),mList);
        commentList = new ArrayList<>();
        recycler.setLayoutManager(mLayoutManager);
        recycler.setAdapter(adapter);
    }

    private void initData() {
        // Requests page pageIndex; a failed request is ignored and the list stays as it was.
        OkHttpRequest.getInstance().videoList("/video/list", "", 1, pageIndex, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        List<SmallVideo> list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<SmallVideo>>() {
                        }.getType());
                        if (list != null) {
                            // The first page replaces the videos and later pages append to them.
                            if (pageIndex == 1) {
                                mList.clear();
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示评论框
     */
    private void showPingLunPop(long videoId) {
        // The adapter keeps the videoId from this first build, while the load listener below is
        // set again on every call with the current id.
        if (commentPop == null) {
            commentLayout = LayoutInflater.from(getContext()).inflate(R.layout.douyin_pinglun_listview, null);
            // The comment list is set to half the value ToolUtils.getHeight returns, while the
            // popup itself wraps its content.
            int height = (int) (ToolUtils.getHeight(getContext()) * 0.5);
            commentRecycle = (SwipeRecyclerView) commentLayout.findViewById(R.id.douyin_pinglun_listview);
            ViewGroup.LayoutParams layoutParams = commentRecycle.getLayoutParams();
            layoutParams.height = height;
            commentRecycle.setLayoutParams(layoutParams);
            commentRecycle.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
            commentAdapter = new VideoCommentAdapter(getContext(), commentList, videoId);
            commentRecycle.setAdapter(commentAdapter);

            commentPop = new PopupWindow(commentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            commentPop.setOutsideTouchable(true);
            commentPop.setFocusable(true);
            // The background drawable together with outside-touchable lets a tap outside the popup
            // close it.
            commentPop.setBackgroundDrawable(new ColorDrawable());
        }
        // Anchored to the video list and placed at the bottom of the window, centred horizontally.
        commentPop.showAtLocation(recycler, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        TextView commentNum = (TextView) commentLayout.findViewById(R.id.comment_num);
        // smallVideo was set by the comment tap just before this call, so it is the video whose
        // count is shown.
        commentNum.setText(String.valueOf(smallVideo.getComment_num()));
        //点击关闭按钮
        ImageView dismissPop = (ImageView) commentLayout.findViewById(R.id.pop_dimiss);
        // The listeners below are attached on every showing, so each one refers to the video and
        // state of the latest tap.
        dismissPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentPop.dismiss();
            }
        });
        // Stored so the comment tap handler, addComment's callbacks and the reply listener can
        // reach the same input.
        inputTextComment = (EditText) commentLayout.findViewById(R.id.input_textview);
        //input的完成事件监听
        inputTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String comment = v.getText().toString();
                    if (!TextUtils.isEmpty(comment)) {
                        //全局回复
                        if(videoComment == null){
                            // 0 is sent as the parent id of a top-level comment.
                            addComment(comment,0);
                        }else{
                            //单个回复
                            addComment(comment,videoComment.getCom_id());
                        }
                        // The input is emptied right away; addComment's failure callback writes
                        // the text back.
                        inputTextComment.getText().delete(0, comment.length());
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of Done still runs.
                return false;
            }
        });

        commentAdapter.setPingLunClickListener(new VideoCommentAdapter.OnPinglunClickListener() {
            @Override
            public void onClick(int position) {
                // The chosen comment stays the reply target until a post succeeds or another
                // video's comments open.
                videoComment = commentList.get(position);
                inputTextComment.requestFocus();
                inputTextComment.setHint("回复 " + videoComment.getUser_nick_name());
                // Posted to the input's queue so the keyboard request runs after this click and
                // the focus request have been handled.
                inputTextComment.post(new Runnable() {
                    @Override
                    public void run() {
                        showkeyboard(inputTextComment);
                    }
                });

            }
        });

        // Refresh resets to page one and load-more moves one page ahead, and both use the videoId
        // of this showing.
        commentRecycle.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                commentCurrentPage = 1;
                getCommentList(videoId);
            }

            @Override
            public void onLoadMore() {
                commentCurrentPage++;
                getCommentList(videoId);
            }
        });

    }

    /**
     * 获取评论列表
     */
    private void getCommentList(long videoId) {
        // Asks for page commentCurrentPage of size commentPagesize; both callbacks use
        // commentRecycle and commentAdapter, so the popup must have been built first.
        OkHttpRequest.getInstance().getVideoComment("/video/getComment", videoId, commentPagesize, commentCurrentPage, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The refresh indicator stops on failure as well, and a failed load-more steps the
                // page back so the next one asks for it again.
                commentRecycle.setRefreshing(false);
                if (commentCurrentPage > 1) commentCurrentPage--;
            }

            @Override
            public void onResponse(String response) {
                commentRecycle.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        List<VideoComment> list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<VideoComment>>() {
                        }.getType());
                        if (list != null) {
                            // Page one replaces the shown comments and later pages append, so a
                            // refresh after posting shows the new comment without duplicates.
                            if (commentCurrentPage == 1) {
                                commentList.clear();
                                commentList.addAll(list);
                            } else {
                                commentList.addAll(list);
                            }
                            // A short page means no more remain: with size 10, a reply of 7 turns
                            // load-more off and a reply of 10 keeps it on.
                            if (list.size() < commentPagesize) {
                                commentRecycle.setLoadMoreEnable(false);
                            } else {
                                commentRecycle.setLoadMoreEnable(true);
                            }
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            // A null list turns load-more off without notifying the adapter; a
                            // JSONException changes neither the list nor load-more, and the page
                            // number is not stepped back.
                            commentRecycle.setLoadMoreEnable(false);
                        }
                    } else {
                        commentRecycle.setLoadMoreEnable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener() {

        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {

            }

            @Override
            @RequiresApi(api = 17)
            public void onPageSelected(int position, boolean isBottom) {
                if (isBottom) {
                    // The next page is two past the bottom position; for example bottom position 0
                    // sets pageIndex to 2, and initData then appends.
                    pageIndex = position + 1;
                    pageIndex++;
                    initData();
                }

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {

            }
        });

        // The reply-target reset below touches inputTextComment, which exists once commentAdapter
        // does because both are set by the first showPingLunPop.
        adapter.setOnPingLunListener(new DouyinAdapter.onPingLunListener() {
            @Override
            public void onCLick(int position) {
                smallVideo = mList.get(position);
                video_id = smallVideo.getVideo_id();
                // commentAdapter is null until the popup is first shown; otherwise the previous
                // video's comments are cleared so they don't show while the new ones load, and its
                // reply target is dropped.
                if (commentAdapter != null) {
                    commentList.clear();
                    commentAdapter.notifyDataSetChanged();
                    videoComment = null;
                    inputTextComment.setHint("说说你的看法");
                }
                // The popup is shown before the load so that commentRecycle and commentAdapter
                // exist when the response arrives.
                showPingLunPop(video_id);
                commentCurrentPage = 1;
                getCommentList(video_id);
            }
        });
    }

    /**
     * Gives a SwipeRecyclerView a vertical linear layout and a simple footer view.
     */
    public void setRecycleView(SwipeRecyclerView recyclerView){
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFooterView(new SimpleFooterView(getActivity()));
    }

    /**
     * 添加评论
     * @param comment 评论内容
     */
    private void addComment(final String comment,int parent_comment_id) {
        // Posts as the logged-in user to the current video_id, with the chosen parent id, or 0 for
        // a top-level comment.
        OkHttpRequest.getInstance().addVideoComment("/video/addComment", AppManager.getUserInfo().getUser_id(),
                video_id, parent_comment_id,comment, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The cleared input gets the comment back, so it can be sent again.
                Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                inputTextComment.setText(comment);
            }

            @Override
            public void onResponse(String response) {
                // The hint only changed when a reply target was chosen, so it is reset only in
                // that case.
                if(videoComment != null){
                    inputTextComment.setHint("说说你的看法");
                }

                videoComment = null;
                //评论成功后刷新评论列表
                commentCurrentPage = 1;
                getCommentList(video_id);
            }
        });
    }

    /**
     * 根据视频id获取信息
     */
    private void getVideoById(){
        // Loads the video whose id came in the arguments; a failure leaves the pager empty.
        OkHttpRequest.getInstance().getVideoInfo("/video/getVideoById", video_id, new CallBackUtil.CallBackString(){
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        List<SmallVideo> list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<SmallVideo>>() {
                        }.getType());
                        if (list != null) {
                            // Appended without clearing, so this single video becomes position 0
                            // and the first page of the pager.
                            mList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
