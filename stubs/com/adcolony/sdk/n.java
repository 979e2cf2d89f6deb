// Stand-in for the AdColony SDK's user metadata under its shipped short name n (outside code, not served): only the setters this app calls.
package com.adcolony.sdk;

import android.location.Location;

public class n {
    private Integer age;
    private Location location;
    private String postalCode;
    private String gender;

    public void a(int value) {
        age = value;
    }

    public void a(Location value) {
        location = value;
    }

    public void d(String value) {
        postalCode = value;
    }

    public void a(String value) {
        gender = value;
    }

    @Override
    public String toString() {
        return "age=" + age + " location=" + location + " postalCode=" + postalCode + " gender=" + gender;
    }
}
