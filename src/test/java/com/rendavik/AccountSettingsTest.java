/*
 * Logs user 1 in by phone and walks the account screens reached from MainActivity's mine tab:
 * binding a phone, changing the password, editing the profile, logging out, and a token the server
 * no longer knows. Results are checked both in AppManager and in the server's users rows, which
 * user(id) reads. mineTab, settings and definePsw build on each other to reach a screen. offline()
 * and online() around the same click check the failure toast first and then the success on the
 * same screen.
 */
package com.rendavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendavik.activity.MainActivity;
import com.rendavik.activity.login.LoginActivity;
import com.rendavik.activity.mine.MineSettingActivity;
import com.rendavik.activity.setting.SettingActivity;
import com.rendavik.activity.setting.SettingBindPhoneActivity;
import com.rendavik.activity.setting.SettingDefinePswActivity;
import com.rendavik.condition.BaseUrl;
import com.rendavik.datamanager.AppManager;
import com.rendavik.fragment.main.MineFragment;
import com.rendavik.network.pojo.UserInfo;
import com.rendavik.server.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The account screens behind MainActivity's mine tab: settings, profile, log out, and a stale token. */
public class AccountSettingsTest extends ServerTest {

    @Test
    public void bindPhoneReplacesTheStoredPhone() throws Exception {
        SettingActivity settings = settings(mineTab());
        click(settings, R.id.bind_phone);
        // A phone is bound already: the screen asks before replacing it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog is what opens the bind screen. settle lets that activity start
        // before next() reads it.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        SettingBindPhoneActivity bind = (SettingBindPhoneActivity) next(settings);
        type(bind, R.id.edit_phone, "13900000077");
        click(bind, R.id.get_sms);
        waitFor(() -> server.smsCode("13900000077") != null);
        // The countdown runs out: the button asks for another code again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(bind.findViewById(R.id.get_sms).isEnabled());
        // The code is still accepted after the countdown has run out.
        type(bind, R.id.edit_sms, server.smsCode("13900000077"));
        // The first bind attempt is made offline to see the failure toast. The online attempt
        // after it must finish the screen.
        offline();
        click(bind, R.id.bind_phone);
        waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        online();
        click(bind, R.id.bind_phone);
        waitFor(bind::isFinishing);
        assertEquals("13900000077", AppManager.getUserInfo().getTelPhone());
        // The server's row must change as well, not only the local copy.
        assertEquals("13900000077", user(1).get("telPhone"));
    }

    @Test
    public void changePasswordSendsTheNewPassword() throws Exception {
        SettingDefinePswActivity psw = definePsw();
        type(psw, R.id.new_psw, "abc1234");
        type(psw, R.id.new_psw_confirm, "abc1234");
        offline();
        click(psw, R.id.confirm);
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        online();
        click(psw, R.id.confirm);
        waitFor(psw::isFinishing);
        // The users row holds the password exactly as it was typed.
        assertEquals("abc1234", user(1).get("password"));
    }

    @Test
    public void changePasswordRefusesEmptyShortAndMismatchedEntries() throws Exception {
        SettingDefinePswActivity psw = definePsw();
        // Each case is new password, confirmation and expected toast. Together they cover an empty
        // entry, a five-character password, an empty confirmation and two different entries.
        String[][] cases = {{"", "", "新密码不能为空"}, {"12345", "12345", "新密码长度不能小于6位"},
                {"123456", "", "确认密码不能为空"}, {"1234567", "7654321", "两次密码不一致"}};
        for (String[] c : cases) {
            type(psw, R.id.new_psw, c[0]);
            type(psw, R.id.new_psw_confirm, c[1]);
            click(psw, R.id.confirm);
            settle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(psw.isFinishing());
        }
        // After every refusal the row still has the seeded password, so no case reached the
        // server.
        assertEquals("123456", user(1).get("password"));
    }

