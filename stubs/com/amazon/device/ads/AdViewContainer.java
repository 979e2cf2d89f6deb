// Stand-in for the Amazon Ads SDK's AdViewContainer (outside code, not served): used only as a type here.
package com.amazon.device.ads;

class AdViewContainer {
}
