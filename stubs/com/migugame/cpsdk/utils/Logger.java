// Stand-in for the Migu SDK's logger (the Migu SDK is a sign-in service, not rebuilt here).
package com.migugame.cpsdk.utils;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
