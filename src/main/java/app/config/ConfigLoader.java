package app.config;

import android.content.Context;

public class ConfigLoader {

    private final Context context;

    private String pubId;
    private String moduleId;
    private String pkg;
    private int maxRetries;
    private String tag;
    private ConfigListener listener;

    /**
     * Default of 5 minutes (300000 ms). It is always replaced by the constructor argument.
     */
    private int timeoutMs = 5 * 60 * 1000;

    public ConfigLoader(Context context, String pubId, String moduleId, String pkg, int maxRetries, String tag, int timeoutMs, ConfigListener listener) {
        this.context = context;
        this.pubId = pubId;
        this.moduleId = moduleId;
        this.pkg = pkg;
        this.maxRetries = maxRetries;
        this.tag = tag;
        this.timeoutMs = timeoutMs;
        this.listener = listener;
    }

    /**
     * Each call starts a new ConfigPoller. Repeated calls run in parallel.
     */
    public void start() {
        new ConfigPoller(context, pubId, moduleId, pkg, timeoutMs, maxRetries, tag, listener).start();
    }
}
