/*
 * VideoView whose measured size can be forced from code. It falls back to normal VideoView
 * measurement until a positive width and height are set.
 */
package com.rendavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * setMeasure 设了宽高后按该尺寸测量，否则按 VideoView 默认方式测量。
 */
public class FullScreenVideoView extends VideoView {

    private int measureWidth;
    private int measureHeight;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This does not request a layout, so the new size only applies at the next measure pass.
     */
    public void setMeasure(int width, int height) {
        this.measureWidth = width;
        this.measureHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be positive. setMeasure(0, 0) restores default measurement. When set,
        // the parent's specs are ignored entirely.
        if (measureWidth > 0 && measureHeight > 0) {
            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
