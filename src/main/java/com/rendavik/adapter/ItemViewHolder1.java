/*
 * Holds the child views of a message row, and two adapters bind it: MineMsgSayAdapter with
 * item_mine_msg_say and MineMsgZanAdapter with item_mine_msg_zan. Each id is looked up once in the
 * constructor. An id missing from the inflated layout leaves its field null, so each adapter
 * touches only the views its layout defines.
 */
package com.rendavik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavik.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ItemViewHolder1 extends RecyclerView.ViewHolder {
    /**
     * Sender avatar in the zan layout; the say adapter loads the sender's image into
     * send_user_headimg instead.
     */
    CircleImageView head_view;
    TextView current_content;
    TextView send_user_nickname;
    TextView author_conent;
    TextView msg_time;
    TextView huifu;
    TextView author_nickname;
    TextView reply_comment;
    /**
     * Second clickable view in the zan row; MineMsgZanAdapter hides it but still attaches a click
     * handler.
     */
    TextView replayId;
    CircleImageView send_user_headimg;
    ImageView author_headimg;
    ImageView zan_icon;
    ImageView zan_playIcon;
    LinearLayout reply_comment_layout;

    public ItemViewHolder1(View itemView) {
        super(itemView);
        head_view= (CircleImageView) itemView.findViewById(R.id.head_view);
        huifu= (TextView) itemView.findViewById(R.id.huifu);
        current_content= (TextView) itemView.findViewById(R.id.current_content);
        author_conent= (TextView) itemView.findViewById(R.id.author_conent);
        author_nickname= (TextView) itemView.findViewById(R.id.author_nickname);
        author_headimg= (ImageView) itemView.findViewById(R.id.author_headimg);
        send_user_nickname= (TextView) itemView.findViewById(R.id.send_user_nickname);
        msg_time= (TextView) itemView.findViewById(R.id.msg_time);
        send_user_headimg= (CircleImageView) itemView.findViewById(R.id.send_user_headimg);
        zan_icon= (ImageView) itemView.findViewById(R.id.zan_icon);
        reply_comment_layout= (LinearLayout) itemView.findViewById(R.id.reply_comment_layout);
        reply_comment= (TextView) itemView.findViewById(R.id.reply_comment);
        zan_playIcon= (ImageView) itemView.findViewById(R.id.zan_playIcon);
        replayId = (TextView) itemView.findViewById(R.id.replayId);
    }
}
