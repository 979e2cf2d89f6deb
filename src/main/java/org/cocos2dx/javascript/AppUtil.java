/*
 * Static helpers for device and system actions: toasts, clipboard copy and paste, vibration,
 * opening store pages, mail and other apps, and checking installed packages. Every helper except
 * the two empty ones reads the static activity field, so that field must be set before they are
 * called. Toast and clipboard work is posted to the UI thread. The package, vibrate and intent
 * helpers run on the caller's thread.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

class AppUtil {

    /**
     * Starts null; each helper that reaches the system dereferences it.
     */
    static AppActivity activity = null;
    static String lastValue = "";
    static boolean enabled = false;

    static void doNothingWithText(String text){

    }

    static void doNothing(){

    }

    /**
     * Runs on the UI thread, so a toast can be asked for from any thread.
     */
    static void showToast(final String text){
        System.out.print("这个是弹窗");
        activity.runOnUiThread(new Runnable(){
            public void   run()   {
                Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Runs on the UI thread with the text of this call.
     */
    static void copyToClipboard(final String text){
        activity.runOnUiThread(new Runnable(){
            public void   run()   {
                // The clipboard service can only be reached through the activity, which is why
                // this is done in the posted runnable.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));

                // This already runs on the UI thread, so the runOnUiThread inside showToast shows
                // the toast straight away.
                showToast("Copy Success");
            }
        });
    }

    /**
     * Reads only the first clip item and shows it as a toast, a link or intent as its text; an
     * empty clipboard shows nothing.
     */
    static void pasteFromClipboard(){
        activity.runOnUiThread(new Runnable(){
            public void   run()   {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Checking for a primary clip first means getItemAt(0) is only reached when some
                // clip exists.
                if (clipboard.hasPrimaryClip()) {
                    ClipData clipData = clipboard.getPrimaryClip();
                    ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
                    String label = String.valueOf(clipDescription.getLabel());
                    String text = clipData.getItemAt(0).coerceToText(activity).toString();

                    showToast(text);
                }
            }
        });
    }


    /**
     * Pattern {0, durationMillis} means no delay then vibrate for durationMillis milliseconds,
     * e.g. 200 gives one 200 ms buzz; -1 disables repeat; count is unused.
     */
    static void vibrate(int durationMillis, int count) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        long []pattern = { 0, durationMillis};
        vibrator.vibrate(pattern, -1);
    }

    static void openMarketPage(String marketPackageName, String appPackageName){
        try {
            // A null or empty store package makes this method do nothing.
            if (!TextUtils.isEmpty(marketPackageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketPackageName));
                if (!TextUtils.isEmpty(appPackageName)) {
                    // This limits the intent to one store app; if that app is missing,
                    // startActivity throws, and the exception is caught below and only printed.
                    intent.setPackage(appPackageName);
                }
                // NEW_TASK opens the store in its own task instead of on top of the game's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each package name is followed by a slash, so two packages a.b and c.d give "a.b/c.d/", and
     * an empty or null list gives "".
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
     * Returns 1 or 0 rather than a boolean. The match is exact and case-sensitive, and the loop
     * stops at the first hit.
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
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail addresses;
        // subject and body travel as extras.
        intent.setData(Uri.parse("mailto:"+mailto));

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(intent);
    }

    /**
     * A package with no launch intent, or not installed, is not opened.
     */
    public static void launchApp(String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }





}
