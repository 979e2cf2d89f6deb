/*
 * Each constant's value is exactly its own field name, so the string that reaches analytics is the
 * name as written here; changing a value renames that event for every caller that passes the
 * constant.
 */
package org.cocos2dx.javascript;

/**
 * Event names the ad wrappers report through AppActivity.UmengOnEvent.
 */
public class UmengEvents {
    public static final String bannerShow = "bannerShow";
    public static final String interstitialClick = "interstitialClick";
    public static final String interstitialLoad = "interstitialLoad";
    public static final String interstitialRequest = "interstitialRequest";
    public static final String interstitialShow = "interstitialShow";
    public static final String videoClick = "videoClick";
    public static final String videoComplete = "videoComplete";
    public static final String videoLoad = "videoLoad";
    public static final String videoReward = "videoReward";
    public static final String videoShow = "videoShow";
}
