// Stand-in for the Migu SDK's entry point (the Migu SDK is a sign-in service, not rebuilt here).
// isRunningLocal answers from the system property "migu.local" (false when unset).
package com.migugame.cpsdk;

import android.content.Context;
import android.util.Log;

import com.migugame.cpsdk.callback.LoginListener;

public class MiguSdk {
    static LoginListener loginListener;

    public static void init(Context context, String packageName, String accessKeyId, String contentCode) {
        Log.i(MiguGame.TAG, "init " + packageName + " " + accessKeyId + " " + contentCode);
    }

    public static boolean isRunningLocal() {
        return Boolean.getBoolean("migu.local");
    }

    public static void setmLogincallback(LoginListener listener) {
        loginListener = listener;
    }
}
