// Stand-in for the cocos2d-x engine's Cocos2dxActivity (outside code, not served): only the members this app calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    /**
     * Only posts the task to the main thread; cocos2d-x queues it on the GL render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
