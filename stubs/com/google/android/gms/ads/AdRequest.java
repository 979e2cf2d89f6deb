// Stand-in for the Google Mobile Ads SDK's AdRequest (outside code, not served): only the members this app calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
