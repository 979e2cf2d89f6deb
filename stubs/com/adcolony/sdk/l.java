// Stand-in for the AdColony SDK's reward under its shipped short name l (outside code, not served): success d().
package com.adcolony.sdk;

public class l {
    private final boolean success;

    l(boolean success) {
        this.success = success;
    }

    public boolean d() {
        return success;
    }
}
