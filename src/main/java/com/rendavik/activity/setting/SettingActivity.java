/*
 * Settings menu whose four entries all go through the activity's own onClick: profile settings,
 * phone binding, password change and logout. Phone binding opens the bind screen straight away
 * when no phone is stored, asks for confirmation first when one is, and does nothing when there is
 * no user info. Logout clears the stored token and user info, then ends the process.
 */
package com.rendavik.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.datamanager.AppManager;
import com.rendavik.utils.IntentUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView logout;
    private RelativeLayout psw_definy;
    private RelativeLayout user_setting;
    private RelativeLayout bind_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        titleView.setText(R.string.my_setting);

        initView();

        initListener();
    }

    private void initListener() {
        logout.setOnClickListener(this);
        psw_definy.setOnClickListener(this);
        user_setting.setOnClickListener(this);
        bind_phone.setOnClickListener(this);
    }

    private void initView() {
        logout = (TextView) findViewById(R.id.logout);
        psw_definy = (RelativeLayout) findViewById(R.id.psw_definy);
        user_setting = (RelativeLayout) findViewById(R.id.user_setting);
        bind_phone = (RelativeLayout) findViewById(R.id.bind_phone);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; all four views registered in initListener share
        // this handler.
        switch (v.getId()){
            case R.id.user_setting:
                IntentUtils.gotoMineSettingActivity(getContext());
                break;
            case R.id.bind_phone:
                // Without a stored user record the click is ignored.
                if(AppManager.getUserInfo()!=null){
                    if(TextUtils.isEmpty(AppManager.getUserInfo().getTelPhone())){
                        IntentUtils.gotoSettingBindPhoneActivity(getContext());
                    }else{
                        // One listener serves both buttons and branches on which; either choice
                        // dismisses the dialog.
                        DialogInterface.OnClickListener dialogOnclicListener=new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case Dialog.BUTTON_POSITIVE:
                                        IntentUtils.gotoSettingBindPhoneActivity(getContext());
                                        dialog.dismiss();
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };
                        // this is the activity itself, because onClick is the activity's own
                        // method and not an anonymous class.
                        AlertDialog.Builder builder=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("您已经绑定手机号，确定修改吗?");
                        builder.setPositiveButton("确认",dialogOnclicListener);
                        builder.setNegativeButton("取消",dialogOnclicListener);
                        Dialog dialog=builder.create();
                        dialog.show();
                    }
                }
                break;
            case R.id.psw_definy:
                IntentUtils.gotoSettingDefinePswActivity(getContext());
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    private void logout(){
        // Token and user info are cleared first; System.exit(0) then terminates the whole process
        // rather than finishing only this activity.
        AppManager.setToken(null);
        AppManager.setUserInfo(null);
        System.exit(0);
    }
}
