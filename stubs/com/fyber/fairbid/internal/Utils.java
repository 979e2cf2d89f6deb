// Stand-in for the FairBid SDK's Utils (outside code, not served): only encodeExtras, as Base64.
package com.fyber.fairbid.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Utils {
    public static String encodeExtras(String extras) {
        return Base64.encodeToString(extras.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
