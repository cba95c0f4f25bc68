/*
 * Shows a menu screen with two rows, each opening another screen through IntentUtils. mine_pinglun
 * calls gotoMineMsgSayActivity and mine_zan calls gotoMineMsgZanActivity. initView must run before
 * initListener, which attaches the click handlers to the views that initView found.
 */
package com.rendavik.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.utils.IntentUtils;

public class MineMsgActivity extends BaseActivity {

    private LinearLayout mine_pinglun, mine_zan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_msg);
        titleView.setText(R.string.msg_record);


        initView();
        initListener();
    }

    private void initView() {
        mine_pinglun = (LinearLayout) findViewById(R.id.mine_pinglun);
        mine_zan = (LinearLayout) findViewById(R.id.mine_zan);
    }

    /**
     * No data is passed along; each click only starts the next screen with this activity's
     * context.
     */
    private void initListener() {
        mine_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.gotoMineMsgSayActivity(getContext());
            }
        });

        mine_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               IntentUtils.gotoMineMsgZanActivity(getContext());
            }
        });
    }
}
