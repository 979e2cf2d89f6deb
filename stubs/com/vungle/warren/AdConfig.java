// Stand-in for the Vungle SDK's AdConfig (outside code, not served): used only as a type here.
package com.vungle.warren;

public class AdConfig {
}
