// Stand-in for the ironSource SDK's error type under its shipped short name b_2 (outside code, not served): code a(), message b().
package com.ironsource.c.d;

public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
