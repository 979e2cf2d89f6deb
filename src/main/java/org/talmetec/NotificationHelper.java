/*
 * Shows local notifications of three kinds (time, coin and unlock), whose text and trigger
 * settings come from the JSON saved under the "noti" key through Prefs. start() begins a
 * main-thread loop that, every 10 seconds, checks the day's two clock slots and the minutes
 * elapsed since lastGameStartMillis. It also registers a receiver that reacts to device unlocks.
 * Every path ends in show(), which replaces any earlier notification and records the type in
 * lastPushType for ClickReceiver. Progress across restarts is kept in the "day" and "send"
 * preference files.
 */
package org.talmetec;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.merge.lucky.car.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    public static final String KEY_TIME = "time";
    public static final String KEY_COIN = "coin";
    public static final String KEY_UNLOCK = "unlock";
    /**
     * Set by show() and read by ClickReceiver; it is held only in memory, so it is "" again in a
     * fresh process.
     */
    public static String lastPushType = "";


    /**
     * type is expected to be one of the three KEY_ constants; any other text gives an empty title
     * and body, and null throws when getTitle calls equals.
     */
    public static void show(Context context, String type) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.remote_view);
        String title = getTitle(type);
        views.setTextViewText(R.id.tvTitle, title);
        String content = getContent(type);
        views.setTextViewText(R.id.tvContent, content);

        SimpleDateFormat dateFormat;
        // English locale with "hh:mm aa" gives a 12-hour label such as "03:05 PM", whatever the
        // device language.
        dateFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        final String date = dateFormat.format(new Date());
        views.setTextViewText(R.id.tvDate, date);

        views.setImageViewResource(R.id.ivImg, R.mipmap.ic_launcher);

        Intent intent = new Intent(context, ClickReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // The intent carries no extras, so the clicked type reaches ClickReceiver only through
        // lastPushType.
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "noti")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContent(views)
                        .setContentIntent(pi)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);

        // The channel must exist before notify() on Android 8.0 and later, because the builder
        // posts to channel "noti".
        createChannel(context);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // cancelAll combined with the fixed id 1 keeps at most one of this app's notifications
        // visible; each new one replaces the last.
        notificationManager.cancelAll();
        notificationManager.notify(1, builder.build());
        // Set after notify, so the analytics event name, such as "push_coin", matches the type
        // just shown.
        lastPushType = type;
        AnalyticsLogger.logEvent("push_" + lastPushType);
    }

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = context.getString(com.vungle.warren.R.string.app_name);
            String description = context.getString(com.vungle.warren.R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("noti", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static String getTitle(String type) {
        String notiConfig = getNotiConfig();
        if (!TextUtils.isEmpty(notiConfig)) {
            try {
                JSONObject data = new JSONObject(notiConfig);
                // Each type reads the object of the same name, as in
                // {"time":{"title":...,"content":...}}; a missing object or field throws
                // JSONException and falls through to "".
                if (type.equals(KEY_TIME)) {
                    return data.getJSONObject("time").getString("title");
                } else if (type.equals(KEY_COIN)) {
                    return data.getJSONObject("coin").getString("title");
                } else if (type.equals(KEY_UNLOCK)) {
                    return data.getJSONObject("unlock").getString("title");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static String getContent(String type) {
        String notiConfig = getNotiConfig();
        if (!TextUtils.isEmpty(notiConfig)) {
            try {
                JSONObject data = new JSONObject(notiConfig);
                if (type.equals(KEY_TIME)) {
                    return data.getJSONObject("time").getString("content");
                } else if (type.equals(KEY_COIN)) {
                    return data.getJSONObject("coin").getString("content");
                } else if (type.equals(KEY_UNLOCK)) {
                    return data.getJSONObject("unlock").getString("content");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Must produce the same 24-hour "HH:mm" form as the "one" and "two" slot strings, such as
     * "21:30", for equals to match.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Each message handles one tick and then schedules the next one 10 seconds later, so after
     * start() the loop runs for the life of the process.
     */
    private static Handler tickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshTimeSlots();
            if (timeSlots.size() > 0) {
                int matchIndex = -1;
                for (int i = 0; i < timeSlots.size(); i++) {
                    // Ticks are 10 seconds apart, so a slot minute is seen up to six times;
                    // removing the matched slot below makes it fire once. If both slots hold the
                    // same time, the last index wins and the other fires on the next tick.
                    if (timeSlots.get(i).equals(timeFormat.format(new Date()))) {
                        matchIndex = i;
                    }
                }
                if (matchIndex != -1) {
                    timeSlots.remove(matchIndex);
                    NotificationHelper.show(AppConfig.appContext, KEY_TIME);
                }
            }


            if (lastGameStartMillis > 0) {
                // Whole minutes since the last game start, rounded down.
                int minutes = (int) ((System.currentTimeMillis() - lastGameStartMillis) / 1000 / 60);
                // An empty list means it was either never loaded or used up after the previous
                // game start, so it is refilled for the current one.
                if (coinMinutes.size() == 0) {
                    loadCoinMinutes();
                }
                // Only the first entry is tested, so entries must be ascending. For example, with
                // [30,60] and a game start 31 minutes ago, 31 > 30 shows a coin notification and
                // leaves [60]; the next fires after 60 minutes. At exactly 30 nothing happens,
                // because the test is strict.
                if (coinMinutes.size() > 0 && minutes > NotificationHelper.coinMinutes.get(0)) {
                    NotificationHelper.show(AppConfig.appContext, KEY_COIN);
                    coinMinutes.remove(0);
                    if (coinMinutes.size() == 0) {
                        // Resetting to 0 stops the coin check until lastGameStartMillis is set
                        // again.
                        lastGameStartMillis = 0L;
                    }
                }
            }
            tickHandler.sendEmptyMessageDelayed(1, 1000 * 10);
        }
    };

    /**
     * Minute thresholds after a game start, consumed from the front by the tick loop.
     */
    private static ArrayList<Integer> coinMinutes = new ArrayList<>();
    /**
     * The day's time slots; matched slots are removed and come back only when refreshTimeSlots
     * reloads on a new day or in a new process.
     */
    private static List<String> timeSlots = new ArrayList<>();
    private static boolean timeSlotsLoaded;
    public static long lastGameStartMillis;

    /**
     * Call once: each call posts another message, which starts an extra 10-second loop, and
     * registers another receiver.
     */
    public static void start() {
        tickHandler.sendEmptyMessage(1);
        registerScreenReceiver();
    }

    private static void loadCoinMinutes() {
        String notiConfig = getNotiConfig();
        if (!TextUtils.isEmpty(notiConfig)) {
            try {
                JSONObject data = new JSONObject(notiConfig);
                data = data.getJSONObject("coin");
                String leaveGameMinute = data.getString("leaveGameMinute");
                // For example, "30,60" gives [30,60]. An entry with a space, such as " 60", fails
                // parseInt; the Throwable catch keeps the entries added before it, so "30, 60"
                // leaves [30].
                String[] entries = leaveGameMinute.split(",");
                coinMinutes.clear();
                for (String item : entries) {
                    coinMinutes.add(Integer.parseInt(item));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the daily time slots once per day, and once in each new process.
     */
    private static void refreshTimeSlots() {
        // The day is marked before the config is read, so a missing or bad config on that day is
        // not retried until tomorrow or the next process.
        if (timeSlotsLoaded && loadedToday(AppConfig.appContext)) {

        } else {
            timeSlotsLoaded = true;
            markLoadedToday(AppConfig.appContext);
            String notiConfig = getNotiConfig();
            if (!TextUtils.isEmpty(notiConfig)) {
                try {
                    JSONObject data = new JSONObject(notiConfig);
                    data = data.getJSONObject("time");
                    timeSlots.clear();
                    // Exactly two slots are read; if "two" is missing, "one" has already been
                    // added and the list keeps just that slot.
                    timeSlots.add(data.getString("one"));
                    timeSlots.add(data.getString("two"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares the yyyyMMdd date stored in the "day" preferences with today's date; the "" default
     * never matches, so a first run always loads.
     */
    private static boolean loadedToday(Context context) {
        SharedPreferences sp = context.getSharedPreferences("day", Context.MODE_PRIVATE);
        String saved = sp.getString("oneday", "");
        return saved.equals(today());
    }

    private static void markLoadedToday(Context context) {
        SharedPreferences sp = context.getSharedPreferences("day", Context.MODE_PRIVATE);
        sp.edit().putString("oneday", today()).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }


    private static String getNotiConfig() {
        return Prefs.load("noti");
    }

    private static void registerScreenReceiver() {
        try {
            ScreenReceiver receiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.setPriority(Integer.MAX_VALUE);
            AppConfig.appContext.registerReceiver(receiver, filter);
        } catch (Exception e) {

        }
    }

    private static class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            // Only ACTION_USER_PRESENT, sent when the user unlocks the device, can lead to a
            // notification; screen-off is ignored and screen-on has no case.
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    break;
                case Intent.ACTION_USER_PRESENT: {
                    // The "first" flag in the "send" preferences stays true until the first unlock
                    // notification is sent.
                    if (isFirst()) {

                        int minute = getFirstNotiMinute();

                        // For example, with firstNotiMinute 60 and an install 90 minutes old, 60 <
                        // 90, so the notification shows. Without config the threshold is 0, so any
                        // install at least one whole minute old qualifies.
                        if (minute < minutesSinceInstall()) {
                            show(AppConfig.appContext, KEY_UNLOCK);
                            clearFirst();
                            markUnlockSent();
                        }
                    } else {
                        int minute = getIntervalMinute();

                        long unlockMinutes = minutesSinceUnlockSend();

                        // For example, with intervalMinute 120 and the last send 121 minutes ago,
                        // it shows and the interval restarts. Both sides count whole minutes under
                        // a strict test, so an interval of 0 still needs one full minute.
                        if (minute < unlockMinutes) {
                            show(AppConfig.appContext, KEY_UNLOCK);
                            markUnlockSent();
                        }
                    }
                }
            }
        }
    }

    private static void markUnlockSent() {
        AppConfig.appContext.getSharedPreferences("send", Context.MODE_PRIVATE)
                .edit().putLong("preUnlockSend", System.currentTimeMillis()).apply();
    }

    private static long minutesSinceUnlockSend() {
        SharedPreferences sp = AppConfig.appContext.getSharedPreferences("send", Context.MODE_PRIVATE);
        // A stored 0 means nothing has been sent yet and is reported as 0 minutes, which never
        // passes the receiver's strict test against a non-negative interval.
        long pre = sp.getLong("preUnlockSend", 0);
        if (pre != 0) {
            long time = System.currentTimeMillis();
            return (time - pre) / 1000 / 60;
        } else {
            return 0;
        }
    }

    private static void clearFirst() {
        AppConfig.appContext.getSharedPreferences("send", Context.MODE_PRIVATE).edit()
                .putBoolean("first", false).apply();
    }

    private static boolean isFirst() {
        return AppConfig.appContext.getSharedPreferences("send", Context.MODE_PRIVATE)
                .getBoolean("first", true);
    }

    private static int getFirstNotiMinute() {

        String notiConfig = getNotiConfig();
        if (!TextUtils.isEmpty(notiConfig)) {
            try {
                JSONObject data = new JSONObject(notiConfig);
                data = data.getJSONObject("unlock");

                // getInt throws if the field is missing or not numeric, which leaves the 0
                // fallback below.
                return data.getInt("firstNotiMinute");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static int getIntervalMinute() {

        String notiConfig = getNotiConfig();
        if (!TextUtils.isEmpty(notiConfig)) {
            try {
                JSONObject data = new JSONObject(notiConfig);
                data = data.getJSONObject("unlock");

                return data.getInt("intervalMinute");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Gives whole minutes since first install from PackageInfo.firstInstallTime. A failed package
     * lookup returns 0, which keeps the first unlock notification from firing under a 0 threshold.
     */
    private static long minutesSinceInstall() {
        long firstInstallTime = 0;
        try {
            PackageManager packageManager = AppConfig.appContext.getPackageManager();
            String packageName = AppConfig.appContext.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            firstInstallTime = packageInfo.firstInstallTime;
            return (System.currentTimeMillis() - firstInstallTime) / 1000 / 60;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }

    }
}
