/*
 * Takes a new nickname and hands it to other screens as a SettinNickNameEvent on the default
 * EventBus, then closes. This screen makes no network call itself; subscribers decide what to do
 * with the value.
 */
package com.rendavik.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.eventbus.SettinNickNameEvent;

import org.greenrobot.eventbus.EventBus;

public class SettingNickActivity extends BaseActivity {
    private EditText input_new_nickname;
    private TextView confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_nick_name);
        titleView.setText(R.string.setting_nickname);
        initView();
        initListener();
    }

    private void initView() {
        input_new_nickname = (EditText) findViewById(R.id.input_new_nickname);
        confirm = (TextView) findViewById(R.id.confirm);
    }
    private void initListener(){
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is posted as typed, including an empty string; no length or blank check
                // happens here.
                EventBus.getDefault().post(new SettinNickNameEvent(input_new_nickname.getText().toString()));
               finish();
            }
        });
    }
}
