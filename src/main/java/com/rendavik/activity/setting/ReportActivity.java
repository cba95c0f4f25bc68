/*
 * Report screen for goods or articles that reads the reported user, content id, category and
 * content text from the launching Intent. It shows a header and the quoted content with the user
 * name highlighted, and lets the user pick a reason from a radio group. onCheckedChanged keeps the
 * chosen reason in type, and the report button sends it with the Intent values through
 * OkHttpRequest, closing the screen on a response and showing a toast on failure. initView must
 * run before initData, which writes into the views that initView finds.
 */
package com.rendavik.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.widget.MyRadioGroup;

import okhttp3.Call;

public class ReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    private TextView title;
    private TextView content;
    private MyRadioGroup myRadioGroup;
    private RadioButton bt1;
    private RadioButton bt2;
    private RadioButton bt3;
    private RadioButton bt4;
    private RadioButton bt5;
    private RadioButton bt6;
    private RadioButton bt7;
    private TextView report;
    private String username;
    /**
     * 0 when the Intent does not carry the extra.
     */
    private long beReport_user_id;
    private long current_report_content_id;
    /** 2商品，3文章 */
    private int class_id;
    private String contentStr;
    /**
     * Reason code 1 to 7 from the radio buttons; 0 means no reason chosen, and doReport then sends
     * nothing.
     */
    private int type=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);

        // titleView is inherited from BaseActivity and holds the screen heading.
        titleView.setText(R.string.report);


        initView();

        initData();

        initListener();
    }

    private void initData() {
        username = getIntent().getStringExtra("username");
        beReport_user_id = getIntent().getLongExtra("beReport_user_id", 0);
        current_report_content_id = getIntent().getLongExtra("current_report_content_id", 0);
        class_id = getIntent().getIntExtra("class_id",0);
        contentStr = getIntent().getStringExtra("content");
        String str="";
        // Only class_id 2 and 3 get a header prefix; any other value leaves str empty.
        if (class_id == 2) {
//            商品
            str = "举报" + username + "的商品:";
        }
        else if (class_id == 3) {
//            文章
             str = "举报" + username + "的文章:";
        }

        // The quoted line starts with the user name, so its highlight runs from index 0 to the
        // name's length.
        String contentS = username + ":" + contentStr;

        SpannableString spannableString = new SpannableString(str);
        // The header starts with a two-character prefix, so the name spans index 2 to 2 plus its
        // length; for a name of length 4 the highlight covers 2 to 6, just before the suffix.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#feba54")), 2, 2 + username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(spannableString);
        SpannableString spannableString1 = new SpannableString(contentS);
        spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#feba54")), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setText(spannableString1);
    }

    private void initListener() {
        myRadioGroup.setOnCheckedChangeListener(this);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReport();
            }
        });
    }

    private void doReport(){
        // With no reason selected the click does nothing and gives no feedback.
        if(type!=0){
            // Sends the current user's id, the reported user id, an empty string, the content id,
            // the reason code and class_id to the report path.
            OkHttpRequest.getInstance().doReport("/report/reportInfo", AppManager.getUserInfo().getUser_id(), beReport_user_id, "", current_report_content_id, type, class_id, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(getContext(), "举报失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Log.d("","");
                    // Any response closes the screen whatever its body; only a failed call keeps
                    // it open, with a toast.
                    finish();
                }
            });
        }


    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        myRadioGroup = (MyRadioGroup) findViewById(R.id.myRadioGroup);
        bt1 = (RadioButton) findViewById(R.id.bt1);
        bt2 = (RadioButton) findViewById(R.id.bt2);
        bt3 = (RadioButton) findViewById(R.id.bt3);
        bt4 = (RadioButton) findViewById(R.id.bt4);
        bt5 = (RadioButton) findViewById(R.id.bt5);
        bt6 = (RadioButton) findViewById(R.id.bt6);
        bt7 = (RadioButton) findViewById(R.id.bt7);
        report = (TextView) findViewById(R.id.report);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button id to its reason number; an id not listed leaves the previous type in
        // place.
        switch (checkedId){
            case R.id.bt1:
                type=1;
                break;
            case R.id.bt2:
                type=2;
                break;
            case R.id.bt3:
                type=3;
                break;
            case R.id.bt4:
                type=4;
                break;
            case R.id.bt5:
                type=5;
                break;
            case R.id.bt6:
                type=6;
                break;
            case R.id.bt7:
                type=7;
                break;
        }
    }
}
