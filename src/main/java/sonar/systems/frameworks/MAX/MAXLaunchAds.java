/*
 * Wraps one AppLovin MAX interstitial ad unit for a Cocos2d-x activity, reporting its lifecycle to
 * NativeAdListener and pausing or resuming the game's music around display. SetActivity must run
 * before InitInterstitial, which builds the ad with the stored activity; LoadInterstitial then
 * requests an ad and ShowInterstitial plays it. Two static flags, shared by every instance, track
 * state: loading is set on request and cleared by either load callback, while loaded is set on
 * success and cleared once the ad displays, hides or fails to display.
 */
package sonar.systems.frameworks.MAX;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import org.cocos2dx.cpp.AppActivity;

import sonar.systems.frameworks.BaseClass.Framework;
import sonar.systems.frameworks.NativeAdListener;

public class MAXLaunchAds extends Framework
{
    private static final String TAG = "MAXLaunchAds";
    private Activity activity;
    private String interstitialId = null;
    private MaxInterstitialAd maxInterstitialAd;
    private static boolean isMAXInterstitialLoaded = false;
    private static boolean isMAXInterstitialLoading = false;

    @Override
    public void SetActivity(Activity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        maxInterstitialAd = null;
    }

    public void InitInterstitial(String id)
    {
        this.interstitialId = id;

        // Resetting both flags here drops any state left by an earlier ad object.
        isMAXInterstitialLoaded = false;
        isMAXInterstitialLoading = false;
        maxInterstitialAd = new MaxInterstitialAd( interstitialId , activity );

        // Each callback forwards the ad unit id and network name, plus error code and message on
        // failures.
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad)
            {
                isMAXInterstitialLoaded = true;
                isMAXInterstitialLoading = false;
                NativeAdListener.onInterstitialLoaded( ad.getAdUnitId(), ad.getNetworkName() );
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error)
            {
                isMAXInterstitialLoaded = false;
                isMAXInterstitialLoading = false;
                NativeAdListener.onInterstitialFailedLoaded( adUnitId, error.getCode(), error.getMessage() );
            }

            @Override
            public void onAdClicked(MaxAd ad)
            {
                NativeAdListener.onInterstitialLeavingApplication( ad.getAdUnitId(), ad.getNetworkName() );
            }

            @Override
            public void onAdHidden(MaxAd ad)
            {
                // Hiding ends the display, so music paused in ShowInterstitial resumes here.
                isMAXInterstitialLoaded = false;
                NativeAdListener.onInterstitialClosed( ad.getAdUnitId(), ad.getNetworkName() );
                AppActivity.ResumeUserMusic();
            }

            @Override
            public void onAdDisplayed(MaxAd ad)
            {
                isMAXInterstitialLoaded = false;
                NativeAdListener.onInterstitialOpening( ad.getAdUnitId(), ad.getNetworkName() );
            }

            // A failed display is reported as a close, so the caller gets the same end event as
            // after a dismissal, and music is resumed to undo the pause made in ShowInterstitial.
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error)
            {
                isMAXInterstitialLoaded = false;
                NativeAdListener.onInterstitialClosed( ad.getAdUnitId(), ad.getNetworkName() );
                AppActivity.ResumeUserMusic();
            }
        });
    }

    public boolean IsInterstitialLoaded()
    {
        if( maxInterstitialAd == null ) {
            return false;
        }
        return isMAXInterstitialLoaded;
    }

    /**
     * Returns true when no ad exists or neither flag is set, so before any load request and again
     * after an ad has been shown.
     */
    public boolean IsInterstitialFailedToLoad()
    {
        if( maxInterstitialAd == null ) {
            return true;
        }
        if( isMAXInterstitialLoading || isMAXInterstitialLoaded ) {
            return false;
        }
        return true;
    }

    public void ShowInterstitial()
    {
        if( maxInterstitialAd != null && this.maxInterstitialAd.isReady() ) {
            this.maxInterstitialAd.showAd();
            AppActivity.PauseUserMusic();
        } else {
            // With nothing ready, a close event with empty ids still reaches the caller, matching
            // the event after a shown ad.
            NativeAdListener.onInterstitialClosed( "", "" );
            Log.d( TAG, "ShowFullscreenAd null" );
        }
    }

    public void LoadInterstitial()
    {
        // Does nothing before InitInterstitial, while a request is pending, or when an ad is
        // already ready, so repeated calls start at most one load.
        if( maxInterstitialAd != null ) {
            if( isMAXInterstitialLoading ) return;
            if( maxInterstitialAd.isReady() ) return;

            isMAXInterstitialLoading = true;
            this.maxInterstitialAd.loadAd();
        }
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onDestroy()
    {
        if( maxInterstitialAd != null ) {
            maxInterstitialAd.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
