package com.ixdaro;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a result to the game as UnityPlayer.UnitySendMessage(targetName, methodName, message), the
 * message being {"code": name of the result code, "msg": text}. A callback made without a target
 * only logs the result.
 */
public class SDKCallback {

    private static final String TAG = "SDKCallback";

    private final String targetName;
    private final String methodName;

    public SDKCallback() {
        this(null, null);
    }

    public SDKCallback(String targetName, String methodName) {
        this.targetName = targetName;
        this.methodName = methodName;
    }

    public void invokeWithMsg(Enum<?> code, String msg) {
        JSONObject message = new JSONObject();
        try {
            message.put("code", code.name());
            message.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (targetName == null) {
            Log.i(TAG, message.toString());
        } else {
            UnityPlayer.UnitySendMessage(targetName, methodName, message.toString());
        }
    }

    public enum UserResultCode {
        InitSuccess,
        LoginFailed,
        LogoutSuccess,
        LogoutFailed,
        NotSupport
    }

    public enum OrderResultCode {
        OrderFailed,
        NotSupport
    }

    public enum AdsResultCode {
        AdsVideoSuccess,
        NotSupport
    }
}
