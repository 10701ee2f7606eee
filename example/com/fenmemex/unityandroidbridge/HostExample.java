/*
 * Host example: launches UnityAndroidBridgeActivity under Robolectric from the project's manifest
 * and performs each line of a calls file as Unity's scripts (public methods by name, arguments
 * tab-separated) or Android (lifecycle steps) would. Not a test; run it with
 * mvn -q test-compile exec:exec [-Dcalls=file] [-Dmigu=true] [-Dmigu.local=true]
 */
package com.fenmemex.unityandroidbridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs as a single JUnit test so that Robolectric supplies the Android framework. main starts it
 * through JUnitCore, which builds the class itself and passes no arguments, so the arguments
 * travel in system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * args[0], the calls file path, is required: an empty array throws before any test runs.
     * args[1] is optional and defaults to "false". Each failure's trace is printed, and the exit
     * status is 0 only if the run passed.
     */
    public static void main(String[] args) {
        System.setProperty("host.calls", args[0]);
        System.setProperty("host.migu", args.length > 1 ? args[1] : "false");
        Result result = new JUnitCore().run(HostExample.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Sends every android.util.Log line written during the run to standard output, mixed in
        // order with the >, = and ! lines printed below.
        ShadowLog.stream = System.out;
        // The device's id, which the OneSDK stand-in answers for getDeviceId.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "host-device");
        ActivityController<UnityAndroidBridgeActivity> controller =
                Robolectric.buildActivity(UnityAndroidBridgeActivity.class);
        // get() gives the instance before any lifecycle method has run, so the field written next
        // is already in place when create() starts.
        UnityAndroidBridgeActivity activity = controller.get();
        // Stands for the integrator's edit of the MiGuSDK field.
        Field flag = UnityAndroidBridgeActivity.class.getDeclaredField("MiGuSDK");
        flag.setAccessible(true);
        // Boolean.getBoolean is true only when the property reads "true", in any case. So values
        // such as "yes" or "1" leave the flag false.
        flag.set(activity, Boolean.getBoolean("host.migu"));
        controller.create().start().resume();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("host.calls")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // The -1 limit keeps trailing empty fields. For example, "ShowMessage" followed by a
            // tab splits into two elements, which calls the one-argument method with an empty
            // string.
            String[] call = line.split("\t", -1);
            System.out.println("> " + String.join(" ", call));
            // A failing line does not stop the run. For reflective calls the
            // InvocationTargetException is unwrapped, so the activity's own exception is printed.
            try {
                System.out.println("= " + perform(controller, activity, call));
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Runs the work posted to the main looper, such as toasts and posted sign-in replies,
            // so the state printed next includes their effects.
            shadowOf(Looper.getMainLooper()).idle();
            // The latest toast is kept, so its text repeats on later lines until another toast is
            // shown.
            System.out.println("toast=" + ShadowToast.getTextOfLatestToast()
                    + " finishing=" + activity.isFinishing());
        }
    }

    /**
     * Lifecycle keywords are matched first and take precedence over any public method with the
     * same name. Every keyword returns null.
     */
    private static Object perform(ActivityController<UnityAndroidBridgeActivity> controller,
            UnityAndroidBridgeActivity activity, String[] call) throws Exception {
        switch (call[0]) {
            case "pause": controller.pause(); return null;
            case "resume": controller.resume(); return null;
            case "stop": controller.stop(); return null;
            case "restart": controller.restart(); return null;
            case "newIntent": controller.newIntent(new Intent(call[1])); return null;
            case "configurationChange": {
                // Flips the orientation of a copy of the current configuration. Landscape becomes
                // portrait, and anything else becomes landscape, so repeated lines alternate.
                Configuration config = new Configuration(activity.getResources().getConfiguration());
                config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                controller.configurationChange(config);
                return null;
            }
            case "activityResult":
                // For example, "activityResult 7 -1" delivers request 7 with RESULT_OK. The data
                // is always an empty Intent.
                shadowOf(activity).callOnActivityResult(
                        Integer.parseInt(call[1]), Integer.parseInt(call[2]), new Intent());
                return null;
            case "permissionsResult":
                // Reports a single permission, call[2], with the grant result call[3]. This calls
                // the activity directly rather than going through the controller.
                activity.onRequestPermissionsResult(Integer.parseInt(call[1]),
                        new String[] {call[2]}, new int[] {Integer.parseInt(call[3])});
                return null;
            case "back": activity.onBackPressed(); return null;
            case "destroy": controller.destroy(); return null;
        }
        for (Method method : UnityAndroidBridgeActivity.class.getMethods()) {
            // Public methods, inherited ones included, are matched by name and by a parameter
            // count equal to the number of fields after the name.
            if (!method.getName().equals(call[0]) || method.getParameterCount() != call.length - 1) continue;
            Object[] args = new Object[call.length - 1];
            for (int i = 0; i < args.length; i++)
                args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(call[i + 1]) : call[i + 1];
            // Static methods such as SendUnity get a null receiver. The result, or null for a void
            // method, is what run prints after "=".
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
        }
        throw new NoSuchMethodException(call[0] + " with " + (call.length - 1) + " arguments");
    }
}
