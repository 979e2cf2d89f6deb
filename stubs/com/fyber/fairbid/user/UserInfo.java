// Stand-in for the FairBid SDK's UserInfo (outside code, not served): only the members this app calls; nothing but the user id is ever set.
package com.fyber.fairbid.user;

import android.location.Location;
import android.util.Log;

public class UserInfo {
    public static void setUserId(String userId) {
        Log.d("FairBid", "UserInfo.setUserId " + userId);
    }

    public static Integer getAgeFromBirthdate() {
        return null;
    }

    public static Location getLocation() {
        return null;
    }

    public static String getPostalCode() {
        return null;
    }

    public static Gender getGender() {
        return Gender.UNKNOWN;
    }
}
