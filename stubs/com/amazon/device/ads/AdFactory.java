// Stand-in for the Amazon Ads SDK's AdFactory (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

interface AdFactory {
    AdController createAd(AdRequest adRequest);
}
