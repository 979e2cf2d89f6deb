/*
 * Shows and hides the shared IronSource banner layout bannerView, making view changes on the UI
 * thread. Each show asks the SDK to load the banner again and records a banner-show event.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.View;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

class IronSourceBanner {
    static IronSourceBannerLayout bannerView;

    static void showBanner(){

        Log.d("openBannerAd", "ddddddddd");

        AppUtil.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.loadBanner(bannerView);
                bannerView.setVisibility(View.VISIBLE);

                AppUtil.activity.UmengOnEvent(UmengEvents.bannerShow, "IronSource");
            }
        });


    }

    static void hideBanner(){
        Log.d("closeBanner", "111111");

        // Hiding only happens while the layout has a parent. INVISIBLE keeps the banner's space in
        // the layout, unlike GONE.
        if (bannerView.getParent() != null) {
            Log.d("closeBanner", "222222");

            AppUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerView.setVisibility(View.INVISIBLE);
                }
            });

        }

    }

}
