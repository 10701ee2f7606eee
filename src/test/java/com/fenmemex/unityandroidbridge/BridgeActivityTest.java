/*
 * Robolectric tests that drive UnityAndroidBridgeActivity through its lifecycle and public
 * methods. They check its effects through the lines logged under the OneSDK, MiguSdk and Unity
 * tags, the latest toast, and private fields read by reflection. Each test begins with start,
 * which sets the MiGuSDK field before onCreate and keeps the controller for later lifecycle steps.
 * Replies posted to the main looper arrive only after the looper is idled, so tests idle it before
 * checking. The migu.local property picks the sign-in path and is cleared after every test.
 */
package com.fenmemex.unityandroidbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {
    /**
     * These are eight pipe-separated values that OneSdkSetParam reads by position. The tests
     * expect the third value, "skip", to appear nowhere in reports. The others appear as user_ip,
     * game, uid, ver, roleid, platform and oaid.
     */
    private static final String FIELDS = "1.2.3.4|Game|skip|uid-1|2.0|role-1|plat|oaid-1";
    /**
     * The controller is kept from start so that tests can step the same activity through further
     * lifecycle events.
     */
    private ActivityController<UnityAndroidBridgeActivity> controller;

    /**
     * System properties outlive a single test, so a migu.local value set by one test would
     * otherwise steer the next.
     */
    @After
    public void clearMiguSetting() {
        System.clearProperty("migu.local");
    }

    /**
     * Writes the flag on the instance before create, then creates, starts and resumes it, and
     * returns the same activity.
     */
    private UnityAndroidBridgeActivity start(boolean migu) throws Exception {
        controller = Robolectric.buildActivity(UnityAndroidBridgeActivity.class);
        field("MiGuSDK").set(controller.get(), migu);
        return controller.create().start().resume().get();
    }

    /**
     * getDeclaredField finds the field whatever its access, and setAccessible allows get and set
     * even when the field is private.
     */
    private static Field field(String name) throws Exception {
        Field field = UnityAndroidBridgeActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Joins the messages logged under one tag in logged order, each followed by a newline. With no
     * messages it returns an empty string.
     */
    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    /**
     * Parses the JSON that follows the prefix of the latest OneSDK message, after asserting that
     * the message is a gameActionStatistics call. It throws IndexOutOfBoundsException if nothing
     * was logged under that tag.
     */
    private static JSONObject lastReport() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OneSDK");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.startsWith("callFunction gameActionStatistics "));
        return new JSONObject(msg.substring("callFunction gameActionStatistics ".length()));
    }

    /**
     * The fallback test passes null here so that no device id is found.
     */
    private static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void startRegistersListenerAndInitsOneSdk() throws Exception {
        UnityAndroidBridgeActivity activity = start(false);
        assertSame(activity, UnityAndroidBridgeActivity.GetInstance());
        // The newline inside the expected text requires setListener to be logged immediately
        // before init, so swapping the two calls fails this test.
        assertTrue(log("OneSDK").contains("setListener " + activity + "\ninit appKey=YOUR_APP_KEY\n"));
        assertFalse(log("OneSDK").contains("YOUR_APP_SECRET"));
    }

    @Test
    public void showMessageToastsAndSendUnityReachesGameObject() throws Exception {
        start(false).ShowMessage("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        UnityAndroidBridgeActivity.SendUnity("x");
        // SendUnity targets AndroidCallUnityMsg on UnityAndroidConnect and puts a fixed prefix
        // before its argument. The Unity log must hold exactly this one line.
        assertEquals("UnityAndroidConnect.AndroidCallUnityMsg 我是Android传来的消息:x\n", log("Unity"));
    }

    @Test
    public void trackEventReportsFieldsByPositionAndParsedPairs() throws Exception {
        setDeviceId("dev-1");
        UnityAndroidBridgeActivity activity = start(false);
        activity.OneSdkSetParam(FIELDS);
        // The third argument is split on "|" and then on ":". The pair "bonus" has no colon and is
        // dropped, which gives {"score":"120","stars":"2"} with string values.
        activity.OneSdkTrackEvent("level_end", "Level 3", "score:120|bonus|stars:2");
        JSONObject report = lastReport();
        assertEquals("1.2.3.4", report.get("user_ip"));
        assertEquals("Game", report.get("game"));
        assertEquals("uid-1", report.get("uid"));
        assertEquals("2.0", report.get("ver"));
        assertEquals("role-1", report.get("roleid"));
        assertEquals("plat", report.get("platform"));
        assertEquals("oaid-1", report.get("oaid"));
        assertFalse(report.toString().contains("skip"));
        assertEquals("dev-1", report.get("deviceid"));
        // Both channel fields come from the SDK's channel getters, not from FIELDS.
        assertEquals("standin", report.get("fchannel"));
        assertEquals("standin-sub", report.get("channel"));
        assertEquals("level_end", report.get("action"));
        assertEquals("Level 3", report.get("action_name"));
        assertEquals("{\"score\":\"120\",\"stars\":\"2\"}", report.get("action_result").toString());
    }

    @Test
    public void twoArgumentTrackEventPassesResultRaw() throws Exception {
        UnityAndroidBridgeActivity activity = start(false);
        activity.OneSdkSetParam(FIELDS);
        // With only two arguments, the action also serves as action_name, and the second argument
        // is sent unparsed as action_result.
        activity.OneSdkTrackEvent("shop_open", "a:1|b");
        JSONObject report = lastReport();
        assertEquals("shop_open", report.get("action"));
        assertEquals("shop_open", report.get("action_name"));
        assertEquals("a:1|b", report.get("action_result"));
    }

    @Test
    public void userAndDeviceIdComeFromOneSdkOrFallBackToAndroidId() throws Exception {
        setDeviceId("dev-1");
        UnityAndroidBridgeActivity activity = start(false);
        activity.OneSdkSetParam(FIELDS);
        // The user id is the device id, not the uid-1 value from FIELDS. Once ANDROID_ID is
        // cleared, GetDeviceID falls back to the AndroidID field.
        assertEquals("dev-1", activity.GetUserID());
        setDeviceId(null);
        field("AndroidID").set(activity, "android-1");
        assertEquals("android-1", activity.GetDeviceID());
    }

    @Test
    public void setParamWithFewerThanEightFieldsThrows() throws Exception {
        UnityAndroidBridgeActivity activity = start(false);
        // Seven fields make OneSdkSetParam throw ArrayIndexOutOfBoundsException instead of leaving
        // the missing field empty.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> activity.OneSdkSetParam("a|b|c|d|e|f|g"));
    }

    @Test
    public void callbacksLeaveTheActivityRunning() throws Exception {
        UnityAndroidBridgeActivity activity = start(false);
        // Codes 39, 7 and 91 are only required to leave the activity running. Their other effects
        // are not checked.
        activity.onCallBack(39, "listed");
        activity.onCallBack(7, "unlisted");
        activity.onCallBack(91, "init");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleEventsAreForwardedToOneSdk() throws Exception {
        UnityAndroidBridgeActivity activity = start(false);
        controller.pause().stop().restart().resume().newIntent(new Intent("x"));
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onBackPressed();
        String log = log("OneSDK");
        // Orientation 2 is ORIENTATION_LANDSCAPE, -1 is RESULT_OK, and 0 is PERMISSION_GRANTED.
        // The null data prints as "null".
        for (String call : new String[] {"onStop", "onRestart", "onNewIntent Intent { act=x }",
                "onConfigurationChanged orientation=2", "onActivityResult 7 -1 null",
                "onRequestPermissionsResult 3 [p] [0]", "onBackPressed"}) {
            assertTrue(call, log.contains(call));
        }
    }

    @Test
    public void miguLoginThenLocalAndCloudRelogin() throws Exception {
        // With MiGuSDK true, create initialises the sign-in SDK with the package name and calls
        // onCreate with landscape set to true.
        UnityAndroidBridgeActivity activity = start(true);
        assertTrue(log("MiguSdk").startsWith("init com.fenmemex.unityandroidbridge YOUR_ACCESS_KEY_ID"));
        assertTrue(log("MiguSdk").contains("onCreate UnityAndroidBridgeActivity true"));
        activity.registeredMiGuLogIn();
        shadowOf(Looper.getMainLooper()).idle();
        // The first sign-in receives an issued id. isState becomes 1 only after the idled looper
        // delivers the reply.
        String userId = (String) field("UserId").get(activity);
        assertTrue(userId, userId.startsWith("migu-user-"));
        assertEquals(1, field("isState").get(activity));
        String token = (String) field("UserToken").get(activity);
        System.setProperty("migu.local", "true");
        // In local mode the activity signs in again with its stored UserId, and the reply replaces
        // the token.
        activity.registeredMiGuLogIn();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log("MiguSdk").contains("gameLoginIn " + userId));
        assertFalse(token.equals(field("UserToken").get(activity)));
        System.setProperty("migu.local", "false");
        activity.registeredMiGuLogIn();
        // In cloud mode the request is the last line logged. Its reply is not idled, so only the
        // request is checked.
        assertTrue(log("MiguSdk").endsWith("getloginInfo YOUR_CONTENT_CODE\n"));
    }

    @Test
    public void failedMiguReplySetsState2() throws Exception {
        UnityAndroidBridgeActivity activity = start(true);
        field("UserId").set(activity, "stranger");
        System.setProperty("migu.local", "true");
        // An id that was never issued fails with code 404. isState becomes 2, and message holds
        // the code and the cause joined with no separator.
        activity.registeredMiGuLogIn();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, field("isState").get(activity));
        assertEquals("404unknown user stranger", field("message").get(activity));
    }
}
