// Stand-in for the FairBid SDK's test-suite MessageDispatcher (outside code, not served): plain; a main-thread handler that logs the messages the test-suite screens would get.
package com.fyber.fairbid.sdk.testsuite.messages;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public final class MessageDispatcher {
    public static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Log.d("FairBidTestSuite", "message " + message.what + " " + message.obj);
        }
    };
}
