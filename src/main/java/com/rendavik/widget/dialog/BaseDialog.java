/*
 * Dialog shell that inflates a fixed layout and places caller or subclass content views into its
 * FrameLayout container.
 */
package com.rendavik.widget.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rendavik.R;

public class BaseDialog extends AppCompatDialog {

    private FrameLayout layout;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog_style);
        // Runs in the constructor, so the container exists before any subclass constructor calls
        // addView.
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_layout, null);
        layout = (FrameLayout) view.findViewById(R.id.base_content_layoutid);
        setContentView(view);
    }

    public void addView(View view) {
        // A null view is ignored rather than added.
        if (view != null) {
            layout.addView(view);
        }
    }
}
