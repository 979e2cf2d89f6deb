// Stand-in for the FairBid SDK's FutureUtils (outside code, not served): passes one future's outcome on to another.
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executor;

public final class FutureUtils {

    @SuppressWarnings("unchecked")
    public static <V> void forward(SettableFuture<? extends V> from, final SettableFuture<V> to, Executor executor) {
        from.addListener(new SettableFuture.Listener() {
            @Override
            public void onComplete(Object value, Throwable t) {
                if (t == null) {
                    to.set((V) value);
                } else {
                    // Listeners get the failure wrapped; the target gets the original cause.
                    to.setException(t.getCause() != null ? t.getCause() : t);
                }
            }
        }, executor);
    }
}
