/*
 * Runs the plug-in's SDK object through the calls a game makes, in that order, and prints each
 * result. After each result it prints the log lines that the call produced. Each print call reads
 * on through ShadowLog from the position kept in seen, so a step's messages appear under that step
 * and are not shown again. The ad steps call initAds first, and each show call is followed by
 * Game.idle() before its print.
 */
package com.ixdaro;

import android.content.Intent;

import com.ixdaro.AdViewSDK.AdManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, under Robolectric: it calls the plug-in's entry points in the order a game
 * would and prints each return value and each message that reaches the game. Run it with
 * mvn -B test -Dtest=UnityGameExample (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    /**
     * Index of the first ShadowLog entry not yet read; it only grows, so each log line is handled
     * once, by the first print call after it was logged.
     */
    private int seen;

    private void print(String call, Object result) {
        // A null result prints the call name alone, which the steps with no return value rely on.
        System.out.println(call + (result == null ? "" : " -> " + result));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; seen < logs.size(); seen++) {
            ShadowLog.LogItem item = logs.get(seen);
            if (item.tag.equals("Unity")) {
                System.out.println("    game received " + item.msg);
            } else if (item.tag.equals("AdAdmob") && (item.msg.startsWith("banner ") || item.msg.contains("Opened"))) {
                System.out.println("    ads: " + item.msg);
            }
        }
    }

    @Test
    public void play() throws Exception {
        SDKManagerImpl sdk = Game.launchAndRegister();
        print("getChannelName()", sdk.getChannelName());
        print("getChannelID()", sdk.getChannelID());
        print("getTDAppID()", sdk.getTDAppID());
        print("getPackMD5()", sdk.getPackMD5());
        print("getNickname()", sdk.getNickname());
        print("isSupport(\"Ads\")", sdk.isSupport("Ads"));
        print("getValue(\"unknown\", \"none\")", sdk.getValue("unknown", "none"));
        // Calling logout before init shows in the output how the SDK handles a call made before it
        // is initialised.
        sdk.logout();
        print("logout() before init", null);
        sdk.init(() -> System.out.println("init onDone"));
        print("isInited()", sdk.isInited());
        sdk.login();
        print("login(), isLogined()", sdk.isLogined());
        sdk.logout();
        print("logout()", null);
        sdk.onLogout();
        print("onLogout()", null);
        sdk.quit();
        sdk.home();
        print("quit(), home()", null);
        sdk.order("{\"product\":\"gold\"}");
        print("order(...)", null);
        // The quotes make an empty string visible as "" instead of printing nothing.
        print("getProductInfo(\"gold\")", "\"" + sdk.getProductInfo("gold") + "\"");
        sdk.reportInfo("{\"level\":3}");
        sdk.moreGame();
        sdk.feedback();
        print("reportInfo(...), moreGame(), feedback()", null);
        sdk.initLeaderboard();
        sdk.showLeaderboard("best");
        sdk.reportLeaderboard("best", "120");
        print("initLeaderboard(), showLeaderboard(...), reportLeaderboard(...)", null);
        print("getDeviceID()", "\"" + sdk.getDeviceID() + "\"");
        print("getUID()", "\"" + sdk.getUID() + "\"");

        Game.initAds(sdk);
        print("initAds()", "inited " + AdManager.ins().isInit);
        print("isVideoAdsReady() from the game's thread", Game.videoReadyFromGameThread(sdk));
        sdk.showBannerAds();
        Game.idle();
        print("showBannerAds()", null);
        sdk.hideBannerAds();
        print("hideBannerAds()", null);
        sdk.showInterAds();
        Game.idle();
        print("showInterAds()", null);
        sdk.showVideoAds();
        Game.idle();
        print("showVideoAds()", null);

        sdk.review();
        // The Intent that Game.started() returns is printed by its data.
        print("review()", Game.started().getData());
        // The file is written into the activity's files directory first, so share gets the path of
        // a file that exists.
        File shot = new File(UnityPlayer.currentActivity.getFilesDir(), "score.txt");
        try (FileWriter out = new FileWriter(shot)) {
            out.write("120");
        }
        sdk.share("I scored 120", shot.getPath());
        Intent chooser = Game.started();
        // The chooser carries the actual send Intent under EXTRA_INTENT, so the title comes from
        // the chooser and the stream from the wrapped Intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        print("share(\"I scored 120\", " + shot.getName() + ")", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)
                + " chooser of " + send + " stream " + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
