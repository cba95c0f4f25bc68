/*
 * Lets a logged-in user bind a phone number in two steps: request an SMS code, then submit the
 * phone and code. doGetSms checks the phone format, disables the code button, sends the code
 * request and starts a one-second countdown by posting mCountDownRunnable on UIHandler. A failed
 * code request resets the counter and button and cancels the pending tick. doBindPhone sends the
 * user id, phone and code, and on a reply carrying "data" stores the returned UserInfo and closes
 * the screen. mCount is shared by doGetSms, the failure callback and the runnable.
 */
package com.rendavik.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.pojo.UserInfo;
import com.rendavik.utils.StringUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置--修改手机号
 */
public class SettingBindPhoneActivity extends BaseActivity {


    private TextView get_sms;
    private EditText edit_sms;
    private TextView bind_phone;
    private EditText edit_phone;

    /**
     * Seconds left in the countdown. It is read with a post-decrement, so the first label shows 60
     * and leaves 59. It is reset to 60 when the countdown ends or the code request fails.
     */
    private int mCount = 60;
    /**
     * 是否手机号有效
     */
    private boolean mIsPhoneValid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bind_phone);
        titleView.setText(R.string.bind_phone);
        // initView must run before initListener, because the listeners are attached to the views
        // it looks up.
        initView();
        initListener();
    }

    private void initListener() {
        get_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetSms();
            }
        });

        bind_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBindPhone();
            }
        });

    }

    /**
     * Sends the phone and code fields exactly as typed, with no local check. The screen closes
     * only when the reply has a "data" member that parses to a UserInfo. Any other reply leaves
     * the screen open without a message, and malformed JSON is only printed.
     */
    private void doBindPhone() {
        if (getUserInfo() != null) {
            long user_id = AppManager.getUserInfo().getUser_id();
            OkHttpRequest.getInstance().bindTelhone("/user/bindTelphone", user_id, edit_phone.getText().toString(), edit_sms.getText().toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(getContext(), "绑定失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json != null) {
                            if (json.has("data")) {
                                UserInfo userInfo = AppManager.getGson().fromJson(json.getString("data"), UserInfo.class);
                                if (userInfo != null) {
                                    // The returned user is written both to the global AppManager
                                    // and to the activity's own copy before finish.
                                    AppManager.setUserInfo(userInfo);
                                    setUserInfo(userInfo);

                                    finish();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void doGetSms() {
        String inputPhone = edit_phone.getText().toString();
        // Only a phone that passes StringUtils.isPhone starts a request and countdown; otherwise a
        // toast is shown and nothing changes.
        if (!StringUtils.isPhone(inputPhone)) {
            Toast.makeText(getContext(), R.string.error_phone_not_match, Toast.LENGTH_SHORT).show();
        } else {
            mIsPhoneValid = true;
            get_sms.setEnabled(false);
            // Worked example: mCount 60 shows "60" and becomes 59, so the first tick one second
            // later shows 59.
            get_sms.setText(getString(R.string.control_get_code_counter, mCount--));
            long user_id = AppManager.getUserInfo().getUser_id();
            OkHttpRequest.getInstance().sendSmsCode("/sendSmsCode", user_id, edit_phone.getText().toString(), 3, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    get_sms.setEnabled(true);
                    mCount = 60;
                    get_sms.setText(getString(R.string.get_sms));
                    UIHandler.removeCallbacks(mCountDownRunnable);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);

                        // Whatever "msg" the server returns is shown, whether or not the code was
                        // sent; no other field is read.
                        if (json.has("msg")) {
                            Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Schedules the first tick one second after the request is started.
            UIHandler.postDelayed(mCountDownRunnable, 1000);
        }
    }

    /**
     * Each tick shows the current mCount, decrements it and reposts itself while mCount > 0.
     * Starting from 59 after doGetSms, it shows 59 down to 1, and the next tick at 0 restores the
     * label and resets to 60. That is 60 seconds in all.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() { // 倒计时
            if (mCount > 0) {
                get_sms.setText(getString(R.string.control_get_code_counter, mCount--));
                UIHandler.postDelayed(mCountDownRunnable, 1000);
            } else {
                mCount = 60;
                get_sms.setText(getString(R.string.get_sms));
                // doGetSms sets mIsPhoneValid once the phone passed the check: the button is enabled again.
                if (mIsPhoneValid) get_sms.setEnabled(true);
            }
        }
    };

    private void initView() {
        bind_phone = (TextView) findViewById(R.id.bind_phone);
        edit_sms = (EditText) findViewById(R.id.edit_sms);
        get_sms = (TextView) findViewById(R.id.get_sms);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
    }
}
