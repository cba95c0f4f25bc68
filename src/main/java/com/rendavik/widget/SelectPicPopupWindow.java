/*
 * Popup window that inflates a three-button layout and sends the take-photo and pick-photo clicks
 * to the caller's listener. It does not close itself on those two clicks, so the listener must
 * dismiss it. Cancel dismisses it directly.
 */
package com.rendavik.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rendavik.R;

/**
 * 底部弹出的两项选择框（layout_select_pic_popup）：btn_take_photo、btn_pick_photo 的点击交给调用方，
 * btn_cancel 和点外部关闭弹框。
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_pic_popup, null);
        Button takePhoto = (Button) view.findViewById(R.id.btn_take_photo);
        Button pickPhoto = (Button) view.findViewById(R.id.btn_pick_photo);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        // Both buttons share one listener, which tells them apart with the clicked view's id.
        takePhoto.setOnClickListener(itemsOnClick);
        pickPhoto.setOnClickListener(itemsOnClick);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        // Spans the full width and is only as tall as its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as Back while it is shown.
        setFocusable(true);
        setOutsideTouchable(true);
        // 设了背景，点外部才能关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
