/*
 * Shows web pages from a Welcome object passed in the intent, inside an AgentWeb view placed in
 * rl_root and chosen through a bottom navigation bar. The bar's items load one of three URLs from
 * that data, go back in the current page, or reload the last URL kept in url. Go builds a new
 * AgentWeb on every load. Its WebViewClient shows a spinner dialog when a page starts, and its
 * WebChromeClient dismisses it at full progress.
 */
package com.rendavik.wolf;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.rendavik.R;
import com.just.library.AgentWeb;

import java.util.ArrayList;
import java.util.List;

public class SpecialActivity extends AppCompatActivity {
    private static final String SELECT_ITEM = "bottomNavigationSelectItem";
    private List<String> mTitles = new ArrayList<>();
    private Welcome data;
    private RelativeLayout rl_root;
    private AgentWeb mAgentWeb;
    /**
     * Last URL loaded through Go, which the refresh item reloads.
     */
    private String url = "";
    private WebSettings mWebSettings;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        // The intent must carry a Welcome under "data"; every URL below is read from it.
        data = (Welcome) getIntent().getSerializableExtra("data");
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        final BottomNavigationView bottom_navigation = findViewById(R.id.bottom_navigation);
        BottomNavigationViewHelper.disableShiftMode(bottom_navigation);
        bottom_navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_news:
                        // Go also assigns mAgentWeb itself, so this assignment stores the same
                        // instance.
                        mAgentWeb=Go(data.getData().getHome_url());
                        url=data.getData().getHome_url();
                        break;
                    case R.id.action_photo:
                        // Goes back only within the current AgentWeb, whose history starts at its
                        // last Go call.
                        mAgentWeb.back();
                        break;
                    case R.id.action_video:
                        // Strips "amp;" so HTML-escaped separators become plain ones, for example
                        // "a=1&amp;b=2" becomes "a=1&b=2".
                        mAgentWeb=Go(data.getData().getService_url().replaceAll("amp;",""));
                        // Kept with the same stripping, so refresh reloads the cleaned URL.
                        url=data.getData().getService_url().replaceAll("amp;","");
                        Log.i("WOLF",url);
                        break;
                    case R.id.action_media:
                        mAgentWeb=Go(data.getData().getKc_url());
                        url=data.getData().getKc_url();
                        break;
                    case R.id.action_fresh:
                        // Refresh builds a fresh AgentWeb for url instead of reloading the
                        // existing one.
                        mAgentWeb=Go(url);
                        break;
                }
                // Returning true lets the tapped item show as selected.
                return true;
            }
        });
        // The home URL loads first and seeds url, so refresh and back work before any tap.
        mAgentWeb = Go(data.getData().getHome_url());
        url=data.getData().getHome_url();
    }
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only full progress closes the dialog; earlier values leave it showing.
            if (newProgress == 100) {
                //关闭进度条控件
                cancelProgressDialog();
            }
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //显示进度
            buildProgressDialog("加载中，请稍后...");
        }
    };

    /**
     * 开始加载Agent
     */
    private AgentWeb Go(String url) {
        // Each call replaces the AgentWeb in rl_root with a new one, with width and height -1,
        // which is MATCH_PARENT.
        rl_root.removeAllViews();
        // The shared clients are attached to each new instance, so every load drives the same
        // progress dialog.
        mAgentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent(rl_root, new RelativeLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .defaultProgressBarColor() // 使用默认进度条颜色
                .setWebChromeClient(mWebChromeClient) //设置 WebChromeClient
                .setWebViewClient(mWebViewClient) //设置WebViewClient
                .setSecutityType(AgentWeb.SecurityType.strict) //设置安全类型为严格模式
                .createAgentWeb()//创建 AgentWeb
                .ready()
                .go(url);
        return mAgentWeb;
    }
    public void buildProgressDialog(String message) {
        // The dialog is created once and reused; later calls only change its message and show it
        // again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            //设置进度条为圆形进度
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
        // Cancelling with the back key hides the dialog but does not stop the page load.
        progressDialog.setCancelable(true);//可以设置返回键，取消loadingDailog
        progressDialog.show();
    }
    public void cancelProgressDialog() {
        // Does nothing if no page has started yet, because the dialog is created on the first page
        // start.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
