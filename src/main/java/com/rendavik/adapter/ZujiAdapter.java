/*
 * Shows ZuJi groups as RecyclerView rows, each with a time label and a nested ListView of ZuJiInfo
 * entries built by the inner CommonAdapter. The ListView sits inside a scrolling row, so
 * setListViewHeight measures every entry and sets the list's height to their sum plus dividers.
 * This lets all entries show at full height. Tapping an entry opens a video screen for class 1 and
 * a detail screen for the rest.
 */
package com.rendavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.bean.Photo;
import com.rendavik.bean.ZuJi;
import com.rendavik.bean.ZuJiInfo;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.utils.StringUtils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class ZujiAdapter extends RecyclerView.Adapter<MyRecycleHolder> {
	private Context context;
	private List<ZuJi> mList;
	private MineZanGridViewAdapter adapter;
	private OnItemClickListener listener;

	public ZujiAdapter(Context context, List<ZuJi> list) {
		this.context = context;
		mList = list;
	}
	
	@Override
	public int getItemCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_footer_item, parent, false);
		return new MyRecycleHolder(view);
	}

	@Override
	public void onBindViewHolder(MyRecycleHolder holder, final int position) {
		final ZuJi zuJi = mList.get(position);
		final List<ZuJiInfo> data = zuJi.getList();
		TextView zuji_time=(TextView) holder.getView(R.id.zuji_time);
		zuji_time.setText(zuJi.getTime());
		ListView listView=(ListView) holder.getView(R.id.zuji_listview);
		// A new inner adapter is built on every bind. The height is set after setAdapter because
		// setListViewHeight reads the adapter back from the view.
		MyAdapter adapter=new MyAdapter(context, R.layout.foot_listview_item, data);
		listView.setAdapter(adapter);
		setListViewHeight(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position is the index inside the nested list, not the RecyclerView row, and
				// it is what the detail screen receives.
				final ZuJiInfo zuJiInfo = data.get(position);
				int class_id = zuJiInfo.getClass_id();
				if(class_id==1){
					long video_id = zuJiInfo.getZujiId();
					IntentUtils.gotoSmallVideoInfoActivity(context, video_id);
				}else{
					final List<Photo> tempPhotoList = zuJiInfo.getTempPhotoList();
					// The entry's photo list is replaced by its temp list before the detail screen
					// gets the entry.
					zuJiInfo.setPhotoList(tempPhotoList);
					IntentUtils.gotoDetialAcitvity(context, zuJiInfo, position);
				}
			}
		});
	}
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// With no adapter or no entries, the layout params are left as they were.
		if(listAdapter.getCount()==0){
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0,0) measures with unspecified size, giving each entry's natural height.
			// E.g. 3 entries of 120px with a 2px divider give 360 + 2*2 = 364px.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	class MyAdapter extends CommonAdapter<ZuJiInfo> {
		private Context context;
		public MyAdapter(Context context, int layoutId, List<ZuJiInfo> datas) {
			super(context, layoutId, datas);
			this.context=context;
		}
		@Override
		protected void convert(ViewHolder viewHolder, ZuJiInfo item, int position) {
			LinearLayout view=viewHolder.getView(R.id.footer_item_layout);
			TextView name=viewHolder.getView(R.id.author_nickname);
			TextView content=viewHolder.getView(R.id.author_conent);
			ImageView icon=viewHolder.getView(R.id.author_headimg);
			name.setText(item.getName());
			content.setText(item.getContent());
			// GIF paths go through displayImage; all others go through displayJuxingImage.
			if(StringUtils.isGif(item.getIconPath())){
				LoadImageUtil.displayImage(context, item.getIconPath(), icon);
			}else{
				LoadImageUtil.displayJuxingImage(context, item.getIconPath(),icon);
			}
		}
		
	}
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener=listener;
	}
	public interface OnItemClickListener{
		public void onClick(int position);
	}

}
