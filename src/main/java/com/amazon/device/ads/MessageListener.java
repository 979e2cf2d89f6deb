/*
 * Single-method callback that receives a string message together with an AdWebView.
 */
package com.amazon.device.ads;

interface MessageListener {
    void onMessage(final AdWebView webView, final String message);
}
