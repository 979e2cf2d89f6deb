package com.amazon.device.ads;

import android.graphics.Rect;

/**
 * Reports a rectangle together with the web view it belongs to.
 */
interface RectListener {
    void onRect(final AdWebView webView, final Rect rect);
}
