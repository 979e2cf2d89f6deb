// Stand-in for the AdColony SDK's user metadata (outside code, not served): only the setters this app calls.
package com.adcolony.sdk;

import android.location.Location;

public class AdColonyUserMetadata {
    private Integer age;
    private Location location;
    private String postalCode;
    private String gender;

    public void setUserAge(int value) {
        age = value;
    }

    public void setUserLocation(Location value) {
        location = value;
    }

    public void setUserPostalCode(String value) {
        postalCode = value;
    }

    public void setUserGender(String value) {
        gender = value;
    }

    @Override
    public String toString() {
        return "age=" + age + " location=" + location + " postalCode=" + postalCode + " gender=" + gender;
    }
}
