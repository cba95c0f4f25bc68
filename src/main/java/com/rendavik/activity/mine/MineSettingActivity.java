/*
 * Lets the signed-in user change their avatar, nickname and sex, then sends all the changes in one
 * update request when Back is pressed. The avatar comes from the gallery or the camera, and both
 * paths go through a 200×200 crop whose output file is stored in `file`. The nickname arrives as
 * an EventBus event from the nickname screen, and the sex comes from a bottom popup. Each change
 * sets `isEdit`, and that flag turns Back into an upload. The screen closes only after a reply
 * that carries "data". EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.rendavik.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.SettinNickNameEvent;
import com.rendavik.eventbus.SettingUserInfoSuccess;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.pojo.UserInfo;
import com.rendavik.utils.CropPhotoUtil;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.widget.SelectPicPopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MineSettingActivity extends BaseActivity {

    private RelativeLayout head_setting, name_setting, sex_setting;
    private TextView name, sex;
    /**
     * Set by every edit path (crop, nickname event, sex popup) and never cleared; while true, Back
     * uploads instead of leaving.
     */
    private boolean isEdit = false;
    private CircleImageView head_img;
    private String key = "";
    private String nickName;
    private int sexType = 1;//0女  1 男
    SelectPicPopupWindow menuWindow;

    /**
     * Name of the camera capture file in the external storage root, set just before the camera
     * starts and read again when its result returns.
     */
    private String mCurrentPhotoName;
    /**
     * Name of the crop output file: "pz_" plus the capture name for camera shots, a fresh
     * millisecond name for gallery picks; the crop result rebuilds the path from it.
     */
    private String mNewCurrentPhotoName;
    private String path;
    /**
     * Stays null until a crop finishes, and is passed to updateUser as it is.
     */
    private File file;
    private static final int CODE_REQUEST_CAMERA_PHOTO = 200;//照相获取图片
    private static final int CODE_REQUEST_CROP_PHOTO = 201;//裁剪之后获取图片
    private static final int CODE_REQUEST_PICTURE = 202;//从相册获取图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting2);
        titleView.setText(R.string.setting_userinfo);

        // Registered before any click can open the nickname screen, so its SettinNickNameEvent
        // reaches this instance.
        EventBus.getDefault().register(this);
        initView();
        // Must run after initView, because it writes into the views that initView looks up.
        initData();
        initListener();
    }

    private void initData() {
        UserInfo userInfo = AppManager.getUserInfo();
        if (userInfo != null) {
            nickName = userInfo.getNick_name();
            name.setText(nickName);
            // Only 1 counts as male; any other stored value, such as 0 or 2, shows "女" and sets
            // sexType to 0.
            if (userInfo.getUser_sex() == 1) {
                sexType = 1;
                sex.setText("男");
            } else {
                sex.setText("女");
                sexType = 0;

            }
            LoadImageUtil.displayImage(getContext(), userInfo.getHead_img(), head_img);
        }
    }

    private void initView() {
        head_setting = (RelativeLayout) findViewById(R.id.head_setting);
        head_img = (CircleImageView) findViewById(R.id.head_img);
        name_setting = (RelativeLayout) findViewById(R.id.name_setting);
        name = (TextView) findViewById(R.id.name);
        sex_setting = (RelativeLayout) findViewById(R.id.sex_setting);
        sex = (TextView) findViewById(R.id.sex);
    }

    private void initListener() {
        head_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePicDialog();
            }
        });
        name_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.gotoSettingNickNameActivity(getContext());
            }
        });
        sex_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sex picker reuses the photo popup: its take-photo button selects male and
                // its pick-photo button selects female (see itemsOnClick).
                menuWindow =
                        new SelectPicPopupWindow(MineSettingActivity.this, itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) MineSettingActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With pending edits, Back does not leave at once; the activity closes from the update
        // callback instead.
        if (isEdit) {
            updateUserInfo();
        } else {
            super.onBackPressed();
        }
    }

    private void updateUserInfo() {
        // Needs a non-null stored user for its id, and sends the current sexType, nickName and
        // file together in one request.
        OkHttpRequest.getInstance().updateUser("/user/updateUser", AppManager.getUserInfo().getUser_id(), sexType, nickName, file, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On failure the screen stays open with isEdit still true, so pressing Back again
                // retries the whole update.
                Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The stored user is replaced and SettingUserInfoSuccess is posted only when
                    // "data" parses to a user. finish() runs whenever "data" is present, even if
                    // it parses to null.
                    if (jsonObject != null && jsonObject.has("data")) {
                        UserInfo userInfo = AppManager.getGson().fromJson(jsonObject.getString("data"), UserInfo.class);
                        if (userInfo != null) {
                            AppManager.setUserInfo(userInfo);
                            setUserInfo(userInfo);
                            Log.d(TAG, " 更新后的头像 url = " + userInfo.getHead_img());
                            EventBus.getDefault().post(new SettingUserInfoSuccess());
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void upload(String key, String path) {
        if (!TextUtils.isEmpty(path)) {
            uploadFile(key, path);
        }
    }

    @Override
    protected void uploadFileSuccess() {
        super.uploadFileSuccess();

    }

    private void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("添加图片");
        String[] items = {"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intentFromGallery, CODE_REQUEST_PICTURE);
                        break;
                    case 1:
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A millisecond-based name gives each capture its own file. It is kept in
                        // a field because onActivityResult must find the same file again.
                        mCurrentPhotoName = System.currentTimeMillis() + ".jpg";
                        // 从文件中创建uri
                        File file = new File(Environment.getExternalStorageDirectory(), mCurrentPhotoName);
                        Uri uri = Uri.fromFile(file);
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intentFromCapture, CODE_REQUEST_CAMERA_PHOTO);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * SD卡是否存在
     *
     * @return true 存在 false 不存在
     */
    public static boolean isSDcardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CODE_REQUEST_CAMERA_PHOTO:// 拍照获取
                if (resultCode == RESULT_OK) {
                    // Marks the screen as edited as soon as the photo is taken, before the crop
                    // step returns.
                    isEdit = true;
                    File tempFile = new File(Environment.getExternalStorageDirectory(), mCurrentPhotoName);
                    mNewCurrentPhotoName = "pz_" + mCurrentPhotoName;
                    path = Environment.getExternalStorageDirectory() + File.separator + mNewCurrentPhotoName;
                    // Crops the capture into a second file, e.g. capture "X.jpg" becomes crop
                    // output "pz_X.jpg", both in the storage root.
                    CropPhotoUtil.cropRawPhoto(this, Uri.fromFile(tempFile), CODE_REQUEST_CROP_PHOTO, path, 200, 200);
                }
                break;
            case CODE_REQUEST_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Both the camera and the gallery branch set mNewCurrentPhotoName before
                    // starting the crop, so this rebuilds the crop's output path; `file` is
                    // assigned only here.
                    path = Environment.getExternalStorageDirectory() + File.separator + mNewCurrentPhotoName;
                    file = new File(path);
                    isEdit = true;
                    LoadImageUtil.displayImage(getContext(), file, head_img);
                }
                break;
            case CODE_REQUEST_PICTURE://相册图片
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        isEdit = true;
                        // Gallery picks need no capture file: the crop reads the returned content
                        // URI directly and writes to a new name.
                        mNewCurrentPhotoName = System.currentTimeMillis() + ".jpg";
                        String str = Environment.getExternalStorageDirectory() + File.separator + mNewCurrentPhotoName;
                        CropPhotoUtil.cropRawPhoto(this, data.getData(), CODE_REQUEST_CROP_PHOTO, str, 200, 200);
                    }
                }
                break;

        }
    }

    /**
     * Delivered on the main thread, so it can update the name view directly; the nickname is kept
     * for the next update request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SettinNickNameEvent messageEvent) {
        if (messageEvent != null) {
            nickName = messageEvent.getNickNmae();
            name.setText(messageEvent.getNickNmae());
            isEdit = true;
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Every click dismisses the popup and marks the screen edited, including a click on a
            // view outside the two sex buttons.
            menuWindow.dismiss();
            isEdit = true;
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    sexType = 1;
                    sex.setText("男");
                    break;
                case R.id.btn_pick_photo:
                    sexType = 0;

                    sex.setText("女");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
