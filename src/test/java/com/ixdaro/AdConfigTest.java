/*
 * Checks where AdConfig gets its ad config and how parseAdData reads it. Each case starts from a
 * fresh launch, in which Game drops the singletons and creates a new activity. A ConfigServer on
 * loopback stands in for the config source. The helpers build answers shaped
 * {"code":200,"info":{"extra":{},"rations":{banner, interstitial, video}}} from Admob entries that
 * carry "key" and "key3". The cases cover the order of sources (server answer, then cache, then
 * bundled file), which entries set which ids, and the defaults filled in for missing params.
 */
package com.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ixdaro.AdViewSDK.AdConfig;
import com.ixdaro.AdViewSDK.AdManager;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad config from the server, the cache or the bundled file, and how it is read. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * The app id the bundled file is expected to hold; the failed-request case checks for it.
     */
    private static final String APP = "ca-app-pub-0000000000000000~1111111111";

    private SDKManagerImpl sdk;
    private AdConfig config;

    @Before
    public void setUp() {
        sdk = Game.launchAndRegister();
        // Read after launch, which nulls AdConfig's ins field, so this is the instance that later
        // initAds calls fill.
        config = AdConfig.getIns();
    }

    private static SharedPreferences cache() {
        // The private prefs file "cache" (mode 0); its "AdConfig" key holds the last config text.
        return UnityPlayer.currentActivity.getSharedPreferences("cache", 0);
    }

    private static String bundled() {
        return AdConfig.getIns().readAssetFile(UnityPlayer.currentActivity, "offlieConfig.json");
    }

    /**
     * Each argument goes into its JSON array as written: "" gives an empty list, and several
     * entries must already be joined with commas.
     */
    private static String rations(String banner, String inter, String video) {
        return "{\"code\":200,\"info\":{\"extra\":{},\"rations\":{\"banner\":[" + banner + "],\"interstitial\":["
                + inter + "],\"video\":[" + video + "]}}}";
    }

    /**
     * As these cases read it, key ends up as the app id and key3 as the unit id of that ad type.
     */
    private static String admob(String key, String key3) {
        return "{\"nname\":\"Admob\",\"key\":\"" + key + "\",\"key3\":\"" + key3 + "\"}";
    }

    @Test
    public void configFromServerIsAppliedAndCached() throws Exception {
        String answer = rations(admob("app~1", "banner/1"), admob("app~2", "inter/1"), admob("app~3", "video/1"));
        try (ConfigServer server = new ConfigServer(200, answer)) {
            Game.initAds(sdk);
            // The query is compared as a set of pairs, so the order in which the request adds its
            // parameters does not matter.
            Set<String> query = new HashSet<>(Arrays.asList(server.query.split("&")));
            assertEquals(new HashSet<>(Arrays.asList("m=Api", "c=Index", "a=index", "appkey=YOUR_AD_APP_KEY",
                    "location=US", "sdkver=1.0.5", "platform=2")), query);
        }
        assertEquals("app~1", config.admobAppid);
        assertEquals("banner/1", config.admobbannerkey);
        assertEquals("inter/1", config.admobInterkey);
        assertEquals("video/1", config.admobvideokey);
        // The cache must hold the server's text exactly as received.
        assertEquals(answer, cache().getString("AdConfig", null));
    }

    @Test
    public void failedRequestUsesTheBundledFileAndCachesIt() throws Exception {
        try (ConfigServer server = new ConfigServer(500, "down")) {
            Game.initAds(sdk);
        }
        // A 500 with an empty cache falls back to the bundled file, and that file's text then
        // becomes the cached config.
        assertEquals(APP, config.admobAppid);
        assertEquals("ca-app-pub-0000000000000000/2222222222", config.admobInterkey);
        assertTrue(config.videoParams.has(AdManager.XADPlacementDefault));
        assertEquals(bundled(), cache().getString("AdConfig", null));
    }

    @Test
    public void failedRequestPrefersTheCache() throws Exception {
        // commit writes synchronously, so the cached text exists before initAds looks for it.
        cache().edit().putString("AdConfig", rations(admob("cached~1", "banner/9"), "", "")).commit();
        try (ConfigServer server = new ConfigServer(404, "")) {
            Game.initAds(sdk);
        }
        assertEquals("cached~1", config.admobAppid);
        assertEquals("banner/9", config.admobbannerkey);
    }

    @Test
    public void firstAdmobEntryCountsAndOnlyTheBannerSetsTheAppId() {
        String other = "{\"nname\":\"Other\",\"key\":\"x~0\",\"key3\":\"x/0\"}";
        // The "Other" entry is passed over, and of the two Admob banners only the first counts, so
        // app~1 and banner/1 beat app~9 and banner/9.
        config.parseAdData(rations(other + "," + admob("app~1", "banner/1") + "," + admob("app~9", "banner/9"),
                admob("app~2", "inter/1"), admob("app~3", "video/1")));
        assertEquals("app~1", config.admobAppid);
        assertEquals("banner/1", config.admobbannerkey);
        assertEquals("inter/1", config.admobInterkey);
        assertEquals("video/1", config.admobvideokey);

        // A banner entry with an empty key does not keep the app id; the assertion expects "app~2"
        // from the interstitial entry.
        config.parseAdData(rations(admob("", "banner/2"), admob("app~2", "inter/2"), admob("app~3", "video/2")));
        assertEquals("app~2", config.admobAppid);

        AdConfig fresh = new AdConfig();
        // With no banner entries at all, the app id also comes from the interstitial entry.
        fresh.parseAdData(rations("", admob("app~2", "inter/2"), admob("app~3", "video/2")));
        assertEquals("app~2", fresh.admobAppid);
    }

    @Test
    public void missingParamsGetDefaultsAndOtherCodesChangeNothing() throws Exception {
        // With empty lists, defaults are expected: Param 2 for the default interstitial placement,
        // and one reward of Amount 1 for the default video placement.
        config.parseAdData(rations("", "", ""));
        assertEquals(2, config.interParams.getJSONObject(AdManager.XADPlacementDefault).getInt("Param"));
        assertEquals(1, config.videoParams.getJSONArray(AdManager.XADPlacementDefault).getJSONObject(0).getInt("Amount"));

        AdConfig withoutExtra = new AdConfig();
        // Removes the "extra" object entirely; the banner is still read and the video default is
        // still supplied.
        withoutExtra.parseAdData(rations(admob("app~1", "banner/1"), "", "").replace("\"extra\":{},", ""));
        assertEquals("banner/1", withoutExtra.admobbannerkey);
        assertTrue(withoutExtra.videoParams.has(AdManager.XADPlacementDefault));

        AdConfig fresh = new AdConfig();
        // "200" occurs only in the code field, so this changes just the code. A non-200 code
        // leaves interParams null and the banner key at its initial value.
        fresh.parseAdData(rations(admob("app~1", "banner/1"), "", "").replace("200", "500"));
        assertNull(fresh.interParams);
        assertEquals("ca-app-pub-0000000000000000/0000000000", fresh.admobbannerkey);
    }
}
