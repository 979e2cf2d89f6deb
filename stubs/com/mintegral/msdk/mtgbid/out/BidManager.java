// Stand-in for the Mintegral SDK's BidManager (outside code, not served): the buyer uid sent with programmatic bids.
package com.mintegral.msdk.mtgbid.out;

import android.content.Context;

public final class BidManager {
    /**
     * Built from the package name; the SDK gives its own token.
     */
    public static String getBuyerUid(Context context) {
        return "mtg-buyer-" + context.getPackageName();
    }
}
