/*
 * Handles WeChat SDK callbacks. A successful auth response starts a chain of three async requests,
 * each started from the previous request's callback: exchange the code for access_token and
 * openid, fetch the WeChat profile, then log in on the server. Every failure, non-auth response or
 * parse error finishes the activity, and so does the final response in every case. The user info
 * and token are stored, and the event is posted, only when the server returns SUCCESS_CODE and a
 * user whose type is not 2.
 */
package com.rendavik.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.WxLoginSuccess;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.pojo.UserInfo;
import com.rendavik.utils.Contants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录回调（微信 SDK 约定的 包名.wxapi.WXEntryActivity）：
 * code 换 access_token，取微信用户信息，再用 saveUserByPlatform 登录，成功后发 WxLoginSuccess。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused when onNewIntent delivers another callback.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Contants.WEIXIN_APPID, false);
        // handleIntent returns false for an intent it cannot parse as a WeChat callback, so the
        // activity closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback intent.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat to the app are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful SendAuth response continues. Cancelled or denied logins, and any other
        // response type, close the activity.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code) {
        OkHttpRequest.getInstance().getAccessToeknWeixin(code, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Each failure closes the activity, so it never stays open after a broken step.
                finish();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws JSONException when a key is missing, for example on an
                    // error body with only errcode, and the catch then closes the activity.
                    getWeixinInfo(json.getString("access_token"), json.getString("openid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
    }

    private void getWeixinInfo(String access_token, String openid) {
        OkHttpRequest.getInstance().getWeixinInfo(access_token, openid, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                finish();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Sex 1 stays 1 and every other value becomes 0, so 2 gives 0. Any missing key
                    // throws and closes the activity.
                    saveUser(json.getString("unionid"), json.getString("nickname"), json.getString("headimgurl"), json.getInt("sex") == 1 ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
    }

    private void saveUser(String unionid, String nick_name, String head_img_url, int sex) {
        // register_type 2 = 微信（见 OkHttpRequest.saveUserByPlatform 的注释）
        OkHttpRequest.getInstance().saveUserByPlatform(HttpContants.saveUserByPlatform, unionid, nick_name, head_img_url, sex, 2,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Any state other than SUCCESS_CODE falls through to finish without
                            // saving anything.
                            if (json.getInt("state") == HttpContants.SUCCESS_CODE) {
                                UserInfo userInfo = AppManager.getGson().fromJson(json.getString("data"), UserInfo.class);
                                // Gson returns null for an empty data string. Type 2 users are not
                                // logged in here.
                                if (userInfo != null && userInfo.getUser_type() != 2) {
                                    // User info and token are stored before the event is posted,
                                    // so subscribers can read them.
                                    AppManager.setUserInfo(userInfo);
                                    AppManager.setToken(userInfo.getToken());
                                    EventBus.getDefault().post(new WxLoginSuccess());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every response, including parse errors and refusals, so the
                        // activity always closes.
                        finish();
                    }
                });
    }
}
