/*
 * Caches the child views of one row layout for a RecyclerView, so binding code reads fields
 * instead of searching the view tree on every bind. The constructor looks up each id once.
 * findViewById returns null for an id the inflated layout lacks, so an adapter may touch only the
 * fields its own layout defines. MineZanAdapter inflates item_mine_zan into this holder and binds
 * its avatar, text, grid, count, action-layout, icon and report fields.
 */
package com.rendavik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.widget.ExpandListView;
import com.rendavik.widget.FullScreenVideoView;
import com.rendavik.widget.NoScrollGridView;
import com.rendavik.widget.PartColorTextView;

import de.hdodenhof.circleimageview.CircleImageView;

class ItemViewHolder extends RecyclerView.ViewHolder {
    CircleImageView head_view;
	TextView user_name;
	TextView user_time;
	TextView desc;
	NoScrollGridView gridview;
	TextView zhuanfa;
	TextView pinglun;
	TextView zan;
	LinearLayout fenxiangLayout;
	LinearLayout pinglun_layout;
	LinearLayout dianzan_layout;

	/**
	 * Reply-related views; each stays null when the inflated layout has no view with that id.
	 */
	LinearLayout childLayout;
	TextView content;
	PartColorTextView replyName;
	TextView replyContent;
	
	RelativeLayout mine_ll;
	ImageView zan_icon;
	ExpandListView child_comment_list;
	
	LinearLayout item_layout;
	TextView replyCount;
	TextView zanCount;
	
	RelativeLayout video_layout;
	FullScreenVideoView video_view;
	ImageView play;
	ImageView img_thumb;
	ImageView report;
	ImageView search_detail_zan_icon;
	
	 /**
	  * Per-holder flag that starts false for each new holder; RecyclerView reuses holders, so a
	  * value set here carries over to the next row bound into the same holder.
	  */
	 boolean zanClick = false;
	/**
	 * Takes the inflated row view; every lookup runs once here, and a cast throws
	 * ClassCastException if an id resolves to a view of another class.
	 */
	public ItemViewHolder(View view) {
		super(view);
		mine_ll = (RelativeLayout) view.findViewById(R.id.mine_ll);
		head_view = (CircleImageView) view.findViewById(R.id.head_view);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_time = (TextView) view.findViewById(R.id.user_time);
		desc = (TextView) view.findViewById(R.id.desc);
		gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
		zhuanfa = (TextView) view.findViewById(R.id.zhuanfa);
		pinglun = (TextView) view.findViewById(R.id.pinglun);
		zan = (TextView) view.findViewById(R.id.zan);
		content= (TextView) view.findViewById(R.id.comment_content);
		replyName = (PartColorTextView) view.findViewById(R.id.reply_userName);
		replyContent= (TextView) view.findViewById(R.id.reply_content);
		childLayout = (LinearLayout) view.findViewById(R.id.child_layout);
		fenxiangLayout = (LinearLayout) view.findViewById(R.id.fenxiang_layout);
		search_detail_zan_icon = (ImageView) view.findViewById(R.id.search_detail_zan_icon);
		zan_icon = (ImageView) view.findViewById(R.id.zan_icon);
		zanCount = (TextView) view.findViewById(R.id.zanCount);
		pinglun_layout = (LinearLayout) view.findViewById(R.id.pinglun_layout);
		dianzan_layout = (LinearLayout) view.findViewById(R.id.dianzan_layout);
		item_layout =(LinearLayout) view.findViewById(R.id.item_layout);
		child_comment_list = (ExpandListView) view.findViewById(R.id.child_comment_list);
		replyCount = (TextView) view.findViewById(R.id.replyCount);
		
		video_layout = (RelativeLayout) view.findViewById(R.id.video_layout);
		video_view = (FullScreenVideoView) view.findViewById(R.id.video_view);
		play = (ImageView) view.findViewById(R.id.play);
		img_thumb = (ImageView) view.findViewById(R.id.img_thumb);
		report = (ImageView) view.findViewById(R.id.report);
	}
}
