package com.rendavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rendavik.condition.BaseUrl;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.pojo.UserInfo;
import com.rendavik.server.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import okhttp3.Call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's screens against the stub server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        BaseUrl.BASE_URL = server.url();
        // Statics outlive a test: point AppManager at this test's files and start a fresh EventBus.
        for (String name : new String[]{"mContext", "instance", "mDataCache", "mToken"}) {
            setStatic(AppManager.class, name, null);
        }
        AppManager.initAppManager(RuntimeEnvironment.getApplication());
        setStatic(EventBus.class, "defaultInstance", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Points the app at a port nobody listens on, so its requests fail as on a lost network. */
    protected static void offline() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            BaseUrl.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    protected void online() {
        BaseUrl.BASE_URL = server.url();
    }

    /** Runs the main looper until the condition holds: OkHttp answers on its own threads. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets requests in flight come back and the looper settle. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Sends one of the app's requests and returns its answer once it is back on the main thread. */
    protected static String send(Consumer<CallBackUtil.CallBackString> request) throws Exception {
        final String[] body = new String[1];
        request.accept(new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                body[0] = response;
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }

    /** Logs a seeded user in through the app's request, as LoginActivity does, and keeps the user. */
    protected UserInfo login(String phone) throws Exception {
        String body = send(cb -> OkHttpRequest.getInstance().login("/login", phone, "123456", "", 0, cb));
        UserInfo user = AppManager.getGson().fromJson(new JSONObject(body).getString("data"), UserInfo.class);
        AppManager.setUserInfo(user);
        AppManager.setToken(user.getToken());
        return user;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, created and shown. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
    }
}
