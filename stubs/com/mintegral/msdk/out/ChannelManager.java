// Stand-in for the Mintegral SDK's ChannelManager (outside code, not served): logs the channel it is given.
package com.mintegral.msdk.out;

import android.util.Log;

public final class ChannelManager {
    public static void setChannel(String channel) {
        Log.d("Mintegral", "setChannel " + channel);
    }
}
