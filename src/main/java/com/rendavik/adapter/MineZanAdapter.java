/*
 * Shows Goods entries as rows of item_mine_zan: poster avatar, name, time, text, an image grid,
 * share, comment and collection counts, and an icon that follows getIs_like. A row tap opens the
 * detail screen and the report icon opens the report screen. The fenxiang layout opens a share
 * popup that fetches a share URL from the server and hands it to ShareUtils. The pinglun and
 * dianzan layouts forward the position to listeners that must be added before binding. The context
 * must be a BaseActivity.
 */
package com.rendavik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.Goods;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.utils.ShareUtils;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MineZanAdapter extends RecyclerView.Adapter<ItemViewHolder> {
	private Context context;
	private List<Goods> list;
	private MineZanGridViewAdapter adapter;
	private OnPinlunlickListener onPinlunlickListener;
	private onDianZanListener onDianZanListener;

	public MineZanAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_mine_zan, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// goods is final so the click handlers below act on the entry bound now; the next bind of
		// this holder replaces them.
		final Goods goods = list.get(position);
		if (goods != null) {
			LoadImageUtil.displayImage(context, goods.getUser_head_photo(), holder.head_view);
			holder.user_name.setText(goods.getUser_nick_name());
			holder.user_time.setText(goods.getUpdate_time());
			holder.desc.setText(goods.getProd_content());

			// 商品详情图片展示
			adapter = new MineZanGridViewAdapter(goods.getProd_image_url(), context);
			holder.gridview.setAdapter(adapter);
			holder.zhuanfa.setText(String.valueOf(goods.getShare_num()));
			holder.pinglun.setText(String.valueOf(goods.getComment_num()));
			holder.zan.setText(String.valueOf(goods.getCollection_num()));
		}

		holder.item_layout.setTag(position);
		holder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag = (int) v.getTag();
				IntentUtils.gotoDetialAcitvity(context, goods, null, tag);
			}
		});

		holder.report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReport(goods);
			}
		});

		holder.fenxiangLayout.setTag(position);
		holder.fenxiangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int tag = (int) v.getTag();
				showSharePop(v, tag);
			}
		});

		holder.pinglun_layout.setTag(position);
		// No handler is attached while the listener is unset, so addOnPinlunlickListener must come
		// before binding or be followed by a rebind.
		if (onPinlunlickListener != null) {
			holder.pinglun_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (int) v.getTag();
					onPinlunlickListener.onClick(tag);

				}
			});
		}

		holder.dianzan_layout.setTag(position);
		if (onDianZanListener != null) {
			holder.dianzan_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (int) v.getTag();
					onDianZanListener.onClick(tag);

				}
			});
		}
		
		// Any value other than 0 shows the pressed image; because both branches set an image, a
		// recycled row is reset.
		if (goods.getIs_like() == 0) {
			holder.zan_icon.setImageResource(R.mipmap.zan);
		} else {
			holder.zan_icon.setImageResource(R.mipmap.zan_press);
		}

	}

	private void doReport(Goods goods) {
		// The fixed 2 is passed as the report type, together with the poster's name, id, product
		// id and text.
		IntentUtils.gotoReportActivity(context, goods.getUser_nick_name(), goods.getUser_id(), goods.getProd_id(), 2, goods.getProd_content());
	}

	private void showSharePop(View layout, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_share_layout, null);
		// 设置popwindow显示位置
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// Half alpha dims the window while the popup shows; the dismiss listener restores alpha 1
		// however the popup closes.
		backgroundAlpha(0.5f);

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		// 发送到微信
		view.findViewById(R.id.wechat_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share type 0 for wechat_friend and 1 for wechat_cicle; send passes it to
				// ShareUtils unchanged.
				send(pop, position, 0);
			}
		});

		view.findViewById(R.id.wechat_cicle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(pop, position, 1);
			}
		});

		view.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	private void send(final PopupWindow pop, final int position, final int type) {
		OkHttpRequest.getInstance();
		// Requests the share URL for the current user's id and the product id at this position.
		// The list is indexed again when the response arrives, so that position must still hold
		// the same entry.
		OkHttpRequest.getShareUrl("/user/getShareUrl", AppManager.getUserInfo().getUser_id(), 0, list.get(position).getProd_id(),
				new CallBackUtil.CallBackString() {
					@Override
					public void onFailure(Call call, Exception e) {// 请求失败
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject != null) {
								// getString throws JSONException when "url" is absent, which skips
								// the dismiss below and leaves the popup open.
								String url = jsonObject.getString("url");
								ShareUtils.shareSelect((Activity) context, url, type, list.get(position).getProd_content(), "信息来自好价," + list.get(position).getUser_nick_name());
							}
							pop.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Writes the alpha into the window attributes of the BaseActivity and sets FLAG_DIM_BEHIND;
	 * 0.5 dims while the popup shows and 1 restores full opacity.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((BaseActivity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((BaseActivity) context).getWindow().setAttributes(lp);
		((BaseActivity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public interface OnPinlunlickListener {
		void onClick(int position);
	}

	public void addOnPinlunlickListener(OnPinlunlickListener onPinlunlickListener) {
		this.onPinlunlickListener = onPinlunlickListener;
	}

	public interface onDianZanListener {
		void onClick(int position);
	}

	public void addOnDianZanListener(onDianZanListener onDianZanListener) {
		this.onDianZanListener = onDianZanListener;
	}

}
