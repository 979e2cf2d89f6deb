/*
 * Callback handed to the interstitial show path, with a type and priority.
 */
package ads;

public interface InterstitialCallback {
    void callBack(String type, int priority);
}
