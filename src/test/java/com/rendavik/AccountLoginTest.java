/*
 * Drives the login, register and reset-password screens with typed input and clicks against the
 * server that ServerTest provides, then checks where the app goes and what AppManager stores. Each
 * test starts a fresh LoginActivity. SMS codes are read back from the server after the "get code"
 * view is tapped, so no real message is needed. assertOpensMain waits for a screen to finish
 * before it looks at the activity that screen started.
 */
package com.rendavik;

import android.app.Activity;
import android.os.Looper;

import com.rendavik.activity.MainActivity;
import com.rendavik.activity.login.LoginActivity;
import com.rendavik.activity.login.ReSetPswActivity;
import com.rendavik.activity.login.RegisterActivity;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.pojo.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, the two ways of logging in and the forgotten password, through the login screens. */
public class AccountLoginTest extends ServerTest {

    @Test
    public void registerWithSmsCodeStoresTheUserAndOpensMain() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.register);
        RegisterActivity register = (RegisterActivity) next(login);
        type(register, R.id.input_phone, "13900000009");
        // smsCode returns only after the server has recorded a code for this phone, so the code
        // typed below is one the server issued.
        String code = smsCode(register, R.id.get_sms, "13900000009");
        // The phone edited during the countdown: the button asks again once it runs out.
        type(register, R.id.input_phone, "13900000009");
        // Advances the main looper by 61 seconds of simulated time without real waiting, which
        // runs the countdown past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(register.findViewById(R.id.get_sms).isEnabled());
        // On the register screen the SMS code is typed into the input_psw field.
        type(register, R.id.input_psw, code);
        click(register, R.id.login);
        assertOpensMain(register);
        UserInfo user = AppManager.getUserInfo();
        assertEquals("13900000009", user.getTelPhone());
        // The token AppManager stores must be the one carried by the stored user.
        assertEquals(user.getToken(), AppManager.getToken());
        assertEquals(4, server.rows("users").size());
    }

    @Test
    public void loginWithPasswordOpensMainAndTheOtherSignInsDoNotCrash() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // No WeChat app, and the Weibo stand-in refuses: both stay on this screen.
        click(login, R.id.wx_login);
        click(login, R.id.wb_login);
        // Lets the work queued by both sign-in clicks run before checking that the screen did not
        // finish.
        settle();
        assertFalse(login.isFinishing());
        type(login, R.id.input_phone, "13800000002");
        type(login, R.id.input_psw, "123456");
        click(login, R.id.login);
        assertOpensMain(login);
        // The nickname comes from the server's row for this phone, which proves the password login
        // fetched the user.
        assertEquals("爱折腾的猫", AppManager.getUserInfo().getNick_name());
        assertNotNull(AppManager.getToken());
    }

    @Test
    public void loginWithSmsCodeAfterSwitchingMode() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // Switching to SMS mode swaps the texts: the title becomes the phone-login string, and the
        // toggle now offers password login.
        click(login, R.id.iphone_login);
        assertEquals(login.getString(R.string.iphone_login), text(login, R.id.login_title));
        assertEquals(login.getString(R.string.psw_login), text(login, R.id.iphone_login));
        type(login, R.id.input_phone, "13800000003");
        // In SMS mode the forget_psw view works as the get-code button, which is why its enabled
        // state is checked after the countdown.
        type(login, R.id.input_psw, smsCode(login, R.id.forget_psw, "13800000003"));
        type(login, R.id.input_phone, "13800000003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(login.findViewById(R.id.forget_psw).isEnabled());
        click(login, R.id.login);
        assertOpensMain(login);
        assertEquals("13800000003", AppManager.getUserInfo().getTelPhone());
    }

    @Test
    public void wrongPasswordOrShortPhoneStaysOnLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.input_phone, "13800000001");
        type(login, R.id.input_psw, "654321");
        click(login, R.id.login);
        settle();
        assertFalse(login.isFinishing());
        assertNull(AppManager.getUserInfo());

        // Ten digits instead of eleven. The check for this case is the error_phone_not_match
        // toast.
        type(login, R.id.input_phone, "1380000000");
        type(login, R.id.input_psw, "123456");
        click(login, R.id.login);
        settle();
        assertEquals(login.getString(R.string.error_phone_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(AppManager.getUserInfo());
        // No activity may have been started from the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetAndThenLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forget_psw);
        ReSetPswActivity reset = (ReSetPswActivity) next(login);
        type(reset, R.id.input_phone, "13800000002");
        String code = smsCode(reset, R.id.get_sms, "13800000002");
        type(reset, R.id.input_new_psw, "newpass1");
        type(reset, R.id.input_comfirm_psw, "newpass1");
        // A wrong code and a lost network are both told, and the screen stays.
        type(reset, R.id.input_psw, code + "0");
        click(reset, R.id.comfirm);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A network failure must show a toast that differs from the wrong-code one.
        offline();
        click(reset, R.id.comfirm);
        waitFor(() -> "重置失败".equals(ShadowToast.getTextOfLatestToast()));
        online();
        assertFalse(reset.isFinishing());
        type(reset, R.id.input_psw, code);
        click(reset, R.id.comfirm);
        // Success is seen only as the reset screen finishing. A fresh login with the new password
        // proves that the change was stored.
        waitFor(reset::isFinishing);

        LoginActivity again = start(LoginActivity.class, null);
        type(again, R.id.input_phone, "13800000002");
        type(again, R.id.input_psw, "newpass1");
        click(again, R.id.login);
        assertOpensMain(again);
    }

    /** Taps the screen's "get code" view and returns the code the server issued for the phone. */
    private String smsCode(Activity activity, int button, String phone) throws Exception {
        click(activity, button);
        // waitFor keeps calling the lambda until the server has issued a code for this phone.
        waitFor(() -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    private static void assertOpensMain(Activity from) throws Exception {
        waitFor(from::isFinishing);
        // Runs only after the screen has finished, so the activity it started is known.
        assertTrue(next(from) instanceof MainActivity);
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
