package com.amazon.device.ads;

/**
 * Callback that receives the ad once it is ready.
 */
interface ReadyListener {
    void onReady(final Ad ad);
}
