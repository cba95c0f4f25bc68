/*
 * Lists MineZan posts as RecyclerView rows, each showing the author, time, text, and like, comment
 * and share counts. class_id picks the media area: 0 and 2 fill an image grid through
 * MineZanGridViewAdapter, and 1 shows a video thumbnail. Any other value keeps the grid visible
 * with whatever adapter it already had. Row clicks open a video or detail screen, and the like
 * area sends add or remove requests. The share area opens a bottom PopupWindow whose buttons fetch
 * a share URL for ShareUtils, dimming the host window through backgroundAlpha until it is
 * dismissed.
 */
package com.rendavik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.MineZan;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.utils.ShareUtils;
import com.rendavik.widget.FullScreenVideoView;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ZanAdapter extends RecyclerView.Adapter<ItemViewHolder> {
	private Context context;
	private List<MineZan> list;
	/**
	 * Replaced on each image bind, so it refers only to the grid adapter of the row bound last.
	 */
	private MineZanGridViewAdapter adapter;

	public ZanAdapter(Context context, List<MineZan> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getItemCount() {
		return list==null?0:list.size();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_zan, parent, false);
		return new ItemViewHolder(view);
	}

	/**
	 * Sizes read by refreshPortraitScreen; onBindViewHolder does not touch them.
	 */
	int showVideoHeight = 0;
	int showViewWidth = 0;
	int mVideoHeight = 0;
	int mVideoWidth = 0;
	float scale = 0;
	float scaleWidth = 0;
	float scaleHeight = 0;
	@Override
	public void onBindViewHolder(ItemViewHolder holder, final int position) {
		final MineZan mineZan = list.get(position);
		final int class_id=mineZan.getClass_id();
		LoadImageUtil.displayImage(context, mineZan.getAuthor_head_img(), holder.head_view);
		holder.user_name.setText(mineZan.getAuthor_nickname());
		holder.user_time.setText(mineZan.getTime());
		holder.desc.setText(mineZan.getContent());
		holder.zan.setText(String.valueOf(mineZan.getCollection_num()));
		holder.pinglun.setText(String.valueOf(mineZan.getComment_num()));
		holder.zhuanfa.setText(String.valueOf(mineZan.getShare_num()));
		// Both areas are reset first because holders are reused: a row that showed a video must
		// not keep the video layout when rebound to an image post.
		holder.gridview.setVisibility(View.VISIBLE);
		holder.video_layout.setVisibility(View.GONE);
		if(class_id==0){
			adapter = new MineZanGridViewAdapter( mineZan.getContent_url(),context);
			holder.gridview.setAdapter(adapter);
		}else if(class_id==1){
			holder.gridview.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.VISIBLE);
			// The video view stays hidden while the thumbnail shows, but its URI is still set.
			// get(0) needs content_url to hold at least one entry.
			holder.video_view.setVisibility(View.GONE);
			Uri videoUri = Uri.parse(mineZan.getContent_url().get(0));
			holder.video_view.setVideoURI(videoUri);
			LoadImageUtil.displayImagePreview(context, mineZan.getThumbnail(), holder.img_thumb,R.color.color_e9e9e9,false);
		}else if(class_id==2){
			adapter = new MineZanGridViewAdapter( mineZan.getContent_url(),context);
			holder.gridview.setAdapter(adapter);
		}
		
		//分享
		holder.fenxiangLayout.setTag(position);
		holder.fenxiangLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int p=(int) v.getTag();
				showSharePop(v, p);
			}
		});
		//点赞
		final int isLike=mineZan.getIs_like();
		if(isLike==0){
			holder.zan_icon.setImageResource(R.mipmap.zan);
		}else{
			holder.zan_icon.setImageResource(R.mipmap.zan_press);
		}
		//跳详情 点赞是需要Id
		holder.item_layout.setTag(position);
		holder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (int) v.getTag();
				// Videos open by relation_id; every other class opens the detail screen with the
				// MineZan at the tag's position.
				if(class_id==1){
					IntentUtils.gotoSmallVideoInfoActivity(context, mineZan.getRelation_id());
				}else{
					IntentUtils.gotoDetialAcitvity(context, list.get(p), p);
				}
			}
		});
		holder.dianzan_layout.setTag(position);
		holder.dianzan_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (int) v.getTag();
				if(isLike==1){
					removeZan(p);
				}else{
					addZan(p);
				}
			}
		});
	}
	//点赞
	private void addZan(int p) {
		// Likes the post itself, so the comment id is 0, and relation_id with the item's own
		// class_id names the target. Only a success state sets the flag and adds one;
		// notifyDataSetChanged then redraws all rows.
		final MineZan mineZan = list.get(p);
		int class_id = mineZan.getClass_id();
		int relation_comment_id=0;
		long relation_id = mineZan.getRelation_id();
		OkHttpRequest.getInstance().addCollection("/collection/addCollection", AppManager.getUserInfo().getUser_id(),
				relation_id, class_id, relation_comment_id, new CallBackUtil.CallBackString() {

					@Override
					public void onFailure(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject productObject = new JSONObject(response);
							if (productObject != null) {
								if (productObject.has("state")) {
									int state = productObject.getInt("state");
									if (state == HttpContants.SUCCESS_CODE) {
										mineZan.setIs_like(1);
										mineZan.setCollection_num(mineZan.getCollection_num()+1);
										notifyDataSetChanged();
									} 
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	//取消赞
	private void removeZan(final int p) {
		// Unlike addZan, this refreshes only index p, the position captured when the click
		// happened.
		final MineZan mineZan = list.get(p);
		int class_id=mineZan.getClass_id();
		int comment_id=0;
		OkHttpRequest.getInstance().removeCollection("/collection/remove", AppManager.getUserInfo().getUser_id(),
				mineZan.getRelation_id(), class_id, comment_id,new CallBackUtil.CallBackString() {

					@Override
					public void onFailure(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject productObject = new JSONObject(response);
							if (productObject != null) {
								if (productObject.has("state")) {
									int state = productObject.getInt("state");
									if (state == HttpContants.SUCCESS_CODE) {
										mineZan.setCollection_num(mineZan.getCollection_num()-1);
										mineZan.setIs_like(0);
										notifyItemChanged(p);
									} 
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/*控制弹出层相关*/
	private void showSharePop(View layout, final int position) {
		// Inflated with no parent because the PopupWindow holds it. MATCH_PARENT width,
		// WRAP_CONTENT height and focus make it a full-width panel at the bottom.
		View view = LayoutInflater.from(context).inflate(R.layout.pop_share_layout, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击窗口外消失
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// The background drawable lets the outside-touch setting dismiss the popup, and the
		// dismiss listener then raises the window alpha from 0.5 back to 1.
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		backgroundAlpha(0.5f);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		view.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// The friend button passes share type 0 and the circle button 1; send forwards the type
		// unchanged to ShareUtils.
		view.findViewById(R.id.wechat_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(pop, position, 0);
			}
		});
		view.findViewById(R.id.wechat_cicle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(pop, position, 1);
			}
		});
	}
	private void send(final PopupWindow pop, final int position, final int type) {
		// The popup closes before the request, so the alpha is restored at once, whatever the
		// request later returns.
		pop.dismiss();
		OkHttpRequest.getInstance();
		OkHttpRequest.getShareUrl("/user/getShareUrl", AppManager.getUserInfo().getUser_id(),
				list.get(position).getClass_id(), list.get(position).getRelation_id(), new CallBackUtil.CallBackString() {
			@Override
			public void onFailure(Call call, Exception e) {
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (null != jsonObject) {
						// getString throws JSONException when url is missing; the catch below then
						// skips sharing. class_id only picks the fixed subtitle prefix, with one
						// text for 0, one for 1 and one for any other value, followed by the
						// author's nickname.
						String url = jsonObject.getString("url");
						if (list.get(position).getClass_id() == 0) {
							ShareUtils.shareSelect((Activity) context, url, type,
									list.get(position).getContent(), "信息来自好价," + list.get(position).getAuthor_nickname());
						} else if (list.get(position).getClass_id() == 1) {
							ShareUtils.shareSelect((Activity) context, url, type,
									list.get(position).getContent(), "信息来自视频," + list.get(position).getAuthor_nickname());
						} else {
							ShareUtils.shareSelect((Activity) context, url, type,
									list.get(position).getContent(), "信息来自讨论," + list.get(position).getAuthor_nickname());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	// 设置屏幕背景透明
	public void backgroundAlpha(float bgAlpha) {
		// context must be a BaseActivity, or these casts throw ClassCastException. An alpha of 0.5
		// dims the whole window, and 1 restores it.
		WindowManager.LayoutParams lp = ((BaseActivity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((BaseActivity) context).getWindow().setAttributes(lp);
		((BaseActivity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public void refreshPortraitScreen(FullScreenVideoView mVideoView,int showViewHeight, int showViewWidth) {
		if(showViewHeight == 0)
			showViewHeight = showVideoHeight;
		// Acts only when both video sizes are positive. Each size is divided by scale and written
		// back, e.g. 1280x720 with scale 2 becomes 640x360, so a second call divides again. The
		// result becomes the surface's fixed size and the view's measure before a layout pass is
		// requested.
		if (mVideoHeight > 0 && mVideoWidth > 0) {
			mVideoWidth = (int) (mVideoWidth / scale);
			mVideoHeight = (int) (mVideoHeight / scale);
			mVideoView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			mVideoView.setMeasure(mVideoWidth, mVideoHeight);
			mVideoView.requestLayout();
		}
	}
}
