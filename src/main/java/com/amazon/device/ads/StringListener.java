/*
 * Single-method callback that receives only a string message.
 */
package com.amazon.device.ads;

interface StringListener {
    void onMessage(final String message);
}
