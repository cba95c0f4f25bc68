/*
 * Fills a grid with one fixed-height, center-cropped image per URL. Tapping a cell opens the
 * preview with the full URL list and that cell's position. A null list shows an empty grid.
 */
package com.rendavik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：每格一张圆角图片，点击打开图片预览并定位到该张。
 */
public class MineZanGridViewAdapter extends BaseAdapter {

    private List<String> urls;
    private Context context;

    public MineZanGridViewAdapter(List<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells; getItem and getView still assume a non-null list.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are always ImageViews made below, so the cast holds. Scale type and size
        // are set only for new views, but the image and the listener are set on every call,
        // because a recycled cell may now show another position.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Converts 100dp to pixels; for example a density of 3.0 gives cells 300px tall, with
            // the width filling the column.
            int height = (int) (100 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        LoadImageUtil.displayJuxingImage(context, urls.get(position), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview gets its own ArrayList copy of the URLs, opened at this cell's
                // index.
                IntentUtils.gotoPreviewActivity(context, new ArrayList<>(urls), position);
            }
        });
        return imageView;
    }
}
