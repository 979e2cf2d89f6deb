package app.config;

/**
 * Build-time constants. Both flags are false in this release configuration.
 */
public final class BuildInfo {
    public static final String configName = "config";
    public static final String buildType = "release";
    public static final String versionLevel = "major";
    public static final int protocolVersion = 2;
    public static final String sdkVersion = "1.0.2";
    public static final boolean loggingEnabled = false;
    public static final boolean debugEnabled = false;
}
