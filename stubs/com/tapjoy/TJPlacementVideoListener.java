// Stand-in for the Tapjoy SDK's TJPlacementVideoListener (outside code, not served): only the members this app calls.
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
