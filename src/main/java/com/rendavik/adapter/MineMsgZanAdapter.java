/*
 * Binds MinePingLun entries to rows of item_mine_msg_zan: sender avatar and name with action,
 * time, the reply text when present, zan_playIcon for class_id 1, and the author's avatar, name
 * and content. Taps on zan_icon and on the hidden replayId view both report the row position
 * through the single OnDianZanListener. That listener is checked at bind time, so it must be set
 * before rows bind, or the rows must be rebound to receive click handlers.
 */
package com.rendavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendavik.R;
import com.rendavik.bean.MinePingLun;
import com.rendavik.utils.LoadImageUtil;

import java.util.List;

public class MineMsgZanAdapter extends RecyclerView.Adapter<ItemViewHolder1> {
    private Context context;
    private List<MinePingLun> list;
    private OnDianZanListener onDianZanListener;

    public MineMsgZanAdapter(Context context, List<MinePingLun> list) {
        this.context = context;
        this.list= list;
    }

    @Override
    public ItemViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_msg_zan,parent,false);
        return new ItemViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder1 holder, int position) {
        // Null entries are skipped entirely, so the recycled holder keeps its earlier content.
        MinePingLun pingLun = list.get(position);
        if (pingLun != null) {
            // The sender avatar goes into head_view here, whereas the say adapter uses
            // send_user_headimg.
            LoadImageUtil.displayImage(context, pingLun.getSend_user_headimg(), holder.head_view);
            holder.send_user_nickname.setText(pingLun.getSend_user_nickname() + pingLun.getAction_name());
            holder.msg_time.setText(pingLun.getMsg_time());
            String reply_comment = pingLun.getReply_comment();
            // The reply text reuses current_content; null or empty text hides the view rather than
            // showing a blank line.
            if(TextUtils.isEmpty(reply_comment)){
                holder.current_content.setVisibility(View.GONE);
            }else{
                holder.current_content.setVisibility(View.VISIBLE);
                holder.current_content.setText(reply_comment);
            }
            if (pingLun.getClass_id() == 1) {
                holder.zan_playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.zan_playIcon.setVisibility(View.GONE);
            }
            LoadImageUtil.displayImage(context, pingLun.getAuthor_headimg(), holder.author_headimg);
            holder.author_nickname.setText(pingLun.getAuthor_nickname());
            holder.author_conent.setText(pingLun.getAuthor_conent());
            holder.zan_icon.setImageResource(R.mipmap.zan);
            if (onDianZanListener != null) {
                // After the callback, the icon switches to the pressed image without waiting for
                // any result. Binding sets the plain image, so a recycled holder does not keep it.
                holder.zan_icon.setTag(position);
                holder.zan_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int) v.getTag();
                        onDianZanListener.onClick(tag);
                        ((ImageView) v).setImageResource(R.mipmap.zan_press);
                    }
                });
            }
            // replayId is set GONE, and a GONE view receives no touches, so the handler below
            // fires only if the view is made visible again.
            holder.replayId.setVisibility(View.GONE);
            if (onDianZanListener != null) {
                holder.replayId.setTag(position);
                holder.replayId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int) v.getTag();
                        onDianZanListener.onClick(tag);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    public interface OnDianZanListener {
        void onClick(int position);
    }

    /**
     * Replaces any earlier listener; handlers on rows already bound read this field when clicked,
     * so they call the new listener.
     */
    public void setOnDianZanClickListener(OnDianZanListener dianzanListener) {
        this.onDianZanListener = dianzanListener;
    }
}
