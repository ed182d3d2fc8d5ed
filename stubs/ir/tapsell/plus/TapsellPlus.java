// Stand-in for the Tapsell Plus ad SDK: contacts no ad server. Every request is answered with a
// new response id; a rewarded video opens, rewards and closes at once; a banner is a plain view
// labelled as an ad, put into the given container.
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;

public class TapsellPlus {

    public static void initialize(Context context, String appKey, TapsellPlusInitListener listener) {
        listener.onInitializeSuccess(AdNetworks.TAPSELL);
    }

    public static void setGDPRConsent(Context context, boolean consent) {
    }

    public static void setDebugMode(int logLevel) {
    }

    public static void requestRewardedVideoAd(Activity activity, String zoneId, AdRequestCallback callback) {
        callback.response(new TapsellPlusAdModel(UUID.randomUUID().toString()));
    }

    public static void showRewardedVideoAd(Activity activity, String responseId, AdShowListener listener) {
        TapsellPlusAdModel ad = new TapsellPlusAdModel(responseId);
        listener.onOpened(ad);
        listener.onRewarded(ad);
        listener.onClosed(ad);
    }

    public static void requestStandardBannerAd(Activity activity, String zoneId, TapsellPlusBannerType bannerType,
                                               AdRequestCallback callback) {
        callback.response(new TapsellPlusAdModel(UUID.randomUUID().toString()));
    }

    public static void showStandardBannerAd(Activity activity, String responseId, ViewGroup container,
                                            AdShowListener listener) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setTag(responseId);
        container.addView(banner);
        listener.onOpened(new TapsellPlusAdModel(responseId));
    }

    public static void destroyStandardBanner(Activity activity, String responseId, ViewGroup container) {
        if (responseId != null) {
            container.removeView(container.findViewWithTag(responseId));
        }
    }
}
