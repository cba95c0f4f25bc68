package com.rendavik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rendavik.datamanager.AppManager;
import com.rendavik.wolf.SpecialActivity;
import com.rendavik.wolf.Welcome;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web shell (SpecialActivity) opens the three URLs of its Welcome (pages the stub server
 * serves) from the bottom navigation; back and refresh.
 */
public class WebShellTest extends ServerTest {

    @Test
    public void bottomNavigationLoadsTheTabsGoesBackAndRefreshesTheLastTab() throws Exception {
        String home = server.url() + "/web/home";
        String course = server.url() + "/web/course";
        Welcome welcome = AppManager.getGson().fromJson("{\"data\":{\"home_url\":\"" + home + "\",\"service_url\":\""
                + server.url() + "/web/service?from=app&amp;tab=1\",\"kc_url\":\"" + course + "\"}}", Welcome.class);
        for (String page : new String[]{home, server.url() + "/web/service", course}) {
            try (Scanner body = new Scanner(new URL(page).openStream(), "UTF-8")) {
                assertTrue(page, body.useDelimiter("\\A").next().contains("<h1>"));
            }
        }
        SpecialActivity web = start(SpecialActivity.class, new Intent().putExtra("data", welcome));
        assertEquals(home, url(web));

        click(web, R.id.action_video);
        assertEquals(server.url() + "/web/service?from=app&tab=1", url(web));
        click(web, R.id.action_media);
        assertEquals(course, url(web));

        // A link followed in the tab's page: the loading dialog shows until the page is complete; back returns.
        WebView page = webView(web);
        shadowOf(page).pushEntryToHistory(course);
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(home);
        shadowOf(page).pushEntryToHistory(home);
        settle();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("加载中，请稍后...", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        click(web, R.id.action_photo);
        assertEquals(course, page.getUrl());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        click(web, R.id.action_fresh);
        assertEquals(course, url(web));
        click(web, R.id.action_news);
        assertEquals(home, url(web));
        // Each tab and refresh replaced the page before it.
        assertEquals(1, ((ViewGroup) web.findViewById(R.id.rl_root)).getChildCount());
    }

    /** The WebView of the AgentWeb built last (each tab builds one in rl_root). */
    private static WebView webView(SpecialActivity web) {
        ViewGroup root = web.findViewById(R.id.rl_root);
        return (WebView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
    }

    private static String url(SpecialActivity web) {
        return shadowOf(webView(web)).getLastLoadedUrl();
    }
}
