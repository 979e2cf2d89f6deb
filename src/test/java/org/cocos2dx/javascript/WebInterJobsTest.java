/*
 * Runs the WebInter calls that JavaScript uses against a Robolectric AppActivity and checks what
 * they do to Android state. Covered here are the promotion result and its analytics reason, the
 * device-info JSON and installed-package checks, clipboard copy and paste with their toasts, the
 * vibration pattern, event logging and app launching. startGame builds a fresh, set-up activity
 * before each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.talmetec.Prefs;

@RunWith(RobolectricTestRunner.class)
public class WebInterJobsTest {

    private AppActivity activity;

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume, so it is fully started
        // before any test step runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void promotionGateFallsBackToRefererYesConfig() {
        // With no referer_yes pref saved, the result is 0 and the failure reason is logged.
        assertEquals(0, WebInter.isPromotion());
        assertTrue(ShellStartJobTest.logged("FirebaseAnalytics", "promotion_fail "));

        // A config whose enable is true turns the result to 1 and logs the config reason instead.
        Prefs.save("referer_yes", "{\"enable\":true}");
        assertEquals(1, WebInter.isPromotion());
        assertTrue(ShellStartJobTest.logged("FirebaseAnalytics", "promotion_succ_config "));
    }

    @Test
    public void deviceInfoForJs() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installing a fake package in the shadow package manager gives isAvilible one present and
        // one absent name to tell apart.
        shadowOf(activity.getPackageManager()).installPackage(other);

        JSONObject info = new JSONObject(WebInter.getSysInfo());
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk_ver"));
        // The resolution is two whole numbers joined by a comma, such as 320,470.
        assertTrue(info.getString("resolution").matches("\\d+,\\d+"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(1, WebInter.isAvilible("com.example.other"));
        assertEquals(0, WebInter.isAvilible("com.example.absent"));
        assertTrue(WebInter.getAvilible().contains("com.example.other/"));
    }

    @Test
    public void jsUtilities() throws Exception {
        WebInter.copy("invite-42");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The toast may arrive after copy returns, so the loop polls every 20 ms for up to 5
        // seconds. If no toast ever shows, the asserts below fail rather than the test hanging.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("invite-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy Success", ShadowToast.getTextOfLatestToast());
        // A link without a label is pasted as its text.
        clip.setPrimaryClip(ClipData.newRawUri(null, Uri.parse("https://example.com/a")));
        AppUtil.pasteFromClipboard();
        assertEquals("https://example.com/a", ShadowToast.getTextOfLatestToast());

        WebInter.setVibrator(200, 1);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // setVibrator(200, 1) gives the pattern {0, 200}: no delay, then 200 ms of vibration.
        assertArrayEquals(new long[] {0, 200}, shadowOf(vibrator).getPattern());

        WebInter.UmengOnEvent("videoShow", "Admob");
        // The second argument reaches the bundle under the key value.
        assertTrue(ShellStartJobTest.logged("FirebaseAnalytics", "videoShow Bundle[{value=Admob}]"));

        WebInter.openApp("com.example.absent");
        // A package that is not installed starts nothing, while the app's own package starts
        // AppActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        WebInter.openApp(activity.getPackageName());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
    }
}
