/*
 * Runnable that records one IronSource interstitial load analytics event when run.
 */
package org.cocos2dx.javascript;

final class IronSourceLoadEventTask implements Runnable
{
    @Override
    public void run() {
        AppUtil.activity.UmengOnEvent(UmengEvents.interstitialLoad, "IronSource");
    }
}
