/*
 * Keeps the endpoint, publisher id, config name, SDK version pair, refresh interval and listener,
 * and passes them all to a new ConfigPoller on each start; it keeps no reference to the pollers it
 * creates.
 */
package app.config;

import android.content.Context;

public class ConfigLoader {

    private final Context context;

    private String url;
    private String pubId;
    private String configName;
    private int sdkVersionCode;
    private String sdkVersionName;
    private ConfigListener listener;

    /**
     * The 5 × 60 × 1000 = 300000 ms default is replaced by the constructor argument, so the only
     * constructor never leaves it in place.
     */
    private int refreshIntervalMs = 5 * 60 * 1000;

    public ConfigLoader(Context context, String url, String pubId, String configName, int sdkVersionCode, String sdkVersionName, int refreshIntervalMs, ConfigListener listener) {
        this.context = context;
        this.url = url;
        this.pubId = pubId;
        this.configName = configName;
        this.sdkVersionCode = sdkVersionCode;
        this.sdkVersionName = sdkVersionName;
        this.refreshIntervalMs = refreshIntervalMs;
        this.listener = listener;
    }

    /**
     * Each call starts a new ConfigPoller. Repeated calls run in parallel.
     */
    public void start() {
        // The interval is passed before the version pair here, in a different order from this
        // class's constructor, so match ConfigPoller's parameter order when editing this call.
        new ConfigPoller(context, url, pubId, configName, refreshIntervalMs, sdkVersionCode, sdkVersionName, listener).start();
    }
}
