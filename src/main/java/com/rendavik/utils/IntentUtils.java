/*
 * Opens app screens from a given Context. Each static method builds an explicit Intent for one
 * activity class, attaches its arguments as extras under fixed string keys, and calls
 * startActivity at once. No state is kept between calls, so the methods can be used in any order.
 * Each receiving activity must read the extras back under the same key strings and with matching
 * types (a long for ids, an int for class_id), or it gets the getter's default value. None of the
 * methods sets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
 * non-Activity Context, so callers pass an Activity.
 */
package com.rendavik.utils;

import android.content.Context;
import android.content.Intent;

import com.rendavik.activity.CommentListActivity;
import com.rendavik.activity.DetialActivity;
import com.rendavik.activity.FeedBackActivity;
import com.rendavik.activity.MainActivity;
import com.rendavik.activity.PreviewAcitivty;
import com.rendavik.activity.SmallVideoInfoActivity;
import com.rendavik.activity.login.LoginActivity;
import com.rendavik.activity.login.ReSetPswActivity;
import com.rendavik.activity.login.RegisterActivity;
import com.rendavik.activity.mine.MineMsgActivity;
import com.rendavik.activity.mine.MineMsgSayActivity;
import com.rendavik.activity.mine.MineMsgZanActivity;
import com.rendavik.activity.mine.MineSettingActivity;
import com.rendavik.activity.mine.MineZanActivity;
import com.rendavik.activity.mine.MinefooterActivity;
import com.rendavik.activity.pb.PublicActivity;
import com.rendavik.activity.search.SearchActivity;
import com.rendavik.activity.setting.ReportActivity;
import com.rendavik.activity.setting.ReportAnswerActivity;
import com.rendavik.activity.setting.SettingActivity;
import com.rendavik.activity.setting.SettingBindPhoneActivity;
import com.rendavik.activity.setting.SettingDefinePswActivity;
import com.rendavik.activity.setting.SettingNickActivity;
import com.rendavik.bean.Article;
import com.rendavik.bean.Comment;
import com.rendavik.bean.Goods;
import com.rendavik.bean.MineZan;
import com.rendavik.bean.ZuJiInfo;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

    public static void gotoMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void gotoLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends the reported user's name and id, the reported content's id, its class_id and the
     * content text. The two ids go in as long extras and class_id as an int.
     */
    public static void gotoReportActivity(Context context,String username,long beReport_user_id,long current_report_content_id,int class_id,String content) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("username",username);
        intent.putExtra("beReport_user_id",beReport_user_id);
        intent.putExtra("current_report_content_id",current_report_content_id);
        intent.putExtra("class_id",class_id);
        intent.putExtra("content",content);
        context.startActivity(intent);
    }
    /**
     * Uses the same five keys and types as gotoReportActivity but targets ReportAnswerActivity, so
     * a key renamed in one receiver must be renamed here too.
     */
    public static void gotoReportAnswerActivity(Context context,String username,long beReport_user_id,long current_report_content_id,int class_id,String content) {
        Intent intent = new Intent(context, ReportAnswerActivity.class);
        intent.putExtra("username",username);
        intent.putExtra("beReport_user_id",beReport_user_id);
        intent.putExtra("current_report_content_id",current_report_content_id);
        intent.putExtra("class_id",class_id);
        intent.putExtra("content",content);
        context.startActivity(intent);
    }

    /**
     * The int type is the only data sent, under the key "type".
     */
    public static void gotoReSetPswActivity(Context context,int type) {
        Intent intent = new Intent(context, ReSetPswActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    public static void gotoSettingDefinePswActivity(Context context) {
        Intent intent = new Intent(context, SettingDefinePswActivity.class);
        context.startActivity(intent);
    }

    public static void gotoSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }


    public static void gotoRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    public static void gotoSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
    public static void gotoPublicActivity(Context context) {
        Intent intent = new Intent(context, PublicActivity.class);
        context.startActivity(intent);
    }
    public static void gotoMineMsgSayActivity(Context context) {
        Intent intent = new Intent(context, MineMsgSayActivity.class);
        context.startActivity(intent);
    }
    public static void gotoMineMsgZanActivity(Context context) {
        Intent intent = new Intent(context, MineMsgZanActivity.class);
        context.startActivity(intent);
    }
    public static void gotoMineMsgActivity(Context context) {
        Intent intent = new Intent(context, MineMsgActivity.class);
        context.startActivity(intent);
    }
    public static void gotoMineZanActivity(Context context) {
        Intent intent = new Intent(context, MineZanActivity.class);
        context.startActivity(intent);
    }
    public static void gotoFeedBackActivity(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }
    public static void gotoMinefooterActivity(Context context) {
        Intent intent = new Intent(context, MinefooterActivity.class);
        context.startActivity(intent);
    }
    public static void gotoSettingBindPhoneActivity(Context context) {
        Intent intent = new Intent(context, SettingBindPhoneActivity.class);
        context.startActivity(intent);
    }
    public static void gotoMineSettingActivity(Context context) {
        Intent intent = new Intent(context, MineSettingActivity.class);
        context.startActivity(intent);
    }
    public static void gotoSettingNickNameActivity(Context context) {
        Intent intent = new Intent(context, SettingNickActivity.class);
        context.startActivity(intent);
    }
    /**
     * The three DetialActivity overloads differ in which bean they send and under which key: goods
     * plus article, MineZan, or zuJiInfo. The keys present tell the activity which entry point
     * opened it. All three send position as an int.
     */
    public static void gotoDetialAcitvity(Context context, Goods goods, Article article,int position) {
        Intent intent = new Intent(context, DetialActivity.class);
        intent.putExtra("goods",goods);
        intent.putExtra("position",position);
        intent.putExtra("article",article);
        context.startActivity(intent);
    }
    /**
     * The key here is "MineZan" with a capital M, unlike the lower-case keys of the other two
     * overloads.
     */
    public static void gotoDetialAcitvity(Context context, MineZan mineZan,int position) {
        Intent intent = new Intent(context, DetialActivity.class);
        intent.putExtra("MineZan",mineZan);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }
    public static void gotoDetialAcitvity(Context context, ZuJiInfo zuJiInfo,int position) {
        Intent intent = new Intent(context, DetialActivity.class);
        intent.putExtra("zuJiInfo",zuJiInfo);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }
    /**
     * video_id goes in as a long, so reading it with getIntExtra would return the default instead.
     */
    public static void gotoSmallVideoInfoActivity(Context context,long video_id) {
        Intent intent = new Intent(context, SmallVideoInfoActivity.class);
        intent.putExtra("video_id",video_id);
        context.startActivity(intent);
    }
    /**
     * The Comment bean goes under the key "Comment" with a capital C, alongside relation_id as a
     * long and class_id as an int.
     */
    public static void gotoCommentListActivity(Context context,Comment Comment,long relation_id,int class_id) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("Comment",Comment);
        intent.putExtra("relation_id",relation_id);
        intent.putExtra("class_id",class_id);
        context.startActivity(intent);
    }
    /**
     * The list must be a java.util.ArrayList at runtime. The cast lets putExtra store it as a
     * Serializable, and any other List, such as one from Arrays.asList, throws ClassCastException
     * here. The receiver uses photoList and position together, so position should be a valid index
     * into the list.
     */
    public static void gotoPreviewActivity(Context context, List<String> list,int position) {
        Intent intent = new Intent(context, PreviewAcitivty.class);
        intent.putExtra("position",position);
        intent.putExtra("photoList",(ArrayList)list);
        context.startActivity(intent);
    }
}
