// Stand-in for the Amazon Mobile Ads SDK's Ad, the ad handed to listeners (outside code, not served): used only as a type here.
package com.amazon.device.ads;

public interface Ad {
}
