/*
 * Binds a list of MinePingLun entries to rows of item_mine_msg_say: sender, time, author text and
 * avatars, the entry's current comment and an optional reply line. The list is held by reference,
 * so callers change it and then notify the adapter. A tap on the huifu view reports the row
 * position through OnReplyListener. That listener must be registered before rows are bound,
 * because the click handler is attached only at bind time.
 */
package com.rendavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavik.R;
import com.rendavik.bean.MinePingLun;
import com.rendavik.datamanager.AppManager;
import com.rendavik.utils.LoadImageUtil;

import java.util.List;

public class MineMsgSayAdapter extends RecyclerView.Adapter<ItemViewHolder1> {
    private Context context;
    private List<MinePingLun> list;
    private OnItemClickListener onItemClickListener;
    private OnReplyListener replyListener;

    public MineMsgSayAdapter(Context context, List<MinePingLun> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ItemViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_msg_say, parent, false);
        return new ItemViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder1 holder, int position) {
        // A null entry skips all binding, so a recycled holder keeps the text and images of the
        // row it showed before.
        MinePingLun pingLun = list.get(position);
        if (pingLun != null) {
            String nickName = pingLun.getSend_user_nickname();
            String reply_commentStr = pingLun.getReply_comment();
            LoadImageUtil.displayImage(context,pingLun.getSend_user_headimg(), holder.send_user_headimg);
            // Name and action are joined with no separator, e.g. "nick" and " commented" give
            // "nick commented", so any space must come from the action text.
            holder.send_user_nickname.setText(pingLun.getSend_user_nickname() + pingLun.getAction_name());
            holder.msg_time.setText(pingLun.getMsg_time());
            holder.author_conent.setText(pingLun.getAuthor_conent());
            holder.author_nickname.setText(pingLun.getAuthor_nickname());
            String currentComment = pingLun.getCurrent_comment();
            if (TextUtils.isEmpty(reply_commentStr)) {
                holder.reply_comment_layout.setVisibility(View.GONE);
            } else {
                holder.reply_comment_layout.setVisibility(View.VISIBLE);
                // The reply line is prefixed with the nickname from AppManager.getUserInfo(), e.g.
                // nickname "me" and reply "thanks" show "me:thanks".
                holder.reply_comment.setText(AppManager.getUserInfo().getNick_name() + ":" + reply_commentStr);
            }
            // Only class_id 1 shows zan_playIcon; any other value hides it, which also resets a
            // recycled row.
            if (pingLun.getClass_id() == 1) {
                holder.zan_playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.zan_playIcon.setVisibility(View.GONE);
            }
            holder.current_content.setText(currentComment);
            LoadImageUtil.displayImage(context, pingLun.getAuthor_headimg(), holder.author_headimg);
            if (replyListener != null) {
                // The position is stored in the view's tag and read back on click, so a rebound
                // holder reports the row it shows now.
                holder.huifu.setTag(position);
                holder.huifu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int) v.getTag();
                        replyListener.onClick(tag);
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return list == null ? 0 : list.size();
    }


    public interface OnReplyListener {
        void onClick(int position);
    }

    public void setOnReplyClickListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }
}
