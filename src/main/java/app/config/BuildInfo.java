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
    // AES-128 key and IV of the config protocol, as hex (ConfigPoller decodes them with HexUtil.fromHex).
    public static final String configAesKey = "6d657267656c75636b79636172636667";
    public static final String configAesIv = "636f6e6669672d69762d313233343536";
}
