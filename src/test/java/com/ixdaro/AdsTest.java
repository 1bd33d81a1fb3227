/*
 * Checks banners, interstitials and rewarded video through SDKManagerImpl, AdManager and AdAdmob.
 * Because setUp's ConfigServer answers 500, every case runs on the bundled config unless it swaps
 * the server. Game.initAds waits until AdManager reports init, and Game.idle drains the main
 * looper so posted ad callbacks run before the assertions. Outcomes are read from three places:
 * AdView children of the content frame, "AdAdmob" and "MobileAds" log lines, and Played for what a
 * game callback receives. Messages to the game are read as "Unity" log lines through
 * Game.received.
 */
package com.ixdaro;

import static com.ixdaro.Game.received;
import static com.ixdaro.Game.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.ixdaro.AdViewSDK.AdAdmob;
import com.ixdaro.AdViewSDK.AdConfig;
import com.ixdaro.AdViewSDK.AdManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Banner, interstitial and rewarded video on the bundled config. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private SDKManagerImpl sdk;
    /**
     * Kept in a field so tearDown stops whichever server a case ended with, including one it
     * swapped in.
     */
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        sdk = Game.launchAndRegister();
        server = new ConfigServer(500, "down");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Records what AdManager hands to a game's callback, as "start", "finish" or "cancel" with the result. */
    static class Played implements AdManager.AdInterCallBack, AdManager.AdVideoCallBack {
        /**
         * Callback names in call order; last keeps only the most recent result object.
         */
        final List<String> events = new ArrayList<>();
        JSONObject last;

        @Override
        public void playStartCallback(JSONObject resultObj) {
            events.add("start");
            last = resultObj;
        }

        @Override
        public void playFinishCallback(JSONObject resultObj) {
            events.add("finish");
            last = resultObj;
        }

        @Override
        public void playCancelCallback(JSONObject resultObj) {
            events.add("cancel");
            last = resultObj;
        }
    }

    /**
     * Counts only visible AdView children of android.R.id.content, so a banner that is hidden or
     * removed drops out.
     */
    private static List<AdView> banners() {
        List<AdView> found = new ArrayList<>();
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof AdView && child.getVisibility() == View.VISIBLE) {
                found.add((AdView) child);
            }
        }
        return found;
    }

    /**
     * Counts exact message matches among "AdAdmob" log lines, not substrings.
     */
    private static int logged(String msg) {
        return java.util.Collections.frequency(Game.logs("AdAdmob"), msg);
    }

    @Test
    public void initAdsLoadsInterstitialAndVideo() {
        assertFalse(AdManager.ins().isVideoReady());
        Game.initAds(sdk);
        assertTrue(AdAdmob.getIns().isInterReady());
        assertTrue(AdAdmob.getIns().isVideoReady());
        // Expects exactly one MobileAds initialisation, using the app id from the bundled file.
        assertEquals(List.of("initialized for ca-app-pub-0000000000000000~1111111111"), Game.logs("MobileAds"));
    }

    @Test
    public void bannerShowsOnceAtTheBottomAndHideDropsIt() {
        sdk.showBannerAds();
        // Before initAds, a show request adds no banner.
        assertTrue(banners().isEmpty());

        Game.initAds(sdk);
        sdk.showBannerAds();
        // A second show while a banner is up adds no second view, and only one load is logged.
        sdk.showBannerAds();
        Game.idle();
        List<AdView> shown = banners();
        assertEquals(1, shown.size());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) shown.get(0).getLayoutParams()).gravity);
        assertEquals(1, logged("banner onAdLoaded"));

        sdk.hideBannerAds();
        assertTrue(banners().isEmpty());
        sdk.showBannerAds();
        assertEquals(1, banners().size());
        // After hiding, the next show builds a new AdView instead of reusing the old one.
        assertTrue(banners().get(0) != shown.get(0));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tallScreenGetsTheLeaderboardBanner() {
        Game.initAds(sdk);
        sdk.showBannerAds();
        AdView banner = banners().get(0);
        banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(90, banner.getMeasuredHeight());
    }

    @Test
    public void interstitialShowsAtMostOncePerMinute() {
        Game.initAds(sdk);
        sdk.showInterAds();
        Game.idle();
        // The second request within the same minute opens nothing. Two load events are expected
        // against one open.
        sdk.showInterAds();
        Game.idle();
        assertEquals(1, logged("inter onAdOpened"));
        assertEquals(2, logged("inter onAdLoaded"));
    }

    @Test
    public void showInterNowReportsShowNow() throws Exception {
        Game.initAds(sdk);
        Played played = new Played();
        // showInterNow skips placement rules and reports start then finish, with Placement
        // "ShowNow" and Status true.
        AdManager.ins().showInterNow(played);
        Game.idle();
        assertEquals(List.of("start", "finish"), played.events);
        assertEquals("ShowNow", played.last.getString("Placement"));
        assertTrue(played.last.getBoolean("Status"));
    }

    @Test
    public void countRuleShowsEveryNthRequestPerPlacement() throws Exception {
        Game.initAds(sdk);
        // Gives "level" a Type 1 rule with Param 3; "menu" has no entry of its own. Counts are
        // kept per placement, so level stays silent for two requests and shows on the third.
        AdConfig.getIns().interParams = new JSONObject("{\"level\":{\"Type\":1,\"Param\":3}}");
        Played level = new Played();
        Played menu = new Played();
        for (int i = 0; i < 2; i++) {
            AdManager.ins().showInter("level", level);
            AdManager.ins().showInter("menu", menu);
            Game.idle();
        }
        assertTrue(level.events.isEmpty());
        assertEquals(List.of("start", "finish"), menu.events);
        assertEquals("menu", menu.last.getString("Placement"));

        AdManager.ins().showInter("level", level);
        Game.idle();
        assertEquals(List.of("start", "finish"), level.events);
    }

    @Test
    public void rateRuleShowsByChance() throws Exception {
        Game.initAds(sdk);
        // Type 2 is a rate rule: Param 99 is expected to show every time and -1 never. Five
        // requests times start and finish gives 10 events.
        AdConfig.getIns().interParams = new JSONObject("{\"always\":{\"Type\":2,\"Param\":99},"
                + "\"never\":{\"Type\":2,\"Param\":-1}}");
        Played always = new Played();
        Played never = new Played();
        for (int i = 0; i < 5; i++) {
            AdManager.ins().showInter("always", always);
            AdManager.ins().showInter("never", never);
            Game.idle();
        }
        assertEquals(10, always.events.size());
        assertTrue(never.events.isEmpty());
    }

    @Test
    public void completedVideoRewardsTheGame() throws Exception {
        Game.initAds(sdk);
        sdk.showVideoAds();
        Game.idle();
        // A completed video sent through the SDK entry point reaches Game.OnAds as
        // AdsVideoSuccess.
        assertEquals(List.of(sent("OnAds", "AdsVideoSuccess", "Ads Videos Success")), received());

        Played played = new Played();
        AdManager.ins().showVideo("video", played);
        Game.idle();
        assertEquals(List.of("start", "finish"), played.events);
        assertTrue(played.last.getBoolean("Status"));
        // The expected reward list is one item with ItemID 0 and Amount 1.
        assertEquals("[{\"ItemID\":0,\"Amount\":1}]", played.last.getJSONArray("Rewards").toString());
    }

    @Test
    public void videoClosedEarlyIsCancelledAndSendsNothing() throws Exception {
        Game.initAds(sdk);
        sdk.showVideoAds();
        // Closing the video before it completes cancels it, and nothing is sent to the game.
        AdAdmob.getIns().onRewardedVideoAdClosed();
        assertTrue(received().isEmpty());

        Played played = new Played();
        Game.idle();
        AdManager.ins().showVideo("video", played);
        AdAdmob.getIns().onRewardedVideoAdClosed();
        // Only "cancel" is reported, with Status false and no "Rewards" key.
        assertEquals(List.of("cancel"), played.events);
        assertFalse(played.last.getBoolean("Status"));
        assertFalse(played.last.has("Rewards"));
    }

    @Test
    public void noLoadedVideoStartsALoadAndSendsNothing() throws Exception {
        server.close();
        // Blanks the video unit id in the bundled text and serves it with 200, so the video load
        // fails during init.
        String noVideo = AdConfig.getIns().readAssetFile(UnityPlayer.currentActivity, "offlieConfig.json")
                .replace("ca-app-pub-0000000000000000/3333333333", "");
        server = new ConfigServer(200, noVideo);
        Game.initAds(sdk);
        assertEquals(1, logged("video onRewardedVideoAdFailedToLoad"));
        sdk.showVideoAds();
        Game.idle();
        // A show request with no loaded video starts another load, which fails again: the failure
        // count goes from 1 to 2, and nothing reaches the game.
        assertEquals(2, logged("video onRewardedVideoAdFailedToLoad"));
        assertTrue(received().isEmpty());
    }

    @Test
    public void rewardsFallBackToTheDefaultPlacementThenOneItem() throws Exception {
        // Rewards are looked up in the placement's own list, then in the default placement's list.
        // With neither present, the result is one item with ItemID 0 and Amount 1.
        AdConfig.getIns().videoParams = new JSONObject("{\"chest\":[{\"ItemID\":7,\"Amount\":3}],"
                + "\"XADPlacementDefault\":[{\"ItemID\":5,\"Amount\":2}]}");
        assertEquals(7, AdManager.ins().getRewards("chest").getJSONObject(0).getInt("ItemID"));
        assertEquals(5, AdManager.ins().getRewards("other").getJSONObject(0).getInt("ItemID"));

        AdConfig.getIns().videoParams = new JSONObject();
        JSONArray fallback = AdManager.ins().getRewards("other");
        assertEquals("[{\"Amount\":1,\"ItemID\":0}]", fallback.toString());
        // Asking for the default placement itself, when it has no list, gives null instead of the
        // one-item fallback.
        assertNull(AdManager.ins().getRewards(AdManager.XADPlacementDefault));
    }

    @Test
    public void videoReadyOnceAdsAreInitialised() {
        // Asked from a separate thread while the main looper runs: false before initAds and true
        // after.
        assertFalse(Game.videoReadyFromGameThread(sdk));
        Game.initAds(sdk);
        assertTrue(Game.videoReadyFromGameThread(sdk));
    }
}
