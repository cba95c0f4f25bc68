/*
 * Horizontal row with a small spinner and grey text that implements FooterViewListener, so a list
 * can switch it between loading, no-more and error states. It starts in the loading state.
 */
package com.rendavik.widget.footerView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载状态：一个小菊花加一行文字（加载中... / 没有更多了 / 加载失败）。
 */
public class SimpleFooterView extends LinearLayout implements FooterViewListener {

    private ProgressBar progressBar;
    private TextView textView;

    public SimpleFooterView(Context context) {
        this(context, null);
    }

    public SimpleFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp converted to pixels and truncated. At density 2.75 this is 33.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        // A plain setTextSize value is in sp.
        textView.setTextSize(14);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text sits half the padding away from the spinner, so 33 px padding gives 16 px.
        textParams.leftMargin = padding / 2;
        addView(textView, textParams);

        // Calling this in the constructor means a new footer shows "加载中..." before any state
        // callback arrives.
        onLoadingMore();
    }

    @Override
    public void onLoadingMore() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("加载中...");
    }

    @Override
    public void onNoMore(CharSequence sequence) {
        // GONE, not INVISIBLE, so the text re-centres without the spinner's space.
        progressBar.setVisibility(View.GONE);
        textView.setText(sequence);
    }

    @Override
    public void onError(CharSequence sequence) {
        progressBar.setVisibility(View.GONE);
        textView.setText(sequence);
    }

    @Override
    public void onNetChange(boolean netState) {
        // When the network comes back the footer shows loading again. When it is lost the footer
        // shows the error text.
        if (netState) {
            onLoadingMore();
        } else {
            onError("加载失败，请检查网络");
        }
    }
}
