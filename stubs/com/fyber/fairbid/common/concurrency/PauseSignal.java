// Stand-in for the FairBid SDK's PauseSignal (outside code, not served): a named signal; nothing in this app pauses it.
package com.fyber.fairbid.common.concurrency;

public final class PauseSignal {
    final String name;

    public PauseSignal(String name) {
        this.name = name;
    }
}
