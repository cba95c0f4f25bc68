/*
 * RecyclerView holder that finds child views of the item by id on first request and caches them,
 * so later binds skip the view search.
 */
package com.rendavik.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 通用 ViewHolder：getView(id) 查找子 view 并缓存。
 */
public class MyRecycleHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public MyRecycleHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A null result is cached as null, and get() returns null again, so an id not in the
        // layout is looked up again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: if T is not the view's real type, the ClassCastException is thrown at
        // the caller's assignment.
        return (T) view;
    }
}
