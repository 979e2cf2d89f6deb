// Stand-in for the StartApp SDK's FetchTask (outside code, not served): only the members this app calls.
package com.startapp.truenet.util;

import android.content.Context;
import android.webkit.WebSettings;

import java.util.concurrent.SynchronousQueue;

final class FetchTask implements Runnable {
    private final Context context;
    private final SynchronousQueue<Object> queue;

    FetchTask(Context context, SynchronousQueue<Object> queue) {
        this.context = context;
        this.queue = queue;
    }

    // Runs on the main thread; always hands over a value so the waiting thread is released.
    @Override
    public void run() {
        String value;
        try {
            value = WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            value = null;
        }
        try {
            queue.put(value != null ? value : "");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
