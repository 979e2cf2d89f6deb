// Stand-in for the FairBid SDK's FutureTimeouts (outside code, not served): a copy of a future that fails with a TimeoutException when the source is too slow.
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FutureTimeouts {

    @SuppressWarnings("unchecked")
    public static <V> SettableFuture<V> withTimeout(SettableFuture<V> source, ScheduledExecutorService executor,
                                                    final long timeout, final TimeUnit unit) {
        final SettableFuture<V> timed = SettableFuture.create();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                timed.setException(new TimeoutException("Timed out after " + timeout + " " + unit));
            }
        }, Math.max(0, timeout), unit);
        FutureUtils.forward(source, timed, executor);
        return timed;
    }
}
