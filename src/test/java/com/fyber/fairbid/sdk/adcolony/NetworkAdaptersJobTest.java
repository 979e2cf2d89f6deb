/*
 * Runs each mediation adapter through an AdapterPool under Robolectric, building the pool from a
 * map of network name to AdapterConfiguration and then taking adapters from it by network name.
 * The first test gives three networks full credentials plus one interstitial and one rewarded
 * placement each. For every adapter it calls start, then fetch and show for both ad types in that
 * order, and checks the close, display and reward results. The second test leaves out the app key
 * and checks that start fails with a ConfigurationError and that a later fetch reports
 * CONFIGURATION_ERROR.
 */
package com.fyber.fairbid.sdk.adcolony;

import static com.fyber.fairbid.FairBidTestSupport.await;
import static com.fyber.fairbid.FairBidTestSupport.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayOptions;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.MediationResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersJobTest {

    /**
     * Sets the activity field after construction, so every adapter in the pool sees both the
     * application and an Activity that setup() has already driven to the resumed state.
     */
    private static AdapterPool pool(Map<String, AdapterConfiguration> configs) {
        ContextReference context = new ContextReference(RuntimeEnvironment.getApplication());
        context.activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AdapterPool(context, configs);
    }

    @Test
    public void eachAdapterStartsFetchesAndShowsBothAdTypes() throws Exception {
        // The string array passed to config alternates keys and values. For "adcolony" that gives
        // app_id "adcolony-app", app_key "adcolony-key", interstitial "adcolony-inter" and
        // rewarded "adcolony-rew".
        Map<String, AdapterConfiguration> configs = new HashMap<>();
        String[] networks = {"adcolony", "mintegral", "ironsource"};
        for (String network : networks) {
            configs.put(network, config(new String[]{"app_id", network + "-app", "app_key", network + "-key"},
                    Collections.singletonList(network + "-inter"), Collections.singletonList(network + "-rew")));
        }
        AdapterPool pool = pool(configs);
        for (String network : networks) {
            NetworkAdapter adapter = pool.getAdapter(network);
            // start is awaited before any fetch. The message names the network, so a failure
            // points at the adapter that broke.
            assertTrue(network, await(adapter.start()));
            for (AdType adType : new AdType[]{AdType.INTERSTITIAL, AdType.REWARDED}) {
                // Derives the same placement id that the config registered, for example
                // "mintegral-rew" for REWARDED.
                String id = network + (adType == AdType.INTERSTITIAL ? "-inter" : "-rew");
                FetchOptions.Builder fetch = FetchOptions.builder(network, adType);
                fetch.placementId = id;
                assertTrue(network + " " + adType, await(adapter.fetch(fetch.build())).isSuccess());

                DisplayOptions.Builder display = DisplayOptions.builder(adType);
                // The model carries the placement id that was just fetched and is marked
                // TRADITIONAL_MEDIATION, so show looks for that instance.
                display.networkModel = new NetworkModel(network, -1, NetworkModel.MediationType.TRADITIONAL_MEDIATION,
                        -1, id, Collections.emptyList(), Collections.<String, Object>emptyMap(), 0.0);
                // "1001" is only the request's placement id here. The adapter's placement comes
                // from the display options.
                AdDisplay shown = adapter.show(new MediationRequest(adType, "1001"), new MediationResult(), display.build());
                assertTrue(network + " " + adType + " closed", await(shown.closeListener));
                // Exactly one display event is expected, and it must be SUCCESS. Any extra or
                // failed event fails the test.
                assertEquals(Collections.singletonList(DisplayResult.SUCCESS), shown.displayEventStream.getEvents());
                // Only rewarded ads are checked for a reward. Interstitials have no reward
                // expectation.
                if (adType == AdType.REWARDED) {
                    assertTrue(network + " rewarded", await(shown.rewardListener));
                }
            }
        }
    }

    @Test
    public void missingCredentialsEndInConfigurationError() throws Exception {
        Map<String, AdapterConfiguration> configs = new HashMap<>();
        // The array holds only app_id, with no app_key, and the rewarded list is empty. That is
        // the incomplete configuration this test needs.
        configs.put("mintegral", config(new String[]{"app_id", "mtg-app"},
                Collections.singletonList("mtg-inter"), Collections.<String>emptyList()));
        NetworkAdapter adapter = pool(configs).getAdapter("mintegral");
        // get() is used instead of await so the failure arrives as an ExecutionException. fail()
        // catches the case where start unexpectedly succeeds.
        try {
            adapter.start().get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof NetworkAdapter.ConfigurationError);
            assertEquals("No App key for Mintegral", e.getCause().getMessage());
        }
        FetchOptions.Builder fetch = FetchOptions.builder("mintegral", AdType.INTERSTITIAL);
        fetch.placementId = "mtg-inter";
        // A fetch after the failed start still completes with a FetchResult, and its failure type
        // carries the configuration error rather than an exception.
        FetchResult result = await(adapter.fetch(fetch.build()));
        assertSame(RequestFailure.CONFIGURATION_ERROR, result.fetchFailure.errorType);
    }
}
