/*
 * Builds the "mine" tab of the app: it inflates a layout showing the signed-in user's avatar and
 * nickname and a set of rows that each open another screen. onCreateView wires the parts in a
 * fixed order: initView finds the views, initData fills avatar and name from AppManager, and
 * initListener attaches one click handler per row that calls IntentUtils. The fragment subscribes
 * to the default EventBus for its whole lifetime, from onCreate to onDestroy, so a
 * SettingUserInfoSuccess event posted anywhere makes it reread the user info and redraw the
 * header.
 */
package com.rendavik.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.SettingUserInfoSuccess;
import com.rendavik.fragment.BaseFragment;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment{

    /**
     * Header row that opens the user-info settings screen; user_head and user_name inside it are
     * the two views initData refills.
     */
    private LinearLayout setting_userinfo;
    private CircleImageView user_head;
    private TextView user_name;
    private ImageView user_more;

    /**
     * Each of these five rows gets exactly one click listener in initListener, and each listener
     * opens a different screen.
     */
    private LinearLayout msg_ll;
    private LinearLayout zan_ll;
    private LinearLayout footer_ll;
    private LinearLayout feedback_ll;
    private LinearLayout setting_ll;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering per fragment instance rather than per view means events posted while the
        // view is being rebuilt still reach Event; onDestroy holds the matching unregister.
        EventBus.getDefault().register(this);//订阅
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // initView has to run first, since initData and initListener dereference the fields it
        // assigns and would throw NullPointerException on nulls.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initData() {
        // When no user info is present, avatar and name keep what the layout defines, so a
        // signed-out user sees the layout defaults.
        if (AppManager.getUserInfo() != null)
        {
            Log.d(TAG, "用户头像地址 url - " + AppManager.getUserInfo().getHead_img());
            LoadImageUtil.displayImage(getContext(), AppManager.getUserInfo().getHead_img(),user_head);
            user_name.setText(AppManager.getUserInfo().getNick_name());
        }
    }

    private void initListener() {
        setting_userinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.gotoMineSettingActivity(getContext());
            }
        });
        msg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.gotoMineMsgActivity(getContext());
            }
        });
        zan_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.gotoMineZanActivity(getContext());
            }
        });
        footer_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.gotoMinefooterActivity(getContext());
            }
        });
        feedback_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.gotoFeedBackActivity(getContext());
            }
        });
        setting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.gotoSettingActivity(getContext());
            }
        });
    }

    private void initView(View view) {
        setting_userinfo = (LinearLayout) view.findViewById(R.id.setting_userinfo);
        user_head = (CircleImageView)view.findViewById(R.id.user_head);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_more = (ImageView) view.findViewById(R.id.user_more);

        msg_ll= (LinearLayout) view.findViewById(R.id.msg_ll);
        zan_ll = (LinearLayout) view.findViewById(R.id.zan_ll);
        footer_ll = (LinearLayout) view.findViewById(R.id.footer_ll);
        feedback_ll = (LinearLayout) view.findViewById(R.id.feedback_ll);
        setting_ll = (LinearLayout)view.findViewById(R.id.setting_ll);
    }

    //在主线程中执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SettingUserInfoSuccess messageEvent) {
        // The event's contents are not read beyond the null check; receiving it simply reruns
        // initData, which pulls fresh values from AppManager.
        if (messageEvent != null)
        {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The default EventBus keeps a reference to every registered subscriber, so without this
        // call it would keep delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);//取消订阅
    }

}
