// Stand-in for the Amazon Mobile Ads SDK's obfuscated f (the ad handed to listeners; outside code, not served): used only as a type here.
package com.amazon.device.ads;

public interface f_2 {
}
