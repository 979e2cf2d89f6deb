// Stand-in for the Vungle SDK's LoadAdCallback (outside code, not served): only the members this app calls.
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
