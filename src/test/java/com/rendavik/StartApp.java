/*
 * Starts the app as the launcher would and returns its first screen as plain text, one visible
 * text or hint per line. The start test prints that text together with the server address in use.
 * LaunchTest reuses launch and show to check the login screen.
 */
package com.rendavik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavik.condition.BaseUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, under Robolectric, and prints what its first screen shows:
 * mvn test -Dtest=StartApp -Dbase.url=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("BaseUrl.BASE_URL = " + BaseUrl.BASE_URL + "\n" + show(activity));
    }

    static Activity launch() throws Exception {
        // A base.url system property points the app at a running server; without it the address
        // stays as it is.
        if (System.getProperty("base.url") != null) {
            BaseUrl.BASE_URL = System.getProperty("base.url");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity resolved for the main launcher intent within this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs the main looper so the work posted during creation shows in the views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts and hints of the visible views, one a line, after the activity's name. */
    static String show(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                // Editable text is put in brackets: an EditText holding "138" prints "[138]".
                out.append(text instanceof EditText ? "[" + text.getText() + "]" : text.getText()).append('\n');
            } else if (text.getHint() != null) {
                // An empty field prints its hint in brackets, so a hint and a typed value of the
                // same text print the same line.
                out.append('[').append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
