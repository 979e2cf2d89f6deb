// Stand-in for the FairBid SDK's Waterfall (outside code, not served): the networks an auction may call.
package com.fyber.fairbid.sdk.placements;

import android.os.Handler;

import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.List;

public class Waterfall {
    public final List<NetworkModel> networkModels;
    /**
     * Where marketplace callbacks are posted; none in this app.
     */
    public final Handler callbackHandler = null;

    public Waterfall(List<NetworkModel> networkModels) {
        this.networkModels = networkModels;
    }
}
