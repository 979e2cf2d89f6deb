/*
 * Creates an AdViewContainer from an AdWebView and an AdSize.
 */
package com.amazon.device.ads;

interface ViewFactory {
    AdViewContainer createView(final AdWebView webView, final AdSize adSize);
}
