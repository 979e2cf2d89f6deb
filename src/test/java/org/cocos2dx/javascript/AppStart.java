/*
 * Boots the app the way a device would and then runs JS-bridge calls given on the command line,
 * printing what the app did; it asserts nothing. It starts ConfigServer, launches the activity
 * named by the manifest's launch intent, and lets background and main-looper work run for a while.
 * It then calls the static methods listed in the calls property by reflection. Finally it prints
 * the JS sent to the game, analytics events, posted notifications and the latest toast.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;

import localserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: boots the app in Robolectric as a device would and makes the JS-bridge calls given in
 * -Dcalls ("Class.method arg arg;Class.method ..."), as the cocos2d-x engine's bridge does.
 * mvn -q test -Dtest=AppStart -Dcalls='WebInter.getSysInfo;WebInter.showToast hi'
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The config server is started before the launcher activity, so the app can reach it
        // during launch.
        ConfigServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        // The launcher is resolved from the manifest's launch intent, so the same activity as on a
        // device starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("started " + launcher.getName());
        // Twenty one-second steps give startup work time to finish before any call is made.
        run(20);
        for (String call : System.getProperty("calls", "WebInter.getSysInfo").split(";")) {
            // Words are split on single spaces, so arguments cannot contain spaces. Each call
            // needs a dot: "WebInter.showToast hi" gives class WebInter, method showToast and args
            // ["hi"].
            String[] words = call.trim().split(" ");
            int dot = words[0].lastIndexOf('.');
            String className = words[0].substring(0, dot);
            // A name without a dot is looked up in org.cocos2dx.javascript.
            Class<?> type = Class.forName(className.contains(".") ? className : "org.cocos2dx.javascript." + className);
            for (Method method : type.getMethods()) {
                // The first public method with the right name and argument count is taken. Only
                // int parameters are converted from text, and every other parameter is passed as a
                // String.
                if (method.getName().equals(words[0].substring(dot + 1)) && method.getParameterCount() == words.length - 1) {
                    Object[] args = new Object[words.length - 1];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
                    }
                    // invoke(null, ...) requires a static method. A void method prints "null".
                    System.out.println(call.trim() + " -> " + method.invoke(null, args));
                    break;
                }
            }
            // Ten steps after each call let its effects reach the log before the next call.
            run(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Cocos2dxJS")) {
                System.out.println("JS to the game: " + item.msg);
            } else if (item.tag.equals("FirebaseAnalytics") || item.tag.equals("AppEventsLogger")) {
                System.out.println("event (" + item.tag + "): " + item.msg);
            }
        }
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + notification);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets the app's background work and main-looper tasks run for a few steps of a second. */
    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // idleFor advances the shadow clock by one second and runs the tasks that become due.
            // The real 100 ms sleep gives background threads time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
    }
}
