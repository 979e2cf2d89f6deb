// Stand-in for the Amazon Mobile Ads SDK's AdProperties, properties of a loaded ad (outside code, not served): used only as a type here.
package com.amazon.device.ads;

public class AdProperties {
    AdProperties() {
    }
}
