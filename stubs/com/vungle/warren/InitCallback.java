// Stand-in for the Vungle SDK's InitCallback (outside code, not served): only the members this app calls.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
