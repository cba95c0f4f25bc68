/*
 * Sends feedback text and an optional contact string under the current user's id, and closes the
 * screen when the server answers with the success state. The layout is set first so the base title
 * bar exists, then the views are found and the submit button is wired. Each tap sends one request.
 * Any msg in the reply is toasted whether or not the state is success, so the user sees the
 * server's text in both cases.
 */
package com.rendavik.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：提交反馈内容和联系方式，成功后关闭。
 */
public class FeedBackActivity extends BaseActivity {
    private EditText feedback_content;
    private EditText feedback_contact;
    private Button feedback_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // titleView is only assigned inside BaseActivity.setContentView, so this must come after
        // it; a non-empty title keeps the base title bar visible.
        titleView.setText("意见反馈");
        initView();
        initListener();
    }

    private void initView() {
        feedback_content = findViewById(R.id.feedback_content);
        feedback_contact = findViewById(R.id.feedback_contact);
        feedback_submit = findViewById(R.id.feedback_submit);
    }

    private void initListener() {
        feedback_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFeedBack();
            }
        });
    }

    private void doFeedBack() {
        String content = feedback_content.getText().toString();
        // Empty content stops here with a toast and no request; the contact field may be empty and
        // is sent as typed.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // getUserInfo() must return a user here, since its id is read before the request is built;
        // the fifth argument is always an empty string.
        OkHttpRequest.getInstance().uploadFeedback(HttpContants.uploadFeedback, getUserInfo().getUser_id(), content,
                feedback_contact.getText().toString(), "", new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(getContext(), "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // CallBackUtil posts this callback to the main thread, so toasts and
                        // finish() are called directly. A reply that is not JSON or has no state
                        // prints the stack trace and leaves the screen open.
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("msg")) {
                                Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            if (json.getInt("state") == HttpContants.SUCCESS_CODE) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
