/*
 * Shows a video's comments in a RecyclerView, one row per VideoComment, with avatar, name, time,
 * like count, text and the first reply under it. Tapping the comment text passes the row position
 * to an OnPinglunClickListener. Tapping the heart sends an add or remove like request through
 * OkHttpRequest, chosen by the like flag read when the row was bound. On a success state the
 * callback edits the shared VideoComment in place and calls notifyDataSetChanged, so the next bind
 * shows the new icon and count and picks up the new flag.
 */
package com.rendavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.bean.VideoComment;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.widget.PartColorTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentAdapter extends RecyclerView.Adapter<MyRecycleHolder> {
	/**头布局和item布局*/
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_NORMAL = 1;
	private Context mContext;
	/**
	 * Held by reference: callers that change this list must notify the adapter, and the like
	 * callbacks write into its elements.
	 */
	private List<VideoComment> list;
	private MineZanGridViewAdapter adapter;
	private OnPinglunClickListener pingLunClickListener;
	private final long relation_id;
	/**
	 * Sent as the class argument of every like request from this adapter; ZanAdapter treats the
	 * same value 1 as a video item.
	 */
	private int class_id=1;
	private int isLike;

	public VideoCommentAdapter(Context context, List<VideoComment> list,long relation_id) {
		this.mContext = context;
		this.list = list;
		this.relation_id=relation_id;
	}
	
	/**
	 * 该函数用于返回列表的个数
	 */
	@Override
	public int getItemCount() {
		// A null list counts as zero rows instead of throwing.
		return list==null?0:list.size();
	}

	@Override
	public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.douyin_pinglun_item, parent, false);
		return new MyRecycleHolder(view);
	}

	@Override
	public void onBindViewHolder(MyRecycleHolder holder, final int position) {
		final VideoComment comment = list.get(position);
		CircleImageView head_view=(CircleImageView) holder.getView(R.id.head_view);
		TextView user_name=(TextView) holder.getView(R.id.user_name);
		TextView user_time=(TextView) holder.getView(R.id.user_time);
		TextView zanCount=(TextView) holder.getView(R.id.zanCount);
		TextView comment_content=(TextView) holder.getView(R.id.comment_content);
		PartColorTextView reply_userName=(PartColorTextView) holder.getView(R.id.reply_userName);
		LinearLayout childLayout=(LinearLayout) holder.getView(R.id.child_layout);
		//头像
		LoadImageUtil.displayImage(mContext, comment.getUser_head_photo(), head_view);
		ImageView zanIcon=(ImageView) holder.getView(R.id.search_detail_zan_icon);
		//是否点过赞
		final int isLike=comment.getIs_like();
		if(isLike==1){
			zanIcon.setImageResource(R.mipmap.zan_press);
		}else{
			zanIcon.setImageResource(R.mipmap.zan);
		}
		user_name.setText(comment.getUser_nick_name());
		user_time.setText(comment.getCom_time());
		//点赞数
		zanCount.setText(String.valueOf(comment.getCollection_num()));
		//评论内容
		comment_content.setText(comment.getCom_content());
		List<VideoComment> sub_comm = comment.getSub_comm();
		// Only the first reply is shown, as "name:content" with the name part colored. With no
		// replies the whole block is hidden, so a recycled row does not keep an earlier reply.
		if(sub_comm!=null&&sub_comm.size()>0){
			childLayout.setVisibility(View.VISIBLE);
			String allText=sub_comm.get(0).getUser_nick_name()+":"+sub_comm.get(0).getCom_content();
			reply_userName.setPartText(allText, sub_comm.get(0).getUser_nick_name(), mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.white));
		}else{
			childLayout.setVisibility(View.GONE);
		}
		//item点击
		LinearLayout view= (LinearLayout) holder.getView(R.id.item_layout);
		// The text listener is attached only if one was set before this bind; rows bound earlier
		// get it on their next rebind.
		if(pingLunClickListener!=null){
			comment_content.setTag(position);
			comment_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pingLunClickListener.onClick(position);
				}
			});
		}
		// The position travels through the view's tag and is read back on click; since holders are
		// reused, each bind rewrites both the tag and the listener.
		zanIcon.setTag(position);
		zanIcon.setOnClickListener(new View.OnClickListener() {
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

	public void setPingLunClickListener(OnPinglunClickListener onItemClickListener){
		this.pingLunClickListener=onItemClickListener;
	}
	public void refrashData() {
		
	}
	//点赞
	private void addZan(int position) {
		// Sends the user id, the comment's own video_id (the popup reuses this adapter for every
		// video, so relation_id may belong to the first one), class 1 and the comment's id. Only a
		// response whose state is 10000 adds one to the count and marks the comment liked. A
		// failure, another state, a missing key or an unparsable body leaves the comment
		// unchanged.
		final VideoComment comment = list.get(position);
		int relation_comment_id=comment.getCom_id();
		OkHttpRequest.getInstance().addCollection("/collection/addCollection", AppManager.getUserInfo().getUser_id(),
				comment.getVideo_id(), class_id, relation_comment_id, new CallBackUtil.CallBackString() {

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
										comment.setCollection_num(comment.getCollection_num()+1);
										comment.setIs_like(1);
										// notifyDataSetChanged rebinds every row, which redraws
										// the heart and refreshes the captured isLike for this
										// comment.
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
	private void removeZan(int p) {
		// Mirrors addZan with the same video id, class and comment id. On a success state it
		// subtracts one and clears the flag; a failure, a missing state key or a body that is not
		// JSON leaves the comment as it was.
		final VideoComment comment = list.get(p);
		int coment_id = comment.getCom_id();
		OkHttpRequest.getInstance().removeCollection("/collection/remove", AppManager.getUserInfo().getUser_id(),
				comment.getVideo_id(), class_id, coment_id, new CallBackUtil.CallBackString() {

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
										comment.setCollection_num(comment.getCollection_num()-1);
										comment.setIs_like(0);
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
	/**
	 * Receives the adapter position of the tapped comment text.
	 */
	public interface OnPinglunClickListener{
		public void onClick(int position);
	}
}
