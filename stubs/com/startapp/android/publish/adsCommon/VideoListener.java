// Stand-in for the StartApp SDK's VideoListener (outside code, not served): only the members this app calls.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
