// Stand-in for the Unity engine's UnityPlayer (Unity is not rebuilt here): messages meant for the
// game's scripts are logged under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
