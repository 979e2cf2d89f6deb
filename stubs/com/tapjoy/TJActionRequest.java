// Stand-in for the Tapjoy SDK's TJActionRequest (outside code, not served): used only as a type here.
package com.tapjoy;

public interface TJActionRequest {
}
