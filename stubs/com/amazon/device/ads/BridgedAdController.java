// Stand-in for the Amazon Ads SDK's BridgedAdController (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

class BridgedAdController extends AdController {
    BridgedAdController(final AdRequest adRequest, final AdSdkBridge adSdkBridge) {
    }
}
