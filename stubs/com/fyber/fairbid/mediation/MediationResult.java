// Stand-in for the FairBid SDK's MediationResult (outside code, not served): plain; handed to a cached ad's show.
package com.fyber.fairbid.mediation;

public final class MediationResult {
}
