/*
 * Single-method callback that receives an AdWebView.
 */
package com.amazon.device.ads;

interface ViewListener {
    void onView(final AdWebView webView);
}
