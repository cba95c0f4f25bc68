/*
 * Cancelable loading dialog with a spinner and an optional text line. Text and visibility set
 * before onCreate are kept in fields and applied once the views exist. showLoading and hideLoading
 * act only when the showing state differs, and print exceptions instead of throwing them.
 */
package com.rendavik.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavik.R;

public class LoadingDialogCircle extends AppCompatDialog {

    private TextView mText;
    private String mString;
    private boolean needShowText;
    private ProgressBar mProgress;
    private final Context mContext;

    public LoadingDialogCircle(Context context) {
        super(context, R.style.progress_loading_noback);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading_dialog);
        mProgress = findViewById(R.id.dialog_loading_progressBar);
        mText = findViewById(R.id.dialog_loading_text);
        // Stored text is applied only if non-empty, so the layout's default text stays otherwise.
        if (!TextUtils.isEmpty(mString))
            mText.setText(mString);
        // The flag can only turn the text on here; false leaves the layout's default visibility.
        if (needShowText)
            mText.setVisibility(View.VISIBLE);
        setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Before onCreate the text is kept as a String; a null argument is stored as the string
     * "null".
     */
    public void setText(CharSequence text) {
        if (mText != null)
            mText.setText(text);
        else mString = String.valueOf(text);
    }

    public LoadingDialogCircle setText(@StringRes int resId) {
        if (mText != null)
            mText.setText(resId);
        else mString = mContext.getString(resId);
        return this;
    }

    public LoadingDialogCircle showLoadingText(boolean need){
        // 视图未创建时先记录，onCreate 中再应用
        needShowText = need;
        // Passing false never hides text that is already visible.
        if (need && mText != null) {
            mText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public void showLoading() {
        try {
            if (this != null && !isShowing()) {
                // The isShowing check keeps repeated calls from showing the dialog again.
                show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {

        try {
            if (this != null && isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
