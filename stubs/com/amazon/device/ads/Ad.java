// Stand-in for the Amazon Ads SDK's Ad (outside code, not served): used only as a type here.
package com.amazon.device.ads;

interface Ad {
}
