/*
 * Describes one mediated network for the test suite: its adapter class, icon, names, whether it
 * passed the partner support check, and mutable status fields. isReady combines these, and a
 * network counts as ready only when it is active, testable and initialized, with no errors and no
 * missing keys.
 */
package com.fyber.fairbid.sdk.testsuite.ads;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Collections;
import java.util.List;

public final class NetworkInfo {
    public final int iconResId;
    public final String name;
    public final boolean testable;
    public final Network network;
    /**
     * Package-visible so TpnPlacementController.create can instantiate the adapter for a canonical
     * name.
     */
    final Class<? extends NetworkAdapter> adapterClass;
    public boolean active = false;
    public boolean initialized;
    /**
     * These lists start empty, so hasMissingKeys and hasErrors report false until a list is
     * assigned.
     */
    List<String> missingKeys = Collections.emptyList();
    public List<String> requiredKeys = Collections.emptyList();
    List<String> errors = Collections.emptyList();
    public String displayName;

    /**
     * The name field stores the canonical name; the display name goes to displayName.
     */
    NetworkInfo(boolean supported, @Nullable Network network, @NonNull String canonicalName, @NonNull Class<? extends NetworkAdapter> adapterClass, @DrawableRes int iconResId, @NonNull String displayName) {
        this.testable = supported;
        this.name = canonicalName;
        this.adapterClass = adapterClass;
        this.iconResId = iconResId;
        this.displayName = displayName;
        this.network = network;
    }

    public final boolean hasMissingKeys() {
        return !this.missingKeys.isEmpty();
    }

    public final boolean hasErrors() {
        return !this.errors.isEmpty();
    }

    public final boolean isReady() {
        return this.active && this.testable && !hasErrors() && !hasMissingKeys() && this.initialized;
    }
}
