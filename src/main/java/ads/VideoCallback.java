/*
 * Rewarded video callback reporting a boolean result, a type and a priority.
 */
package ads;

public interface VideoCallback {
    void callBack(boolean result, String type, int priority);
}
