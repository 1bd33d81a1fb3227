/*
 * Fetches ad settings from a remote endpoint, keyed by an app key and the device country. It turns
 * them into Google Mobile Ads ids and per-placement interstitial and video parameters, all held in
 * public fields of one shared instance. A successful response is parsed and saved in private
 * shared preferences. On a network error, the saved copy is used instead, or, if none exists, a
 * JSON file from the app assets, which is then saved too. Both paths call the delegate with true,
 * so setup goes on even when only fallback data was available.
 */
package com.ixdaro.AdViewSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    private final String ConfigFile = "offlieConfig.json";
    private final String ADCACHEKEY = "AdConfig";
    private String url = "https://adconfig.example/index.php";

    /**
     * Maps placement names to reward arrays. Both params fields stay null until parseAdData reads
     * a code-200 response that has an info object.
     */
    public JSONObject videoParams = null;
    public JSONObject interParams = null;

    /**
     * parseAdData compares against this placeholder to tell whether a real app id has been found
     * yet.
     */
    private final String DEFAULTAPPID = "ca-app-pub-0000000000000000~0000000000";

    public String admobAppid = DEFAULTAPPID;
    public String admobbannerkey = "ca-app-pub-0000000000000000/0000000000";
    public String admobInterkey = "ca-app-pub-0000000000000000/0000000000";
    public String admobvideokey = "ca-app-pub-0000000000000000/0000000000";

    private static AdConfig ins = null;
    public static AdConfig getIns(){
        if(AdConfig.ins == null){
            AdConfig.ins = new AdConfig();
        }
        return AdConfig.ins;
    }

    /**
     * The country comes from the default locale and becomes "CN" when empty. Country, app key, SDK
     * version and platform go to the endpoint as query parameters.
     */
    public void requestConfig(Context context,String paramValue, final AdManager.InitDelegate delegate){
        String local = this.getLocal();
        if (local == null || local.length() <= 0){
            local = "CN";
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("m","Api");
        param.put("c","Index");
        param.put("a","index");
        param.put("appkey", paramValue);
        param.put("location",local);
        param.put("sdkver","1.0.5");
        param.put("platform","2");

        XXADHttpUtil.getRequest(url, param, "UTF-8", new XXADHttpUtil.OnResponseListener() {
            @Override
            public void onSuccess(String cfgStr) {
                parseAdData(cfgStr);
                SharedPreferences cacheData = context.getSharedPreferences("cache",Context.MODE_PRIVATE);
                // commit writes synchronously, so the cached copy is stored before the delegate
                // runs.
                cacheData.edit().putString(ADCACHEKEY,cfgStr).commit();
                if (delegate != null){
                    delegate.onCallBack(true);
                }
            }

            @Override
            public void onError(String errMsg) {
                System.out.print("fetch network error:" + errMsg);
                // Fall back to the cached config, then to the bundled offline file
                SharedPreferences cacheData = context.getSharedPreferences("cache",Context.MODE_PRIVATE);
                String str = cacheData.getString(ADCACHEKEY,"");
                // An empty cached string means nothing was saved yet. The bundled file is then
                // read and stored, so the next offline start finds it in the cache.
                if (str.length() <= 0){
                    str = readAssetFile(context, ConfigFile);
                    cacheData.edit().putString(ADCACHEKEY,str).commit();
                }
                parseAdData(str);
                // This reports success even when the settings came only from cache or the asset
                // file. If that text is empty or not JSON, parseAdData throws inside and the
                // fields keep their earlier values.
                if (delegate != null){
                    delegate.onCallBack(true);
                }
            }
        });

    }
    /**
     * Expects
     * {"code":200,"info":{"extra":{...},"rations":{"banner":[],"interstitial":[],"video":[]}}},
     * and any other code is ignored. A JSONException from a missing "info", "rations" or "nname"
     * ends parsing at that point: fields set before it stay changed and later ones stay untouched.
     */
    public void parseAdData(String str) {
        try {
            JSONObject cfg = new JSONObject(str);
            if (cfg.getInt("code") == 200) {
                JSONObject infos = cfg.getJSONObject("info");
                if (infos != null) {
                    JSONObject extra = infos.optJSONObject("extra");
                    if (extra == null) extra = new JSONObject();
                    if (extra != null) {
                        interParams = extra.optJSONObject("inter_params");
                        // A missing "extra" or missing params get the default params.
                        if (interParams == null){
                            interParams = this.getDefaultInterParams();
                            System.out.print("插屏使用默认数据"+interParams);
                        }
                        videoParams = extra.optJSONObject("video_params");
                        if (videoParams == null){
                            videoParams = this.getDefaultVideoParams();
                            System.out.print("视频使用默认数据"+videoParams);
                        }
                    }

                    JSONObject rations = infos.getJSONObject("rations");
                    if (rations != null) {
                        // Each array is scanned for the first entry whose "nname" is "Admob". Its
                        // "key" is the app id and its "key3" the ad unit id, and a missing array
                        // counts as having no entries.
                        JSONArray bannerArray = rations.optJSONArray("banner");
                        if (bannerArray == null) bannerArray = new JSONArray();// - 无广告
                        for (int i = 0; i < bannerArray.length(); i++) {
                            // The banner entry sets the app id unconditionally, so when present it
                            // takes precedence over interstitial and video entries.
                            if (bannerArray.getJSONObject(i).getString("nname").equals("Admob")) {
                                admobAppid = bannerArray.getJSONObject(i).getString("key");
                                admobbannerkey = bannerArray.getJSONObject(i).getString("key3");
                                break;
                            }
                        }
                        JSONArray interArray = rations.optJSONArray("interstitial");
                        if (interArray == null)  interArray = new JSONArray();
                        for (int i = 0; i < interArray.length(); i++) {
                            if (interArray.getJSONObject(i).getString("nname").equals("Admob")) {
                                // Interstitial and video entries fill the app id only while it is
                                // empty or still the default.
                                if (admobAppid.length() <= 0 || admobAppid.equals(DEFAULTAPPID))
                                    admobAppid = interArray.getJSONObject(i).getString("key");
                                // Example: with no Admob banner entry and an interstitial entry
                                // whose key is "A", the app id becomes "A", and the video entry's
                                // key is then ignored.
                                admobInterkey = interArray.getJSONObject(i).getString("key3");
                                break;
                            }
                        }
                        JSONArray videoArray = rations.optJSONArray("video");
                        if (videoArray == null)  videoArray =  new JSONArray();
                        for (int i = 0; i < videoArray.length(); i++) {
                            if (videoArray.getJSONObject(i).getString("nname").equals("Admob")) {
                                if (admobAppid.length() <= 0 || admobAppid.equals(DEFAULTAPPID))
                                    admobAppid = videoArray.getJSONObject(i).getString("key");
                                admobvideokey = videoArray.getJSONObject(i).getString("key3");
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 with Param 2, which AdManager reads as showing on every second request for a
     * placement.
     */
    public JSONObject getDefaultInterParams(){
        try{
            JSONObject jObj = new JSONObject();
            jObj.put("Type", 1);
            jObj.put("Param", 2);

            JSONObject defParam = new JSONObject();
            defParam.put("XADPlacementDefault",jObj);
            return defParam;
        }catch (JSONException error){
            return null;
        }
    }

    /**
     * One reward, item 0 with amount 1, under the default placement name.
     */
    public JSONObject getDefaultVideoParams(){
        try{
            JSONObject jObj = new JSONObject();
            jObj.put("ItemID", 0);
            jObj.put("Amount", 1);
            JSONArray jArray = new JSONArray();
            jArray.put(jObj);

            JSONObject defParam = new JSONObject();
            defParam.put("XADPlacementDefault",jArray);
            return defParam;
        }catch (JSONException error){
            return null;
        }
    }

    public String readAssetFile(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // Lines are joined without separators, which leaves JSON text valid. A read failure is
        // printed and gives an empty string.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(ConfigFile)))) {
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            return String.valueOf(builder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getLocal() {
        // A country code such as "US", which can be empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }

}
