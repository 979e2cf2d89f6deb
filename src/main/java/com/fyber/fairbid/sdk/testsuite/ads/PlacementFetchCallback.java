/*
 * Settles a programmatic test fetch from the outcome of its auction, writing into the future held
 * by ConfigLoadCallback.
 */
package com.fyber.fairbid.sdk.testsuite.ads;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.display.NetworkModel;

final class PlacementFetchCallback implements SettableFuture.Listener {
    final ConfigLoadCallback configLoadCallback;

    PlacementFetchCallback(ConfigLoadCallback configLoadCallback) {
        this.configLoadCallback = configLoadCallback;
    }

    @Override
    public final void onComplete(Object result, Throwable t) {
        NetworkResult networkResult = (NetworkResult) result;
        if (t != null) {
            this.configLoadCallback.future.setException(t);
        } else if (networkResult.getNetwork().type.equals(NetworkModel.MediationType.PROGRAMMATIC_MEDIATION)) {
            this.configLoadCallback.future.set(networkResult.getFetchResult());
        } else {
            this.configLoadCallback.future.set(FetchResult.NO_FILL);
        }
    }
}
