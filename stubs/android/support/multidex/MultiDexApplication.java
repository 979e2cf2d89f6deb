// Stand-in for the support library's MultiDexApplication (outside code, not served): an Application.
package android.support.multidex;

import android.app.Application;

/**
 * Empty here; the support library's class installs MultiDex in attachBaseContext.
 */
public class MultiDexApplication extends Application {
}
