/*
 * Checks SDKManagerImpl's entry points as the game calls them, on a fresh launch with user, order
 * and ads callbacks registered on "Game". Most methods follow one pattern. Before init they answer
 * a failure such as "Not inited!" or stay silent. After init they answer NotSupport with a message
 * specific to the method. The init helper clears the log afterwards, so received shows only what
 * later calls send.
 */
package com.ixdaro;

import static com.ixdaro.Game.received;
import static com.ixdaro.Game.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The plug-in's entry points as the game calls them through SDKManager.getInstance(). */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    private SDKManagerImpl sdk;

    @Before
    public void setUp() {
        sdk = Game.launchAndRegister();
    }

    /**
     * Inits with no onDone, then clears ShadowLog so the InitSuccess message drops out of
     * received.
     */
    private void init() {
        sdk.init(null);
        ShadowLog.clear();
    }

    @Test
    public void resultsGoToTheRegisteredObjectAndAreOnlyLoggedBefore() {
        // With no callbacks registered, results are only logged under "SDKCallback" and nothing
        // reaches Unity.
        SDKManagerImpl fresh = Game.launch();
        fresh.init(null);
        assertTrue(received().isEmpty());
        assertEquals(List.of("{\"code\":\"InitSuccess\",\"msg\":\"Init success!\"}"), Game.logs("SDKCallback"));

        // Callbacks registered after init apply to results that come later.
        fresh.setUserCallback("Board", "OnUserResult");
        fresh.setOrderCallback("Shop", "OnOrderResult");
        fresh.login();
        fresh.order("{}");
        assertEquals(List.of("Board.OnUserResult: {\"code\":\"NotSupport\",\"msg\":\"Not support Login!\"}",
                "Shop.OnOrderResult: {\"code\":\"NotSupport\",\"msg\":\"Not support Order!\"}"), received());
    }

    @Test
    public void initReportsSuccessThenRunsOnDone() {
        final int[] seenWhenDone = {-1};
        // onDone runs after InitSuccess is sent, so it sees exactly one received message.
        sdk.init(() -> seenWhenDone[0] = received().size());
        assertTrue(sdk.isInited());
        assertEquals(List.of(sent("OnUser", "InitSuccess", "Init success!")), received());
        assertEquals(1, seenWhenDone[0]);

        // A second init still runs onDone but sends no second InitSuccess.
        sdk.init(() -> seenWhenDone[0] = 99);
        assertEquals(99, seenWhenDone[0]);
        assertEquals(1, received().size());
    }

    @Test
    public void firstLoginInitsThenAnswersNotSupport() {
        // login on an uninitialised SDK inits first, so InitSuccess comes before NotSupport, and
        // the user stays logged out.
        sdk.login();
        assertTrue(sdk.isInited());
        assertFalse(sdk.isLogined());
        assertEquals(List.of(sent("OnUser", "InitSuccess", "Init success!"),
                sent("OnUser", "NotSupport", "Not support Login!")), received());
    }

    @Test
    public void loginFailsWhenInitFails() {
        // Built directly rather than through getInstance. A false doInit makes login report
        // LoginFailed "Not inited!" and nothing else.
        SDKManagerImpl failing = new SDKManagerImpl() {
            @Override
            protected boolean doInit() {
                return false;
            }
        };
        failing.setUserCallback("Game", "OnUser");
        failing.login();
        assertFalse(failing.isInited());
        assertEquals(List.of(sent("OnUser", "LoginFailed", "Not inited!")), received());
    }

    @Test
    public void logoutQuitHomeFailBeforeInitAndAreNotSupportedAfter() {
        // All three report LogoutFailed with "Not inited!" before init.
        sdk.logout();
        sdk.quit();
        sdk.home();
        String notInited = sent("OnUser", "LogoutFailed", "Not inited!");
        assertEquals(List.of(notInited, notInited, notInited), received());

        init();
        sdk.logout();
        sdk.quit();
        sdk.home();
        assertEquals(List.of(sent("OnUser", "NotSupport", "Not support Logout!"),
                sent("OnUser", "NotSupport", "Not support Quit!"),
                sent("OnUser", "NotSupport", "Not support Home!")), received());
    }

    @Test
    public void onLogoutClearsLoginAndReportsSuccess() {
        // logined is set directly; onLogout clears it and sends LogoutSuccess with an empty msg.
        sdk.logined = true;
        sdk.onLogout();
        assertFalse(sdk.isLogined());
        assertEquals(List.of(sent("OnUser", "LogoutSuccess", "")), received());
    }

    @Test
    public void orderFailsBeforeInitAndIsNotSupportedAfter() {
        sdk.order("{\"id\":1}");
        assertEquals(List.of(sent("OnOrder", "OrderFailed", "Not inited!")), received());

        init();
        sdk.order("{\"id\":1}");
        // getProductInfo returns "" and also sends a NotSupport ReportInfo message on the user
        // callback.
        assertEquals("", sdk.getProductInfo("gold"));
        assertEquals(List.of(sent("OnOrder", "NotSupport", "Not support Order!"),
                sent("OnUser", "NotSupport", "Not support ReportInfo!")), received());
    }

    @Test
    public void reportMoreGameFeedbackAreSilentBeforeInitAndNotSupportedAfter() {
        // Before init, these three send nothing at all.
        sdk.reportInfo("{}");
        sdk.moreGame();
        sdk.feedback();
        assertTrue(received().isEmpty());

        init();
        sdk.reportInfo("{}");
        sdk.moreGame();
        sdk.feedback();
        assertEquals(List.of(sent("OnUser", "NotSupport", "Not support ReportInfo!"),
                sent("OnUser", "NotSupport", "Not support doMoreGame!"),
                sent("OnUser", "NotSupport", "Not support doFeedback!")), received());
    }

    @Test
    public void leaderboardIsNotSupported() {
        // Without init, each of the three leaderboard calls answers NotSupport.
        sdk.initLeaderboard();
        sdk.showLeaderboard("lb");
        sdk.reportLeaderboard("lb", "10");
        String notSupport = sent("OnUser", "NotSupport", "Not support Leaderboard!");
        assertEquals(List.of(notSupport, notSupport, notSupport), received());
    }

    @Test
    public void channelFacts() {
        assertEquals("1", sdk.getChannelID());
        assertFalse(sdk.getChannelName().isEmpty());
        assertEquals("YOUR_TALKINGDATA_APP_ID", sdk.getTDAppID());
        assertEquals("", sdk.getPackMD5());
        assertEquals("", sdk.getNickname());
        // isSupport is true for "IsLogined" and "Ads" and false for "Login"; getValue returns the
        // given default for an unknown key.
        assertTrue(sdk.isSupport("IsLogined"));
        assertTrue(sdk.isSupport("Ads"));
        assertFalse(sdk.isSupport("Login"));
        assertEquals("fallback", sdk.getValue("unknown", "fallback"));
    }

    @Test
    public void deviceIdIsImsiElseImeiElseEmpty() {
        ShadowTelephonyManager phone = phone();
        // Spaces are stripped, and the subscriber id wins over the device id: " 460 01 123 "
        // becomes "46001123".
        phone.setSubscriberId(" 460 01 123 ");
        phone.setDeviceId("35 000 1");
        assertEquals("46001123", sdk.getDeviceID());

        // A blank subscriber id falls through to the device id, "35 000 1" becomes "350001", and
        // getUID gives the same value.
        phone.setSubscriberId("  ");
        assertEquals("350001", sdk.getUID());

        phone.setSubscriberId(null);
        // With both ids null the result is "".
        phone.setDeviceId(null);
        assertEquals("", sdk.getDeviceID());
    }

    @Test
    public void deviceIdIsEmptyWithoutPhonePermission() {
        ShadowTelephonyManager phone = phone();
        phone.setSubscriberId("46001");
        phone.setDeviceId("350001");
        // Without permission to read phone state, the result is "" even when both ids are set.
        phone.setReadPhoneStatePermission(false);
        assertEquals("", sdk.getDeviceID());
    }

    private static ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE));
    }
}
