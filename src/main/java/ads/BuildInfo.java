/*
 * Build constants; adType keys the cached ad config and is sent to ConfigLoader during init.
 */
package ads;

public final class BuildInfo {

    public static final String versionName = "1.0.20";
    public static final int versionCode = 20;
    public static final String versionLabel = "major";
    public static final String buildType = "release";
    public static final String adType = "ad";
    public static final boolean debug = false;
    public static final boolean verbose = false;
}
