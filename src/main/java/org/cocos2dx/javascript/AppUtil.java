package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

/**
 * Static helpers for the game; every method needs activity set first or it throws on use.
 */
class AppUtil {

    static AppActivity activity = null;
    /**
     * Shared with the toast thread; two quick calls may both show the later text.
     */
    static String toastMessage = null;
    static String clipText = null;
    static String lastValue = "";
    static boolean enabled = false;

    static void doNothingWithText(String text){

    }

    static void doNothing(){

    }

    /**
     * Runs on a new thread with its own Looper so a toast can be made off the UI thread;
     * Looper.loop keeps that thread alive afterwards.
     */
    static void showToast(String text){
        toastMessage = text;
        System.out.print("这个是弹窗");
        new Thread(){
            public void   run()   {
                Looper.prepare();
                Toast toast = Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT);
                toast.show();
                Looper.loop();
            }
        }.start();
    }

    /**
     * The text is passed through a static field, so a second call before the thread runs replaces
     * it.
     */
    static void copyToClipboard(String text){
        clipText = text;
        new Thread(){
            public void   run()   {
                Looper.prepare();
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("Label", clipText));

                showToast("Copy Success");

                Looper.loop();
            }
        }.start();
    }

    /**
     * Reads only the first clip item and shows it as a toast; an empty clipboard ends the thread
     * with no output.
     */
    static void pasteFromClipboard(){
        new Thread(){
            public void   run()   {
                Looper.prepare();
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip.hasPrimaryClip()) {
                    ClipData clipData = clip.getPrimaryClip();
                    ClipDescription clipDescription = clip.getPrimaryClipDescription();
                    String label = clipDescription.getLabel().toString();
                    String text = clipData.getItemAt(0).getText().toString();

                    showToast(text);


                    Looper.loop();
                }
            }
        }.start();
    }


    /**
     * Pattern {0, pattern} means no delay then vibrate for pattern milliseconds, e.g. 200 gives
     * one 200 ms buzz; -1 disables repeat; amplitude is unused.
     */
    static void vibrate2(int pattern, int amplitude) {
        Vibrator mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        long []temp = { 0, pattern};
        mVibrator.vibrate(temp, -1);
    }

    /**
     * Opens the store page for marketPackageName; appPackageName pins the store app. Errors are
     * printed and swallowed.
     */
    static void openMarketPage(String marketPackageName, String appPackageName){
        try {
            if (!TextUtils.isEmpty(marketPackageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketPackageName));
                if (!TextUtils.isEmpty(appPackageName)) {
                    intent.setPackage(appPackageName);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result is names joined with a trailing slash, e.g. "a.b/c.d/"; no packages gives "".
     */
    public static String getInstalledPackageList() {
        String packageList = "";
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                packageList += packageInfo.packageName + "/";
            }
        }
        return packageList;
    }

    /**
     * Returns 1 if found and 0 otherwise, an int for the game side rather than a boolean.
     */
    public static int isPackageInstalled(String packageName) {
        int result = 0;
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals(packageName)) {
                    result = 1;
                    break;
                }
            }
        }
        return result;
    }

    public static void sendMail(String mailto, String subject, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+mailto));

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(intent);
    }

    /**
     * A package with no launch intent passes null to startActivity.
     */
    public static void launchApp(String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        activity.startActivity(intent);
    }





}
