/*
 * Runs the whole app under Robolectric against the local config server and checks the ad flows
 * from outside. Each test starts the server, launches AppActivity, and polls the main looper until
 * AdManager reports its flows are built. It then moves the shadow clock forward so the managers'
 * polling ticks fire. Assertions read two ShadowLog tags: analytics events under
 * "FirebaseAnalytics" and the JS strings sent to the game under "Cocos2dxJS". Before each open
 * call a test resets WebInter's tap guard, or the call would be dropped.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.ConfigServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WebInter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "ad" config comes from the local config server to AdManager (started by
 * MyApp), the flows load their waterfalls, and WebInter's show calls answer the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFlowJobsTest {

    /**
     * Null until startGame runs; each test launches its own activity.
     */
    private AppActivity activity;

    /**
     * The server must be listening before the activity starts, because MyApp sends its config
     * requests on the first main-looper pass.
     */
    @Before
    public void startServer() throws Exception {
        ConfigServer.start();
    }

    /** Launches the game; its first main-looper pass sends MyApp's config requests. */
    private void startGame() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void adStartCachesTheConfigAndStartsOneManagerPerFlow() throws Exception {
        startGame();
        awaitAdConfig();
        // The config is cached as a JSON string under "ad" in the "ad_data" preferences; the ""
        // default would fail to parse, so a missing cache fails the test here.
        String cached = activity.getSharedPreferences("ad_data", Context.MODE_PRIVATE).getString("ad", "");
        assertEquals(2, new JSONObject(cached).getJSONArray("flow").length());
        assertSame(activity, AdManager.currentActivity);

        // idleFor advances the shadow clock, so delayed posts due within three seconds run without
        // any real waiting.
        pass(3);
        // The first polling tick of each manager loads its head slots: admob in flow 0, startapp in flow 1.
        assertTrue(event("ad_int_adm_12_load"));
        assertTrue(event("ad_video_adm_12_loaded"));
        assertTrue(event("ad_int_start_5_loaded"));
        assertTrue(event("ad_video_start_5_loaded"));
    }

    @Test
    public void aFailedSlotPassesToTheNextAndOneReadyAdOfEachKindIsKept() throws Exception {
        // Starts from the default data file and replaces only the ad flow, so every other module
        // stays as served normally.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(ConfigServer.DEFAULT_DATA)), "UTF-8"));
        // One flow whose head slots have no id.
        data.getJSONObject("modules").getJSONObject("ad").put("flow", new JSONArray("[{\"intervalSecond\":3,"
                + "\"inter\":[{\"type\":\"adm\",\"id\":\"\",\"priority\":3},{\"type\":\"fb\",\"id\":\"fb-inter\",\"priority\":2},{\"type\":\"app\",\"id\":\"app-inter\",\"priority\":1}],"
                + "\"video\":[{\"type\":\"fb\",\"id\":\"\",\"priority\":3},{\"type\":\"app\",\"id\":\"app-video\",\"priority\":2},{\"type\":\"adm\",\"id\":\"adm-video\",\"priority\":1}]}]"));
        // A temporary file keeps the default data unchanged; the finally block points the server
        // back at the default and deletes the file.
        File file = File.createTempFile("ad-config", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        ConfigServer.setDataFile(file.getPath());
        try {
            startGame();
            awaitAdConfig();
            // With intervalSecond 3, each pass(3) is one polling tick: this one tries the
            // priority-3 slots, which fail because their id is empty.
            pass(3);
            assertTrue(event("ad_int_adm_3_load_fail"));
            assertTrue(event("ad_video_fb_3_load_fail"));
            // The next tick moves to the priority-2 slot of each kind, and both load.
            pass(3);
            assertTrue(event("ad_int_fb_2_loaded"));
            assertTrue(event("ad_video_app_2_loaded"));
            // Three more ticks with one ready ad of each kind still held.
            pass(9);
            // A ready ad stops the walk: the lower slots are never asked.
            assertFalse(event("ad_int_app_1_load"));
            assertFalse(event("ad_video_adm_1_load"));
        } finally {
            ConfigServer.setDataFile(null);
            file.delete();
        }
    }

    @Test
    public void openInterstitialAdFailsUntilAnAdIsReadyThenClosesBackToTheGame() throws Exception {
        startGame();
        awaitAdConfig();
        // Event names carry the location with its space turned into an underscore, e.g. "level
        // end" gives "prepare_show_int_level_end_fail".
        WebInter.intLocation("level end");
        // Two seconds is too early for a loaded interstitial here, so the first open is expected
        // to fail; two more seconds make one ready.
        pass(2);
        afterTapGuard();
        WebInter.openInterstitialAd();
        // Runs the posted show and the ad's callbacks through to close.
        idle();
        assertTrue(event("prepare_show_int_level_end_fail"));

        pass(2);
        afterTapGuard();
        WebInter.openInterstitialAd();
        idle();
        // Admob (priority 12 in flow 0) beats startapp (5 in flow 1).
        assertTrue(event("bid_int_adm_12_succ"));
        assertTrue(event("ad_int_adm_12_close"));
        // The JS strings appear in the order they were sent; the mixed case of the close calls is
        // what the game receives.
        assertEquals(Arrays.asList("AdCtr.intersFail()", "AdCtr.intersShow()", "AdCtr.IntersClose()"), js());
    }

    @Test
    public void openRewardVedioAdFailsWithAToastUntilAnAdIsReadyThenRewards() throws Exception {
        startGame();
        awaitAdConfig();
        WebInter.videoLocation("shop");
        pass(2);
        afterTapGuard();
        WebInter.openRewardVedioAd();
        idle();
        assertTrue(event("prepare_show_video_shop_fail"));
        // Unlike the interstitial, a failed video open also shows this toast.
        assertEquals("Ads loading, please wait", ShadowToast.getTextOfLatestToast());

        pass(2);
        afterTapGuard();
        WebInter.openRewardVedioAd();
        idle();
        assertTrue(event("ad_video_rewarded_shop"));
        assertTrue(event("user_get_rewarded_shop_adm_12"));
        // The method names are spelled exactly as the game defines them.
        assertEquals(Arrays.asList("AdCtr.viedioFail()", "AdCtr.vedioShow()", "AdCtr.VedioClose()", "AdCtr.videoSuc()"), js());
    }

    /** Runs the main looper until AdManager has built its flows from the served config. */
    private static void awaitAdConfig() throws InterruptedException {
        // Up to 1500 rounds of 20 ms gives about 30 seconds of real time, since the config request
        // goes over a real socket and its reply is posted back to the main looper.
        for (int i = 0; i < 1500 && !event("adsdk_init_flow"); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("ad config not loaded", event("adsdk_init_flow"));
    }

    /** WebInter drops calls made within 1500 ms of the last one; as if that much time had passed. */
    private static void afterTapGuard() throws Exception {
        // The two static fields hold the times of the last interstitial and video show calls; 0
        // puts the 1500 ms window far in the past.
        for (String name : new String[] {"preShowIntTime", "preShowVideoTime"}) {
            Field field = WebInter.class.getDeclaredField(name);
            field.setAccessible(true);
            // Static fields, so the target object is null.
            field.setLong(null, 0);
        }
    }

    private static void idle() {
        // Runs only tasks that are already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean event(String name) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The trailing space stops a shorter name from matching a longer one:
            // "ad_int_adm_12_load" does not match a line starting "ad_int_adm_12_loaded ".
            if (item.msg.startsWith(name + " ")) {
                return true;
            }
        }
        return false;
    }

    private static List<String> js() {
        List<String> sent = new ArrayList<String>();
        // Each message logged under the tag, oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJS")) {
            sent.add(item.msg);
        }
        return sent;
    }
}
