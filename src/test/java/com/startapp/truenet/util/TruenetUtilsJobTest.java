/*
 * Tests three Android helpers by setting up Robolectric shadows of system services before each
 * call. NetworkStatus reports the active network type only while ACCESS_NETWORK_STATE is granted.
 * CellIdentityKt reads the cell id and LAC from the first GSM cell info entry, or from the cell
 * location when the list is empty. MainThreadValueCache, called from a worker thread, gets its
 * value on the main thread and keeps it for later calls.
 */
package com.startapp.truenet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TruenetUtilsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void networkTypeIsWifiOnlyWithNetworkStatePermission() {
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric's factory leaves the type name unset; the framework names Wi-Fi "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Without the permission the type is an empty string rather than an exception.
        assertEquals("", new NetworkStatus(app).getNetworkType());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("WIFI", new NetworkStatus(app).getNetworkType());
    }

    @Test
    public void cellIdAndLacFromFirstGsmCellElseFromCellLocation() {
        final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        final CellInfo gsm = CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(1234).setLac(56).build()).build();
        // One GSM entry with cid 1234 and lac 56 is the source for both values below.
        shadowOf(tm).setAllCellInfo(Collections.singletonList(gsm));
        assertEquals(1234, CellIdentityKt.cellId(tm));
        assertEquals(56, CellIdentityKt.cellLac(tm));

        final GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(7, 99);
        // With an empty cell info list the values come from GsmCellLocation. setLacAndCid takes
        // the LAC first, so 7 is the LAC and 99 is the cell id.
        shadowOf(tm).setAllCellInfo(Collections.<CellInfo>emptyList());
        shadowOf(tm).setCellLocation(location);
        assertEquals(99, CellIdentityKt.cellId(tm));
        assertEquals(7, CellIdentityKt.cellLac(tm));
    }

    @Test
    public void valueIsFetchedOnMainThreadOnceAndCached() throws Exception {
        // The cache is static, so it is cleared first to make sure this test starts uncached.
        MainThreadValueCache.setCachedValue(null);
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // The worker's call completes only as the main looper runs, and in Robolectric that
            // looper advances only when this test thread idles it.
            final Future<String> fetched = worker.submit(() -> MainThreadValueCache.helper.fetchOnMainThread(app));
            // The 10-second cap keeps the pumping loop from running without end.
            final long deadline = System.currentTimeMillis() + 10000;
            while (!fetched.isDone() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives the worker time to queue its work between idles.
                Thread.sleep(5);
            }
            final String value = fetched.get();
            assertNotNull(value);
            // The fetched value is the same instance that was stored in the cache.
            assertSame(value, MainThreadValueCache.getCachedValue());
            // Cached now, so even the main thread gets it without waiting.
            assertSame(value, MainThreadValueCache.helper.fetchOnMainThread(app));
        } finally {
            // shutdownNow interrupts the worker if it is still blocked, so the thread does not
            // outlive the test.
            worker.shutdownNow();
        }
    }
}
