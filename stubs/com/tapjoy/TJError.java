// Stand-in for the Tapjoy SDK's TJError (outside code, not served): only the members this app calls.
package com.tapjoy;

public class TJError {
    public final String message;

    TJError(String message) {
        this.message = message;
    }
}
