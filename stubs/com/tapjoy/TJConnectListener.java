// Stand-in for the Tapjoy SDK's TJConnectListener (outside code, not served): only the members this app calls.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
