// Stand-in for the Amazon Ads SDK's StorageFactory (outside code, not served): only the members this app calls.
package com.amazon.device.ads;

class StorageFactory {
    Storage create(final String name) {
        return new Storage();
    }
}
