// Stand-in for the cocos2d-x engine's Cocos2dxJavascriptJavaBridge (outside code, not served): only the members this app calls.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    /**
     * Only logs the script; cocos2d-x runs it in its JavaScript engine.
     */
    public static int evalString(String js) {
        Log.d("Cocos2dxJS", js);
        return 0;
    }
}
