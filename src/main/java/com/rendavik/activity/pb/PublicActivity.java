/*
 * Posts a text-only article under the current user's id. On the success state it posts a
 * PublicInfoSuccess event on the default EventBus and closes. On any other state it only toasts
 * the server's msg, if present, and keeps the typed text so the user can try again. Unlike the
 * feedback screen, msg is not shown on success.
 */
package com.rendavik.activity.pb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.eventbus.PublicInfoSuccess;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布文章（只有文字），成功后通知讨论列表刷新并关闭。
 */
public class PublicActivity extends BaseActivity {
    private EditText public_content;
    private Button public_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public);
        titleView.setText("发布");
        initView();
        initListener();
    }

    private void initView() {
        public_content = findViewById(R.id.public_content);
        public_submit = findViewById(R.id.public_submit);
    }

    private void initListener() {
        public_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPublish();
            }
        });
    }

    private void doPublish() {
        String content = public_content.getText().toString();
        // Empty input stops here with a toast and no request.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // getUserInfo() must return a user, since its id is read before sending; the last string
        // argument is always empty.
        OkHttpRequest.getInstance().publishArticle(HttpContants.publish, getUserInfo().getUser_id(), content, "",
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(getContext(), "发布失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Runs on the main thread via CallBackUtil. A body that is not JSON or
                        // lacks state only prints the stack trace, so the screen stays open with
                        // no message.
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("state") == HttpContants.SUCCESS_CODE) {
                                // The event is posted before finish(), so subscribers hear about
                                // the new article while this screen is still closing.
                                EventBus.getDefault().post(new PublicInfoSuccess());
                                finish();
                            } else if (json.has("msg")) {
                                Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
