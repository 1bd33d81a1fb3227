/*
 * Entry point the game calls to set up and show ads, with the Unity player's current activity as
 * the default context. initAd fetches settings through AdConfig, then on the UI thread passes the
 * ids to AdAdmob and sets isInit. Until then, every show call returns without doing anything.
 * Interstitial requests per placement are gated by a counter or a random chance taken from the
 * settings. Results reach the caller as one JSON object holding the placement and a status, plus a
 * rewards list for completed videos. The callback interfaces and the show-condition enum used
 * across the SDK are declared here.
 */
package com.ixdaro.AdViewSDK;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    private final String TAG = "AdManager";

    public  static final String XADPlacementDefault = "XADPlacementDefault";

    private static AdManager _ins = null;
    public static AdManager ins() {
        if (_ins == null) {
            _ins = new AdManager();
        }
        return _ins;
    }

    private Context _context;
    /**
     * False from the start of initAd until AdAdmob.initAds has run on the UI thread; calls made in
     * between are dropped, not queued.
     */
    public boolean isInit = false;
    public void initAd(String paramValue){
        this.initAd (UnityPlayer.currentActivity, paramValue);
    }

    /**
     * The context must be an Activity, since it is cast for runOnUiThread. A repeated call clears
     * isInit and fetches the settings again.
     */
    public void initAd(Context context,String paramValue) {
        isInit = false;
        _context = context;

        Log.i(TAG, "start init");
        AdConfig.getIns().requestConfig(context, paramValue, new InitDelegate() {
            @Override
            public void onCallBack(boolean isOk) {
                if (isOk) {
                    ((Activity)_context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdAdmob.getIns().initAds(_context,
                                    AdConfig.getIns().admobAppid,
                                    AdConfig.getIns().admobbannerkey,
                                    AdConfig.getIns().admobInterkey,
                                    AdConfig.getIns().admobvideokey);
                            Log.i(TAG, "ad init finish");
                            isInit = true;
                        }
                    });

                }
            }
        });

    }

    public void showBanner(){
        if (!isInit) return;
        Log.i(TAG, "show banner");
        AdAdmob.getIns().showBanner();
    }

    public void hideBanner() {
        if (!isInit) return;
        AdAdmob.getIns().hideBanner();
    }

    /**
     * Counts requests per placement name since its threshold was last reached.
     */
    public Map<String,Integer> interCacheCount = new HashMap<>();
    public void showInter(String _placement, final AdInterCallBack interCallBack){
        if (!isInit) return;
        // An unknown placement falls back to the default placement's entry.
        JSONObject interObj = AdConfig.getIns().interParams.optJSONObject(_placement);
        XAdInterShowConditionType interShowType = XAdInterShowConditionType.AWInterShowConditionTypeCount;
        if (interObj == null){
            interObj = AdConfig.getIns().interParams.optJSONObject(XADPlacementDefault);
        }
        int interShowValue = 2;
        if (interObj != null){
            XAdInterShowConditionType[] showTypes = XAdInterShowConditionType.values();
            // Type is 1-based: 1 is Count and 2 is Rate. A missing Type reads as 0, giving -1, so
            // it keeps Count, and a missing Param gives 2.
            int typeIndex = interObj.optInt("Type") - 1;
            if (typeIndex >= 0 && typeIndex < showTypes.length) {
                interShowType = showTypes[typeIndex];
            }
            interShowValue = interObj.optInt("Param",2);
        }
        boolean isOk = true;
        // Count: show every N-th request per placement; Rate: show with a percentage chance
        if (interShowType == XAdInterShowConditionType.AWInterShowConditionTypeCount){
            // Example with Param 3: calls 1 and 2 store 1 and 2 and skip, and call 3 reaches 3,
            // shows and stores 0. The counter resets even if no ad is loaded at that moment.
            int cacheCount = interCacheCount.containsKey(_placement) ? interCacheCount.get(_placement).intValue():0;
            cacheCount++;
            if (cacheCount >= interShowValue){
                isOk = true;
                cacheCount = 0;
            }else{
                isOk = false;
            }
            interCacheCount.put(_placement,cacheCount);
        }else if (interShowType == XAdInterShowConditionType.AWInterShowConditionTypeRate) {
            // nextInt(100) yields 0 to 99; with Param 30 the check passes for 0 to 30, which is 31
            // of the 100 values.
            int rate = new Random().nextInt(100);
            if (rate <= interShowValue){
                isOk = true;
            }else{
                isOk = false;
            }
        }
        // When gated out or not loaded, a load starts instead, and the callback never fires for
        // this request.
        if (isOk && AdAdmob.getIns().isInterReady()){
            // ret is shared by both callbacks, so Status is added to the same object the start
            // callback already received.
            final JSONObject ret = new JSONObject();
            try{
                ret.put("Placement", _placement);
            }catch (JSONException e){}
            AdAdmob.getIns().showInter(new AdCallBackDelegate() {
                @Override
                public void playStartCallback() {
                    Log.i(TAG, "inter start");
                    interCallBack.playStartCallback(ret);
                }

                @Override
                public void playFinishCallback(boolean isOk) {
                    Log.i(TAG, "inter finish:" + isOk);
                    try{
                        ret.put("Status",isOk);
                    }catch (JSONException e){}

                    // AdAdmob always reports interstitial close as true, so the cancel branch runs
                    // only if a delegate call passes false.
                    if (!isOk){
                        interCallBack.playCancelCallback(ret);
                    }else{
                        interCallBack.playFinishCallback(ret);
                    }
                }
            });
        }else{
            AdAdmob.getIns().cacheInter();
        }
    }

    /**
     * Same flow as showInter without placement lookup or gating; the placement is reported as
     * "ShowNow".
     */
    public void showInterNow(final AdInterCallBack interCallBack){
        if (!isInit) return;
        if (AdAdmob.getIns().isInterReady()){
            final JSONObject ret = new JSONObject();
            try{
                ret.put("Placement", "ShowNow");
            }catch (JSONException e){}
            AdAdmob.getIns().showInter(new AdCallBackDelegate() {
                @Override
                public void playStartCallback() {
                    Log.i(TAG, "inter start");
                    interCallBack.playStartCallback(ret);
                }

                @Override
                public void playFinishCallback(boolean isOk) {
                    Log.i(TAG, "inter finish:" + isOk);
                    try{
                        ret.put("Status",isOk);
                    }catch (JSONException e){}

                    if (!isOk){
                        interCallBack.playCancelCallback(ret);
                    }else{
                        interCallBack.playFinishCallback(ret);
                    }
                }
            });
        }else{
            AdAdmob.getIns().cacheInter();
        }
    }

    public boolean isVideoReady(){
        if (!isInit) return false;
        return AdAdmob.getIns().isVideoReady();
    }

    public void showVideo(final String _placement, final AdVideoCallBack videoCallBack){
        if (!isInit) return;
        // When no video is ready, a load starts and the callback never fires for this request.
        if (AdAdmob.getIns().isVideoReady()){
            final JSONObject ret = new JSONObject();
            try{
                ret.put("Placement", _placement);
            }catch (JSONException e){}
            AdAdmob.getIns().showVideo(new AdCallBackDelegate() {
                @Override
                public void playStartCallback() {
                    Log.i(TAG, "video start");
                    videoCallBack.playStartCallback(ret);
                }

                @Override
                public void playFinishCallback(boolean isOk) {
                    Log.i(TAG, "video finish:" + isOk);
                    try{
                        if (isOk){
                            // Rewards are attached only on completion; an early close sends Status
                            // false to the cancel callback.
                            ret.put("Rewards",getRewards(_placement));
                        }
                        ret.put("Status",isOk);
                    }catch (JSONException e){}

                    if (isOk){
                        videoCallBack.playFinishCallback(ret);
                    }else{
                        videoCallBack.playCancelCallback(ret);
                    }
                }
            });

        }else{
            AdAdmob.getIns().cacheVideo();
        }
    }

    /**
     * Uses the placement's reward array, then the default placement's, then builds
     * [{"Amount":1,"ItemID":0}]. When the placement is the default name itself, these fallbacks
     * are skipped, so a missing default entry returns null.
     */
    public JSONArray getRewards(String placement){
        try{
            JSONArray outputObj = AdConfig.getIns().videoParams.optJSONArray(placement);
            if (outputObj == null && !XADPlacementDefault.equals(placement)){
                outputObj = AdConfig.getIns().videoParams.optJSONArray(AdManager.XADPlacementDefault);
                if (outputObj == null){
                    outputObj = new JSONArray();
                    JSONObject nObj = new JSONObject();
                    nObj.put("Amount",1);
                    nObj.put("ItemID",0);
                    outputObj.put(nObj);
                }
            }
            return outputObj;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order matters: showInter maps the settings' Type value to ordinal plus one.
     */
    public enum XAdInterShowConditionType{ //插屏
        AWInterShowConditionTypeCount,
        AWInterShowConditionTypeRate
    }


    public interface InitDelegate{
        void onCallBack(boolean isOk);
    }
    /**
     * Bridge from AdAdmob to this class. The finish flag separates a completed ad from one that
     * was not.
     */
    public interface AdCallBackDelegate{
        void playStartCallback();
        void playFinishCallback(boolean isOk);
    }
    public interface PluginDelegate{
        void onCallback(int code,String result);
    }

    /**
     * Here, finish or cancel is chosen by the status flag, and the same JSON object goes to start
     * and to that final call.
     */
    public interface AdInterCallBack {
        void playStartCallback(JSONObject resultObj);
        void playFinishCallback(JSONObject resultObj);
        void playCancelCallback(JSONObject resultObj);
    }

    public interface AdVideoCallBack {
        void playStartCallback(JSONObject resultObj);
        void playFinishCallback(JSONObject resultObj);
        void playCancelCallback(JSONObject resultObj);
    }
}
