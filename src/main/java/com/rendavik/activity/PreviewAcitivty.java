/*
 * Shows the images passed in the launch intent in a swipeable pager, starting at the given
 * position; onCreate reads the extras first because the adapter and the start page depend on them.
 */
package com.rendavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.rendavik.R;
import com.rendavik.adapter.MyPagerAdapter;
import com.rendavik.base.BaseActivity;

import java.util.List;

public class PreviewAcitivty extends BaseActivity {

    private List<String> mList;
    MyPagerAdapter adapter;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_acitivty);
        titleView.setText("图片详情");

        getIntentData();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mList = (List<String>) intent.getSerializableExtra("photoList");
        currentPosition = intent.getIntExtra("position",0);
    }

    private void initView() {
        ViewPager viewPager = findViewById(R.id.image_viewPager);
        adapter = new MyPagerAdapter(this,mList);
        viewPager.setAdapter(adapter);
        // Set after the adapter, since ViewPager clamps the position to the pages its adapter
        // reports.
        viewPager.setCurrentItem(currentPosition);
    }
}
