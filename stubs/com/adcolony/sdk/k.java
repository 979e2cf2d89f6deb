// Stand-in for the AdColony SDK's interstitial listener under its shipped short name k (outside code, not served).
package com.adcolony.sdk;

public abstract class k {
    public abstract void onRequestFilled(j ad);

    public void onRequestNotFilled(o zone) {
    }

    public void onOpened(j ad) {
    }

    public void onClicked(j ad) {
    }

    public void onClosed(j ad) {
    }

    public void onExpiring(j ad) {
    }
}
