/*
 * Static ad-network identifiers shared by the ad wrapper classes; AdmobRewardAd loads from
 * admobSpSlot, and the Facebook wrappers build their ads from facebookInterstitialId and
 * facebookRewardedId.
 */
package org.cocos2dx.javascript;

class AdIds {
    static String appKey= "YOUR_APP_KEY";

    static String admobAppId = "YOUR_ADMOB_APP_ID";
    static String admobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
    static String admobRewardedId = "YOUR_ADMOB_REWARDED_ID";
    static String admobSpSlot = "YOUR_ADMOB_SP_SLOT";
    static String admobCpSlot = "YOUR_ADMOB_CP_SLOT";

    static String facebookRewardedId = "YOUR_FACEBOOK_REWARDED_ID";
    static String facebookInterstitialId = "YOUR_FACEBOOK_INTERSTITIAL_ID";

    static String secretToken = "YOUR_SECRET_TOKEN";

}
