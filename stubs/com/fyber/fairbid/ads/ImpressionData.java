// Stand-in for the FairBid SDK's ImpressionData (outside code, not served): handed to show callbacks, no member is read.
package com.fyber.fairbid.ads;

public class ImpressionData {
}
