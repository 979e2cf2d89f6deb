/*
 * Checks the app's startup and its adjust switch. MyApp.onCreate, run when Robolectric creates the
 * application, sets AppConfig and starts the SDKs, which is seen as log lines. Launching
 * AppActivity registers it in AppUtil and stamps the game start time. Saving the "attribution"
 * preference opens or closes the adjust switch. After each test the static Adjust attribution is
 * cleared so tests do not affect each other.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.talmetec.AppConfig;
import org.talmetec.NotificationHelper;
import org.talmetec.Prefs;

@RunWith(RobolectricTestRunner.class)
public class ShellStartJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Prefix match, so the trailing values in a log message can vary.
     */
    static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void clearAttribution() {
        Adjust.setAttribution(null);
    }

    @Test
    public void appStartSetsUpSdksAndGameLaunchSetsActivity() {
        // MyApp.onCreate has already run (Robolectric creates the manifest's application).
        assertTrue(app instanceof MyApp);
        assertSame(app, AppConfig.appContext);
        assertSame(AppActivity.class, AppConfig.notificationActivity);
        assertTrue(logged("FirebaseAnalytics", "installer_from_ngp "));
        assertTrue(logged("AppEventsLogger", "installer_from_ngp "));
        // With the install referrer failing, the event reports version -1.
        assertTrue(logged("FirebaseAnalytics", "install_referrer_fail_version Bundle[{version=-1}]"));
        assertTrue(logged("Bugly", "initCrashReport"));
        assertTrue(logged("FacebookSdk", "sdkInitialize"));
        assertTrue(logged("AudienceNetworkAds", "initialize"));

        // The time is taken before launch, so the game start stamp must be at or after it.
        long before = System.currentTimeMillis();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppUtil.activity);
        assertTrue(NotificationHelper.lastGameStartMillis >= before);

        // The JS reaches the Cocos2dxJS log only after the main looper idles.
        activity.runOnGLThread(() -> activity.sendJS("AdCtr.intersShow()"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Cocos2dxJS", "AdCtr.intersShow()"));
        // Resets the static start time so other tests do not see this launch.
        NotificationHelper.lastGameStartMillis = 0L;
    }

    @Test
    public void openAdjustSwitchStoresAttributionForAdjustOk() {
        // An adjust rate of 100 opens the switch when the preference is saved.
        Prefs.save("attribution", "{\"adjustEnableRate\":100,\"appsflyerEnableRate\":0}");
        assertTrue(logged("FirebaseAnalytics", "adjust_switch_open "));
        // Adjust is set up on the main looper, so the looper is idled before checking its onCreate
        // log.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Adjust", "onCreate token=YOUR_ADJUST_APP_TOKEN"));
        assertTrue(logged("FirebaseAnalytics", "adjust_switch_init_adjust_attribution_null "));
        // With no attribution yet, adjustOk is false.
        assertFalse(MyApp.adjustOk());

        // An organic install without adgroup does not count.
        Adjust.setAttribution(attribution("Organic", null));
        assertFalse(MyApp.adjustOk());

        // Setting an attribution logs its network and stores the adgroup in the "network"
        // preferences, and with an adgroup present adjustOk becomes true.
        Adjust.setAttribution(attribution("Facebook Installs", "ag_1"));
        assertTrue(logged("FirebaseAnalytics", "AdjustAttribution_network_Facebook Installs "));
        assertEquals("ag_1", app.getSharedPreferences("network", 0).getString("adgroup", ""));
        assertTrue(MyApp.adjustOk());
    }

    @Test
    public void adjustSwitchIsDrawnOnlyOnce() {
        // The first save, with rate 0, closes the switch. The second save, with rate 100, does not
        // reopen it, so the switch decision is made only once.
        Prefs.save("attribution", "{\"adjustEnableRate\":0,\"appsflyerEnableRate\":0}");
        Prefs.save("attribution", "{\"adjustEnableRate\":100,\"appsflyerEnableRate\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FirebaseAnalytics", "adjust_switch_close "));
        assertFalse(logged("FirebaseAnalytics", "adjust_switch_open "));
        assertFalse(Prefs.isAdjustEnabled());
        // No Adjust log lines means Adjust was never started.
        assertTrue(ShadowLog.getLogsForTag("Adjust").isEmpty());
    }

    private static AdjustAttribution attribution(String network, String adgroup) {
        AdjustAttribution a = new AdjustAttribution();
        a.network = network;
        a.adgroup = adgroup;
        return a;
    }
}
