// Stand-in for the FairBid SDK's ContextReference (outside code, not served): the application and the current activity.
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.app.Application;

public final class ContextReference {
    private final Application app;
    public volatile Activity activity;

    public ContextReference(Application app) {
        this.app = app;
    }

    public Application getApp() {
        return app;
    }
}
