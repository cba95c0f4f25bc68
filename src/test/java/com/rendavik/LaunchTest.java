/*
 * Smoke tests of the whole app under Robolectric, run against the in-process stub server that
 * ServerTest starts. The first test resolves the launcher activity through StartApp.launch and
 * checks the texts StartApp.show collects from its window. The second logs a seeded user in, then
 * builds and shows each activity the manifest declares, all from one intent that carries every
 * extra any of them reads.
 */
package com.rendavik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.rendavik.activity.login.LoginActivity;
import com.rendavik.bean.Comment;
import com.rendavik.bean.Goods;
import com.rendavik.datamanager.AppManager;
import com.rendavik.wolf.Welcome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends ServerTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Activity activity = StartApp.launch();
        assertTrue(activity instanceof LoginActivity);
        String screen = StartApp.show(activity);
        assertTrue(screen, screen.contains("登录") && screen.contains("[请输入手机号]") && screen.contains("注册"));
    }

    @Test
    public void everyActivityOfTheManifestStarts() throws Exception {
        // Logging in first sets the stored user and token before any screen reads them.
        login("13800000001");
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.rendavik", PackageManager.GET_ACTIVITIES).activities;
        // Pins the manifest's activity count, so adding or removing an activity fails here until
        // this number changes with it.
        assertEquals(25, activities.length);
        Gson gson = AppManager.getGson();
        for (ActivityInfo info : activities) {
            // class_id is 1 only for ReportAnswerActivity and 2 for every other screen.
            Intent intent = new Intent().setClassName("com.rendavik", info.name)
                    .putExtra("goods", gson.fromJson("{\"prod_id\":13}", Goods.class))
                    .putExtra("Comment", gson.fromJson("{\"com_id\":1}", Comment.class))
                    .putExtra("photoList", new ArrayList<>(Collections.singletonList(server.url() + "/img/a.png")))
                    .putExtra("video_id", 1L).putExtra("username", "用户0001").putExtra("content", "内容").putExtra("class_id", info.name.endsWith("ReportAnswerActivity") ? 1 : 2)
                    .putExtra("data", gson.fromJson("{\"data\":{\"home_url\":\"" + server.url() + "/web/home\"}}", Welcome.class));
            Activity activity = start(Class.forName(info.name).asSubclass(Activity.class), intent);
            // Lets the requests each screen starts on creation come back before the check.
            settle();
            assertTrue(info.name, activity.getWindow().getDecorView().getRootView() != null);
        }
    }
}
