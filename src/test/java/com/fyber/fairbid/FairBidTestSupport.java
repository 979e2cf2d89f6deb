package com.fyber.fairbid;

import com.fyber.fairbid.mediation.adapter.AdConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;

import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/** Shared setup of the FairBid tests. */
public final class FairBidTestSupport {

    /** Waits for the future while running what the SDK stand-ins post to the main thread. */
    public static <T> T await(Future<T> future) throws Exception {
        // Gives up after 15 s so a lost callback fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!future.isDone()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("future not completed");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return future.get();
    }

    /** Runs what was posted to the main thread, a few times over, for callbacks that post again. */
    public static void idle() throws InterruptedException {
        // Twenty rounds of idle with 5 ms sleeps, about 100 ms, to catch callbacks posted from
        // other threads.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** A network's configuration: credentials as key/value pairs, interstitial and rewarded ids, programmatic ids. */
    public static AdapterConfiguration config(String[] credentials, List<String> interstitial, List<String> rewarded,
                                              String... programmatic) {
        Map<String, String> values = new HashMap<>();
        // credentials alternates key and value, so its length must be even.
        for (int i = 0; i < credentials.length; i += 2) {
            values.put(credentials[i], credentials[i + 1]);
        }
        // AdConfiguration takes rewarded before interstitial. The third list is always empty.
        return new AdapterConfiguration(values, new AdConfiguration(rewarded, interstitial,
                Collections.<String>emptyList(), new HashSet<>(Arrays.asList(programmatic))));
    }
}
