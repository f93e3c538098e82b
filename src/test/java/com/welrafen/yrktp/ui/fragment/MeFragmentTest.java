/*
 * Checks the Me tab of MainActivity. Its guide, medical-record and questionnaire items must open
 * HTTPS pages whose served content fits the signed-in user, and a profile reply that arrives after
 * the Me fragment is removed must still update the saved user. Each test signs in with its own
 * phone number, binds the services, sets rname on the server, then builds MainActivity directly.
 */
package com.welrafen.yrktp.ui.fragment;

import static com.welrafen.yrktp.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.Session;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.ui.main.MainActivity;
import com.welrafen.yrktp.ui.main.WebActivity;
import com.welrafen.yrktp.ui.me.MeWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Me tab: ring guide, medical record (mMRC) and questionnaires open the server's pages; the profile reply after leaving. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Test
    public void itemsOpenServerPages() throws Exception {
        String token = Session.signIn("13800000061");
        Session.services();
        // The medical-record page is expected to show this name as "患者：赵强".
        call("users/editInfo", "token=" + token + "&rname=赵强");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_me).performClick();
        // A short idle lets the tab switch run on the main looper.
        idle(10);
        assertTrue(page(main, R.id.me_item_guide, WebActivity.class).contains("戒指使用指南"));
        assertTrue(page(main, R.id.me_item_medicalrecord, MeWebViewActivity.class).contains("患者：赵强"));
        assertTrue(page(main, R.id.me_item_questionnaire, MeWebViewActivity.class).contains("我的问卷"));
    }

    @Test
    public void profileArrivingAfterTheTabIsGoneIsStillSaved() throws Exception {
        String token = Session.signIn("13800000062");
        Session.services();
        call("users/editInfo", "token=" + token + "&rname=赵强");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // First wait for the startup profile to store 赵强, so the later change to 李四 can be told
        // apart from it.
        waitFor(() -> "赵强".equals(MirApplication.getInstance().getUserInfo().data.rname));
        call("users/editInfo", "token=" + token + "&rname=李四");
        main.findViewById(R.id.main_me).performClick();
        FragmentManager manager = main.getSupportFragmentManager();
        // Pending transactions run first so the Me fragment exists before it is removed
        // synchronously.
        manager.executePendingTransactions();
        manager.beginTransaction().remove(manager.findFragmentByTag(String.valueOf(R.id.main_me))).commitNow();
        // The saved name changes even though the fragment that asked for the profile is gone.
        waitFor(() -> "李四".equals(MirApplication.getInstance().getUserInfo().data.rname));
    }

    private static String page(Activity main, int item, Class<? extends Activity> screen) throws Exception {
        main.findViewById(item).performClick();
        // Checks that the click started the expected screen, then builds that screen from the same
        // intent so it loads the same URL.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(screen, intent).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://"));
        // Fetches the loaded URL and returns its body as UTF-8 text for the content checks.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
