/*
 * Runs the sign-in screen, which offers password login, SMS-code login, and third-party sign-in
 * through Weibo or WeChat. The loginType field picks the mode, and changeModel switches it and
 * relabels the shared views. In password mode forget_psw opens the reset screen; in SMS mode it
 * requests a code and shows a 60-second countdown. getSms, the phone TextWatcher, changeModel and
 * mCountDownRunnable share mCount and mIsPhoneValid to run that countdown. A successful login
 * stores the user and token in AppManager, opens the main screen and finishes; Weibo sign-in posts
 * WxLoginSuccess, which the Event subscriber here also handles.
 */
package com.rendavik.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.WxLoginSuccess;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.pojo.UserInfo;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.StringUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only changeModel writes this field; doLogin and doForgetPsw read it to decide what the login
     * button and forget_psw do.
     */
    private int loginType = 1;//1,手机密码登录,2,短信验证码登录
    private TextView login_title;
    private EditText input_phone;
    private EditText input_psw;
    private TextView forget_psw;
    private TextView login;
    private TextView register;
    private TextView iphone_login;
    private ImageView wb_login;
    private ImageView wx_login;
    /**
     * Created at the end of onCreate and fed by onActivityResult, so a Weibo SSO authorization can
     * report back to SelfWbAuthListener.
     */
    private SsoHandler mSsoHandler;
    private IWXAPI api;
    /**
     * Passed to WXAPIFactory and registerApp in onCreate; otherLogin(2) sends its WeChat auth
     * request through the api built with it.
     */
    private String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    /**
     * Seconds left in the SMS countdown, with 60 meaning idle. A first tap shows 60 and leaves 59,
     * the runnable then shows 59 down to 1, and the next tick finds 0 and resets it to 60.
     */
    private int mCount = 60;
    /**
     * Written by the phone TextWatcher; at the end of a countdown the runnable re-enables
     * forget_psw only when this is true.
     */
    private boolean mIsPhoneValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flag is applied before setContentView, so the layout is shown without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login2);
        api = WXAPIFactory.createWXAPI(this, WEIXIN_APPID, false);
        // Registration must precede any sendReq in otherLogin, so it is done once here.
        api.registerApp(WEIXIN_APPID);
        // Needed for the Event subscriber to receive WxLoginSuccess; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // initView must run first, because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
        mSsoHandler = new SsoHandler(this);
    }

    private void initListener() {
        forget_psw.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        iphone_login.setOnClickListener(this);
        wb_login.setOnClickListener(this);
        wx_login.setOnClickListener(this);
        input_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // forget_psw is enabled only when the number is a valid phone and no countdown is
                // running (mCount from 1 to 59). Typing while the count is at 45 keeps it
                // disabled, so a second code cannot be requested mid-countdown; an invalid number
                // disables it in both modes.
                if (StringUtils.isPhone(input_phone.getText().toString())) {
                    if (mCount > 0 && mCount < 60) {
                        mIsPhoneValid = true;
                        forget_psw.setEnabled(false);
                    } else {
                        mIsPhoneValid = true;
                        forget_psw.setEnabled(true);
                    }
                } else {
                    mIsPhoneValid = false;
                    forget_psw.setEnabled(false);
                }
            }
        });
    }

    private void initView() {
        login_title = findViewById(R.id.login_title);
        input_phone = findViewById(R.id.input_phone);
        input_psw = findViewById(R.id.input_psw);
        forget_psw = findViewById(R.id.forget_psw);
        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
        iphone_login = findViewById(R.id.iphone_login);
        wb_login = findViewById(R.id.wb_login);
        wx_login = findViewById(R.id.wx_login);
    }

    @Override
    public void onClick(View v) {
        // Routes each clickable view to its action; an id not listed here is ignored.
        switch (v.getId()) {
            case R.id.forget_psw:
                doForgetPsw();
                break;
            case R.id.login:
                doLogin();
                break;
            case R.id.register:
                IntentUtils.gotoRegisterActivity(this);
                break;
            case R.id.iphone_login:
                changeModel();
                break;
            case R.id.wb_login:
                otherLogin(1);
                break;
            case R.id.wx_login:
                otherLogin(2);
                break;
        }
    }

    /**
     * 第三方登录：1为微博登录，2为微信登录；
     *
     * @param type
     */
    private void otherLogin(int type) {
        // Any type other than 1 takes the WeChat branch, which asks for the snsapi_userinfo scope.
        if (type == 1) {
            mSsoHandler.authorize(new SelfWbAuthListener());
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            api.sendReq(req);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Weibo SDK finish an SSO authorization started in
        // otherLogin.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void doForgetPsw() {
        // In password mode this opens the reset screen with type 0; in SMS mode the same view
        // requests a code.
        if (loginType == 1) {
            IntentUtils.gotoReSetPswActivity(getContext(), 0);
        } else {
            getSms();
        }
    }

    private void getSms() {
        // Returns with a toast on an invalid phone; otherwise it disables the button, shows the
        // first count, sends the request and starts the countdown without waiting for the reply.
        String inputPhone = input_phone.getText().toString();

        if (!StringUtils.isPhone(inputPhone)) {
            Toast.makeText(getContext(), R.string.error_phone_not_match, Toast.LENGTH_SHORT).show();
            return;
        }
        forget_psw.setEnabled(false);
        // Post-decrement shows the current value and then lowers it, e.g. shows 60 and leaves 59
        // for the first tick.
        forget_psw.setText(getString(R.string.control_get_code_counter, mCount--));
        // Passes 0 as the last argument, where ReSetPswActivity passes 2 for its own code request.
        OkHttpRequest.getInstance().sendSmsCode("/sendSmsCode", 0L,
                input_phone.getText().toString(),  0, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // A failed request restores the idle state: button enabled, count back to
                        // 60, original label, and the pending tick cancelled so it cannot
                        // overwrite the label.
                        forget_psw.setEnabled(true);
                        mCount = 60;
                        forget_psw.setText(getString(R.string.get_sms));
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
        // The first tick runs one second later and continues from the already-decremented count.
        UIHandler.postDelayed(mCountDownRunnable, 1000);
    }

    /**
     * Entering SMS mode enables forget_psw even for an invalid phone, since getSms checks the
     * number itself. Leaving it cancels any tick and resets mCount to 60, so the next switch to
     * SMS mode starts from a fresh countdown.
     */
    private void changeModel() {
        if (loginType == 1) {//切换为短信验证码登录
            loginType = 2;
            login_title.setText(R.string.iphone_login);
            input_psw.setHint(R.string.input_sms);
            forget_psw.setText(R.string.get_sms);
            iphone_login.setText(R.string.psw_login);
            forget_psw.setEnabled(true);
        } else {//切换为密码登录
            loginType = 1;
            login_title.setText(R.string.psw_login);
            input_psw.setHint(R.string.input_psw);
            forget_psw.setText(R.string.forget_psw);
            iphone_login.setText(R.string.iphone_login);
            UIHandler.removeCallbacks(mCountDownRunnable);
            mCount = 60;
            forget_psw.setEnabled(true);
        }
    }

    /**
     * Maps loginType straight onto the type argument of login.
     */
    private void doLogin() {
        if (loginType == 1) {
            login(1);
        } else {
            login(2);
        }
    }

    /**
     * 登录
     *
     * @param type 1=密码登录，2=短信模式登录
     */
    private void login(int type) {
        // Both modes check the phone and require at least 6 characters in input_psw; in SMS mode
        // that field holds the code, so a code shorter than 6 characters is rejected here.
        String inputPhone = input_phone.getText().toString();

        if (!StringUtils.isPhone(inputPhone)) {
            Toast.makeText(getContext(), R.string.error_phone_not_match, Toast.LENGTH_SHORT).show();
            return;
        }
        String psw = input_psw.getText().toString();
        if (psw.length() < 6) {
            Toast.makeText(getContext(), "密码不能少于6位数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == 1) {//密码登录
            // Password mode sends the password in the third argument, an empty code and 0 as the
            // last argument.
            OkHttpRequest.getInstance().login("/login", inputPhone, psw, "", 0, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.e(TAG, e.toString());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only a reply whose state equals SUCCESS_CODE and that has data leads
                        // anywhere; any other reply, a null parse or user_type 2 leaves the screen
                        // as it is, with no message shown.
                        if (json.has("state")) {
                            if (json.getInt("state") == HttpContants.SUCCESS_CODE) {
                                if (json.has("data")) {
                                    UserInfo userInfo = AppManager.getGson().fromJson(json.getString("data"), UserInfo.class);
                                    if (userInfo != null) {
                                        if (userInfo.getUser_type() != 2) {
                                            // The user is stored on this activity and in
                                            // AppManager together with its token before the main
                                            // screen opens and this screen finishes.
                                            setUserInfo(userInfo);
                                            Log.d("token", "登录成功");
                                            AppManager.setUserInfo(userInfo);
                                            AppManager.setToken(userInfo.getToken());
                                            IntentUtils.gotoMainActivity(getContext());
                                            finish();
                                        }
                                    }
                                } else {//错误，无data
                                    Log.e(TAG, response);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {//短信验证码登录
            // SMS mode sends an empty password, the code typed into input_psw as the fourth
            // argument, and 1 as the last argument.
            OkHttpRequest.getInstance().login("/login", inputPhone, "",
                    psw, 1, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            Log.e(TAG, e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.has("state")) {
                                    if (json.getInt("state") == HttpContants.SUCCESS_CODE) {
                                        if (json.has("data")) {
                                            UserInfo userInfo = AppManager.getGson().fromJson(
                                                    json.getString("data"), UserInfo.class);
                                            if (userInfo != null) {
                                                if (userInfo.getUser_type() != 2) {
                                                    setUserInfo(userInfo);
                                                    AppManager.setUserInfo(userInfo);
                                                    AppManager.setToken(userInfo.getToken());
                                                    AppManager.setToken(userInfo.getToken());
                                                    IntentUtils.gotoMainActivity(getContext());
                                                    finish();
                                                }
                                            }
                                        } else {//错误，无data
                                            Log.e(TAG, response);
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

    /**
     * Runs on the main thread for any non-null WxLoginSuccess, including the one
     * SelfWbAuthListener posts, and replaces this screen with the main one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(WxLoginSuccess wxLoginSuccess) {
        if (wxLoginSuccess != null) {
            IntentUtils.gotoMainActivity(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering to this activity once
        // it is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each tick shows the current count, lowers it and reposts itself one second later. At 0 it
     * resets mCount to 60, restores the label, and re-enables the button only if the phone is
     * still valid.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCount > 0) {
                forget_psw.setText(getString(R.string.control_get_code_counter, mCount--));
                UIHandler.postDelayed(mCountDownRunnable, 1000);
            } else {
                mCount = 60;
                forget_psw.setText(getString(R.string.get_sms));
                if (mIsPhoneValid) {
                    forget_psw.setEnabled(true);
                }
            }
        }
    };

    /**
     * Weibo flow: on success it reads token and uid and returns silently without AuthInfo.
     * Otherwise it fetches the Weibo profile, maps gender "m" to 1 and anything else to 0, and
     * sends the profile to /saveUserByPlatform with platform argument 2.
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            final String accessToken = token.getToken();
            String uid = token.getUid();
            AuthInfo authInfo = WbSdk.getAuthInfo();
            if (authInfo == null) {
                return;
            }
            OkHttpRequest.getInstance().getWbInfo(authInfo.getAppKey(), accessToken, uid, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.e("dm", e.toString());
                    Toast.makeText(getContext(), "登录失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // getString throws when a key is absent, which jumps to the catch and
                        // skips the save request.
                        String screen_name = json.getString("screen_name");
                        String profile_image_url = json.getString("profile_image_url");
                        int sex;
                        if (json.getString("gender").equals("m")) {
                            sex = 1;
                        } else {
                            sex = 0;
                        }
                        Log.e("dm", "");
                        // The save request is started from the UI thread through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OkHttpRequest.getInstance().saveUserByPlatform("/saveUserByPlatform", token.getUid(),
                                        screen_name, profile_image_url, sex, 2, new CallBackUtil.CallBackString() {
                                            @Override
                                            public void onFailure(Call call, Exception e) {
                                                Log.e(TAG, e.toString());
                                                Toast.makeText(getContext(), "登录失败", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject json = new JSONObject(response);
                                                    if (json.has("data")) {
                                                        UserInfo userInfo = AppManager.getGson().fromJson(json.getString("data"), UserInfo.class);

                                                        if (userInfo != null) {
                                                            // A user_type of 2 closes the screen without storing
                                                            // the user or posting the event.
                                                            if (userInfo.getUser_type() == 2) {
                                                                LoginActivity.this.finish();
                                                            } else {
                                                                Log.d("token", "登录成功");
                                                                AppManager.setUserInfo(userInfo);
                                                                AppManager.setToken(userInfo.getToken());
                                                                // The event reaches this activity's Event
                                                                // subscriber, still registered at this point, which
                                                                // opens the main screen; finish then closes this
                                                                // one.
                                                                EventBus.getDefault().post(new WxLoginSuccess());
                                                                LoginActivity.this.finish();
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * Cancelling Weibo authorization does nothing, so the user stays on this screen.
         */
        @Override
        public void cancel() {

        }

        /**
         * Authorization errors are ignored as well, with no message shown.
         */
        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
        }
    }
}
