/*
 * Abstract base that takes game-side requests (init, login, orders, ads, leaderboards, review,
 * share) and passes each to an overridable do* hook, most of them posted onto the Unity activity's
 * UI thread. The default hooks report NotSupport through one of three SDKCallback targets: user,
 * order or ads. getInstance lazily builds one SDKManagerImpl and hands it back cast to that type.
 * The inited flag must be set through init before login, logout, quit, home, order, reportInfo,
 * moreGame and feedback do any work. The ads, leaderboard, review and share calls skip that check.
 */
package com.ixdaro;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SDKManager {

    /**
     * Shared instance, assigned only in getInstance, so the cast there always holds.
     */
    private static SDKManager ins;

    public static SDKManagerImpl getInstance() {
        if (ins == null) { ins = new SDKManagerImpl(); }
        return (SDKManagerImpl)ins;
    }

    protected static final String TDAppID = "YOUR_TALKINGDATA_APP_ID";

    /**
     * Stays null here; a subclass constructor must fill it before isSupport is called, or contains
     * throws NullPointerException.
     */
    protected ArrayList<String> supportMethod = null;
    /**
     * Backing map for getValue; keys absent from it resolve to the caller's default.
     */
    protected HashMap<String, String> configMap = new HashMap<>();

    /**
     * Each callback starts as a no-argument SDKCallback until a setter replaces it. The user
     * callback carries init, login, logout, quit, home, report, leaderboard, review and share
     * results; the order and ads callbacks carry only their own.
     */
    protected SDKCallback userCallback = new SDKCallback();
    protected SDKCallback orderCallback = new SDKCallback();
    protected SDKCallback adsCallback = new SDKCallback();
    /**
     * Written only by the UI-thread task in init, with doInit's result.
     */
    protected boolean inited = false;
    protected boolean logined = false;

    public abstract String getChannelName();
    public abstract  String getChannelID();
    /**
     * Tries the subscriber ID first and strips spaces; if that leaves an empty string, falls back
     * to the device ID. Exceptions, such as a missing phone-state permission, are printed and
     * swallowed, and the result is never null: a subscriber ID " 4600 1 " yields "46001", and two
     * failures yield "".
     */
    public String getDeviceID() {
        TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = null;
        try {
            device_id = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (device_id == null) { device_id=""; }
        device_id = device_id.replace(" ", "");
        if (device_id.isEmpty() || device_id.equals("")) {
            // IMSI unavailable, fall back to IMEI
            try {
                device_id = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (device_id != null) {
            device_id = device_id.replace(" ", "");
        }
        else { device_id=""; }
        return device_id;
    }
    /**
     * Reuses the device identifier, so the UID is empty whenever getDeviceID finds nothing.
     */
    public String getUID(){
        return getDeviceID();
    }
    public String getNickname(){
        return "";
    }
    /**
     * A stored null and a missing key both return defaultValue; for example, getValue("k", "x")
     * with no "k" entry gives "x".
     */
    public String getValue(String key, String defaultValue) {
        String value = this.configMap.get(key);
        if (value == null) { return defaultValue; }
        return value;
    }
    public String getTDAppID(){
        return TDAppID;
    }
    public String getPackMD5(){ return ""; }

    public void setUserCallback(String targetName, String methodName) {
        userCallback = new SDKCallback(targetName, methodName);
    }

    public void setOrderCallback(String targetName, String methodName) {
        orderCallback = new SDKCallback(targetName, methodName);
    }

    public void setAdsCallback(String targetName, String methodName) {
        adsCallback = new SDKCallback(targetName, methodName);
    }

    /**
     * With SDKManagerImpl, "Ads" and "IsLogined" give true and any other key gives false.
     */
    public boolean isSupport(String key) {
        return this.supportMethod.contains(key);
    }

    public boolean isInited() {return this.inited;}
    public boolean isLogined() {return this.logined;}

    /**
     * When not yet inited, doInit and then onDone run in one UI-thread task, so onDone already
     * sees the new inited value. When already inited, onDone alone is posted. Two calls made
     * before the first task runs both see inited false, so doInit runs twice.
     */
    public void init(final Runnable onDone) {
        if (!this.inited) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inited = doInit();
                    if (onDone != null) { onDone.run(); }
                }
            });
        } else {
            if (onDone != null) { UnityPlayer.currentActivity.runOnUiThread(onDone); }
        }
    }

    /**
     * Goes through init so doLogin runs only after initialisation has finished; if doInit returned
     * false, LoginFailed is reported instead.
     */
    public void login() {
        this.init(new Runnable() {
            @Override
            public void run() {
                if (inited) { doLogin(); }
                else { userCallback.invokeWithMsg(SDKCallback.UserResultCode.LoginFailed, "Not inited!"); }
            }
        });
    }

    /**
     * Dropped without any callback when not inited, unlike logout, quit, home and order, which
     * report a failure.
     */
    protected void reportInfo(final String infoStr) {
        if (this.inited) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doReportInfo(infoStr);
                }
            });
        }
    }

    public void moreGame(){
        if (this.inited) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doMoreGame();
                }
            });
        }
    }

    public void feedback(){
        if (this.inited) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doFeedback();
                }
            });
        }
    }
    /**
     * Runs on the caller's thread, not the UI thread: it clears logined and reports LogoutSuccess
     * at once.
     */
    public void onLogout() {
        this.logined = false;
        userCallback.invokeWithMsg(SDKCallback.UserResultCode.LogoutSuccess, "");
    }

    public void logout() {
        if (this.inited) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doLogout();
                }
            });
        }
        else { userCallback.invokeWithMsg(SDKCallback.UserResultCode.LogoutFailed, "Not inited!"); }
    }

    /**
     * The not-inited branch reports the LogoutFailed code, the same code logout uses.
     */
    public void quit() {
        if (this.inited) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doQuit();
                }
            });
        }
        else {userCallback.invokeWithMsg(SDKCallback.UserResultCode.LogoutFailed, "Not inited!"); }
    }

    public void home() {
        if (this.inited) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doHome();
                }
            });
        }
        else {userCallback.invokeWithMsg(SDKCallback.UserResultCode.LogoutFailed, "Not inited!"); }
    }

    /**
     * Failures here go to orderCallback, not userCallback.
     */
    public void order(final String orderInfoStr){
        if (this.inited) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doOrder(orderInfoStr);
                }
            });
        }
        else { orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderFailed, "Not inited!"); }
    }

    /**
     * Runs synchronously on the caller's thread so the hook's string can be returned directly.
     */
    public String getProductInfo(String key){
       return doGetProductInfo(key);
    }
    /**
     * The ad entry points never check inited; they always post the hook to the UI thread.
     */
    public void initAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doInitAds();
            }
        });
    }
    public void showVideoAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowVideoAds();
            }
        });
    }
    public void showInterAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowInterAds();
            }
        });
    }

    public void showBannerAds(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowBannerAds();
            }
        });
    }
    public void hideBannerAds(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideBannerAds();
            }
        });
    }

    /**
     * The leaderboard, review and share calls post to the UI thread with no inited check, like the
     * ads calls.
     */
    public void initLeaderboard() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doInitLeaderboard();
            }
        });
    }

    public void showLeaderboard(final String lbId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowLeaderboard(lbId);
            }
        });
    }

    public void reportLeaderboard(final String lbId, final String score) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doReportLeaderboard(lbId, score);
            }
        });
    }

    public void review() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doReview();
            }
        });
    }

    public void share(final String text, final String path) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShare(text, path);
            }
        });
    }

    /**
     * The default reports InitSuccess and returns true, which init stores in inited.
     */
    protected boolean doInit() {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.InitSuccess, "Init success!");
        return true;
    }

    /**
     * Default answer: no video ad is ever ready unless a subclass overrides this.
     */
    public boolean isVideoAdsReady() {
        return false;
    }
    /**
     * The default hooks below only report NotSupport with a message naming the feature; none of
     * them changes any state.
     */
    protected void doLogin(){
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Login!");
    }

    protected void doLogout(){
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Logout!");
    }

    protected void doReportInfo(String infoStr) {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support ReportInfo!");
    }
    protected void doMoreGame() {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support doMoreGame!");
    }
    protected void doFeedback() {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support doFeedback!");
    }

    protected void doQuit(){
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Quit!");
    }

    protected void doHome(){
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Home!");
    }

    protected void doOrder(String orderInfoStr) {
        this.orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.NotSupport, "Not support Order!");
    }

    /**
     * Reports NotSupport on userCallback and returns an empty string to getProductInfo.
     */
    protected String doGetProductInfo(String orderInfoStr){
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support ReportInfo!");
        return "";
    }

    /**
     * The ad hooks report on adsCallback with the AdsResultCode.NotSupport code.
     */
    protected void doInitAds() {
        this.adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
    }
    protected void doShowVideoAds() {
       this.adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
    }
    protected void doShowInterAds() {
        this.adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
    }
    protected void doShowBannerAds() {
        this.adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
    }
    protected void doHideBannerAds() {
        this.adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
    }

    protected void doInitLeaderboard() {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Leaderboard!");
    }

    protected void doShowLeaderboard(String lbId) {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Leaderboard!");
    }

    protected void doReportLeaderboard(String lbId, String score) {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Leaderboard!");
    }

    protected void doReview() {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Review!");
    }

    protected void doShare(String text, String path) {
        this.userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Share!");
    }
}
