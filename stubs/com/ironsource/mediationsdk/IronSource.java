// Stand-in marker for the ironSource SDK's IronSource class name, which the FairBid adapter probes for to see the SDK on board.
package com.ironsource.mediationsdk;

public class IronSource {
}
