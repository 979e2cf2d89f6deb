// Stand-in for the StartApp SDK's CollectionUtils (outside code, not served): only the members this app calls.
package com.startapp.shared.collections;

import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> T firstOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
