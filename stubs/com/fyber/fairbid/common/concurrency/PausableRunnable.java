// Stand-in for the FairBid SDK's PausableRunnable (outside code, not served): run() hands runTask to the executor (the signal is never paused here).
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executor;

public abstract class PausableRunnable implements Runnable {
    private final Executor executor;

    public PausableRunnable(PauseSignal pauseSignal, Executor executor) {
        this.executor = executor;
    }

    public abstract void runTask();

    @Override
    public final void run() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }
}
