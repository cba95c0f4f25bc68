/*
 * Hosts two bottom tabs that switch between a home fragment and a mine fragment in one container,
 * plus a button that opens the screen behind gotoPublicActivity. setTabSelection hides every
 * fragment it holds, then either adds the chosen one under its tag on first use or shows it again;
 * initView recovers those tagged fragments after a restore before selecting tab 0. The activity
 * listens on EventBus from onCreate until onDestroy, and on a TokenNoUseEvent it clears the stored
 * user and token and moves to the login screen.
 */
package com.rendavik.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavik.R;
import com.rendavik.activity.login.LoginActivity;
import com.rendavik.base.BaseActivity;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.TestEvent;
import com.rendavik.eventbus.TokenNoUseEvent;
import com.rendavik.fragment.main.HomeFragment;
import com.rendavik.fragment.main.MineFragment;
import com.rendavik.utils.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private ImageView home_iv;
    private ImageView mine_iv;
    private ImageView add;
    private FragmentManager fm;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;

    private LinearLayout home_ll;
    private LinearLayout mine_ll;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested as one group whenever write access is missing, so camera and read access are asked
     * for along with it.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so the handlers below fire only between
        // the two.
        EventBus.getDefault().register(this);
        initPermission();
        initView();
        initListener();

    }

    private void initPermission() {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            // Only write access is checked; if it is already granted, nothing is requested.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        }catch (
                Exception e )

        {
            e.printStackTrace();
        }

    }

    private void initView() {
        home_ll = findViewById(R.id.home_ll);
        home_iv = findViewById(R.id.home_iv);
        mine_ll = findViewById(R.id.mine_ll);
        mine_iv = findViewById(R.id.mine_iv);
        add = findViewById(R.id.add);
        fm = getSupportFragmentManager();
        // After a restore the manager already holds the tabs' fragments: take them back, so they
        // are shown and hidden instead of being covered by new ones.
        homeFragment = (HomeFragment) fm.findFragmentByTag("home");
        mineFragment = (MineFragment) fm.findFragmentByTag("mine");
        // Shows home at start; after a restore the recovered fragment is shown rather than a new
        // one being added.
        setTabSelection(0);
    }

    private void initListener() {

        home_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelection(0);
            }
        });

    mine_ll.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTabSelection(1);
        }
    });

    add.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentUtils.gotoPublicActivity(getContext());
            }
    });

}

private void setTabSelection(int index) {
    if (index == 0) {
        home_iv.setSelected(true);
        mine_iv.setSelected(false);
    } else {
        home_iv.setSelected(false);
        mine_iv.setSelected(true);
    }
    FragmentTransaction ft = fm.beginTransaction();
    // Hiding first leaves exactly one tab fragment visible after the commit.
    hideFragment(ft);
    switch (index) {
        case 0:
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                // The tag must match the one looked up in initView, or a restore would stack a
                // second copy.
                ft.add(R.id.content, homeFragment, "home");
            } else {
                ft.show(homeFragment);
            }
            break;
        case 1:
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                ft.add(R.id.content, mineFragment, "mine");
            }
            ft.show(mineFragment);
            break;
    }
    ft.commit();
}

    private void hideFragment(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }

        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TestEvent messageEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TokenNoUseEvent tokenNoUseEvent) {
        if(tokenNoUseEvent != null){
            Log.d(TAG,"清除token...");
            // Drops the stored user and token before opening login, so the login screen starts
            // signed out.
            AppManager.setUserInfo(null);
            AppManager.setToken(null);
            Log.d(TAG,"清除token完毕");
            Intent intent=new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            // Finishing means going back from login does not return to the tabs.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void autoLogin() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any soft keyboard each time the activity comes to the front.
        hideInput(this);
    }
}
