/*
 * Collects a new password twice, validates it locally, and submits it to "/user/resetPassword" for
 * the current user, closing the screen when the server reports success. The confirm click listener
 * runs the checks in a fixed order and calls doDefinePsw only when all of them pass. A failed
 * request shows a toast; a reply with a non-success state leaves the screen open silently.
 */
package com.rendavik.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.pojo.UserInfo;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDefinePswActivity extends BaseActivity {

    private EditText new_psw;
    /**
     * Holds the repeated password; it is bound to the view with id new_psw_confirm.
     */
    private EditText new_pse_confirm;
    private TextView confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_define_psw);
        titleView.setText(R.string.define_psw);
        initView();
        initListener();

    }

    private void initView() {
        new_psw = (EditText) findViewById(R.id.new_psw);
        new_pse_confirm = (EditText) findViewById(R.id.new_psw_confirm);
        confirm = (TextView) findViewById(R.id.confirm);

    }

    private void initListener() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first failing check shows its toast and stops. The order is: empty new
                // password, length 5 or less, empty confirmation, mismatch. So "12345" is rejected
                // and "123456" passes the length rule.
                if (TextUtils.isEmpty(new_psw.getText().toString())) {
                    Toast.makeText(getContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (new_psw.getText().toString().length() <= 5) {
                    Toast.makeText(getContext(), "新密码长度不能小于6位", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(new_pse_confirm.getText().toString())) {
                    Toast.makeText(getContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!new_psw.getText().toString().equals(new_pse_confirm.getText().toString())) {
                    Toast.makeText(getContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    doDefinePsw();
                }
            }
        });
    }


    private void doDefinePsw() {
        // With no current user the click does nothing, with no message.
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            OkHttpRequest.getInstance().resetPassword("/user/resetPassword", userInfo.getUser_id(), "", "", new_psw.getText().toString(),
                    new_pse_confirm.getText().toString(), 1, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            Toast.makeText(getContext(), "修改失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject != null) {
                                    // Closes only when "state" equals HttpContants.SUCCESS_CODE. A
                                    // reply without "state" throws JSONException, which is only
                                    // printed.
                                    if (jsonObject.getInt("state") == HttpContants.SUCCESS_CODE) {
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
