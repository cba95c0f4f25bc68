/*
 * Shows videos matching a search keyword in a vertically paged list and fetches more pages as the
 * user reaches the last one. A comment button on a video opens a bottom popup with that video's
 * comments, where the user can post a top-level comment or reply to a tapped comment. Each loaded
 * comment page also records a browsing entry for the video in a local LitePal database. Data flows
 * from setKeyWords through initData into mList, and from the adapter's comment callback through
 * showPingLunPop and getCommentList into commentList. The comment callbacks share smallVideo,
 * video_id, videoComment and commentCurrentPage, and rely on showPingLunPop having built
 * commentRecycle and commentAdapter first.
 */
package com.rendavik.fragment;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SmallVideoSearchFragment extends BaseFragment {

    private RecyclerView recycler;
    ViewPagerLayoutManager mLayoutManager;
    /**
     * The adapter holds this same list instance, so it is changed in place and followed by a
     * notify call, never reassigned.
     */
    private List<SmallVideo> mList = new ArrayList<>();
    private DouyinAdapter adapter;
    private String keyWord;
    /**
     * One-based page of search results; page 1 replaces the list and any later page appends to it.
     */
    private int pageIndex = 1;
    /**
     * Video whose comment popup opened last; its comment count is shown and its list index is used
     * when saving the browsing entry.
     */
    private SmallVideo smallVideo;
    /**
     * The popup and its layout are built once on first use and reused for every video.
     */
    private PopupWindow commentPop = null;
    private View commentLayout = null;
    /**
     * Shared with commentAdapter, so it is cleared and filled in place.
     */
    private List<VideoComment> commentList;
    private VideoCommentAdapter commentAdapter;
    private int commentPagesize = 10;
    private int commentCurrentPage = 1;
    private SwipeRecyclerView commentRecycle;
    /**
     * Comment being replied to; null means the next send is a top-level comment with parent id 0.
     */
    private VideoComment videoComment;
    private EditText inputTextComment;
    /**
     * Id of the video whose comments are open; addComment posts to it.
     */
    private long video_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_small_video_search,container,false);
        // initView must run first because initData and initListener use adapter and
        // mLayoutManager; initData fetches here only if a keyword was set earlier.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        recycler = view.findViewById(R.id.recycler);
        mLayoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
        adapter = new DouyinAdapter(getActivity(), mList);
        commentList = new ArrayList<>();
        recycler.setLayoutManager(mLayoutManager);
        recycler.setAdapter(adapter);
        commentList = new ArrayList<>();
    }

    /**
     * Resets to page 1 so the response replaces the previous keyword's results instead of
     * appending to them.
     */
    public void setKeyWords(String keyWords) {
        this.keyWord = keyWords;
        pageIndex = 1;
        initData();
    }

    private void initData() {
        // A null or empty keyword sends no request and leaves the list as it is.
        if(TextUtils.isEmpty(keyWord)) {
            return;
        }
        OkHttpRequest.getInstance().videoList("/video/list", keyWord, 1, pageIndex, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(okhttp3.Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject != null) {
                        // The "data" field is parsed by Gson into videos; a missing field throws
                        // JSONException, which the catch below handles.
                        List<SmallVideo> list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<SmallVideo>>() {}.getType());
                        if(list != null) {
                            if(pageIndex == 1) {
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
     * On the first call this builds the popup; every call shows it, sets the count and registers
     * the listeners again so they use this call's videoId.
     */
    private void showPingLunPop(long videoId){
        if (commentPop == null) {
            commentLayout = LayoutInflater.from(getContext()).inflate(R.layout.douyin_pinglun_listview, null);
            // The list is half the screen height, for example 960 pixels on a 1920-pixel screen.
            int height = (int)(ToolUtils.getHeight(getContext()) * 0.5);

            commentRecycle = commentLayout.findViewById(R.id.douyin_pinglun_listview);
            ViewGroup.LayoutParams layoutParams = commentRecycle.getLayoutParams();
            layoutParams.height = height;
            commentRecycle.setLayoutParams(layoutParams);
            commentRecycle.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
            commentAdapter = new VideoCommentAdapter(getContext(), commentList, videoId);
            commentRecycle.setAdapter(commentAdapter);

            // The popup is focusable so the input field inside it can receive typing.
            commentPop = new PopupWindow(commentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置外部可点击
            commentPop.setOutsideTouchable(true);
            commentPop.setFocusable(true);
            // A background is set alongside outside-touchable so a touch outside the popup can
            // close it.
            commentPop.setBackgroundDrawable(new ColorDrawable());

        }
        commentPop.showAtLocation(recycler, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        TextView commentNum = commentLayout.findViewById(R.id.comment_num);
        // The count comes from the video record, not from how many comments are loaded.
        commentNum.setText(String.valueOf(smallVideo.getComment_num()));

        inputTextComment = commentLayout.findViewById(R.id.input_textview);

        inputTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action sends; the parent id is 0 without a reply target, otherwise
                // the tapped comment's com_id.
                if (actionId== EditorInfo.IME_ACTION_DONE){
                    String comment = v.getText().toString();
                    if(!TextUtils.isEmpty(comment)) {
                        if(videoComment == null){
                            addComment(comment, 0);
                        } else {
                            addComment(comment, videoComment.getCom_id());
                        }
                        // The input is cleared at once; a failed send puts the text back.
                        inputTextComment.getText().delete(0, comment.length());
                    }
                }
                // Returning false leaves the default handling of the editor action in place.
                return false;
            }
        });



        commentAdapter.setPingLunClickListener(new VideoCommentAdapter.OnPinglunClickListener() {
            @Override
            public void onClick(int position) {
                // The tapped comment becomes the reply target until a send response arrives or
                // another video's comments open.
                videoComment = commentList.get(position);
                inputTextComment.requestFocus();
                inputTextComment.setHint("回复 "+ videoComment.getUser_nick_name());
                // The keyboard is shown in a posted task so it runs after the focus request has
                // been handled.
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
                // Refresh reloads page 1 and load-more asks for the next page; a failed load steps
                // the page back in getCommentList.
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



    private void addComment(final String comment, int parent_comment_id) {
        // Posts as the current user to video_id.
        OkHttpRequest.getInstance().addVideoComment("/video/addComment", AppManager.getUserInfo().getUser_id(), video_id, parent_comment_id, comment, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                // The cleared input gets the comment back, so it can be sent again.
                Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                inputTextComment.setText(comment);
            }

            @Override
            public void onResponse(String response) {
                // The reply target is cleared on a response or when another video's comments
                // open. After a failure, the next send still replies to the same comment.
                if(videoComment != null) {
                    inputTextComment.setHint("说说你的看法");
                }
                videoComment = null;
                // Reloads page 1 so the list, now with the new comment, replaces the old one.
                commentCurrentPage = 1;
                getCommentList(video_id);
            }
        });
    }

    private void initListener() {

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
                // On the last loaded item the next page is requested; since position is at least
                // 0, pageIndex is at least 2 here, so the response appends. For example, position
                // 9 gives pageIndex 11.
                if(isBottom) {
                    pageIndex = position + 1;
                    pageIndex ++;
                    initData();
                }
            }
        });

        adapter.setOnPingLunListener(new DouyinAdapter.onPingLunListener() {
            @Override
            public void onCLick(int position) {
                // The video and its id are stored before showing the popup, because showPingLunPop
                // reads smallVideo for the count.
                smallVideo = mList.get(position);
                video_id = smallVideo.getVideo_id();
                // commentAdapter is null until the first popup is built. Clearing here keeps the
                // previous video's comments and reply target from showing while the new page loads.
                if(commentAdapter != null) {
                    commentList.clear();
                    commentAdapter.notifyDataSetChanged();
                    videoComment = null;
                    inputTextComment.setHint("说说你的看法");
                }
                showPingLunPop(video_id);
                // Page 1 makes the response replace the list instead of appending to it.
                commentCurrentPage = 1;
                getCommentList(video_id);
            }
        });

    }

    /**
     * Fetches commentPagesize comments for commentCurrentPage. The response handler also records a
     * ZuJiInfo entry for the video whose comments these are.
     */
    private void getCommentList(long videoId) {
        OkHttpRequest.getInstance().getVideoComment("/video/getComment", videoId, commentPagesize, commentCurrentPage, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                // Both callbacks end the refresh or load-more; a failed load-more steps the page
                // back so the next one asks for it again.
                commentRecycle.setRefreshing(false);
                if (commentCurrentPage > 1) commentCurrentPage--;
            }

            @Override
            public void onResponse(String response) {
                commentRecycle.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject != null) {
                        List<VideoComment> list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<VideoComment>>() {}.getType());
                        // A null or empty page changes nothing and records no browsing entry.
                        if(list != null && list.size() > 0) {
                            if(commentCurrentPage == 1) {
                                commentList.clear();
                                commentList.addAll(list);
                            } else {
                                commentList.addAll(list);
                            }
                            // indexOf plus one gives the one-based position; a video no longer in
                            // mList yields 0.
                            saveZujiInfo(mList.indexOf(smallVideo) + 1);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gives an external SwipeRecyclerView a vertical linear layout and a simple footer view.
     */
    public void setRecycleView(final SwipeRecyclerView recyclerView) {
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFooterView(new SimpleFooterView(getActivity()));
    }

    /**
     * position is 1-based. The checks guard mList.get(position - 1), so position 3 needs at least 3
     * loaded videos, and 0 (a video no longer in the list) records nothing.
     */
    private void saveZujiInfo(int position) {
        if(position > 0 && mList.size() >= position) {
            SmallVideo smallVideo = mList.get(position - 1);
            long video_id = smallVideo.getVideo_id();
            ZuJi zuJi = new ZuJi();
            // Day key in month and day form, used both to find the day's record and for the
            // entry's current time.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            List<ZuJi> zuJiList = DataSupport.where("time = ?", sdf.format(new Date())).find(ZuJi.class);
            // At most one day record is created here: only when none exists with today's key.
            if(zuJiList.size() <= 0) {
                zuJi.setTime(sdf.format(new Date()));
                zuJi.save();
            }

            // The entry is filled in up front but saved only when no entry for this video exists
            // yet.
            ZuJiInfo zuJiInfo = new ZuJiInfo();
            zuJiInfo.setCuttentTime(sdf.format(new Date()));
            // The value 1 matches the class_id used by the lookup and the update filter below.
            zuJiInfo.setClass_id(1);
            zuJiInfo.setZujiId(video_id);
            zuJiInfo.setContent(smallVideo.getVideo_title());
            zuJiInfo.setName(smallVideo.getUser_nick_name());
            zuJiInfo.setIconPath(smallVideo.getUser_head_photo());
            zuJiInfo.setComment_num(smallVideo.getComment_num());
            zuJiInfo.setAuthor_head_img(smallVideo.getUser_head_photo());
            zuJiInfo.setTime(smallVideo.getUploadTime());
            zuJiInfo.setCuttentTime(sdf.format(new Date()));
            List<ZuJiInfo> list = DataSupport.where("class_id = ? and zujiId = ?", "1", String.valueOf(smallVideo.getVideo_id())).find(ZuJiInfo.class);
            if(list.size() > 0) {
                ContentValues vaules = new ContentValues();
                vaules.put("cuttentTime", sdf.format(new Date()));
                // For a video already recorded, only cuttentTime is refreshed; its other stored
                // fields stay as first saved.
                DataSupport.updateAll(ZuJiInfo.class, vaules, "class_id = ? and zujiId = ?", "1", String.valueOf(video_id));
            } else {
                zuJiInfo.save();
            }
        }

    }
}
