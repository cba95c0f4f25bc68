/*
 * Registers a new account from a phone number and password, with a control that requests an SMS
 * code. A text watcher keeps the code button enabled only for a number that StringUtils.isPhone
 * accepts. A click posts mCountDownRunnable, which ticks once a second on UIHandler through the
 * shared mCount and mIsPhoneValid fields and restores the button at the end. The login view's
 * click posts phone and password to /register; on a success state it stores the returned UserInfo
 * and token, opens the main screen and closes this one. onDestroy drops any pending tick.
 */
package com.rendavik.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.pojo.UserInfo;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.StringUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private EditText input_phone, input_psw;
    private TextView get_sms, login;
    /**
     * Seconds left in the SMS countdown. 60 means idle, and any value from 1 to 59 means a
     * countdown is under way, which the text watcher checks before enabling the button.
     */
    private int mCount = 60;
    /**
     * Result of the last isPhone check made by the text watcher, read by the countdown when it
     * ends.
     */
    private boolean mIsPhoneValid;

    /**
     * Runs once per second: it shows mCount, then decrements it and reschedules itself. Because
     * the click has already shown 60, the label reads 60, 59, … 1. On the tick after 1, mCount is
     * 0, so the runnable resets it to 60 and restores the label.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        public void run() {
            if (mCount > 0) {
                get_sms.setText(getString(R.string.control_get_code_counter, mCount--));
                UIHandler.postDelayed(mCountDownRunnable, 1000);
            } else {
                mCount = 60;
                get_sms.setText(getString(R.string.get_sms));
                // Re-enables only if the last edit left a valid number, including an edit made
                // during the countdown.
                if (mIsPhoneValid) {
                    get_sms.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        titleView.setText(R.string.register);

        initView();
        initListener();
    }

    private void initListener() {
        input_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the whole field, so deleting a digit from a valid number
                // disables the button at once.
                if (StringUtils.isPhone(input_phone.getText().toString())) {
                    if ((mCount > 0) && (mCount < 60)) {   //倒计时进行中不可点击
                        mIsPhoneValid = true;
                        get_sms.setEnabled(false);
                    } else {
                        mIsPhoneValid = true;
                        get_sms.setEnabled(true);
                    }
                } else {
                    mIsPhoneValid = false;
                    get_sms.setEnabled(false);
                }

            }
        });

        get_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = input_phone.getText().toString();
                if (StringUtils.isPhone(phone)) {  //当输入手机号码有效时
                    get_sms.setEnabled(false);
                    // Shows 60 and moves mCount to 59 right away, which puts it in the 1..59 range
                    // the text watcher treats as running. The first timed tick follows a second
                    // later from the post below.
                    get_sms.setText(getString(R.string.control_get_code_counter, mCount--));
                    // Sends the phone number with the fixed arguments 0 and 1. onFailure undoes
                    // the countdown: it resets mCount, the label and the button, and removes the
                    // pending tick.
                    OkHttpRequest.getInstance().sendSmsCode("/sendSmsCode", 0, input_phone.getText().toString(), 1, new CallBackUtil.CallBackString() {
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
                                // Any reply carrying msg is shown as a toast, whether or not the
                                // server accepted the request; the countdown keeps running either
                                // way.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("msg")) {
                                    Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    UIHandler.postDelayed(mCountDownRunnable, 1000);

                } else {
                    Toast.makeText(getContext(), R.string.error_phone_not_match, Toast.LENGTH_SHORT).show();
                }
            }
        });


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = input_phone.getText().toString();
                if (StringUtils.isPhone(phone)) {  //当输入手机号码有效时
                    // Posts the phone number and the password as typed; only the phone number is
                    // checked here.
                    OkHttpRequest.getInstance().register("/register", phone, input_psw.getText().toString(), new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            Toast.makeText(getContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a state equal to HttpContants.SUCCESS_CODE with a non-null
                                // parsed data object logs the user in. Any other reply leaves the
                                // screen unchanged and shows nothing.
                                if (jsonObject.has("state") && ((jsonObject.getInt("state")) == HttpContants.SUCCESS_CODE)) {
                                    if (jsonObject.has("data")) {
                                        UserInfo info = AppManager.getGson().fromJson(jsonObject.getString("data"), UserInfo.class);
                                        if (info != null) {
                                            // The user is stored both on this activity and in
                                            // AppManager, along with its token, before the main
                                            // screen opens; finish then ends this screen.
                                            setUserInfo(info);
                                            AppManager.setUserInfo(info);
                                            AppManager.setToken(info.getToken());
                                            IntentUtils.gotoMainActivity(getContext());
                                            finish();
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getContext(), R.string.error_phone_not_match, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initView() {
        input_phone = (EditText) findViewById(R.id.input_phone);
        input_psw = (EditText) findViewById(R.id.input_psw);
        get_sms = (TextView) findViewById(R.id.get_sms);
        login = (TextView) findViewById(R.id.login);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a tick still queued on UIHandler so the runnable does not touch get_sms after
        // the activity is destroyed.
        UIHandler.removeCallbacks(mCountDownRunnable);
    }
}
