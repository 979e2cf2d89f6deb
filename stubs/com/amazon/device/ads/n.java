// Stand-in for the Amazon Mobile Ads SDK's obfuscated n (a load error; outside code, not served): only the members this app calls.
package com.amazon.device.ads;

public class n {
    private final String message;

    n(String message) {
        this.message = message;
    }

    // The error message.
    public String b() {
        return message;
    }
}
