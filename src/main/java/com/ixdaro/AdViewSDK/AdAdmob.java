/*
 * Wraps the Google Mobile Ads banner, interstitial and rewarded-video objects behind one shared
 * instance, so the rest of the SDK can show ads and learn when they start and finish. initAds must
 * run first. It stores the context and ad unit keys, initializes the library, and starts loading
 * an interstitial and a rewarded video. The show methods store the caller's delegate in a field,
 * and the ad listeners later call it. After an interstitial or video closes, a new load starts so
 * the next request can be served. The context has to be an Activity because showBanner reads
 * display metrics through it.
 */
package com.ixdaro.AdViewSDK;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

public class AdAdmob implements RewardedVideoAdListener {
    private final String TAG = "AdAdmob";
    private AdView adView;
    // 插屏广告组件
    private InterstitialAd interstitialAd = null;
    // 激励视频广告组件
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set by initAds and used to build every ad object; showBanner casts it to Activity.
     */
    private Context _context;

    private static AdAdmob ins = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AdAdmob getIns(){
        if(AdAdmob.ins == null){
            AdAdmob.ins = new AdAdmob();
        }
        return AdAdmob.ins;
    }

    private String bannerKey;
    private String interKey;
    private String videoKey;

    /**
     * Set by showInter only when an ad is actually shown; the interstitial listener reports open
     * and close to it, and it keeps the last delegate passed.
     */
    private AdManager.AdCallBackDelegate interDelegate;

    /**
     * The listener is attached before cacheVideo so that the first load's results reach this
     * object. MobileAds is initialized before either load starts. The interstitial and video keys
     * are read when those loads begin, and the banner key at each showBanner.
     */
    public void initAds(Context context,String appid, String _bannerkey, String _interkey, String _videokey) {
        bannerKey = _bannerkey;
        interKey = _interkey;
        videoKey = _videokey;
        _context = context;
        MobileAds.initialize(_context, appid);
        this.cacheInter();
        // 激励视频广告组件初始化
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(_context);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        this.cacheVideo();

    }

    public void showBanner() {
        // Only one banner exists at a time; further calls do nothing until hideBanner clears the
        // field.
        if (adView != null) return;

        adView = new AdView(_context);
        Log.i(TAG, "banner key:" + bannerKey);
        // The banner is full width, as tall as its content, and pinned to the bottom of the
        // activity's content view.
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adLayoutParams.gravity = Gravity.BOTTOM;

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i(TAG, "w:" + dm.widthPixels + ",h:" + dm.heightPixels + ",dpi:" + dm.densityDpi);
        // Screens at least 6 inches tall get the larger leaderboard size
        if (dm.heightPixels * 1f / dm.densityDpi >= 6) {
            // Height in pixels over dpi is the height in inches: 1920 px at 320 dpi gives 6.0 and
            // picks this size, while 1920 px at 480 dpi gives 4.0 and falls to BANNER.
            adView.setAdSize(AdSize.LEADERBOARD);
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdUnitId(bannerKey);
// 横幅
        UnityPlayer.currentActivity.addContentView(adView,adLayoutParams);
        AdRequest adRequest = new AdRequest.Builder().build();
        
        // This listener only logs, so banner load failures are neither retried nor reported to any
        // caller.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "banner onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i(TAG, "banner onAdFailedToLoad:" + i);
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "banner onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "banner onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "banner onAdClosed");
            }
        });
// 加载
        adView.loadAd(adRequest);
    }

    /**
     * The banner is hidden, removed from the layout, destroyed and dropped, so a later showBanner
     * creates a new one.
     */
    public void hideBanner() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    /**
     * The interstitial and its listener are built once, on the first call. Later calls start a new
     * load whenever none is in progress, so repeated calls do not stack requests.
     */
    public void cacheInter(){
        Log.i(TAG, "cache inter");
        if (interstitialAd == null){
            interstitialAd = new InterstitialAd(_context);
            interstitialAd.setAdUnitId(interKey);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "inter onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.i(TAG, "inter onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG, "inter onAdOpened");
                    // The delegate is null until the first successful showInter, so an open before
                    // then reaches no caller.
                    if (interDelegate != null){
                        interDelegate.playStartCallback();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i(TAG, "inter onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG, "inter onAdClosed");
                    // A reload starts right after close so the next show has an ad ready. The
                    // close is always reported as finished (true), because the interstitial gives
                    // no completion signal here.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    if (interDelegate != null){
                        interDelegate.playFinishCallback(true);
                    }
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }else if (!interstitialAd.isLoading()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showInter(AdManager.AdCallBackDelegate delegate) {
        // With no loaded ad this does nothing and the delegate is never stored or called, which is
        // why callers check isInterReady first.
        if (interstitialAd.isLoaded()) {
            interDelegate = delegate;
            interstitialAd.show();
        }

    }

    public boolean isInterReady() {
        return interstitialAd.isLoaded();
    }

    public void cacheVideo(){
        // A load is skipped while a video is already loaded; after a show, the used ad no longer
        // counts as loaded, so this requests a new one.
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(videoKey, new AdRequest.Builder().build());
        }
    }

    private AdManager.AdCallBackDelegate videoDelegate;
    /**
     * True only after onRewardedVideoCompleted during the current show; on close it is passed to
     * the delegate as the played-to-the-end flag.
     */
    private boolean isVideoPlayFinish;
    public void showVideo(AdManager.AdCallBackDelegate delegate) {
        // The flag is reset before the check so a previous video's completion cannot carry over to
        // this show.
        isVideoPlayFinish = false;
        if (mRewardedVideoAd.isLoaded()) {
            videoDelegate = delegate;
            mRewardedVideoAd.show();
        }else{
            Log.i(TAG, "video is not load");
            // No delegate is stored here and no callback fires; a load starts so a later request
            // can succeed.
            this.cacheVideo();
        }
    }

    public boolean isVideoReady(){
        return mRewardedVideoAd.isLoaded();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(TAG, "video onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(TAG, "video onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i(TAG, "video onRewardedVideoStarted");
        if (videoDelegate != null){
            videoDelegate.playStartCallback();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(TAG, "video onRewardedVideoAdClosed");
        if (videoDelegate != null){
            // If the user closes early, onRewardedVideoCompleted never ran and false goes out;
            // after a full watch, true goes out.
            videoDelegate.playFinishCallback(isVideoPlayFinish);
        }
        // The shown ad is used up once closed, so a fresh one is requested.
        this.cacheVideo();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward only logs here; whether the caller gets rewards depends on isVideoPlayFinish.
        Log.i(TAG, "video onRewarded");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i(TAG, "video onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i(TAG, "video onRewardedVideoAdFailedToLoad");
        isVideoPlayFinish = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i(TAG, "video onRewardedVideoCompleted");
        isVideoPlayFinish = true;
    }
}
