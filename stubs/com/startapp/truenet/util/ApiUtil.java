// Stand-in for the StartApp SDK's ApiUtil (outside code, not served): only the members this app calls.
package com.startapp.truenet.util;

public final class ApiUtil {
    private ApiUtil() {
    }

    public static String tag(Class<?> cls) {
        return cls.getSimpleName();
    }
}
