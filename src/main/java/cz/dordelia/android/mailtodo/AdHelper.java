/*
 * Places a banner ad frame either at the end of the contents view or at the top of the app bar,
 * sizes it by screen height, and loads ads after a short delay. initAd inflates and positions the
 * frame and returns its AdView, and moveAd later moves that same frame. reloadAd schedules
 * ReloadRunnable, which builds each request from the consent stored by PrivacyHelper.
 */
package cz.dordelia.android.mailtodo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cz.dordelia.android.library.privacy.PrivacyHelper;

class AdHelper
{
    /**
     * Delay in milliseconds between reloadAd and the actual load request.
     */
    private static final int POST_DELAY = 1000;


    private static class ReloadRunnable implements Runnable
    {
        private AdView mAdView;

        private ReloadRunnable(AdView adview)
        {
            mAdView = adview;
        }

        @Override
        public void run()
        {
            AdRequest.Builder builder = new AdRequest.Builder();
            // The npa=1 extra asks AdMob for non-personalized ads. It is added whenever
            // personalized ads are not allowed, including when no choice is stored.
            if (!PrivacyHelper.personalizedAdsAllowed(mAdView.getContext())) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            mAdView.loadAd(builder.build());
        }
    }


    static AdView initAd(Activity activity)
    {
        int minHeightId;
        Resources res = activity.getResources();
        View adFrame;

        boolean bottom = PrefHelper.getBool(R.string.pref_ad_bottom,
                R.bool.ad_bottom_default);
        if (bottom) {
            ViewGroup parent = activity.findViewById(R.id.contents);
            // attachToRoot is false so the frame can be added explicitly: at the end here, at
            // index 0 in the app bar. The padding always goes on the side that faces the content.
            adFrame = activity.getLayoutInflater().inflate(R.layout.ad, parent, false);
            parent.addView(adFrame);
            adFrame.setPadding(0, res.getDimensionPixelSize(R.dimen.ad_padding), 0, 0);
        }
        else {
            ViewGroup parent = activity.findViewById(R.id.appbar);
            adFrame = activity.getLayoutInflater().inflate(R.layout.ad, parent, false);
            parent.addView(adFrame, 0);
            adFrame.setPadding(0, 0, 0, res.getDimensionPixelSize(R.dimen.ad_padding));
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Screen height in dp. For example, 1920 px at density 3.0 gives 640, which picks
        // ad_720_less, while 400 or less picks ad_400_less.
        int height = Math.round(metrics.heightPixels / metrics.density);
        if (height <= 400) {
            minHeightId = R.dimen.ad_400_less;
        }
        else if (height <= 720) {
            minHeightId = R.dimen.ad_720_less;
        }
        else {
            minHeightId = R.dimen.ad_720_plus;
        }

        AdView adview = adFrame.findViewById(R.id.ad_view);
        adview.setMinimumHeight(res.getDimensionPixelSize(minHeightId));

        return adview;
    }

    static void moveAd(Activity activity, boolean bottom)
    {
        // Finds the frame by the R.id.ad_frame id, so initAd must have run first. The frame is
        // detached before being added again because a view can have only one parent.
        View adFrame = activity.findViewById(R.id.ad_frame);
        ViewGroup parent = (ViewGroup) adFrame.getParent();
        parent.removeView(adFrame);
        if (bottom) {
            parent = activity.findViewById(R.id.contents);
            parent.addView(adFrame);
            adFrame.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.ad_padding),
                    0, 0);
        }
        else {
            parent = activity.findViewById(R.id.appbar);
            parent.addView(adFrame, 0);
            adFrame.setPadding(0, 0, 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.ad_padding));
        }
    }

    static long reloadAd(AdView adview)
    {
        adview.postDelayed(new ReloadRunnable(adview), POST_DELAY);
        // Returns the time the load was scheduled, not the time it runs. The load runs POST_DELAY
        // ms later on the view's thread.
        return System.currentTimeMillis();
    }
}
