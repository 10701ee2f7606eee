// Stand-in for OneSDK, a channel, analytics and sign-in SDK that is not rebuilt here. It keeps what
// it is given and logs each call under the tag "OneSDK"; it answers "getDeviceId" from the device.
package com.baidu.mgame.onesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Log;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class OneSDK {
    private static final String TAG = "OneSDK";
    private static final OneSDK instance = new OneSDK();
    private OneSDKListener listener;
    private Activity activity;

    public static OneSDK getInstance() {
        return instance;
    }

    public void setListener(OneSDKListener listener) {
        this.listener = listener;
        Log.i(TAG, "setListener " + listener);
    }

    public void init(Activity activity, Map<String, Object> params) {
        this.activity = activity;
        Log.i(TAG, "init appKey=" + params.get("appKey"));
    }

    public void callFunction(String name, Map<String, Object> params) {
        Log.i(TAG, "callFunction " + name + " " + new JSONObject(params));
    }

    public boolean isSupportFunction(String name) {
        return "getDeviceId".equals(name);
    }

    public String callStringFunction(String name) {
        if (!isSupportFunction(name) || activity == null) return null;
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getSdkChannel() {
        return "standin";
    }

    public String getSubSdkChannel() {
        return "standin-sub";
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged orientation=" + newConfig.orientation);
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
