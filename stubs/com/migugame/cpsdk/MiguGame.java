// Stand-in for the Migu SDK's game sign-in (the Migu SDK is a sign-in service, not rebuilt here).
// It issues user ids and tokens itself and posts each reply on the main looper to the listener
// that MiguSdk holds when the reply runs.
package com.migugame.cpsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.migugame.cpsdk.bean.LoginReplyBean;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MiguGame {
    static final String TAG = "MiguSdk";
    private static final MiguGame instance = new MiguGame();
    private final Map<String, String> tokens = new HashMap<>();
    private String lastUserId;

    public static MiguGame getInstance() {
        return instance;
    }

    public void onCreate(Activity activity, boolean landscape) {
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName() + " " + landscape);
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity.getClass().getSimpleName());
    }

    public void login(Activity activity, String contentCode) {
        Log.i(TAG, "login " + contentCode);
        reply("migu-user-" + (tokens.size() + 1));
    }

    public void gameLoginIn(String userId) {
        Log.i(TAG, "gameLoginIn " + userId);
        if (tokens.containsKey(userId)) reply(userId);
        else fail("404", "unknown user " + userId);
    }

    public void getloginInfo(String contentCode) {
        Log.i(TAG, "getloginInfo " + contentCode);
        if (lastUserId != null) reply(lastUserId);
        else fail("401", "nobody signed in");
    }

    private void reply(final String userId) {
        final String token = UUID.randomUUID().toString();
        tokens.put(userId, token);
        lastUserId = userId;
        post(new Runnable() {
            @Override
            public void run() {
                LoginReplyBean bean = new LoginReplyBean();
                bean.userId = userId;
                bean.token = token;
                if (MiguSdk.loginListener != null) MiguSdk.loginListener.success(bean);
            }
        });
    }

    private void fail(final String code, final String cause) {
        post(new Runnable() {
            @Override
            public void run() {
                if (MiguSdk.loginListener != null) MiguSdk.loginListener.fail(code, cause);
            }
        });
    }

    private void post(Runnable reply) {
        new Handler(Looper.getMainLooper()).post(reply);
    }
}
