/*
 * Runnable that tells the game script an interstitial failed to show.
 */
package org.cocos2dx.javascript;

final class IronSourceShowFailTask implements Runnable
{
    @Override
    public void run() {
        AppUtil.activity.sendJS("AdCtr.intersFail()");
    }
}
