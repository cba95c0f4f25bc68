/*
 * Resets a forgotten password in two steps: request an SMS code, then submit the phone, the code,
 * a new password and its confirmation. getSms and mCountDownRunnable share mCount and
 * mIsPhoneValid to drive a 60-second countdown on get_sms, as the login screen does. reset checks
 * the input locally, calls /forgetPassword and finishes on success or shows the server's message.
 */
package com.rendavik.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.StringUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReSetPswActivity extends BaseActivity {
    private EditText input_phone;
    private EditText input_psw;
    private TextView get_sms;
    private EditText input_new_psw;
    private EditText input_comfirm_psw;
    private TextView comfirm;
    private int type;
    /**
     * Seconds left in the countdown, with 60 meaning idle; it is reset to 60 when a countdown ends
     * or a request fails.
     */
    private int mCount = 60;
    private boolean mIsPhoneValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_set_psw);
        titleView.setText(R.string.forget_psw);
        initView();
        initListener();
    }

    private void initListener() {
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
        get_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSms();
            }
        });
    }

    /**
     * 重置密码
     */
    private void reset() {
        // Checks run in order: valid phone, matching new passwords, then at least 6 characters.
        // The code in input_psw goes to the server with no local check, and both the new password
        // and its confirmation are sent.
        String phone = input_phone.getText().toString();
        String psw = input_psw.getText().toString();
        String new_psw = input_new_psw.getText().toString();
        String new_psw_confirm = input_comfirm_psw.getText().toString();
        if (!StringUtils.isPhone(phone)) {
            Toast.makeText(getContext(), R.string.error_phone_not_match, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new_psw.equals(new_psw_confirm)) {
            Toast.makeText(getContext(), R.string.error_phone_butong, Toast.LENGTH_SHORT).show();
            return;
        }
        if (new_psw.length() < 6) {
            Toast.makeText(getContext(), "密码不能少于6位数", Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpRequest.getInstance().forgetPsw("/forgetPassword", phone,
                psw, new_psw, new_psw_confirm, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(getContext(), "重置失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // state equal to SUCCESS_CODE closes the screen; any other state shows
                            // msg when present. A transport failure only toasts.
                            if (json != null && json.has("state")) {
                                if (json.getInt("state") == HttpContants.SUCCESS_CODE) {
                                    finish();
                                } else if (json.has("msg")) {
                                    Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 发送短信验证码
     */
    private void getSms() {
        // There is no TextWatcher on this screen, so a valid number sets mIsPhoneValid here; that
        // lets the runnable re-enable get_sms when the countdown ends.
        String inputPhone = input_phone.getText().toString();

        if (!StringUtils.isPhone(inputPhone)) {
            Toast.makeText(getContext(), R.string.error_phone_not_match, Toast.LENGTH_SHORT).show();
            return;
        }
        mIsPhoneValid = true;
        get_sms.setEnabled(false);
        get_sms.setText(getString(R.string.control_get_code_counter, mCount--));
        OkHttpRequest.getInstance().sendSmsCode("/sendSmsCode", 0L,
                input_phone.getText().toString(),  2, new CallBackUtil.CallBackString() {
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
                            if (json.has("msg")) {
                                Toast.makeText(getContext(), json.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The countdown starts one second later from the already-decremented count, independent of
        // the server reply.
        UIHandler.postDelayed(mCountDownRunnable, 1000);
    }

    private void initView() {
        input_phone = findViewById(R.id.input_phone);
        input_psw = findViewById(R.id.input_psw);
        get_sms = findViewById(R.id.get_sms);
        input_new_psw = findViewById(R.id.input_new_psw);
        input_comfirm_psw = findViewById(R.id.input_comfirm_psw);
        comfirm = findViewById(R.id.comfirm);
        // Falls back to 0 when the extra is absent; LoginActivity passes 0 explicitly.
        type = getIntent().getIntExtra("type", 0);
    }

    /**
     * Each tick shows and lowers the count and reposts after one second. At 0 it resets to 60 and
     * restores the label; get_sms is re-enabled only if getSms saw a valid phone.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCount > 0) {
                get_sms.setText(getString(R.string.control_get_code_counter, mCount--));
                UIHandler.postDelayed(mCountDownRunnable, 1000);
            } else {
                mCount = 60;
                get_sms.setText(getString(R.string.get_sms));
                if (mIsPhoneValid) {
                    get_sms.setEnabled(true);
                }
            }
        }
    };
}
