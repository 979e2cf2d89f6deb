// Stand-in for the FairBid SDK's SettableFuture (outside code, not served): a future completed by hand, with listeners run on a given executor.
package com.fyber.fairbid.common.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettableFuture<V> implements Future<V> {

    /**
     * Told once, on the listener's executor, with the value or with the failure as get() reports
     * it: an ExecutionException whose cause is the exception that was set.
     */
    public interface Listener {
        void onComplete(Object value, Throwable t);
    }

    /**
     * Another name for Listener.
     */
    public interface Callback extends Listener {
    }

    private final CountDownLatch done = new CountDownLatch(1);
    private final List<Object[]> listeners = new ArrayList<>();
    private boolean completed;
    private V value;
    private Throwable failure;

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    public boolean set(V value) {
        return complete(value, null);
    }

    public boolean setException(Throwable t) {
        return complete(null, t);
    }

    private boolean complete(V v, Throwable t) {
        List<Object[]> toCall;
        synchronized (this) {
            if (completed) {
                return false;
            }
            completed = true;
            value = v;
            failure = t;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        done.countDown();
        for (Object[] l : toCall) {
            notify((Listener) l[0], (Executor) l[1]);
        }
        return true;
    }

    public void addListener(Listener listener, Executor executor) {
        synchronized (this) {
            if (!completed) {
                listeners.add(new Object[]{listener, executor});
                return;
            }
        }
        notify(listener, executor);
    }

    private void notify(final Listener listener, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(value, failure == null ? null : new ExecutionException(failure));
            }
        });
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return setException(new CancellationException());
    }

    @Override
    public synchronized boolean isCancelled() {
        return failure instanceof CancellationException;
    }

    @Override
    public synchronized boolean isDone() {
        return completed;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        done.await();
        return result();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException("Timed out after " + timeout + " " + unit);
        }
        return result();
    }

    private synchronized V result() throws ExecutionException {
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return value;
    }
}
