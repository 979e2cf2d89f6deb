// Stand-in for the StartApp SDK's adsCommon.Ad (outside code, not served): used only as a type here.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
