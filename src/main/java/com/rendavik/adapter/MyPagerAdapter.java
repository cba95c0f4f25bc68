/*
 * Backs an image-preview pager. Each page is a fresh ImageView that shows its whole image scaled
 * to fit, and that view is also the page's key. Pages are removed from the container when the
 * pager drops them, and built again if they come back.
 */
package com.rendavik.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendavik.R;
import com.rendavik.utils.LoadImageUtil;

import java.util.List;

/**
 * 图片预览：每页一张按比例完整显示的图片。
 */
public class MyPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mList;

    public MyPagerAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // R.mipmap.seeting_userinfo and false are passed through to LoadImageUtil unchanged for
        // every page.
        LoadImageUtil.displayImagePreview(mContext, mList.get(position), imageView, R.mipmap.seeting_userinfo, false);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // No pool is kept; the dropped page's view is just removed and left for garbage
        // collection.
        container.removeView((View) object);
    }
}
