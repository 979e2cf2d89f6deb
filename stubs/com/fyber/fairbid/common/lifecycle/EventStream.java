// Stand-in for the FairBid SDK's EventStream (outside code, not served): keeps the events sent to it, in order.
package com.fyber.fairbid.common.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventStream<T> {
    private final List<T> events = new CopyOnWriteArrayList<>();

    public static <T> EventStream<T> create() {
        return new EventStream<>();
    }

    public void sendEvent(T event) {
        events.add(event);
    }

    public List<T> getEvents() {
        return events;
    }
}
