/*
 * Shows one video's detail by adding a SmallVideoInfoFragment into the content area under the base
 * title bar, passing the video_id intent extra on as a fragment argument.
 */
package com.rendavik.activity;

import android.os.Bundle;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.fragment.SmallVideoInfoFragment;

/**
 * 视频详情：把收到的 video_id 交给 SmallVideoInfoFragment 显示。
 */
public class SmallVideoInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video_info);
        titleView.setText("视频");
        SmallVideoInfoFragment fragment = new SmallVideoInfoFragment();
        Bundle bundle = new Bundle();
        // A missing extra becomes 0 here and is passed to the fragment unchanged.
        bundle.putLong("video_id", getIntent().getLongExtra("video_id", 0));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.video_info_content, fragment).commit();
    }
}
