/*
 * Shows a vertical, one-page-at-a-time feed of short videos, with a popup for reading and posting
 * comments, and records each viewed video in a local history database. The feed list is loaded
 * page by page into mList, which the feed adapter shares, and every response ends with a
 * saveZujiInfo call. The comment popup is built the first time it opens and reused after that.
 * commentList, commentCurrentPage and videoComment (the comment being replied to) are shared by
 * the popup's listeners, getCommentList and addComment. Selecting the last loaded page requests
 * the next feed page, and hiding or tearing down the view stops the video at smallViewPosition.
 */
package com.rendavik.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.rendavik.bean.ZuJi;
import com.rendavik.bean.ZuJiInfo;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.ToolUtils;
import com.rendavik.widget.OnViewPagerListener;
import com.rendavik.widget.SwipeRecyclerView;
import com.rendavik.widget.ViewPagerLayoutManager;
import com.rendavik.widget.footerView.SimpleFooterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SmallVideoFragment extends BaseFragment{

    /**
     * Hosts the feed; its layout manager snaps one item per screen and reports page selection
     * through initListener.
     */
    private RecyclerView recycler;
    ViewPagerLayoutManager mLayoutManager;
    private DouyinAdapter adapter;
    private VideoCommentAdapter commentAdapter;
    /**
     * Feed page number sent to the server; page 1 replaces the list, while any other page appends
     * to it.
     */
    private int pageIndex=1;
    /**
     * The same list object is handed to DouyinAdapter, so it is only ever cleared or appended in
     * place and then followed by notifyDataSetChanged.
     */
    private List<SmallVideo> mList = new ArrayList<>();
    /**
     * Video whose comment button was tapped last; showPingLunPop reads its comment count.
     */
    private SmallVideo smallVideo;
    /**
     * Comment being replied to, or null for a top-level comment; it picks the parent id that
     * addComment sends.
     */
    private VideoComment videoComment;
    private long  video_id;
    /**
     * Created lazily by showPingLunPop and reused for every later video.
     */
    private PopupWindow commentPop = null;
    private View commentLayout = null;
    private List<VideoComment> commentList;
    private SwipeRecyclerView commentRecycle;
    private EditText inputTextComment;
    /**
     * Page size for comments; a response shorter than this turns load-more off.
     */
    private int commentPagesize = 10;
    private int commentCurrentPage = 1;
    /**
     * Last selected feed page, the one whose video onDestroyView stops.
     */
    private int smallViewPosition = 0;

    public SmallVideoFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("SmallVideoFragment", "---onCreateView--");
        View view = inflater.inflate(R.layout.fragment_small_video,container,false);
        initView(view);
        // Fields outlive the view, so a recreated view that already has feed data does not refetch
        // page 1.
        if(mList.size()==0&&pageIndex==1){
            initData();
        }
        initListener();
        return view;
    }

    private void initView(View view){

        recycler = (RecyclerView)view.findViewById(R.id.recycler);
        mLayoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
        // The adapter holds mList itself, not a copy, so later in-place changes reach it.
        adapter = new DouyinAdapter(getActivity(),mList);
        // Built here, before the popup exists, so the comment adapter and getCommentList share
        // this one list.
        commentList = new ArrayList<>();
        recycler.setLayoutManager(mLayoutManager);
        recycler.setAdapter(adapter);
    }

    private void initData(){

        // Fetches feed page pageIndex; a failed request is ignored, so the list stays as it was.
        OkHttpRequest.getInstance().videoList("/video/list", "", 1, pageIndex, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject!=null){
                        List<SmallVideo> list = null;
                        // The response's "data" field holds the JSON array of videos; a missing
                        // field throws JSONException, which is only printed.
                        list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<SmallVideo>>(){

                        }.getType());
                        if(list!=null){
                            if(pageIndex ==1){
                                mList.clear();
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }else {
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            // Records a viewed video using the page number as a 1-based list
                            // position, for example page 1 saves mList item 0.
                            saveZujiInfo(pageIndex);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the user's view runs the same video stop as teardown, so playback does not
        // continue off screen.
        if (!isVisibleToUser){
            onDestroyView();
        }
    }

    private void showPingLunPop(long videoId){
        // The layout, list, adapter and window are built on the first open only; later opens reuse
        // them and only re-register the listeners below.
        if(commentPop==null){
            commentLayout = LayoutInflater.from(getContext()).inflate(R.layout.douyin_pinglun_listview,null);
            // The comment list is given half the screen height, for example 960 px on a 1920 px
            // screen.
            int height = (int) (ToolUtils.getHeight(getContext())*0.5);
            commentRecycle = (SwipeRecyclerView) commentLayout.findViewById(R.id.douyin_pinglun_listview);
            ViewGroup.LayoutParams layoutParams = commentRecycle.getLayoutParams();
            layoutParams.height =height;
            commentRecycle.setLayoutParams(layoutParams);
            commentRecycle.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
            commentAdapter = new VideoCommentAdapter(getContext(),commentList,videoId);
            commentRecycle.setAdapter(commentAdapter);
            commentPop = new PopupWindow(commentLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            commentPop.setOutsideTouchable(true);
            commentPop.setFocusable(true);
            // A background drawable together with outside touch lets a tap outside the popup close
            // it.
            commentPop.setBackgroundDrawable( new ColorDrawable());
        }
        commentPop.showAtLocation(recycler, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        TextView commentNum = (TextView) commentLayout.findViewById(R.id.comment_num);
        // Relies on smallVideo being set by the comment-button listener before this method runs.
        commentNum.setText(String.valueOf(smallVideo.getComment_num()));

        ImageView dismissPop = (ImageView)commentLayout.findViewById(R.id.pop_dimiss);
        dismissPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  commentPop.dismiss();
            }
        });

        inputTextComment = (EditText)commentLayout.findViewById(R.id.input_textview);
        // Each open installs a new listener, replacing the one from the previous open.
        inputTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String comment = v.getText().toString();
                    if(!TextUtils.isEmpty(comment)){
                        // With no reply target the comment is sent with parent id 0; otherwise it
                        // is sent with the tapped comment's id.
                        if(videoComment==null){
                            addComment(comment,0);
                        }else {
                            addComment(comment,videoComment.getCom_id());
                        }
                        // The box is cleared before the request finishes; addComment's failure
                        // path puts the text back.
                        inputTextComment.getText().delete(0,comment.length());
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        commentAdapter.setPingLunClickListener(new VideoCommentAdapter.OnPinglunClickListener() {
            @Override
            public void onClick(int position) {
                // A tap on a comment makes it the reply target until a send succeeds or another
                // video's comments are opened.
                videoComment = commentList.get(position);
                inputTextComment.requestFocus();
                inputTextComment.setHint("回复 "+videoComment.getUser_nick_name());
                // Posting the call defers the keyboard until the focus request has been processed.
                inputTextComment.post(new Runnable() {
                    @Override
                    public void run() {
                        showkeyboard(inputTextComment);
                    }
                });
            }
        });

        commentRecycle.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 1, so the response replaces commentList
                // instead of appending to it.
                commentCurrentPage = 1;
                getCommentList(videoId);
            }

            @Override
            public void onLoadMore() {

                // The page is advanced before the request; the failure callback steps it back.
                commentCurrentPage++;
                getCommentList(videoId);
            }
        });

    }

    private void getCommentList(long videoId){

        OkHttpRequest.getInstance().getVideoComment("/video/getComment", videoId, commentPagesize, commentCurrentPage, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Refreshing is stopped first in both callbacks, so the indicator clears even if
                // parsing throws. A failed load-more steps the page back, so the next one asks for
                // it again.
                commentRecycle.setRefreshing(false);
                if (commentCurrentPage > 1) commentCurrentPage--;
            }

            @Override
            public void onResponse(String response) {
                commentRecycle.setRefreshing(false);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if(jsonObject!=null){
                        List<VideoComment> list = null;
                        list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<VideoComment>>(){

                        }.getType());
                        if(list!=null){
                            // Page 1 replaces the list and later pages append, matching how
                            // onRefresh and onLoadMore set commentCurrentPage.
                            if(commentCurrentPage ==1){
                                commentList.clear();
                                commentList.addAll(list);
                            }else {
                                commentList.addAll(list);

                            }
                            // A short page means the server has no more comments, for example 7
                            // results with a page size of 10 turns load-more off, while exactly 10
                            // keeps it on.
                            if(list.size()<commentPagesize){
                                commentRecycle.setLoadMoreEnable(false);
                            }else {
                                commentRecycle.setLoadMoreEnable(true);
                            }
                            commentAdapter.notifyDataSetChanged();
                        }else {
                            commentRecycle.setLoadMoreEnable(false);
                        }
                    }else {
                        commentRecycle.setLoadMoreEnable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener(){

        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {

            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onPageSelected(int position, boolean isBottom) {

                // Each selected page becomes smallViewPosition, the video onDestroyView stops. Only
                // reaching the last loaded item triggers a fetch.
                smallViewPosition = position;
                if(isBottom){
                    // pageIndex is derived from the position, not incremented from its old value,
                    // for example position 9 gives 10 and then 11 after the next line.
                    pageIndex = position+1;
                    pageIndex++;
                    Log.d("SmallVideoFragment", "pageIndex = "+pageIndex);
                    Log.d("SmallVideoFragment", "position = "+position);
                    initData();
                }
            }
        });

        adapter.setOnPingLunListener(new DouyinAdapter.onPingLunListener() {
            @Override
            public void onCLick(int position) {

                // Stores the tapped video and its id for showPingLunPop, getCommentList and
                // addComment to read.
                smallVideo = mList.get(position);
                video_id = smallVideo.getVideo_id();
                // Clears the previous video's comments and reply target before the popup shows. On
                // the first open the adapter does not exist yet.
                if(commentAdapter!=null){
                    commentList.clear();
                    commentAdapter.notifyDataSetChanged();
                    videoComment = null;
                    inputTextComment.setHint("说说你的看法");
                }
                showPingLunPop(video_id);
                // The popup is shown before its comments arrive, and this call loads its first
                // page.
                commentCurrentPage = 1;
                getCommentList(video_id);
            }
        });
    }
    public void setRecycleView(SwipeRecyclerView recyclerView){
        // Sets up a SwipeRecyclerView with a vertical list and the simple footer view.
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFooterView(new SimpleFooterView(getActivity()));
    }

    private void addComment(final String comment, int parent_comment_id){

        // Posts as the current user on the video in video_id; parent_comment_id is 0 for a
        // top-level comment.
        OkHttpRequest.getInstance().addVideoComment("/video/addComment", AppManager.getUserInfo().getUser_id(), video_id, parent_comment_id, comment, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The cleared input gets the comment back, so it can be sent again.
                Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                inputTextComment.setText(comment);
            }

            @Override
            public void onResponse(String response) {
                // A successful send ends any reply, so the hint goes back to the default prompt.
                if(videoComment!=null){
                    inputTextComment.setHint("说说你的看法");
                }
                videoComment = null;
                // Reloads from page 1 so the list refreshes after the send.
                commentCurrentPage = 1;
                getCommentList(video_id);
            }
        });
    }

    /**
     * position is 1-based, and the guard skips it when mList has fewer items, for example position
     * 3 needs at least 3 items and saves mList item 2.
     */
    private void saveZujiInfo(int position){

        if(mList.size()>=position){
            SmallVideo smallVideo = mList.get(position-1);
            long video_id = smallVideo.getVideo_id();
            ZuJi zuJi = new ZuJi();
            // Day keys are month and day only, so the same date in different years shares one key.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            // Keeps one ZuJi row per day, inserting only when today's key is not stored yet.
            List<ZuJi> zuJiList = DataSupport.where("time = ?",sdf.format(new Date())).find(ZuJi.class);
            if(zuJiList.size()<=0){
                zuJi.setTime(sdf.format(new Date()));
                zuJi.save();
            }

            ZuJiInfo zuJiInfo = new ZuJiInfo();
            zuJiInfo.setCuttentTime(sdf.format(new Date()));

            // Class id 1 marks history entries that come from this video feed.
            zuJiInfo.setClass_id(1);
            zuJiInfo.setZujiId(video_id);
            zuJiInfo.setContent(smallVideo.getVideo_title());
            zuJiInfo.setName(smallVideo.getUser_nick_name());
            zuJiInfo.setIconPath(smallVideo.getThumbnail_url());
            zuJiInfo.setComment_num(smallVideo.getComment_num());
            zuJiInfo.setAuthor_head_img(smallVideo.getUser_head_photo());
            zuJiInfo.setTime(smallVideo.getUploadTime());
            zuJiInfo.setCuttentTime(sdf.format(new Date()));

            // One history row per video: if one exists, only its cuttentTime is refreshed to
            // today; otherwise the new row is inserted.
            List<ZuJiInfo> list = DataSupport.where("class_id = ? and zujiId = ?","1",String.valueOf(smallVideo.getVideo_id())).find(ZuJiInfo.class);
            if(list.size()>0){
                ContentValues vaules = new ContentValues();
                vaules.put("cuttentTime",sdf.format(new Date()));
                DataSupport.updateAll(ZuJiInfo.class,vaules,"class_id = ? and zujiId = ?","1",String.valueOf(video_id));
            }else {
                zuJiInfo.save();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("SmallVideoFragment", "---onAttach--");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SmallVideoFragment", "---onCreate--");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("SmallVideoFragment", "---onStart--");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("SmallVideoFragment", "---onPause--");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SmallVideoFragment", "---onResume--");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("SmallVideoFragment", "---onStop--");
    }

    @Override
    public void onDestroyView() {
        // The adapter is null if no view was ever created, for example when the visibility hint
        // changes before onCreateView.
        if(adapter!=null){
            // Stops the video at the last page reported by onPageSelected, which is 0 until a page
            // is selected.
            adapter.stopVideView(smallViewPosition);
        }
        super.onDestroyView();
        Log.d("SmallVideoFragment", "---onDestroyView--");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.d("SmallVideoFragment", "---onDestroy--");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("SmallVideoFragment","---onDetach--");
    }

    @Override
    public boolean getUserVisibleHint() {
        // Only logs the call; the visibility value comes unchanged from the superclass.
        Log.d("SmallVideoFragment","---getUserVisibleHint--");
        return super.getUserVisibleHint();
    }
}
