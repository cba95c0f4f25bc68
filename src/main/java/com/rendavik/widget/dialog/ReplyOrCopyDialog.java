/*
 * Dialog with three text entries inside BaseDialog's container. One caller-supplied click listener
 * serves all three, so it has to tell them apart by view id.
 */
package com.rendavik.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rendavik.R;

public class ReplyOrCopyDialog extends BaseDialog {
    private TextView replyView;
    private TextView copyView;
    private TextView comment_id;
    private View.OnClickListener listener;

    public ReplyOrCopyDialog(Context context) {
        super(context);
        // Runs after super, so BaseDialog's container is ready to receive the inflated view.
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.reply_or_copy_dialog, null);
        replyView = (TextView) view.findViewById(R.id.reply_id);
        copyView = (TextView) view.findViewById(R.id.copy_id);
        comment_id = (TextView) view.findViewById(R.id.comment_id);
        addView(view);
    }

    //暴露接口监听
    public void addClickListener(View.OnClickListener l) {
        this.listener = l;
        // The views exist from construction, so the listener is wired at once; a later call
        // replaces it on all three.
        setOnClickListener();
    }

    private void setOnClickListener() {
        replyView.setOnClickListener(listener);
        copyView.setOnClickListener(listener);
        comment_id.setOnClickListener(listener);
    }
}
