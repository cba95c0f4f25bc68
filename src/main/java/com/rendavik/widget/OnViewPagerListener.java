package com.rendavik.widget;

/**
 * ViewPager滑动监听接口
 */
public interface OnViewPagerListener {
    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 页面释放
     *
     * @param isBottom 是否底部滑上去
     */
    void onPageRelease(boolean isBottom, int position);

    /**
     * 页面选中
     *
     * @param position   当前view所在位置
     * @param isBottom 是向下滑 还是向上滑
     */
    void onPageSelected(int position, boolean isBottom);
}
