/*
 * Layout helpers: the full height of a ListView's rows, dp to px conversion with rounding, and the
 * screen height in pixels.
 */
package com.rendavik.utils;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ToolUtils {

    /**
     * ListView 全部展开所需的高度：所有子项测量高度之和加上分隔线。
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        // The ListView must already have an adapter; otherwise getAdapter returns null and this
        // line throws.
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each row is built fresh with no recycled view. measure(0, 0) passes UNSPECIFIED
            // specs, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
        }
        if (count > 1) {
            // n rows have n - 1 dividers. For example, 3 rows of 50 px with 1 px dividers give
            // 152.
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        return totalHeight;
    }

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 3 dp is 4.5
        // and becomes 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕高度（px）。
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
