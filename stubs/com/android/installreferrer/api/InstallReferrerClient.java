// Stand-in for the Play Install Referrer library's InstallReferrerClient (outside code, not served): only the members
// this app calls. It answers from the referrer a test or the start hands in with setReferrer, else reports the service
// unavailable.
package com.android.installreferrer.api;

import android.content.Context;
import android.util.Log;

public class InstallReferrerClient {
    private static ReferrerDetails referrer;

    public static final class InstallReferrerResponse {
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int OK = 0;
    }

    public static void setReferrer(String installReferrer, long clickSeconds, long installBeginSeconds) {
        referrer = installReferrer == null ? null : new ReferrerDetails(installReferrer, clickSeconds, installBeginSeconds);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The listener hears the result before this returns, unlike the library, which answers later
     * through a service.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        int code = referrer != null ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE;
        Log.d("InstallReferrer", "startConnection -> " + code);
        listener.onInstallReferrerSetupFinished(code);
    }

    public ReferrerDetails getInstallReferrer() {
        return referrer;
    }

    public void endConnection() {
        Log.d("InstallReferrer", "endConnection");
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
