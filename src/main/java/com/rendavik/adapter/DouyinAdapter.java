/*
 * Shows a vertical feed of short videos, each row with author, thumbnail, counters, a video view
 * and like, comment and share buttons. Tapping the video or its thumbnail toggles play and pause,
 * and the play icon's visibility is the only record of whether the row plays; a row leaving the
 * window stops playback and shows the thumbnail again. videoViewMap records which video view is
 * bound at each position so stopVideView can pause a position from outside. Like and unlike send
 * requests and, on success, update the list entry and that row's views directly. Share opens a
 * bottom popup, dims the window, fetches a share URL and hands it to ShareUtils.
 */
package com.rendavik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.SmallVideo;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.utils.ShareUtils;
import com.rendavik.utils.ToolUtils;
import com.rendavik.widget.FullScreenVideoView;
import com.rendavik.widget.ResizableImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinAdapter extends RecyclerView.Adapter<DouyinAdapter.ViewHolder>{
    private Context mContext;
    private List<SmallVideo> list;
    //按位置记录最近绑定的视频控件
    private Map<Integer, FullScreenVideoView> videoViewMap = new HashMap<>();
    /**
     * These sizes are shared by all rows; each is overwritten by whichever row's player last
     * reported a video size.
     */
    int showVideoHeight = 0;//显示视频的高度
    int showViewWidth = 0;//显示视频的宽度
    int mVideoHeight = 0;//实际视频的高度
    int mVideoWidth = 0;//实际视频的宽度
    float scale = 0;
    float scaleWidth = 0;
    float scaleHeight = 0;

    public DouyinAdapter(Context context,List<SmallVideo> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(final ViewHolder holder) {
        // Showing the play icon and thumbnail again means a row scrolled back into view starts
        // from its cover, and the next tap calls start.
        holder.play.setVisibility(View.VISIBLE);
        holder.img_thumb.setVisibility(View.VISIBLE);
        holder.video_view.stopPlayback();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The entry is read by the adapter position as given; a null entry binds nothing.
        final SmallVideo smallVideo = list.get(position);
        if (smallVideo != null) {
            LoadImageUtil.displayImage(mContext, smallVideo.getUser_head_photo(), holder.user_head);
            holder.user_name.setText(smallVideo.getUser_nick_name());
            LoadImageUtil.displayImagePreview(mContext, smallVideo.getThumbnail_url(), holder.img_thumb, R.color.color_e9e9e9,false);
            holder.share_num.setText(String.valueOf(smallVideo.getShare_num()));
            holder.comment_num.setText(String.valueOf(smallVideo.getComment_num()));
            holder.zan_num.setText(String.valueOf(smallVideo.getCollection_num()));
            holder.video_content.setText(smallVideo.getVideo_title());
            // Each bind sets a new video source, so a recycled row does not keep playing the
            // previous video.
            holder.video_view.setVideoURI(Uri.parse(smallVideo.getVideo_link()));
            if (smallVideo.getIs_like() == 1) {
                holder.zan.setImageResource(R.mipmap.zan_video_press);
            } else {
                holder.zan.setImageResource(R.mipmap.zan_video);
            }
            // A view bound again leaves the position it showed before, so the map holds each bound
            // row under the position it shows now.
            videoViewMap.values().remove(holder.video_view);
            // Example: a holder that showed position 2 and is now bound to 7 loses its entry under
            // 2 and is stored under 7.
            videoViewMap.put(position,holder.video_view);

            initListener(holder,position);
        }
    }

    /**
     * Pauses the row bound at position if it is playing; a position with no bound row does
     * nothing.
     */
    public void stopVideView(int position){
        // Checked first so a position with no bound row is skipped; only the player is paused, and
        // the play icon and thumbnail are left as they are.
        if (videoViewMap.containsKey(position)){
            FullScreenVideoView fullScreenVideoView = videoViewMap.get(position);
            if (fullScreenVideoView.isPlaying()){
                fullScreenVideoView.pause();
                Log.d("SmallVideoFragment","stopVideView success");
            }
        }
    }

    /**
     * The listeners capture the bound position and read list.get(position) when clicked, so the
     * like choice follows the list entry's current state.
     */
    private void initListener(final ViewHolder holder, final int position){
        holder.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likes go out with the video id, class 1 and comment id 0; an entry already liked
                // goes to removeZan instead.
                if (list.get(position).getIs_like() == 0){
                    OkHttpRequest.getInstance().addCollection("/collection/addCollection", AppManager.getUserInfo().getUser_id(),list.get(position).getVideo_id(),1,0, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json != null && json.has("state") && json.getInt("state") == HttpContants.SUCCESS_CODE) {
                                    list.get(position).setIs_like(1);
                                    list.get(position).setCollection_num(list.get(position).getCollection_num() + 1);
                                    // Only this row's like views are redrawn: a rebind would set
                                    // every row's video again and stop the one playing.
                                    holder.zan.setImageResource(R.mipmap.zan_video_press);
                                    holder.zan_num.setText(String.valueOf(list.get(position).getCollection_num()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    removeZan(holder, position);
                }
            }
        });

        // Does nothing; when a comment listener is set, this listener is replaced below.
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePop(v,position);
            }
        });

        // After playback ends the icon and thumbnail return, so the next tap starts the video
        // again.
        holder.video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.play.setVisibility(View.VISIBLE);
                holder.img_thumb.setVisibility(View.VISIBLE);
            }
        });
        holder.video_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible play icon means not playing: start, hide the icon and hide the
                // thumbnail; otherwise pause and show the icon, leaving the paused frame visible.
                if (holder.play.getVisibility() == View.VISIBLE) {
                    holder.play.setVisibility(View.INVISIBLE);
                    holder.video_view.start();
                    holder.video_view.requestFocus();
                    holder.img_thumb.setVisibility(View.GONE);
                } else {
                    holder.play.setVisibility(View.VISIBLE);
                    holder.video_view.pause();
                }
            }
        });
        // The same toggle is set on the thumbnail because it covers the video view while shown.
        holder.img_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.play.getVisibility() == View.VISIBLE) {
                    holder.play.setVisibility(View.INVISIBLE);
                    holder.video_view.start();
                    holder.video_view.requestFocus();
                    holder.img_thumb.setVisibility(View.GONE);
                } else {
                    holder.play.setVisibility(View.VISIBLE);
                    holder.video_view.pause();
                }
            }
        });

        // The size listener is attached only once the player is prepared.
        holder.video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        // Example: a 540x960 video in a 1080x1920 view gives both ratios 0.5;
                        // scale ends as the width ratio, so refreshPortraitScreen sizes the
                        // surface to 540/0.5 by 960/0.5, i.e. 1080x1920.
                        mVideoWidth = mp.getVideoWidth();
                        mVideoHeight = mp.getVideoHeight();
                        showVideoHeight = holder.video_view.getHeight();
                        showViewWidth = holder.video_view.getWidth();
                        scaleHeight = (float)mVideoHeight/showVideoHeight;
                        scaleWidth  = (float)mVideoWidth/showViewWidth;
                        if (scaleWidth > scaleHeight){
                            scale = scaleWidth;
                        }else{
                            scale = scaleHeight;
                        }
                        scale = scaleWidth;
                        // A view not yet measured reports 0, so 300dp is passed in its place.
                        refreshPortraitScreen(holder.video_view,showVideoHeight==0?ToolUtils.dp2px(mContext,300):showVideoHeight,showViewWidth==0?ToolUtils.dp2px(mContext,300):showViewWidth);
                    }
                });
            }
        });

        // The tag carries the bound position to the listener; the listener must be set before rows
        // bind, since it is read only here.
        if (pingLunListener != null) {
            holder.comment.setTag(position);
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    pingLunListener.onCLick(p);
                }
            });
        }
    }

    /**
     * 打开分享窗口
     *
     * @param layout 分享主布局
     */
    private void showSharePop(View layout, final int position) {
        // Focusable and outside-touchable with a background drawable, so a touch outside the
        // window closes it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_share_layout, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置点击窗口外边窗口消失
        pop.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        pop.setFocusable(true);
        // 设置背景
        pop.setBackgroundDrawable(new ColorDrawable());
        // Shown at the bottom, full width, anchored to the tapped view's window.
        pop.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //屏幕变暗
        backgroundAlpha(0.5f);
        //设置pop的关闭监听
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //屏幕恢复正常
                backgroundAlpha(1f);
            }
        });

        // 微信朋友
        view.findViewById(R.id.wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 and 1 pick the share target that send passes on to ShareUtils.shareSelect.
                send(pop,position,0);
            }
        });
        // 微信朋友圈
        view.findViewById(R.id.wechat_cicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(pop,position,1);
            }
        });
        view.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }
    /**
     * 内容区域背景透明度调节
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // The context must be a BaseActivity, or this cast throws; 0.5 dims the window while the
        // popup is open and 1 restores it.
        WindowManager.LayoutParams lp = ((BaseActivity) mContext).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((BaseActivity) mContext).getWindow().setAttributes(lp);
        ((BaseActivity) mContext).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    private void send(final PopupWindow pop, final int position, final int s) {
        // The popup closes before the request, so a slow reply leaves the screen undimmed.
        pop.dismiss();
        OkHttpRequest.getInstance();
        // Asks for a share URL for this video with class 1 and the user id; a failed request shows
        // a toast.
        OkHttpRequest.getShareUrl("/user/getShareUrl", AppManager.getUserInfo().getUser_id(),1,list.get(position).getVideo_id(), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        // A reply without "url" throws JSONException, which is only logged, so
                        // nothing is shared; the cast below needs an Activity context.
                        String url = jsonObject.getString("url");
                        ShareUtils.shareSelect((Activity) mContext, url, s, list.get(position).getVideo_title(), "信息来自视频," + list.get(position).getUser_nick_name());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     *评论点击事件
     */
    private onPingLunListener pingLunListener;
    /**
     * Receives the adapter position of the row whose comment button was tapped.
     */
    public interface onPingLunListener {
        void onCLick(int position);
    }
    public void setOnPingLunListener(onPingLunListener listener) {
        this.pingLunListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null?0:list.size();
    }

    /**
     * Looks up every child view once when the holder is created, so binds only set values and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView user_head;
        private ImageView comment;
        private ImageView zan;
        private ImageView share;
        private TextView video_content;
        private TextView zan_num;
        private TextView comment_num;
        private TextView user_name;
        private TextView share_num;
        private ImageView play;
        private ResizableImageView img_thumb;
        private FullScreenVideoView video_view;
        private LinearLayout comment_rl;
        public ViewHolder(View itemView) {
            super(itemView);
            user_head = (CircleImageView) itemView.findViewById(R.id.user_head);
            zan = (ImageView) itemView.findViewById(R.id.zan);
            comment = (ImageView) itemView.findViewById(R.id.comment);
            share = (ImageView) itemView.findViewById(R.id.share);
            video_content = (TextView) itemView.findViewById(R.id.video_content);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            play = (ImageView) itemView.findViewById(R.id.play);
            video_view = (FullScreenVideoView) itemView.findViewById(R.id.video_view);
            img_thumb = (ResizableImageView) itemView.findViewById(R.id.img_thumb);
            zan_num = (TextView) itemView.findViewById(R.id.zan_num);
            comment_num = (TextView) itemView.findViewById(R.id.comment_num);
            share_num = (TextView) itemView.findViewById(R.id.share_num);
            comment_rl = (LinearLayout) itemView.findViewById(R.id.comment_rl);
        }
    }
    /**
     * Mirror of the like request: same video id, class 1 and comment 0. The captured entry and
     * holder are updated, e.g. 10 likes become 9 with the unliked icon.
     */
    private void removeZan(final ViewHolder holder, final int position) {
        final SmallVideo smallVideo = list.get(position);
        long video_id = smallVideo.getVideo_id();
        int class_id = 1;
        int coment_id = 0;
        OkHttpRequest.getInstance().removeCollection("/collection/remove", AppManager.getUserInfo().getUser_id(), video_id, class_id,coment_id, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject productObject = new JSONObject(response);
                    if (productObject != null && productObject.has("state") && productObject.getInt("state") == HttpContants.SUCCESS_CODE) {
                        smallVideo.setCollection_num(smallVideo.getCollection_num() - 1);
                        smallVideo.setIs_like(0);
                        holder.zan.setImageResource(R.mipmap.zan_video);
                        holder.zan_num.setText(String.valueOf(smallVideo.getCollection_num()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 竖屏下的视频view
     */
    public void refreshPortraitScreen(FullScreenVideoView mVideoView,int videoHeight, int videoWidth) {
        // Returns until a positive video size is known; otherwise both stored sizes are divided by
        // scale and applied to the surface and the view's measure.
        if (videoHeight == 0) {
            videoHeight = showVideoHeight;
        }
        if (mVideoHeight <= 0 || mVideoWidth <= 0) {
            return;
        }
        // The stored video size is replaced by the scaled size; the next size change reads fresh
        // values from the player.
        mVideoWidth = (int)(mVideoWidth/scale);
        mVideoHeight = (int)(mVideoHeight/scale);
        mVideoView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        mVideoView.setMeasure(mVideoWidth,mVideoHeight);
        mVideoView.requestLayout();

    }
}
