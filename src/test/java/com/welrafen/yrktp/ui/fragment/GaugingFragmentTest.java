/*
 * Drives the 监测 tab of MainActivity end to end against StandInRing and the server reached through
 * Session. The tests cover scanning and binding, binding by a typed MAC through SerchRingActivity
 * and QRcodeActivity, live readings, reconnection, low battery, night recording with sync and
 * upload, and firmware update. Before each test, signInAndOpenTab signs in, starts the ring at the
 * firmware version the server reports, opens MainActivity and finds the tab fragment. Time moves
 * through Session.ringIdle, which advances the main looper in 100 ms steps and sleeps real time
 * between steps so the background threads keep up.
 */
package com.welrafen.yrktp.ui.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.Session;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.host.StandInRing;
import com.welrafen.yrktp.ui.main.MainActivity;
import com.welrafen.yrktp.ui.me.UnbindActivity;
import com.welrafen.yrktp.ui.testing.QRcodeActivity;
import com.welrafen.yrktp.ui.testing.SerchRingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 监测 tab with the stand-in ring and server, signed in. */
@RunWith(RobolectricTestRunner.class)
public class GaugingFragmentTest {
    private StandInRing ring;
    private MainActivity main;
    private GaugingFragment tab;

    @Before
    public void signInAndOpenTab() throws Exception {
        String token = Session.signIn("13800000000");
        ring = StandInRing.start();
        // The ring reports the same firmware version the server holds; olderFirmwareIsUpdated
        // reads this value as the version an update must reach.
        ring.firmware = call("Users/getFirmware", "token=" + token).getJSONObject("data").getString("version");
        main = Session.openMain();
        // MainActivity tags each tab fragment with the decimal string of its navigation id, so the
        // lookup uses String.valueOf(R.id.main_gauging).
        tab = (GaugingFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.main_gauging));
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so the ring started in
        // signInAndOpenTab is always stopped.
        ring.stop();
    }

    private static JSONObject call(String api, String form) throws Exception {
        return new JSONObject(Session.call(api, form));
    }

    /** Runs the main looper for ms of ring time, giving the HTTP and parse threads real time too. */
    private static void idle(long ms) throws InterruptedException {
        // Five real milliseconds per 100 ms step, so idle(6000) sleeps about 300 ms of real time
        // over 60 looper steps.
        idle(ms, 5);
    }

    /** The library's heartbeat runs on real time. */
    private static void idle(long ms, long realMsPerStep) throws InterruptedException {
        Session.ringIdle(ms, realMsPerStep);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * ShadowDialog lists every dialog shown so far in the test. A result of 1 therefore means the
     * shake prompt appeared exactly once, even across a reconnect.
     */
    private int shakePrompts() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so dialogs without a message are
            // not counted and cannot throw.
            n += d instanceof android.app.AlertDialog && "请摇晃戒指".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())) ? 1 : 0;
        }
        return n;
    }

    /** Scan, pick the ring, shake it: bound and idle. */
    private void bind() throws Exception {
        Session.bindRing(main);
    }

    @Test
    public void findAndBind() throws Exception {
        click(R.id.gauging_scan);
        // Six seconds of scan time fills the device list before the first row is read.
        idle(6000);
        assertEquals(View.VISIBLE, tab.mRecycleRing.getVisibility());
        assertEquals(StandInRing.MAC, tab.mScannedDeviceList.get(0).mac);
        tab.mRecycleRing.findViewHolderForAdapterPosition(0).itemView.performClick();
        // At 20 real ms per step the BLE thread gets four times the default real time to connect.
        idle(1000, 20);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, shakePrompts());
        idle(3000);
        // Three more seconds let the shake finish, so the prompt is dismissed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A non-empty device_token shows the bind was saved locally; the getRingInfo call then
        // confirms that the server stored the MAC too.
        assertFalse(TextUtils.isEmpty(MirApplication.getInstance().getUserInfo().data.device_token));
        JSONObject ringInfo = call("Users/getRingInfo", "token=" + MirApplication.getInstance().getToken());
        assertEquals(StandInRing.MAC, ringInfo.getJSONObject("data").getString("mac"));
    }

    /** 扫码添加 started SerchRingActivity by serchIntent; the MAC is typed on the scanner screen. */
    private static SerchRingActivity serchByMac(Intent serchIntent, String mac) {
        // SerchRingActivity asks for a QRcodeActivity result. That screen is built from the
        // recorded intent, the MAC is typed and confirmed, and its result is handed back by
        // receiveResult, because separately built activities do not pass results to each other.
        SerchRingActivity serch = Robolectric.buildActivity(SerchRingActivity.class, serchIntent).setup().get();
        Intent qrIntent = shadowOf(serch).getNextStartedActivityForResult().intent;
        QRcodeActivity qr = Robolectric.buildActivity(QRcodeActivity.class, qrIntent).setup().get();
        ((EditText) qr.findViewById(R.id.qrcode_mac)).setText(mac);
        qr.findViewById(R.id.qrcode_confirm).performClick();
        shadowOf(serch).receiveResult(qrIntent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        return serch;
    }

    @Test
    public void bindByTypedMacThroughSerchRing() throws Exception {
        click(R.id.gauging_qr);
        Intent serchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Lowercase with dashes; the later check that deviceAddress equals StandInRing.MAC shows
        // this typed form reaches the ring.
        SerchRingActivity serch = serchByMac(serchIntent, "c8-0f-10-2a-3b-4c");
        idle(1500);
        // SerchRingActivity finishes with result code 102 after finding the ring; main receives it
        // by hand, just as serch received the scanner's result.
        assertEquals(102, shadowOf(serch).getResultCode());
        shadowOf(main).receiveResult(serchIntent, 102, shadowOf(serch).getResultIntent());
        idle(1000, 20);
        assertEquals(StandInRing.MAC, tab.deviceAddress);
        assertEquals(1, shakePrompts());
    }

    @Test
    public void typedMacNotFoundClosesSerchRingAndFreesTheTimerThread() throws Exception {
        ExecutorService timer = Executors.newSingleThreadExecutor();
        // Every computation-scheduler timer runs on this one thread. The later submit can only
        // complete if the search timer has released it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.from(timer));
        try {
            click(R.id.gauging_qr);
            // This MAC ends in 4d instead of the 4c used when binding, so no ring answers.
            SerchRingActivity serch = serchByMac(shadowOf(main).getNextStartedActivityForResult().intent, "c8-0f-10-2a-3b-4d");
            // The search timeout runs on the executor in real time, not on the looper, so the test
            // sleeps before waiting for the finish.
            Thread.sleep(4000);
            Session.waitFor(serch::isFinishing);
            assertEquals("没有找到这个戒指", ShadowToast.getTextOfLatestToast());
            // Fails if the single timer thread is still occupied one second later.
            assertTrue(timer.submit(() -> true).get(1, TimeUnit.SECONDS));
        } finally {
            RxJavaPlugins.reset();
            // The reset runs in finally, so later tests get the default schedulers even if an
            // assertion fails.
            timer.shutdownNow();
        }
    }

    @Test
    public void connectedTabShowsRingBatteryAndLiveValues() throws Exception {
        bind();
        // At 100 real ms per step the BLE and parse threads have time to deliver readings before
        // the first sample.
        idle(6000, 100);
        Set<String> pulses = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            idle(1000, 100);
            int spo = Integer.parseInt(tab.bolldText.getText().toString());
            assertTrue(spo >= 85 && spo <= 97);
            pulses.add(tab.pulseText.getText().toString());
        }
        // More than one distinct pulse text over five one-second samples shows the values are
        // live, not a fixed first reading.
        assertTrue(pulses.size() > 1);
        assertEquals(View.VISIBLE, tab.connectLayout.getVisibility());
        assertEquals(StandInRing.NAME, tab.nameTextLet.getText().toString());
        assertEquals("80", tab.electricText.getText().toString());
    }

    @Test
    public void reconnectWithSavedTokenSkipsShake() throws Exception {
        bind();
        // The GATT shadow reports a disconnect, which re-enables the start button.
        shadowOf(tab.megaBleClient.gatt).notifyDisconnection(StandInRing.MAC);
        idle(500);
        assertTrue(tab.start.isEnabled());
        click(R.id.gauging_start);
        idle(8000, 100);
        // The count stays at 1, the prompt from the first bind, so reconnecting with the saved
        // token asks for no shake.
        assertEquals(1, shakePrompts());
        assertTrue(tab.connectState);
        assertFalse(tab.waitingDialog.isShowing());
    }

    @Test
    public void lowBatteryShowsTip() throws Exception {
        bind();
        ring.setBattery(40);
        idle(500);
        assertEquals("40", tab.electricText.getText().toString());
        assertEquals("戒指电量低，请及时充电", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightMonitoringIsSyncedAndUploaded() throws Exception {
        bind();
        click(R.id.gauging_monitor);
        idle(500);
        assertEquals("结束监测", tab.monitoringTvBlue.getText().toString());
        // Sixty seconds pass on the looper alone with no real sleep; this is the duration the
        // server reports as "60".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(R.id.gauging_monitor);
        idle(500);
        assertEquals("开始监测", tab.monitoringTvBlue.getText().toString());
        click(R.id.gauging_sync);
        idle(3000);
        assertFalse(tab.mCustomLoadingDialog.isShowing());
        assertFalse(main.isFinishing());
        JSONObject report = call("scheme/myreport", "token=" + MirApplication.getInstance().getToken());
        assertEquals("60", report.getJSONObject("data").getString("monitoring_duration"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The locally stored ring data is emptied once the upload succeeds.
        assertTrue(MirApplication.getInstance().getRingData().isEmpty());
    }

    @Test
    public void uploadKeepsTheRingsRawRecord() throws Exception {
        bind();
        // The record is 8 + 2 × 60 = 128 bytes. It holds six fixed header bytes, two zero bytes,
        // then 60 pairs of 96 and 72.
        byte[] record = new byte[8 + 2 * 60];
        System.arraycopy(new byte[]{0x69, (byte) 0xA7, (byte) 0xC3, (byte) 0x90, 1, 1}, 0, record, 0, 6);
        for (int i = 8; i < record.length; i += 2) {
            record[i] = 96;
            record[i + 1] = 72;
        }
        ring.record = record;
        click(R.id.gauging_sync);
        idle(3000);
        JSONObject report = call("scheme/myreport", "token=" + MirApplication.getInstance().getToken());
        // ISO-8859-1 maps each char 0–255 to one byte, so the server's initdata string turns back
        // into the exact bytes the ring sent.
        assertArrayEquals(record, report.getJSONObject("data").getString("initdata").getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void syncWithNothingRecordedLeavesNoDialog() throws Exception {
        bind();
        // Only dialogs shown after the sync click are checked, so the shake prompt from binding is
        // ignored.
        int before = ShadowDialog.getShownDialogs().size();
        click(R.id.gauging_sync);
        idle(3000);
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void olderFirmwareIsUpdated() throws Exception {
        String version = ring.firmware;
        ring.firmware = "2.0.10";
        bind();
        // After bind, the app notices the older version and puts the ring in bootloader mode,
        // showing a progress dialog.
        idle(10000, 20);
        assertTrue(ring.bootloader);
        assertEquals("开始升级...", String.valueOf(shadowOf(tab.progressDialog).getTitle()));
        // The app's startService calls are only recorded, so startServices creates the update
        // service and sends its command.
        Session.startServices();
        idle(10000, 20);
        assertEquals("固件升级完成", ShadowToast.getTextOfLatestToast());
        assertEquals(version, ring.firmware);
        assertTrue(tab.connectState);
        UnbindActivity unbind = Robolectric.buildActivity(UnbindActivity.class).setup().get();
        // UnbindActivity shows the version only once its request returns, so the check polls with
        // waitFor.
        Session.waitFor(() -> version.equals(Session.text(unbind, R.id.unbind_fir_version)));
    }
}
