/*
 * Caches one string in a static field. On the first request it posts a FetchTask to the main
 * looper and blocks the calling thread until the task hands a value over a SynchronousQueue; later
 * calls return the cached string without posting.
 */
package com.startapp.truenet.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.truenet.util.ApiUtil;

import java.util.concurrent.SynchronousQueue;

import org.jetbrains.annotations.NotNull;

public final class MainThreadValueCache {
    private static String cachedValue;
    @NotNull
    public static final MainThreadFetcher helper = new MainThreadFetcher();
    private static final String tag = ApiUtil.tag(helper.getClass());

    public static final String getCachedValue() {
        return cachedValue;
    }

    public static final void setCachedValue(String value) {
        cachedValue = value;
    }

    public static final String getTag() {
        return tag;
    }

    public static final class MainThreadFetcher {
        private MainThreadFetcher() {
        }

        // Returns the cached value, or fetches it on the main thread and waits for it.
        @NotNull
        public final String fetchOnMainThread(@NotNull Context context) {
            try {
                if (MainThreadValueCache.getCachedValue() != null) {
                    return MainThreadValueCache.getCachedValue();
                }
                SynchronousQueue synchronousQueue = new SynchronousQueue();
                new Handler(Looper.getMainLooper()).post(new FetchTask(context, synchronousQueue));
                // take blocks until the posted task puts a value; a SynchronousQueue never holds
                // null, so a value is cached once take returns.
                MainThreadValueCache.setCachedValue((String) synchronousQueue.take());
                return MainThreadValueCache.getCachedValue();
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * The unchecked cast lets any Throwable escape undeclared, including the checked
         * InterruptedException from take. The RuntimeException return type lets callers write
         * throw rethrow(...).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
