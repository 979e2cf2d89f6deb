/*
 * Runs FairBid's AuctionAgent against a local exchange server under Robolectric. The exchange
 * endpoint is passed through a system property, and an adapter pool is configured for two
 * networks: mintegral with a programmatic id and adcolony without one. auction() builds a
 * one-network placement and waterfall and asks the agent for an ad. It returns a future that
 * await() waits on while running main-thread posts. The tests cover a won bid fetched through the
 * adapter, a no-fill reply and a zero time budget.
 */
package com.fyber.fairbid.auction;

import static com.fyber.fairbid.FairBidTestSupport.await;
import static com.fyber.fairbid.FairBidTestSupport.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.ClassChecker;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.AdUnitIds;
import com.fyber.fairbid.sdk.placements.AuctionSettings;
import com.fyber.fairbid.sdk.placements.ExchangeConfig;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.PlacementRequest;
import com.fyber.fairbid.sdk.placements.TimeoutProvider;

import localserver.ExchangeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class AuctionAgentJobTest {
    /**
     * Started fresh before each test and stopped after it.
     */
    private ExchangeServer exchange;
    /**
     * Shared by the agents a test creates and shut down after each test.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private AdapterPool pool;

    @Before
    public void setUp() throws Exception {
        exchange = ExchangeServer.start();
        // Set before any auction runs and cleared in tearDown, so the endpoint does not leak into
        // other tests.
        System.setProperty("fairbid.exchange.endpoint", exchange.endpoint());
        Map<String, AdapterConfiguration> configs = new HashMap<>();
        // Credentials are key/value pairs; mtg-pmn-1 is both the interstitial id and a
        // programmatic id, so mintegral can bid on it.
        configs.put("mintegral", config(new String[]{"app_id", "mtg-app", "app_key", "mtg-key"},
                Collections.singletonList("mtg-pmn-1"), Collections.<String>emptyList(), "mtg-pmn-1"));
        // No programmatic ids, so adcolony sends no bid.
        configs.put("adcolony", config(new String[]{"app_id", "acol-app"},
                Collections.singletonList("acol-zone-1"), Collections.<String>emptyList()));
        pool = new AdapterPool(new ContextReference(RuntimeEnvironment.getApplication()), configs);
    }

    @After
    public void tearDown() {
        System.clearProperty("fairbid.exchange.endpoint");
        exchange.stop();
        executor.shutdownNow();
    }

    private SettableFuture<NetworkResult> auction(String network, String instanceId, TimeoutProvider timeout) {
        // One network model marked as programmatic mediation for the given instance id.
        NetworkModel model = new NetworkModel(network, 1, NetworkModel.MediationType.PROGRAMMATIC_MEDIATION, 7,
                instanceId, Collections.emptyList(), Collections.<String, Object>emptyMap(), 0.0);
        List<NetworkModel> networks = Collections.singletonList(model);
        AdUnit adUnit = new AdUnit("unit", 7, Collections.emptyList(), networks, Collections.<String, Object>emptyMap());
        Placement placement = new Placement("1001", Constants.AdType.INTERSTITIAL,
                Collections.<String, Object>emptyMap(), Collections.singletonList(adUnit));
        // Setting networks directly limits the waterfall to this single model.
        AdUnitIds.Builder waterfall = new AdUnitIds.Builder(placement, pool, null);
        waterfall.networks = networks;
        // The timeout provider sets the auction's time budget; passing () -> 0 leaves no time at
        // all.
        return new AuctionAgent(timeout, waterfall.build(), placement,
                new ExchangeConfig(null, Collections.<String, Object>emptyMap()), Collections.<String, Object>emptyMap(),
                pool, new PauseSignal("test"), executor, new ContextReference(RuntimeEnvironment.getApplication()),
                new ClassChecker.DefaultChecker())
                .requestAd(new PlacementRequest(placement, new MediationRequest(Constants.AdType.INTERSTITIAL, "1001")));
    }

    @Test
    public void programmaticBidIsWonAndFetchedThroughTheAdapter() throws Exception {
        NetworkResult result = await(auction("mintegral", "mtg-pmn-1", AuctionSettings.DEFAULT));

        assertEquals("mintegral", result.getNetwork().name);
        assertTrue(result.getFetchResult().isSuccess());
        // The price is the 1.0 the exchange bid returns.
        assertEquals(1.0, result.pricingValue, 0.0);
        assertEquals("Mintegral bidder", result.demandSource);
        // The exchange's markup reached the network's bid load.
        assertTrue(ShadowLog.getLogsForTag("Mintegral").stream().anyMatch(l ->
                l.msg.equals("MTGBidInterstitialVideoHandler load mtg-pmn-1 from bid bid:mintegral:mtg-pmn-1:mtg-buyer-"
                        + RuntimeEnvironment.getApplication().getPackageName())));
    }

    @Test
    public void noBidderAndSpentBudgetFailTheAuction() throws Exception {
        // A network that is not programmatic sends no bid, so the exchange answers 204 (no fill).
        try {
            await(auction("adcolony", "acol-zone-1", AuctionSettings.DEFAULT));
            fail();
        } catch (ExecutionException e) {
            // The no-fill error sits two causes deep in the ExecutionException.
            assertEquals("No auction reply body - HTTP 204", e.getCause().getCause().getMessage());
        }
        try {
            // A zero budget fails the future with a TimeoutException as the direct cause.
            await(auction("mintegral", "mtg-pmn-1", () -> 0));
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof TimeoutException);
        }
    }
}
