/*
 * LinearLayoutManager paired with a PagerSnapHelper so that each fling settles on one page. It
 * records the last scroll delta in drift, which the child-detach callback uses to report
 * direction. Attaching to a RecyclerView installs the snap helper and a child-attach listener, and
 * detaching removes the listener. The listener can be set at any time; the callbacks check for
 * null.
 */
package com.rendavik.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 一次滑动一页的 LinearLayoutManager（PagerSnapHelper），像 ViewPager 一样回调 OnViewPagerListener：
 * 第一个子 view 加入时 onInitComplete，停在某一页时 onPageSelected(position, 是否最后一项)，
 * 某页离开屏幕时 onPageRelease(是否向上滑走, position)。
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper pagerSnapHelper;
    private OnViewPagerListener onViewPagerListener;
    /** 最近一次滚动的距离，>=0 表示向下一页滑动 */
    private int drift;

    /**
     * Reports page events from child attach and detach. It is installed and removed with the
     * manager's own attach and detach.
     */
    private RecyclerView.OnChildAttachStateChangeListener childAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Fires whenever a child attaches while it is the only child, as on the first
                    // layout.
                    if (onViewPagerListener != null && getChildCount() == 1) {
                        onViewPagerListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (onViewPagerListener != null) {
                        // A zero or positive last delta, which scrolls toward later items, reports
                        // true. For example, dy = 30 reports true for the page leaving.
                        onViewPagerListener.onPageRelease(drift >= 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation) {
        // Items are never laid out in reverse order.
        super(context, orientation, false);
        pagerSnapHelper = new PagerSnapHelper();
    }

    public void setOnViewPagerListener(OnViewPagerListener onViewPagerListener) {
        this.onViewPagerListener = onViewPagerListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        pagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(childAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Removing the listener here keeps a later re-attach from registering it twice.
        view.removeOnChildAttachStateChangeListener(childAttachStateChangeListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && onViewPagerListener != null) {
            // findSnapView returns the child the helper snaps to, or null when there are no
            // children.
            View snapView = pagerSnapHelper.findSnapView(this);
            if (snapView != null) {
                int position = getPosition(snapView);
                // For example, with 10 items, settling on position 9 reports it as the last item.
                onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The delta is stored before scrolling so the detach callbacks raised during this scroll
        // see the new direction.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
