/*
 * Wraps the AppLovin MAX mediation SDK behind the Framework lifecycle so the game can initialize
 * the SDK and then load and show banner, interstitial and rewarded ads, sending each ad event to
 * static NativeAdListener callbacks. Init must run first: LoadInterstitial does nothing and
 * SetMute only stores its flag until the SDK init callback sets isMAXInited. When Amazon support
 * is on, the first load of each format after its ad object is built asks Amazon for a bid and
 * hands the response or error to MAX as a local extra parameter before calling loadAd. Failed
 * interstitial and rewarded loads retry with growing delays, and a closed or failed ad starts a
 * reload. Banner size and padding come from shared preferences, and GetBannerMaxY reports the
 * height the banner takes.
 */
package sonar.systems.frameworks.MAX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.athena.utility.Utility;
import com.facebook.ads.AdSettings;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.AppActivity;

import sonar.systems.frameworks.BaseClass.Framework;
import sonar.systems.frameworks.NativeAdListener;

 /**
  * Some flags and the banner view are static, so they are shared by every instance and outlive an
  * activity, while the interstitial and rewarded ad objects, ids and retry counters belong to one
  * instance.
  */
 public class MAXAds extends Framework {
    private static final String TAG = "MAXAd";
    private static final String MAX_SDK_KEY = "YOUR_MAX_SDK_KEY";

    /**
     * Shared preferences file and keys read only by initBannerAd, with defaults of padding on,
     * adaptive off, 15 dp vertical and 10 dp horizontal padding.
     */
    private static final String COCOS2DX_PREFS_NAME = "Cocos2dxPrefsFile";
    private static final String USE_PADDING_BANNER_KEY = "use_padding_banner";
    private static final String USE_ADAPTIVE_BANNER_KEY = "use_adaptive_banner";
    private static final String PADDING_BANNER_Y_VALUE_KEY = "padding_banner_y_value";
    private static final String PADDING_BANNER_X_VALUE_KEY = "padding_banner_x_value";

    /**
     * In seconds: 86400 is 24 hours, the default age after which a loaded interstitial no longer
     * counts as loaded.
     */
    public static final int DEFAULT_INTERSTITIAL_CACHE_DURATION = 86400;

    private Activity activity;

    /*------- appLovin SDK object ----------*/
    private static MaxAdView maxBanner;
    private MaxRewardedAd maxRewardedAd;
    private MaxInterstitialAd maxInterstitialAd;

    /*------- MAX variable ----------*/
    private boolean isMAXSupportGDPR = true;
    /**
     * Set true only by the rewarded onAdLoaded callback; LoadReward uses it to skip a load while
     * an ad is already waiting.
     */
    private static boolean isMAXRewardedLoaded;
    private static boolean isMAXRewardedRecievedReward;
    /**
     * Keeps overlapping interstitial loads apart: set true just before a load starts and cleared
     * on load, on failure and by InitInterstitial.
     */
    private static boolean isMAXInterstitialLoading;
    private static boolean isMAXInited;
    /**
     * Remembers a mute request made before the SDK is ready so onSdkInitialized can apply it.
     */
    private static boolean isMAXMuted;

    /*------- BANNER VARIABLE ----------*/
    private boolean isBannerInited = false;
    private boolean isBannerHidden = false;
    /**
     * Stays -1 until initBannerAd computes the layout, then holds banner height plus bottom
     * padding in dp.
     */
    private static int bannerMaxY = -1;

    /**
     * Count of load failures in a row, used as the exponent of the retry delay and reset to zero
     * on a successful load.
     */
    private int retryAttemptRewarded;
    private int retryAttemptInterstitial;
    private String loadedInterstitialNetwork;
    private String loadedRewardedNetwork;

    /* ------------------ AMAZON -------------------- */
    private static final String DEFAULT_AMAZON_APP_ID = "YOUR_AMAZON_APP_ID";
    private static final String DEFAULT_AMAZON_BANNER_ID = "YOUR_AMAZON_BANNER_SLOT_ID";
    private static final String DEFAULT_AMAZON_INTERSTITIAL_ID = "YOUR_AMAZON_INTERSTITIAL_SLOT_ID";
    private static final String DEFAULT_AMAZON_REWARDED_ID = "YOUR_AMAZON_REWARDED_SLOT_ID";

    private final int BOTTOM = 0;
    private final int TOP = 1;
    private final int BOTH = 2;

    // not final, setup when start video ads
    private String interstitialId = null;
    private String bannerId = null;
    private String rewardedId = null;
    /**
     * Compared against the age in seconds of the interstitial, measured from
     * lastTimeReceivedMAXInterstitial.
     */
    private int interstitialCacheDuration = DEFAULT_INTERSTITIAL_CACHE_DURATION;
    /**
     * Seconds since the epoch when the interstitial object was built or its ad last loaded.
     */
    private long lastTimeReceivedMAXInterstitial = 0;

    /*
    AD PLATFORMS
    (use to check this video come from which platform)
    */
    public static final int AD_PLATFORM_MAX = 0;


    /*
    AD FORMATS
    (use to check this video come from which format)
    */
    public static final int AD_FORMAT_BANNER = 0;
    public static final int AD_FORMAT_INTERSTITIAL = 1;
    public static final int AD_FORMAT_REWARDED = 2;

    /**
     * When true, Init registers the Amazon app id and the first load of each format goes through a
     * DTBAdRequest bid before MAX loads.
     */
    private boolean isSupportAmazon = true;
    /**
     * Set by InitInterstitial and cleared when the Amazon request starts, so only the first load
     * after each rebuild carries an Amazon bid.
     */
    private boolean isFirstLoadInterstitial = false;
    /**
     * Set when LoadReward builds a rewarded ad object, so each new object gets one Amazon bid on
     * its first load.
     */
    private boolean isFirstLoadRewarded = false;
    /**
     * When true, Init sets the "enable_black_screen_fixes" extra parameter on the SDK settings.
     */
    private boolean needFixBlackAd = true;

    @Override
    public void SetActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The banner field is static and outlives an activity. Clearing it here keeps a new
        // activity from reusing views bound to the old one; the next ShowBanner builds a new view.
        maxBanner = null;
        isBannerInited = false;
        maxInterstitialAd = null;
        maxRewardedAd = null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Releases the SDK ad objects; the fields keep their references until onCreate clears
        // them.
        if (maxBanner != null) {
            maxBanner.destroy();
        }
        if (maxInterstitialAd != null) {
            maxInterstitialAd.destroy();
        }
        if (maxRewardedAd != null) {
            maxRewardedAd.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Settings and extra parameters are applied before initialize so they are in place when the
     * SDK starts; isMAXInited is static, so once the callback has run, later calls return at once.
     */
    public void Init() {
        if (isMAXInited) {
            return;
        }

        // Sets the Facebook Audience Network data processing options to an empty list before the
        // SDK starts.
        AdSettings.setDataProcessingOptions(new String[]{});

        if (isMAXSupportGDPR) {
            AppLovinSdk.getInstance(activity).getSettings().setExtraParameter("eifc", "iOf8gUDWef");
        }
        
        if (isSupportAmazon) {
            // Registers the Amazon app id, allows MRAID 1.0 to 3.0 under the custom policy, and
            // passes the same app id to MAX as an extra parameter.
            AdRegistration.getInstance(DEFAULT_AMAZON_APP_ID, activity);
            AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            AppLovinSdk.getInstance(activity).getSettings().setExtraParameter( "amazon_app_id", DEFAULT_AMAZON_APP_ID);
        }

        if (needFixBlackAd) {
            AppLovinSdk.getInstance(activity).getSettings().setExtraParameter( "enable_black_screen_fixes", "true");
        }

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(MAX_SDK_KEY)
                                                                .setMediationProvider("max")
                                                                .build();
        AppLovinSdk.getInstance(activity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // The only place isMAXInited becomes true; LoadInterstitial and SetMute depend on
                // it.
                isMAXInited = true;

                // SetMute called before init only stored the flag, so the mute is applied to the
                // SDK here.
                if (isMAXMuted) {
                    SetMute(true);
                }

                // Reports user consent as given once the SDK is ready.
                AppLovinPrivacySettings.setHasUserConsent(true, activity);
            }
        });
    }

    /**
     * Stores the id only; the view is built the first time ShowBanner runs initBannerAd.
     */
    public void InitBanner(String adUnitId) {
        bannerId = adUnitId;
    }

    // get current time in seconds
    private static long getCurrentTimeInSeconds()
    {
        // Integer division drops the milliseconds, so 12999 ms gives 12 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Builds a fresh interstitial ad object and listener and resets its timestamp, loading flag
     * and first load flag without loading anything; LoadInterstitial must follow, and it also
     * calls this method to rebuild an expired ad.
     */
    public void InitInterstitial(String adUnitId) {
        interstitialId = adUnitId;
        lastTimeReceivedMAXInterstitial = getCurrentTimeInSeconds();
        isMAXInterstitialLoading = false;
        isFirstLoadInterstitial = true;
        maxInterstitialAd = new MaxInterstitialAd(interstitialId, activity );
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                retryAttemptInterstitial = 0;
                isMAXInterstitialLoading = false;
                // Restarts the expiry clock, so the cache age is measured from the most recent
                // successful load.
                lastTimeReceivedMAXInterstitial = getCurrentTimeInSeconds();
                NativeAdListener.onInterstitialLoaded(ad.getAdUnitId(), ad.getNetworkName());
                loadedInterstitialNetwork = ad.getNetworkName();
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Interstitial ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
                isMAXInterstitialLoading = false;
                NativeAdListener.onInterstitialFailedLoaded(adUnitId, error.getCode(), error.getMessage());

                retryAttemptInterstitial++;
                // Delay is 2 to the power of min(6, attempts) seconds: attempt 1 waits 2 s,
                // attempt 3 waits 8 s, attempt 6 and later wait 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis(((long) Math.pow(2, Math.min(6, retryAttemptInterstitial))));

                // The no-argument Handler posts to the looper of the thread running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The loading flag was cleared above, so this retry passes
                        // LoadInterstitial's guard and starts a new load.
                        LoadInterstitial();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                NativeAdListener.onInterstitialLeavingApplication(ad.getAdUnitId(), ad.getNetworkName());
                NativeAdListener.onAdClicked(AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""), ad.getPlacement(), AD_FORMAT_INTERSTITIAL );
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                NativeAdListener.onInterstitialOpening(ad.getAdUnitId(), ad.getNetworkName());
                NativeAdListener.onAdImpression(AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""), ad.getPlacement(),
                        AD_FORMAT_INTERSTITIAL, (float) ad.getRevenue());
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                NativeAdListener.onInterstitialClosed(ad.getAdUnitId(), ad.getNetworkName());
                // Resumes the music that ShowInterstitial paused, then loads the next ad so one is
                // ready for the next show.
                AppActivity.ResumeUserMusic();
                LoadInterstitial();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // A display failure is reported as a close so the game and music resume just as
                // after a normal close.
                NativeAdListener.onInterstitialClosed(ad.getAdUnitId(), ad.getNetworkName());
                AppActivity.ResumeUserMusic();
                LoadInterstitial();
            }
        });
    }

    /**
     * Stores the id and clears both flags; the ad object itself is built by the first LoadReward.
     */
    public void InitRewarded(String adUnitId) {
        rewardedId = adUnitId;
        isMAXRewardedLoaded = false;
        isMAXRewardedRecievedReward = false;
    }

    public void LoadReward() {
        // Skips when an ad is already waiting; the flag is cleared on display, hide, display
        // failure, load failure and by ShowRewarded.
        if (isMAXRewardedLoaded) {
            return;
        }

        isMAXRewardedLoaded = false;
        // ShowRewarded clears this field, so the next LoadReward after each show fetches the ad
        // object again, sets its listener and marks a new first load for the Amazon bid.
        if (maxRewardedAd == null) {
            isFirstLoadRewarded = true;
            maxRewardedAd = MaxRewardedAd.getInstance(rewardedId, activity );
            maxRewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad) {
                    // Only this callback sets the flag true.
                    isMAXRewardedLoaded = true;
                    NativeAdListener.onRewardedLoaded(ad.getAdUnitId(), ad.getNetworkName());
                    retryAttemptRewarded = 0;
                    loadedRewardedNetwork = ad.getNetworkName();
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    isMAXRewardedLoaded = false;
                    NativeAdListener.onRewardedFailedLoaded(adUnitId, error.getCode(), error.getMessage());

                    retryAttemptRewarded++;
                    // Same backoff as the interstitial: 2, 4, 8 up to 64 seconds.
                    long delayMillis = TimeUnit.SECONDS.toMillis(((long) Math.pow(2, Math.min(6, retryAttemptRewarded))));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadReward();
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    // The shown ad is used up, and the reward flag is reset so IsCompleteVideo
                    // reflects only this viewing.
                    isMAXRewardedLoaded = false;
                    isMAXRewardedRecievedReward = false;
                    NativeAdListener.onRewardedOpening(ad.getAdUnitId(), ad.getNetworkName());
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    NativeAdListener.onAdClicked(AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getAdValue("network_placement", ""), ad.getPlacement(),
                            AD_FORMAT_REWARDED );
                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    isMAXRewardedLoaded = false;
                    NativeAdListener.onRewardedClosed(ad.getAdUnitId(), ad.getNetworkName());
                    // ShowRewarded has already cleared the field, so this load builds a new ad
                    // object and listener.
                    LoadReward();
                }

                @Override
                public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                    // Read by IsCompleteVideo to tell whether the player earned the reward.
                    isMAXRewardedRecievedReward = true;
                    NativeAdListener.onRewardedEarnedReward(ad.getAdUnitId(), ad.getNetworkName());
                    // For rewarded ads the impression and its revenue are reported when the reward
                    // is earned, not on display.
                    NativeAdListener.onAdImpression(AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(),
                            ad.getAdValue("network_placement", ""), ad.getPlacement(),
                            AD_FORMAT_REWARDED, (float) ad.getRevenue());
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    isMAXRewardedLoaded = false;
                    NativeAdListener.onRewardedClosed(ad.getAdUnitId(), ad.getNetworkName());
                    LoadReward();
                }

            });
        }

        // Loads straight from MAX unless Amazon is on and this is the object's first load, in
        // which case the Amazon bid comes first.
        if (!isSupportAmazon || !isFirstLoadRewarded) {
            maxRewardedAd.loadAd();
        }
        else {
            isFirstLoadRewarded = false;
            // Asks Amazon for a 320 by 480 video bid on the rewarded slot, tagged for the MAX
            // network.
            DTBAdRequest loader = new DTBAdRequest(AppActivity.context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));

            // Define video archetype to setup video parameters
            DTBAdSize video = new DTBAdSize.DTBVideo(320, 480, DEFAULT_AMAZON_REWARDED_ID);
            loader.setSizes(video);

            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // Both callbacks end in loadAd, so an Amazon failure still leads to a MAX load
                    // with the error passed along as a local extra.
                    maxRewardedAd.setLocalExtraParameter( "amazon_ad_error", adError );
                    maxRewardedAd.loadAd();
                }

                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    maxRewardedAd.setLocalExtraParameter( "amazon_ad_response", adResponse );
                    maxRewardedAd.loadAd();
                }
            });
        }
    }

    /**
     * Asks the SDK whether an ad is ready rather than reading isMAXRewardedLoaded.
     */
    public boolean IsRewardedLoad() {
        return maxRewardedAd != null && maxRewardedAd.isReady();
    }

    /**
     * After showAd the field is cleared; the listener set on the shown object still receives its
     * hide and reward callbacks.
     */
    public void ShowRewarded(String placement) {
        if (maxRewardedAd != null && maxRewardedAd.isReady()) {
            maxRewardedAd.showAd(placement);
            isMAXRewardedLoaded = false;
            maxRewardedAd = null;
        }
    }

    /**
     * Stays true after a reward until the next rewarded ad is displayed or InitRewarded runs.
     */
    public boolean IsCompleteVideo() {
        return isMAXRewardedRecievedReward;
    }

     /**
      * Builds, places and starts loading the banner view once; isBannerInited is set only at the
      * end of the try block, so an exception leaves it false and the next ShowBanner tries again.
      */
     private void initBannerAd() {
        if (bannerId == null || bannerId.isEmpty()) {
            return;
        }

        if (isBannerInited) {
            return;
        }

        // Hides any earlier view before the static field is pointed at the new one; the old view
        // stays in its layout.
        if (maxBanner != null) {
            maxBanner.setVisibility(View.GONE);
        }

        maxBanner = new MaxAdView(bannerId, activity );
        maxBanner.setBackgroundColor(Color.TRANSPARENT);
        maxBanner.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                NativeAdListener.onBannerLoaded(ad.getAdUnitId(), ad.getNetworkName());
                NativeAdListener.onAdImpression(AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""), ad.getPlacement(),
                        AD_FORMAT_BANNER, (float) ad.getRevenue());
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                NativeAdListener.onBannerFailedLoaded(adUnitId, error.getCode(), error.getMessage());
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                NativeAdListener.onBannerLeavingApplication(ad.getAdUnitId(), ad.getNetworkName());
                NativeAdListener.onAdClicked(AD_PLATFORM_MAX, ad.getNetworkName(), ad.getAdUnitId(),
                        ad.getAdValue("network_placement", ""), ad.getPlacement(), AD_FORMAT_BANNER );
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {}

            @Override
            public void onAdHidden(final MaxAd ad) {}

            @Override
            public void onAdExpanded(MaxAd ad) {
                NativeAdListener.onBannerOpening(ad.getAdUnitId(), ad.getNetworkName());
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                NativeAdListener.onBannerClosed(ad.getAdUnitId(), ad.getNetworkName());
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {}
        });

        try {
            SharedPreferences preferences = AppActivity.context.getSharedPreferences(COCOS2DX_PREFS_NAME, Context.MODE_PRIVATE);
            // Defaults apply when the keys are absent: padding on, adaptive off, 15 dp vertical
            // and 10 dp horizontal.
            boolean usePadding = preferences.getBoolean(USE_PADDING_BANNER_KEY, true);
            boolean useAdaptive = preferences.getBoolean(USE_ADAPTIVE_BANNER_KEY, false);
            int paddingY = preferences.getInt(PADDING_BANNER_Y_VALUE_KEY, 15);
            int paddingX = preferences.getInt(PADDING_BANNER_X_VALUE_KEY, 10);

            // With padding off both values become zero, so the banner touches the bottom edge and
            // bannerMaxY is just its height.
            if (!usePadding) {
                paddingX = 0;
                paddingY = 0;
            }

            // Banner height in dp: 90 on tablets, 50 on phones, unless adaptive
            int heightDp = Utility.isTablet() ? 90 : 50;
            // A non-adaptive banner spans the full width.
            int widthPx = FrameLayout.LayoutParams.MATCH_PARENT;
            // Adaptive width is the screen width in dp minus padding on both sides, for example
            // 400 dp with paddingX 10 gives 380 dp, and the height is the adaptive size for that
            // width.
            if (useAdaptive) {
                MaxAdFormat format = Utility.isTablet() ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
                int deviceWidthDp = Utility.getScreenWidthDp();
                if (usePadding && paddingX > 0) {
                    deviceWidthDp -= (paddingX * 2);
                }

                heightDp = format.getAdaptiveSize(deviceWidthDp, activity ).getHeight();
                widthPx = AppLovinSdkUtils.dpToPx(activity, deviceWidthDp);
            }
            int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

            // Both terms are in dp: a phone banner that is not adaptive with the default padding
            // gives 50 + 15 = 65.
            bannerMaxY = heightDp + paddingY;

            FrameLayout.LayoutParams layoutlp = new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Converts the dp padding to pixels, so 15 dp at density 2.0 becomes a 30 px bottom
            // margin.
            layoutlp.bottomMargin = (int) (paddingY * AppActivity.context.getResources().getDisplayMetrics().density);

            // Adds the banner on top of the activity's existing content, anchored bottom center.
            activity.addContentView(maxBanner, layoutlp);

            // Tells MAX whether the view was sized as an adaptive banner.
            maxBanner.setExtraParameter("adaptive_banner", useAdaptive ? "true" : "false");

            // Set placement name for the banner
            maxBanner.setPlacement("banner_all");

            if (isSupportAmazon) {
                // The Amazon bid uses MAX's fixed banner or leader size for phone or tablet,
                // whatever the adaptive width chosen above.
                DTBAdRequest loader = new DTBAdRequest(AppActivity.context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));

                MaxAdFormat adFormat = AppLovinSdkUtils.isTablet(activity) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
                AppLovinSdkUtils.Size bannerSize = adFormat.getSize();

                // Define banner archetype to setup banner parameters
                DTBAdSize banner = new DTBAdSize(bannerSize.getWidth(), bannerSize.getHeight(), DEFAULT_AMAZON_BANNER_ID);
                loader.setSizes(banner);

                loader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        // Both callbacks end in loadAd, so the banner loads whether or not the
                        // Amazon bid succeeds.
                        maxBanner.setLocalExtraParameter( "amazon_ad_error", adError );
                        maxBanner.loadAd();
                    }

                    @Override
                    public void onSuccess(DTBAdResponse adResponse) {
                        maxBanner.setLocalExtraParameter( "amazon_ad_response", adResponse );
                        maxBanner.loadAd();
                    }
                });
            }
            else {
                maxBanner.loadAd();
            }

            // Marked only after the view is added and its load started.
            isBannerInited = true;
        }
        catch (Exception e) {
            // The exception is logged and swallowed, leaving isBannerInited false.
            Log.e(TAG, "Init Banner has an exception: " + e.getMessage());
        }
    }

    /**
     * Builds the banner on the first call, then makes it visible and resumes auto refresh that
     * HideBanner stopped.
     */
    public void ShowBanner() {
        if (bannerId == null || bannerId.isEmpty()) {
            return;
        }

        if (!isBannerInited) {
            initBannerAd();
        }

        isBannerHidden = false;
        maxBanner.setVisibility(View.VISIBLE);
        maxBanner.startAutoRefresh();
    }

    /**
     * Hides the view and stops auto refresh so no new banners load while hidden; safe to call
     * before any banner exists.
     */
    public void HideBanner() {
        isBannerHidden = true;
        if (maxBanner != null) {
            maxBanner.setVisibility(View.GONE);
            maxBanner.stopAutoRefresh();
        }
    }

    /**
     * Returns -1 until the banner layout has been computed.
     */
    public int GetBannerMaxY() {
        return bannerMaxY;
    }

    // true when the cached interstitial is older than the cache duration
    private boolean isCachedInterstitialExpired()
    {
        // Age in whole seconds against the duration: loaded at t = 1000 with 86400 seconds, it
        // counts as expired from t = 87401.
        return getCurrentTimeInSeconds() - lastTimeReceivedMAXInterstitial > interstitialCacheDuration;
    }

    public boolean IsInterstitialLoaded() {
        // Needs both an SDK-ready ad and an age within the cache duration; ShowInterstitial checks
        // only readiness.
        return maxInterstitialAd != null && maxInterstitialAd.isReady() && !isCachedInterstitialExpired();
    }

    public void ShowInterstitial(String placement)
    {
        // Music is paused only when an ad is actually shown, and is resumed by the hide or display
        // failure callback.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd(placement);
            AppActivity.PauseUserMusic();
        }
        else {
            // With nothing to show, a close with empty ids is sent so the caller continues as if
            // an ad had closed.
            NativeAdListener.onInterstitialClosed("", "");
            Log.d(TAG, "ShowFullscreenAd null");
        }
    }

    public void LoadInterstitial()
    {
        // Nothing loads before the SDK init callback has run.
        if (!isMAXInited) {
            return;
        }

        // Needs InitInterstitial to have built the ad object first.
        if (maxInterstitialAd != null)
        {
            // If cached interstitial already expired, we will re-init it to make sure there is no cached interstitial later
            if (!isMAXInterstitialLoading && isCachedInterstitialExpired()) {
                // Rebuilding resets the timestamp, so the check below no longer sees an expired ad
                // and loads because the new object is not ready.
                maxInterstitialAd.destroy();
                InitInterstitial(interstitialId);
            }

            // Only call loadAd() when no load is pending and there is no valid ad already cached.
            if (!isMAXInterstitialLoading && (isCachedInterstitialExpired() || !maxInterstitialAd.isReady()))
            {
                isMAXInterstitialLoading = true;
                // Only the first load after each InitInterstitial goes through the Amazon bid;
                // later loads call MAX directly.
                if (isSupportAmazon && isFirstLoadInterstitial) {
                    isFirstLoadInterstitial = false;
                    DTBAdRequest loader = new DTBAdRequest(AppActivity.context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));

                    // Define video archetype to setup video parameters
                    DTBAdSize video = new DTBAdSize.DTBVideo(320, 480, DEFAULT_AMAZON_INTERSTITIAL_ID);
                    loader.setSizes(video);

                    loader.loadAd(new DTBAdCallback() {
                        @Override
                        public void onFailure(AdError adError) {
                            maxInterstitialAd.setLocalExtraParameter( "amazon_ad_error", adError );
                            maxInterstitialAd.loadAd();
                        }

                        @Override
                        public void onSuccess(DTBAdResponse adResponse) {
                            maxInterstitialAd.setLocalExtraParameter( "amazon_ad_response", adResponse );
                            maxInterstitialAd.loadAd();
                        }
                    });
                }
                else {
                    maxInterstitialAd.loadAd();
                }
            }
        }
    }

    /**
     * The flag is always stored; the SDK setting changes only after init, and before that
     * onSdkInitialized applies the stored value.
     */
    public void SetMute(boolean isMute) {
        isMAXMuted = isMute;
        if (!isMAXInited) {
            return;
        }

        AppLovinSdk.getInstance( AppActivity.context ).getSettings().setMuted(isMute);
    }

    /**
     * Passes the id straight to the SDK settings.
     */
    public void SetUserId(String userId) {
        AppLovinSdk.getInstance( activity ).getSettings().setUserIdentifier(userId);
    }

    /**
     * Used as the limit in seconds: with 0, an ad expires once a full second has passed; with a
     * negative value, any ad counts as expired.
     */
    public void SetInterstitialCacheDuration(int seconds) {
        this.interstitialCacheDuration = seconds;
    }
}
