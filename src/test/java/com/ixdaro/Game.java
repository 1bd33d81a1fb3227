package com.ixdaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixdaro.AdViewSDK.AdAdmob;
import com.ixdaro.AdViewSDK.AdConfig;
import com.ixdaro.AdViewSDK.AdManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The game's side for tests: a fresh plug-in on a new game Activity, and what reaches the game. */
final class Game {

    private Game() {
    }

    /** Drops the plug-in's singletons, which outlive a test, and gives the game a new Activity. */
    static SDKManagerImpl launch() {
        set(SDKManager.class, "ins", null);
        set(AdManager.class, "_ins", null);
        set(AdConfig.class, "ins", null);
        set(AdAdmob.class, "ins", null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return SDKManager.getInstance();
    }

    static SDKManagerImpl launchAndRegister() {
        SDKManagerImpl sdk = launch();
        sdk.setUserCallback("Game", "OnUser");
        sdk.setOrderCallback("Game", "OnOrder");
        sdk.setAdsCallback("Game", "OnAds");
        return sdk;
    }

    /** The message UnityPlayer.UnitySendMessage carries for this result. */
    static String sent(String method, String code, String msg) {
        return "Game." + method + ": {\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    static List<String> received() {
        return logs("Unity");
    }

    /** The next activity the game's Activity was asked to start. */
    static Intent started() {
        return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
    }

    /** Points the ad config request at a server of the test's own. */
    static void configUrl(String url) {
        set(AdConfig.class, "url", url, AdConfig.getIns());
    }

    /** Starts the ads as the game does and runs the main looper until they are loaded. */
    static void initAds(SDKManagerImpl sdk) {
        sdk.initAds();
        waitFor(() -> AdManager.ins().isInit);
    }

    /** Runs the main looper, as Android would, until done holds; then once more. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** isVideoAdsReady as the game asks it: from a thread of its own, while the main looper runs. */
    static boolean videoReadyFromGameThread(SDKManagerImpl sdk) {
        AtomicBoolean ready = new AtomicBoolean();
        Thread game = new Thread(() -> ready.set(sdk.isVideoAdsReady()));
        game.start();
        waitFor(() -> !game.isAlive());
        return ready.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Class<?> type, String name, Object value) {
        set(type, name, value, null);
    }

    private static void set(Class<?> type, String name, Object value, Object target) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
