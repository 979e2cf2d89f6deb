// Stand-in for the FairBid SDK's InternalBannerOptions (outside code, not served): no options are read in this app.
package com.fyber.fairbid.ads.banner.internal;

public final class InternalBannerOptions {
}
