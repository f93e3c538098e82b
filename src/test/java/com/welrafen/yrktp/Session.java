package com.welrafen.yrktp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.host.BackendServer;
import com.welrafen.yrktp.ui.main.MainActivity;
import com.welrafen.yrktp.utils.JsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Test helpers: a signed-in user on a fresh stand-in server, the main looper, screen reading. */
public final class Session {

    private Session() {
    }

    /** Fresh server state; the phone signs in by SMS code and is stored as LoginActivity stores it. Returns the token. */
    public static String signIn(String phone) throws Exception {
        BackendServer.start();
        BackendServer.reset();
        call("users/sendCode", "phone=" + phone + "&type=4");
        String token = JsonUtil.fromJson(call("users/quick_login", "phone=" + phone + "&vcode=" + BackendServer.lastCode(phone)),
                UserBean.class).msg;
        MirApplication.getInstance().saveOrUpdateToken(token);
        MirApplication.getInstance().saveOrUpdateUserData(JsonUtil.fromJson(call("users/getUserInfo", "token=" + token), UserBean.class));
        return token;
    }

    /** The system's part of bindService: each manifest service bound by its action gets the binder its onBind returns. */
    public static void services() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(app, info.name);
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                Intent intent = new Intent(filter.getAction(0)).setPackage(app.getPackageName());
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
            }
        }
    }

    /** The system's part of startService: each service the app started is created and given the command. */
    public static void startServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null) {
                try {
                    Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                            .create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** POST to api.example/api/path, as a form; returns the body. */
    public static String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/api/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** MainActivity (on the 监测 tab) as the app opens it after sign-in, MainService bound. */
    public static MainActivity openMain() throws Exception {
        services();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ringIdle(1000, 5);
        return main;
    }

    /** Runs the main looper for ms of ring time, giving the BLE, parse and HTTP threads realMsPerStep per 100 ms. */
    public static void ringIdle(long ms, long realMsPerStep) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(realMsPerStep);
        }
    }

    /** On the 监测 tab: scan, pick the stand-in ring, shake it: bound and idle. */
    public static void bindRing(Activity main) throws InterruptedException {
        main.findViewById(R.id.gauging_scan).performClick();
        ringIdle(6000, 5);
        ((RecyclerView) main.findViewById(R.id.gauging_recycle)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ringIdle(8000, 20);
    }

    /** With the ring bound: monitors for the given seconds, stops and syncs; the night is parsed and uploaded. */
    public static void recordNight(Activity main, int seconds) throws InterruptedException {
        main.findViewById(R.id.gauging_monitor).performClick();
        ringIdle(500, 5);
        idle(seconds * 1000);
        main.findViewById(R.id.gauging_monitor).performClick();
        ringIdle(500, 5);
        main.findViewById(R.id.gauging_sync).performClick();
        ringIdle(3000, 5);
    }

    public static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until done (network replies arrive on it), failing after 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row, turns the picker's wheel (tag) to value and confirms. */
    public static void pick(Activity a, int row, String wheel, int value) {
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        ((NumberPicker) root.findViewWithTag(wheel)).setValue(value);
        View finish = root.findViewById(R.id.tv_finish);
        if (finish == null) {
            ArrayList<View> ok = new ArrayList<>();
            root.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
            finish = ok.get(0);
        }
        finish.performClick();
    }
}
