// Stand-in for the Amazon Mobile Ads SDK's obfuscated r (the ad listener; outside code, not served): only the members this app calls.
package com.amazon.device.ads;

public interface r {
    // Loaded.
    void a(f_2 ad, z properties);

    // Failed to load.
    void a(f_2 ad, n error);

    // Shown.
    void a(f_2 ad);

    void b(f_2 ad);

    // Dismissed.
    void c(f_2 ad);
}
