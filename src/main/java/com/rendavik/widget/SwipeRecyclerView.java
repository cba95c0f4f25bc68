/*
 * Shares two flags between the scroll listener and the public setters. loadMoreEnable says whether
 * more pages may be requested. isLoadingMore blocks a second onLoadMore until the caller ends the
 * current one. FooterAdapter wraps the caller's adapter, adds the footer row after the data, and
 * forwards the wrapped adapter's change notifications. Load-more only works after setAdapter, and
 * only with a LinearLayoutManager set on getRecyclerView().
 */
package com.rendavik.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rendavik.widget.footerView.FooterViewListener;

import java.util.List;

/**
 * 下拉刷新、上拉加载更多的列表：一个 SwipeRefreshLayout 包着一个 RecyclerView。
 * 下拉调用 OnLoadListener.onRefresh()；滑动停下时若最后一行可见、允许加载更多且不在刷新或加载中，
 * 调用 onLoadMore()。setRefreshing(false) 或 setLoadMoreEnable(..) 结束这次加载。
 * 设置了 footerView 时，列表末尾多出一行显示加载状态（加载中... / 没有更多了）。
 */
public class SwipeRecyclerView extends FrameLayout {

    /**
     * The footer's view type. The wrapped adapter must never use this value for its own rows.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FooterAdapter footerAdapter;
    private View footerView;
    private FooterViewListener footerListener;
    private OnLoadListener onLoadListener;
    /**
     * On by default. Pass false to setLoadMoreEnable after the last page so no further requests
     * start.
     */
    private boolean loadMoreEnable = true;
    /**
     * Set when onLoadMore fires. It is cleared only by setRefreshing(false) or setLoadMoreEnable,
     * and while it is set no further onLoadMore is sent.
     */
    private boolean isLoadingMore = false;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        // The RecyclerView is the SwipeRefreshLayout's single child, which the layout watches to
        // decide when a pull-down may start.
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onLoadListener != null) {
                    onLoadListener.onRefresh();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when a scroll comes to rest. A list short enough to show its last
                // row without scrolling loads more only after some scroll gesture ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMoreIfAtEnd();
                }
            }
        });
    }

    /**
     * 最后一行（有 footer 时即 footer）可见时开始加载下一页。空列表不加载更多。
     */
    private void loadMoreIfAtEnd() {
        // Skips when load-more is off, a load or refresh is already running, no listener or
        // adapter is set, or the wrapped adapter has no data.
        if (!loadMoreEnable || isLoadingMore || swipeRefreshLayout.isRefreshing()
                || onLoadListener == null || footerAdapter == null
                || footerAdapter.adapter.getItemCount() == 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager, including subclasses, can trigger loading. Example: with 20
        // data rows and a footer the count is 21, so loading fires when position 20 is visible;
        // without a footer it fires at 19.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == footerAdapter.getItemCount() - 1) {
            // The flag is set before any callback, so a scroll event raised inside onLoadMore
            // cannot start a second load.
            isLoadingMore = true;
            if (footerListener != null) {
                footerListener.onLoadingMore();
            }
            onLoadListener.onLoadMore();
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 包一层适配器，在数据之后显示 footer；原适配器的 notify 会转发过来。
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Each call wraps the given adapter in a new FooterAdapter, which registers another
        // observer on that adapter.
        footerAdapter = new FooterAdapter(adapter);
        recyclerView.setAdapter(footerAdapter);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        // false also ends a load-more, so the caller can use it after either kind of load
        // finishes. true leaves isLoadingMore untouched.
        if (!refreshing) {
            isLoadingMore = false;
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        // Clears isLoadingMore and updates the footer: true shows the loading state, false shows
        // "没有更多了".
        isLoadingMore = false;
        showFooterState();
    }

    public void setRefreshEnable(boolean enable) {
        // Turns off only the pull-down gesture. Load-more is unaffected.
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * The type bound makes one object serve as both the footer row and its state listener.
     */
    public <T extends View & FooterViewListener> void setFooterView(T footerView) {
        this.footerView = footerView;
        this.footerListener = footerView;
        // Syncs the footer's state, then refreshes the adapter so its item count includes the new
        // footer row.
        showFooterState();
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    private void showFooterState() {
        if (footerListener != null) {
            if (loadMoreEnable) {
                footerListener.onLoadingMore();
            } else {
                footerListener.onNoMore("没有更多了");
            }
        }
    }

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 数据行交给原适配器，footer 固定在最后一行。
     */
    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final RecyclerView.Adapter adapter;

        /**
         * Notifications are forwarded with the same positions. This is correct because the footer
         * comes after all data rows, so data positions are unchanged.
         */
        FooterAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The footer adds one row only when a footer view is set. For example, 5 data rows
            // plus a footer give 6.
            return adapter.getItemCount() + (footerView == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < adapter.getItemCount()) {
                return adapter.getItemViewType(position);
            }
            return TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // Every footer holder wraps the same footerView instance, laid out full width and
                // as tall as its content.
                footerView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(footerView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer row gets no binding. Its content changes only through FooterViewListener
            // calls.
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // The payload variant skips the footer in the same way.
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position, payloads);
            }
        }
    }
}
