/*
 * Tests test-suite code: TpnPlacementController working over a mediation setup fed into the
 * MediationManager singleton, plus the NetworkInfo registry and NetworkSupportChecker. Each test
 * starts a local ExchangeServer and points the fairbid.exchange.endpoint system property at it,
 * and the property is cleared again after the test. The controller test loads one interstitial
 * placement whose ad unit has a programmatic Mintegral bidder. It then reads the FairBidTestSuite
 * log lines, fetches and shows a traditional id and a programmatic id, and checks that an id with
 * no bidder fails. It also checks that the programmatic load used a bid from the exchange.
 */
package com.fyber.fairbid.sdk.testsuite.ads;

import static com.fyber.fairbid.FairBidTestSupport.await;
import static com.fyber.fairbid.FairBidTestSupport.config;
import static com.fyber.fairbid.FairBidTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediateResponseParser;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.AdUnit;
import com.fyber.fairbid.sdk.placements.Placement;

import localserver.ExchangeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteJobTest {
    /**
     * A new exchange is started for each test in setUp and stopped in tearDown.
     */
    private ExchangeServer exchange;

    @Before
    public void setUp() throws Exception {
        exchange = ExchangeServer.start();
        // The property is set before the test body runs, so any code that reads the endpoint gets
        // this local server.
        System.setProperty("fairbid.exchange.endpoint", exchange.endpoint());
    }

    @After
    public void tearDown() {
        // The property is cleared before the server stops, so later tests never see the endpoint
        // of a stopped server.
        System.clearProperty("fairbid.exchange.endpoint");
        exchange.stop();
    }

    @Test
    public void controllerListsFetchesAndShowsTraditionalAndProgrammaticPlacements() throws Exception {
        ContextReference context = new ContextReference(RuntimeEnvironment.getApplication());
        // The context is stored on a singleton, so it stays in place for other tests in the same
        // JVM.
        MediationManager.getInstance().contextRef = context;
        // This is the only bidder in the ad unit. Its programmatic instance id, "mtg-pmn", is the
        // one the exchange is expected to bid on.
        NetworkModel bidder = new NetworkModel("mintegral", 1, NetworkModel.MediationType.PROGRAMMATIC_MEDIATION, 7,
                "mtg-pmn", Collections.emptyList(), Collections.<String, Object>emptyMap(), 0.0);
        AdUnit adUnit = new AdUnit("unit", 7, Collections.emptyList(), Collections.singletonList(bidder),
                Collections.<String, Object>emptyMap());
        Placement placement = new Placement("1001", Constants.AdType.INTERSTITIAL,
                Collections.<String, Object>emptyMap(), Collections.singletonList(adUnit));
        // All three ids are configured as interstitial placements, and "mtg-pmn" and "mtg-orphan"
        // are also passed as extra arguments. Only "mtg-pmn" has a bidder in the ad unit, which is
        // why "mtg-orphan" later has no ad unit.
        Map<String, AdapterConfiguration> configs = Collections.singletonMap("mintegral",
                config(new String[]{"app_id", "mtg-app", "app_key", "mtg-key"},
                        Arrays.asList("mtg-inter", "mtg-pmn", "mtg-orphan"), Collections.<String>emptyList(), "mtg-pmn", "mtg-orphan"));
        // Hands the parsed placement map and the adapter pool to the requester, as a loaded
        // mediation configuration.
        MediationManager.getInstance().mediateEndpointRequester.onConfigurationLoaded(new MediationConfig(
                new MediateResponseParser(Collections.singletonMap("1001", placement), Collections.<String, Object>emptyMap()),
                new AdapterPool(context, configs)));

        TpnPlacementController controller = TpnPlacementController.create("mintegral");
        // Runs the controller's queued main-looper work so that its listing log lines exist before
        // they are read.
        idle();
        List<String> messages = ShadowLog.getLogsForTag("FairBidTestSuite").stream().map(l -> l.msg)
                .collect(Collectors.toList());
        // startsWith only pins the network and the first placement id, so the rest of each
        // metadata dump may vary. The full list is the assertion message when this fails.
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.startsWith("message 4 Pair{Mintegral [TPNPlacementMetadata{id='mtg-inter'")));
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.startsWith("message 5 Pair{Mintegral [TPNPlacementMetadata{id='mtg-pmn'")));

        // Each id is fetched and then shown. The close must succeed and exactly one SUCCESS
        // display event must be recorded.
        for (String id : new String[]{"mtg-inter", "mtg-pmn"}) {
            assertTrue(id, await(controller.fetch(id)).isSuccess());
            AdDisplay display = controller.show(id);
            assertTrue(id, await(display.closeListener));
            assertEquals(Collections.singletonList(DisplayResult.SUCCESS), display.displayEventStream.getEvents());
        }
        // A programmatic id that no network instance has fails its fetch.
        try {
            // The failure surfaces as an ExecutionException from await, and its cause's message
            // names the missing placement.
            await(controller.fetch("mtg-orphan"));
            fail();
        } catch (ExecutionException e) {
            assertEquals("No ad unit for placement mtg-orphan", e.getCause().getMessage());
        }
        // The programmatic id was filled from the exchange's bid.
        assertTrue(ShadowLog.getLogsForTag("Mintegral").stream()
                .anyMatch(l -> l.msg.startsWith("MTGBidInterstitialVideoHandler load mtg-pmn from bid bid:mintegral:mtg-pmn:")));
    }

    @Test
    public void networkInfoAndSupportCheckerAnswerForANetwork() {
        NetworkInfo info = NetworkRegistry.getInstance().getNetworkInfo("adcolony");
        assertEquals("adcolony", info.name);
        assertEquals("AdColony", info.displayName);
        assertFalse(info.testable);
        // Marking the network active and initialized is still not enough for isReady on this
        // network.
        info.active = true;
        info.initialized = true;
        assertFalse(info.isReady());

        // FACEBOOK is supported and MINTEGRAL is not. A null network gives false instead of
        // throwing.
        assertTrue(NetworkSupportChecker.isSupported(Network.FACEBOOK));
        assertFalse(NetworkSupportChecker.isSupported(Network.MINTEGRAL));
        assertFalse(NetworkSupportChecker.isSupported(null));
    }
}
