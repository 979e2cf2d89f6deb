// Stand-in for the Facebook Audience Network SDK's Ad (outside code, not served): used only as a type here.
package com.facebook.ads;

public interface Ad {
}
