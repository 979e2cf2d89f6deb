/*
 * Tests the app shell under Robolectric: install-referrer storage and the promotion gate, events
 * sent to both Firebase and Facebook logs, local notifications for time, coin and unlock triggers,
 * notification taps, and push-service callbacks. Results are read from ShadowLog entries through
 * logged, from SharedPreferences and from the shadow NotificationManager. Notification tests save
 * their JSON config under noti first and then idle the main looper so the scheduled tick or the
 * broadcast runs. reset clears static state that would otherwise carry into the next test: the
 * referrer, PromotionChecker's cached Play version and the last game start time.
 */
package org.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.messaging.RemoteMessage;
import com.merge.lucky.car.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * The two %s placeholders take HH:mm time slots. leaveGameMinute 5 is crossed by the
     * six-minute absence set in tickShowsTimeAndCoinNotifications.
     */
    private static final String NOTI = "{\"time\":{\"title\":\"Time title\",\"content\":\"Time body\",\"one\":\"%s\",\"two\":\"%s\"},"
            + "\"coin\":{\"title\":\"Coin title\",\"content\":\"Coin body\",\"leaveGameMinute\":\"5\"},"
            + "\"unlock\":{\"title\":\"Unlock title\",\"content\":\"Unlock body\",\"firstNotiMinute\":10,\"intervalMinute\":60}}";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Matches on a prefix, so the trailing space in "push_coin " keeps it from matching a
     * "push_coin_click ..." line.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private void saveNotiConfig() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        // Slot one is the current minute and slot two is one minute later, so a tick run now falls
        // on a slot whatever the time of day.
        Prefs.save("noti", String.format(NOTI, hhmm.format(new Date(now)), hhmm.format(new Date(now + 60000))));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String shownTitle() {
        // Time, coin and unlock notices all use id 1; the coin test sees only one notification
        // after both fire.
        Notification n = shadowOf(notificationManager()).getNotification(1);
        // contentView holds the custom RemoteViews, and applying it inflates a real view so the
        // title text can be read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.tvTitle)).getText().toString();
    }

    @After
    public void reset() {
        InstallReferrerClient.setReferrer(null, 0, 0);
        // PromotionChecker caches the Play Store version for the process; forget the one installed here.
        ReflectionHelpers.setStaticField(PromotionChecker.class, "playVersionCode", null);
        // Zero is the value the coin check leaves once it has stopped, as
        // tickShowsTimeAndCoinNotifications asserts.
        NotificationHelper.lastGameStartMillis = 0L;
    }

    @Test
    public void installReferrerIsStoredAndOpensPromotionGate() {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(play);
        // Drops any cached version so PromotionChecker reads the Play package just installed.
        ReflectionHelpers.setStaticField(PromotionChecker.class, "playVersionCode", null);
        // The timestamps are in seconds. The stored click time below is 1700000000 × 1000 =
        // 1700000000000.
        InstallReferrerClient.setReferrer("utm_source=google-play&gclid=abc&ai=1", 1700000000L, 1700000100L);

        PromotionChecker.requestInstallReferrer(app);

        assertTrue(logged("FirebaseAnalytics", "install_referrer_ok "));
        // The logged keys come sorted and joined by semicolons: utm_source, gclid, ai becomes
        // ai;gclid;utm_source.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("keys=ai;gclid;utm_source"));
        assertEquals("utm_source=google-play&gclid=abc&ai=1",
                app.getSharedPreferences("install_referrer_state", 0).getString("install_referrer", null));
        assertEquals(1700000000000L,
                app.getSharedPreferences("install_referrer_state", 0).getLong("referrer_click_timestamp_seconds", 0));
        // No referer_yes pref is saved here, so the stored referrer alone opens the gate.
        assertEquals(1, org.cocos2dx.javascript.WebInter.isPromotion());
        assertTrue(logged("FirebaseAnalytics", "promotion_succ_referrer "));
    }

    @Test
    public void analyticsReachFirebaseAndFacebook() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        params.put("mode", "hard");
        // A null value must not reach the Facebook event, as the !contains("dropped") check
        // requires.
        params.put("dropped", null);
        AnalyticsLogger.logEventWithParams("level_end", params);
        assertTrue(logged("FirebaseAnalytics", "level_end Bundle[{"));
        String fb = ShadowLog.getLogsForTag("AppEventsLogger").toString();
        assertTrue(fb.contains("level=3") && fb.contains("mode=hard") && !fb.contains("dropped"));
    }

    @Test
    public void tickShowsTimeAndCoinNotifications() {
        saveNotiConfig();
        // Six minutes ago is past leaveGameMinute 5, so the coin notice is due on this tick.
        NotificationHelper.lastGameStartMillis = System.currentTimeMillis() - 6 * 60 * 1000L;
        // The tick MyApp.onCreate started runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FirebaseAnalytics", "push_time "));
        assertTrue(logged("FirebaseAnalytics", "push_coin "));
        // The coin notice replaced the time notice; all thresholds used, so the coin check stops.
        assertEquals("Coin title", shownTitle());
        assertEquals(1, shadowOf(notificationManager()).size());
        assertEquals(0L, NotificationHelper.lastGameStartMillis);
    }

    @Test
    public void restartedProcessReloadsTodaysTimeSlots() {
        saveNotiConfig();
        // An earlier process loaded today's slots; this one starts with none.
        app.getSharedPreferences("day", Context.MODE_PRIVATE).edit()
                .putString("oneday", new SimpleDateFormat("yyyyMMdd").format(new Date())).apply();
        // Empty slots with the loaded flag off imitate a fresh process. Even though the day marker
        // already shows today, the tick must reload the slots to log push_time.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "timeSlots", new ArrayList<String>());
        ReflectionHelpers.setStaticField(NotificationHelper.class, "timeSlotsLoaded", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FirebaseAnalytics", "push_time "));
    }

    @Test
    public void unlockShowsUnlockNotification() {
        saveNotiConfig();
        // USER_PRESENT is sent when the device is unlocked, and idling the main looper delivers
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FirebaseAnalytics", "push_unlock "));
        assertEquals("Unlock title", shownTitle());
    }

    @Test
    public void notificationTapOpensGameWithType() {
        NotificationHelper.show(app, NotificationHelper.KEY_COIN);
        // The content intent is a PendingIntent; its saved Intent shows the tap is routed to
        // ClickReceiver first.
        Intent tap = shadowOf(shadowOf(notificationManager()).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(ClickReceiver.class.getName(), tap.getComponent().getClassName());
        // The receiver is called directly instead of firing the PendingIntent.
        new ClickReceiver().onReceive(app, tap);

        assertTrue(logged("FirebaseAnalytics", "push_coin_click "));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        Bundle data = launch.getBundleExtra("data");
        assertEquals("coin", data.getString("type"));
        // NEW_TASK is required because the launch comes from a non-activity context, the
        // receiver's application context.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pushServiceLogsMessages() {
        PushService service = Robolectric.setupService(PushService.class);
        // An empty bundle is enough to reach the received-message log.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        service.onSendError("m1", new Exception("no route"));
        service.onDeletedMessages();
        assertTrue(logged("FirebaseAnalytics", "firebase_noti_received "));
        // The exception message is logged under the key err.
        assertTrue(logged("FirebaseAnalytics", "firebase_noti_send_err Bundle[{err=no route}]"));
        assertTrue(logged("FirebaseAnalytics", "firebase_noti_deleted "));
    }
}
