package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.talmetec.AnalyticsLogger;
import org.talmetec.NotificationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's activity: the engine runs the JS game; the Java side reaches it through sendJS.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle to this activity, replaced each time an activity is created.
        AppUtil.activity = this;
        // The "coin" notification counts minutes from this game start.
        NotificationHelper.lastGameStartMillis = System.currentTimeMillis();
    }

    /**
     * Hands the JS to the engine; callers wrap it in runOnGLThread.
     */
    public void sendJS(String js) {
        Cocos2dxJavascriptJavaBridge.evalString(js);
    }

    /**
     * Logs name with the value under "value" through the app's analytics.
     */
    public void UmengOnEvent(String name, String value) {
        // Always exactly one entry, keyed "value". A null value is passed on as is.
        Map<String, Object> params = new HashMap<>();
        params.put("value", value);
        AnalyticsLogger.logEventWithParams(name, params);
    }
}
