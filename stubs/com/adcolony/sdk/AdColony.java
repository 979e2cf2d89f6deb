// Stand-in marker for the AdColony 3.x SDK's AdColony class name, which the FairBid adapter probes for to see the SDK on board.
package com.adcolony.sdk;

public class AdColony {
}
