// Stand-in for the FairBid SDK's AdDisplay (outside code, not served): the display, click, close and reward outcomes of one show.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

public final class AdDisplay {
    public final EventStream<DisplayResult> displayEventStream;
    public final EventStream<Boolean> clickEventStream;
    public final SettableFuture<Boolean> closeListener;
    public final SettableFuture<Boolean> rewardListener;

    private AdDisplay(Builder builder) {
        displayEventStream = builder.displayEventStream;
        clickEventStream = builder.clickEventStream;
        closeListener = builder.closeListener;
        rewardListener = builder.rewardListener;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public EventStream<DisplayResult> displayEventStream = EventStream.create();
        public EventStream<Boolean> clickEventStream = EventStream.create();
        public SettableFuture<Boolean> closeListener = SettableFuture.create();
        public SettableFuture<Boolean> rewardListener = SettableFuture.create();

        public AdDisplay build() {
            return new AdDisplay(this);
        }
    }
}
