/*
 * Declares a source of a device id for a Context, plus a variant whose id is always null.
 */
package com.amazon.device.ads;

import android.content.Context;

interface DeviceIdProvider {
    String getDeviceId(final Context context);

    class NullDeviceIdProvider implements DeviceIdProvider {
        @Override
        public String getDeviceId(final Context context) {
            return null;
        }
    }
}