    @Test
    public void editProfileUpdatesNameSexAndAvatarAndMineShowsThem() throws Exception {
        MainActivity main = mineTab();
        assertEquals("好价小编", mineName(main));
        click(main, R.id.setting_userinfo);
        MineSettingActivity edit = (MineSettingActivity) next(main);

        click(edit, R.id.name_setting);
        // Only the views of the nickname screen are used, so its class is not cast.
        Activity nick = next(edit);
        type(nick, R.id.input_new_nickname, "新昵称");
        click(nick, R.id.confirm);
        // Confirming updates the edit screen's name view at once, before anything is saved.
        assertEquals("新昵称", ((TextView) edit.findViewById(R.id.name)).getText().toString());

        click(edit, R.id.sex_setting);
        // The sex choice is a PopupWindow, found through the application's shadow. Its
        // btn_take_photo item sets the sex text that is asserted below.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.getContentView().findViewById(R.id.btn_take_photo).performClick());
        assertEquals("男", ((TextView) edit.findViewById(R.id.sex)).getText().toString());

        // Avatar: choose "选择本地照片", answer the gallery with a picture, then the crop with a PNG at its output.
        click(edit, R.id.head_setting);
        // Dialog item 0 is the local-photo choice. It starts a GET_CONTENT request for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Answering the pick makes the screen start a crop request. Its EXTRA_OUTPUT uri is the
        // file the screen later reads.
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        // An 8x8 RGB PNG written to that path is the avatar that gets uploaded. Its bytes are
        // compared later with what the head_img URL serves.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // Leaving the edit screen is what saves. Offline, the back press shows the failure toast
        // and the screen stays. Online, the screen finishes.
        offline();
        edit.onBackPressed();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        online();
        edit.onBackPressed();
        waitFor(edit::isFinishing);
        UserInfo user = AppManager.getUserInfo();
        assertEquals("新昵称", user.getNick_name());
        // user_sex 1 matches the sex text that the popup item set.
        assertEquals(1, user.getUser_sex());
        assertEquals(user.getHead_img(), user(1).get("head_img"));
        assertArrayEquals(Files.readAllBytes(out.toPath()), fetch(user.getHead_img()));
        // Lets MainActivity's mine tab update before its shown name is read.
        settle();
        assertEquals("新昵称", mineName(main));
    }

    @Test
    public void logoutClearsTokenAndUser() throws Exception {
        SettingActivity settings = settings(mineTab());
        // Kept so that the JVM's previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        // Logout ends the process with System.exit. This manager turns that call into a
        // SecurityException carrying the status, so the JVM running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allows every other permission check, including the setSecurityManager call in
            // finally that restores the old manager.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            settings.findViewById(R.id.logout).performClick();
            // Reached only if the click returned normally, that is, without calling exit.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The token and the user must already be cleared when exit is called.
        assertNull(AppManager.getToken());
        assertNull(AppManager.getUserInfo());
    }

    @Test
    public void aTokenTheRestartedServerDoesNotKnowLeadsToLogin() throws Exception {
        // The token is issued by the first server. A new server on port 0 takes any free port and
        // has no record of that token.
        login("13800000001");
        server.stop();
        server = ApiServer.start(0);
        // BASE_URL is a static that the app's requests use, so setting it sends them to the new
        // server.
        BaseUrl.BASE_URL = server.url();
        MainActivity main = start(MainActivity.class, null);
        // Rejecting the stored token makes MainActivity finish, open LoginActivity and clear the
        // stored login.
        waitFor(main::isFinishing);
        assertTrue(next(main) instanceof LoginActivity);
        assertNull(AppManager.getToken());
        assertNull(AppManager.getUserInfo());
    }

    /** Logs user 1 in and opens MainActivity on its mine tab. */
    private MainActivity mineTab() throws Exception {
        login("13800000001");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.mine_ll);
        // Lets the mine tab's fragment attach and show before callers look for it.
        settle();
        return main;
    }

    /** The name MineFragment shows (the home lists have user_name views too). */
    private static String mineName(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return ((TextView) f.getView().findViewById(R.id.user_name)).getText().toString();
            }
        }
        // Raised when no MineFragment is attached, for example if the mine tab was never opened.
        throw new AssertionError("no mine tab");
    }

    private static SettingActivity settings(MainActivity main) throws Exception {
        click(main, R.id.setting_ll);
        return (SettingActivity) next(main);
    }

    private SettingDefinePswActivity definePsw() throws Exception {
        SettingActivity settings = settings(mineTab());
        click(settings, R.id.psw_definy);
        return (SettingDefinePswActivity) next(settings);
    }

    private Map<String, Object> user(int id) {
        for (Map<String, Object> row : server.rows("users")) {
            // user_id is compared as an int so that any Number type the server stores matches.
            if (((Number) row.get("user_id")).intValue() == id) {
                return row;
            }
        }
        throw new AssertionError("no user " + id);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
