/*
 * Builds each ad as a BridgedAdController that holds the request and its own new AdSdkBridge.
 */
package com.amazon.device.ads;

class DefaultAdFactory implements AdFactory {
    @Override
    public AdController createAd(final AdRequest adRequest) {
        final AdSdkBridge adSdkBridge = new AdSdkBridge();
        return new BridgedAdController(adRequest, adSdkBridge);
    }
}
