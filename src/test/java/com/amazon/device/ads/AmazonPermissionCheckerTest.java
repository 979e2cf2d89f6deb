/*
 * Checks that PermissionChecker counts a coarse-location grant alone as location permission, and
 * that this grant does not count as SMS permission.
 */
package com.amazon.device.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmazonPermissionCheckerTest {

    @Test
    public void coarseLocationAloneCountsAsLocationPermission() {
        final Application app = RuntimeEnvironment.getApplication();
        final PermissionChecker checker = new PermissionChecker();
        // The application starts with no permissions granted, so the check is false.
        assertFalse(checker.hasLocationPermission(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(checker.hasLocationPermission(app));
        assertFalse(checker.hasSmsPermission(app));
    }
}
