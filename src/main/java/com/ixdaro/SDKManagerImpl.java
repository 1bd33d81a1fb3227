/*
 * Concrete manager, and the class getInstance builds, for the "google" channel. It lists
 * "IsLogined" and "Ads" as supported and reports init success. It passes the ad hooks to the
 * AdManager singleton, throttles interstitials and blocks the caller while the UI thread checks
 * video readiness. Review opens the store page through a market URI, and share builds a send
 * chooser with an optional FileProvider attachment.
 */
package com.ixdaro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.ixdaro.AdViewSDK.AdManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class SDKManagerImpl extends SDKManager {

    /**
     * getChannelName and getChannelID return these constants; CHANNEL_SDK is not read in this
     * class.
     */
    protected static final String CHANNEL_SDK = "google";
    protected static final String CHANNEL_ID = "1";
    protected static final String CHANNEL_NAME = "谷歌";

    protected static final String AD_APP_KEY = "YOUR_AD_APP_KEY";

    /**
     * Fills the supportMethod list that isSupport in the base class reads.
     */
    public SDKManagerImpl() {
        this.supportMethod = new ArrayList<String>();
        this.supportMethod.add("IsLogined");
        this.supportMethod.add("Ads");
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }
    @Override
    public String getChannelID() {
        return CHANNEL_ID;
    }

    @Override
    protected boolean doInit() {
        userCallback.invokeWithMsg(SDKCallback.UserResultCode.InitSuccess, "Init success!");
        return true;
    }

    @Override
    protected void doInitAds() {
       // Starts the ad SDK with AD_APP_KEY; the result is not reported through adsCallback.
       AdManager.ins().initAd(AD_APP_KEY);
    }
    /**
     * Set only when an interstitial finishes playing; it starts at 0, so the first request is
     * never throttled.
     */
    private long lastInterTime;

    /**
     * Volatile because the UI thread writes these flags while the calling thread polls them.
     */
    private volatile boolean checkVideoStatus,isVideoReady;

    /**
     * Resets both flags, posts the query and then sleeps in 10 ms steps until the UI task sets
     * checkVideoStatus. Called on the UI thread itself, runOnUiThread runs the task at once, so
     * the loop exits immediately. An interrupt is printed and polling continues.
     */
    @Override
    public boolean isVideoAdsReady() {

        isVideoReady= false;
        checkVideoStatus=false;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isVideoReady=AdManager.ins().isVideoReady();
                checkVideoStatus=true;
            }
        });
        // Block until the UI thread has queried the ad state
        while (!checkVideoStatus) {
            try{   Thread.sleep(10);  }
            catch(InterruptedException e){	e.printStackTrace();	}
        }
        return isVideoReady;
    }
    @Override
    protected void doShowInterAds() {
        // Skips the request if the last finished interstitial was under 60 s ago: finishing at
        // 100000 ms blocks a call at 130000 but allows one at 160000. Cancelled plays do not
        // update the time.
        if (System.currentTimeMillis() - lastInterTime < 60_000) {
            return;
        }
        AdManager.ins().showInterNow(new AdManager.AdInterCallBack() {
            @Override
            public void playFinishCallback(JSONObject jsonObject) {
                lastInterTime = System.currentTimeMillis();
            }

            @Override
            public void playCancelCallback(JSONObject jsonObject) {

            }

            @Override
            public void playStartCallback(JSONObject jsonObject) {

            }
        });
    }
    @Override
    protected void doShowVideoAds() {
        // Only a finished video reports AdsVideoSuccess; start and cancel send nothing to
        // adsCallback.
        AdManager.ins().showVideo("video",new AdManager.AdVideoCallBack() {
            @Override
            public void playFinishCallback(JSONObject jsonObject) {
                getInstance().adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.AdsVideoSuccess, "Ads Videos Success");
            }

            @Override
            public void playCancelCallback(JSONObject jsonObject) {

            }

            @Override
            public void playStartCallback(JSONObject jsonObject) {

            }
        });
    }

    @Override
    protected void doShowBannerAds() {
        AdManager.ins().showBanner();
    }

    @Override
    protected void doHideBannerAds() {
        AdManager.ins().hideBanner();
    }
    //评价
    @Override
    protected void doReview() {
        // Builds a market URI from the app's own package name; if no activity can handle it, the
        // exception is printed and no callback fires.
        Uri uri = Uri.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void doShare(String text, String path){
        try {
            // Any failure while building or starting the chooser, such as a FileProvider error, is
            // printed and swallowed.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain"); // 纯文本
            // A file is attached only if the path names an existing regular file. It is exposed
            // through the "<package>.fileprovider" authority. Otherwise only the text is sent.
            if (path != null && !path.equals("")) {
                File f = new File(path);
                if (f.exists() && f.isFile()) {
                    // The type is widened from plain text to any type once a file is attached.
                    intent.setType("*/*");
                    Uri u = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", f);
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, "中國象棋-殘局大師");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
