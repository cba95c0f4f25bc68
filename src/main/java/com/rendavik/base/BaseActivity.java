/*
 * Base for activities. It wraps each page layout under a shared title bar, whose visibility
 * follows the title text, and its back button calls onBackPressed. It also offers keyboard
 * helpers, access to the user held by AppManager, RecyclerView setup, and an avatar upload that
 * ends in an overridable hook. Subclasses must call setContentView before touching titleView,
 * because the title view is only found there.
 */
package com.rendavik.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.HttpContants;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.base.OkhttpUtil;
import com.rendavik.network.pojo.UserInfo;
import com.rendavik.widget.SwipeRecyclerView;
import com.rendavik.widget.footerView.SimpleFooterView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;

import okhttp3.Call;

/**
 * 所有页面的基类：标题栏、主线程 Handler、键盘和用户信息
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Simple class name of the concrete subclass, not BaseActivity.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Bound to the main looper, so posted work runs on the UI thread even when posted from a
     * background thread.
     */
    protected Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setContentView runs.
     */
    protected TextView titleView;
    private View titleBar;

    /**
     * 页面布局放在标题栏下面，标题为空时不显示标题栏
     */
    @Override
    public void setContentView(int layoutResID) {
        // The base frame is inflated first, and the page layout is then inflated into base_content
        // with attachToRoot true, so the page sits below the title bar.
        super.setContentView(R.layout.layout_base_title);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
        titleBar = findViewById(R.id.base_title_bar);
        titleView = (TextView) findViewById(R.id.base_title);
        // The watcher is added before any title is set, so the first setText call already decides
        // the bar's visibility.
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, setText("") hides the bar with GONE so no space is left, while any
                // non-empty text shows it again.
                titleBar.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public Context getContext() {
        return this;
    }

    public void hideInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused, the decor view's window token is used, so the keyboard can still
        // be dismissed.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showInput2(Context context, View view) {
        // The view is made focusable first, since requestFocus fails on a view that cannot take
        // focus, and showSoftInput needs the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setUserInfo(UserInfo userInfo) {
        AppManager.setUserInfo(userInfo);
    }

    public UserInfo getUserInfo() {
        return AppManager.getUserInfo();
    }

    /**
     * Gives the wrapped RecyclerView a vertical linear layout and this class's simple footer view.
     */
    public void setRecycleView(SwipeRecyclerView recyclerView) {
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFooterView(new SimpleFooterView(this));
    }

    /**
     * 上传头像文件，成功后回调 uploadFileSuccess
     */
    public void uploadFile(String key, String path) {
        // The map keeps insertion order, so user_id is the only form field and is sent first;
        // getUserInfo() must not return null here.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(getUserInfo().getUser_id()));
        // The file at path is sent under the form key given by the caller, with the image type and
        // the fixed /user/updateUser path.
        OkhttpUtil.okHttpUploadFile("/user/updateUser", new File(path), key, "image", paramsMap, new CallBackUtil.CallBackString() {
            // Failures are silent: the caller gets no callback and uploadFileSuccess is not
            // called.
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                // Only the success state calls the hook; other states and unparsable replies end
                // with no callback.
                try {
                    if (new JSONObject(response).getInt("state") == HttpContants.SUCCESS_CODE) {
                        uploadFileSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called on the main thread after a successful upload; it does nothing unless a subclass
     * overrides it.
     */
    protected void uploadFileSuccess() {
    }
}
