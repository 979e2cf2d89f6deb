/*
 * When run, records an IronSource interstitial load analytics event under the same event name as
 * the load task.
 */
package org.cocos2dx.javascript;

final class IronSourceReloadEventTask implements Runnable
{
    @Override
    public void run() {
        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialLoad, "IronSource");
    }
}
