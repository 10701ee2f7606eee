/*
 * Bridges a Unity game to the OneSDK and, when the MiGuSDK flag is set, to the Migu SDK, from the
 * activity that hosts the Unity player. onCreate stores the instance in s_Instance, initialises
 * OneSDK and registers this activity as its listener, so Unity code can reach the bridge through
 * GetInstance. Unity must call OneSdkSetParam before either OneSdkTrackEvent overload, because the
 * tracking maps are filled from the fields it sets. The lifecycle overrides pass each Activity
 * event on to OneSDK, or log it for the Migu SDK when that flag is on.
 */
package com.fenmemex.unityandroidbridge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.migugame.cpsdk.MiguGame;
import com.migugame.cpsdk.MiguSdk;
import com.migugame.cpsdk.bean.LoginReplyBean;
import com.migugame.cpsdk.callback.LoginListener;
import com.migugame.cpsdk.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAndroidBridgeActivity extends UnityPlayerActivity implements OneSDKListener {
    /**
     * Set in onCreate and never cleared, so it holds the most recently created activity.
     */
    public static UnityAndroidBridgeActivity s_Instance ;
    /**
     * When true, InitOneSdk prints the appKey to standard output.
     */
    boolean isDebug = true;
    private static final String TAG = "MiGuSDK";
    private OneSDK onesdk = OneSDK.getInstance();
    // OneSDK appKey
    private final String appKey = "YOUR_APP_KEY";
    // OneSDK appSecret
    private final String appSecret = "YOUR_APP_SECRET";
    // 私有密钥
    private final String privateSecret = "YOUR_PRIVATE_SECRET";
    // 是否接入咪咕SDK
    private boolean MiGuSDK = false;

    // 咪咕SDK内容代码
    private static final String contentCode = "YOUR_CONTENT_CODE";
    // 咪咕SDK AccessKeyId
    private static final String accessKeyID = "YOUR_ACCESS_KEY_ID";
    // 用于登录的用户登录唯一id
    private String UserId = "";
    // 用于登录的token
    private String UserToken = "";
    // 登录状态返回消息
    private String message = "";
    // 登录状态state
    private int isState = 0;

    // 游戏名称
    private String GameName = null;
    // 游戏IP地址
    private String IpAddress = null;
    // 设备deviceid
    private String  DeviceID = null;
    // 游戏内UID
    private String Uid = null;
    // 游戏版本
    private String Version = null;
    // 游戏角色id
    private String RoleId = null;
    // 渠道平台id
    private String Platform = null;
    // 设备android id
    private String  AndroidID = null;
    // 设备oaid
    private String  OaID = null;
    // OneSDK渠道
    private String  fChannel = null;
    // OneSDK子渠道
    private String  Channel = null;
    private String sessionID = null;
    private String actionname = null;
    public static UnityAndroidBridgeActivity GetInstance()
    {
        return s_Instance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        s_Instance = this;
        // OneSDK is initialised before super.onCreate, and s_Instance is assigned before either,
        // so GetInstance already returns this activity while both run.
        InitOneSdk();
        super.onCreate(savedInstanceState);
        if(MiGuSDK) {
            initMiGuSDK();
            // miguGame is assigned only here, so registeredMiGuLogIn needs MiGuSDK to be true or
            // it dereferences null.
            miguGame = MiguGame.getInstance();
            miguGame.onCreate(this, true);
        }
    }
    public void ShowMessage(final String text)
    {
        // The toast is posted to the UI thread, so Unity can call this from its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void SendUnity(String s)
    {
        // Delivers the text, with a fixed Chinese prefix, to method AndroidCallUnityMsg on the
        // Unity GameObject named UnityAndroidConnect.
        UnityPlayer.UnitySendMessage("UnityAndroidConnect","AndroidCallUnityMsg","我是Android传来的消息:"+s);
    }
    public void InitOneSdk()
    {
        System.out.println("init one sdk!!!!!!!!!!!!");
        if (isDebug) {
            // 密钥不写入日志
            System.out.println(
                "appKey="
                    + appKey
            );
        }
        onesdk.setListener(this);
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("appSecret", appSecret);
        onesdk.init(this, params);
    }
    public String GetUserID()
    {
        // Returns the OneSDK device id, which stays null until OneSdkSetParam has run.
        return DeviceID;
    }
    public void OneSdkSetParam(String str)
    {
        // Fields are pipe-separated and read by position; index 2 is skipped and at least eight
        // fields are needed, or the array access throws. For "a|b|c|d|e|f|g|h", IpAddress is a,
        // GameName b, Uid d and OaID h.
        String [] fields = str.split("\\|");
        System.out.println("OneSdkSetParam:"+str);
        IpAddress = fields[0];
        GameName = fields[1];
        Uid = fields[3];
        Version = fields[4];
        RoleId = fields[5];
        Platform = fields[6];
        OaID  = fields[7];
        // AndroidID is filled before DeviceID, and GetAndroidID calls GetDeviceID first for its
        // fallback value. On the first call that fallback sees AndroidID still null.
        AndroidID = GetAndroidID();
        DeviceID = GetDeviceID();
        fChannel = GetFChannel();
        Channel = GetChannel();
    }
    public void  OneSdkTrackEvent(String eventId,String actionName,String gameParam)
    {
        long time = System.currentTimeMillis();
        // The timestamp uses the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = format.format(time);
        Map<String, Object> myMap = new HashMap<>();
        myMap.put("action",eventId);
        myMap.put("dt",date);
        myMap.put("game", GameName);
        myMap.put("ver", Version);
        myMap.put("server", "CN");
        myMap.put("sdkver", "1.2.4.5");
        myMap.put("user_ip", IpAddress);
        myMap.put("deviceid", DeviceID);
        myMap.put("androidid", AndroidID);
        myMap.put("oaid", OaID);
        myMap.put("uid", Uid);
        myMap.put("fchannel",fChannel);
        myMap.put("channel", Channel);
        myMap.put("roleid", RoleId);
        myMap.put("platform", Platform);
        myMap.put("role_info","NULL");
        myMap.put("action_name",actionName);
        JSONObject actionResult=new JSONObject();
        try {
            // gameParam 格式为 key:value|key:value
            String[] pairs = gameParam.split("\\|");
            if(pairs.length>=1)
            {
                for(int i = 0;i<pairs.length;i++)
                {
                    String[] pair = pairs[i].split(":", 2);
                    if(pair.length<2)continue;
                    actionResult.put(pair[0], pair[1]);
                }
                // action_result is put as a JSONObject, which stays empty when no segment has a
                // colon.
                myMap.put("action_result", actionResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(" three params OneSdkTrackEvent:"+myMap.toString());
        onesdk.callFunction("gameActionStatistics", myMap);
    }
    /**
     * Same report as the three-argument overload, but eventId also serves as action_name, and
     * gameParam is passed through as a raw string instead of being parsed.
     */
    public void OneSdkTrackEvent(String eventId,String gameParam)
    {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = format.format(time);
        Map<String, Object> myMap = new HashMap<>();
        myMap.put("action",eventId);
        myMap.put("dt",date);
        myMap.put("game", GameName);
        myMap.put("ver", Version);
        myMap.put("server", "CN");
        myMap.put("sdkver", "1.2.4.5");
        myMap.put("user_ip", IpAddress);
        myMap.put("deviceid", DeviceID);
        myMap.put("androidid", AndroidID);
        myMap.put("oaid", OaID);
        myMap.put("uid", Uid);
        myMap.put("fchannel",fChannel);
        myMap.put("channel", Channel);
        myMap.put("roleid", RoleId);
        myMap.put("platform", Platform);
        myMap.put("role_info","NULL");
        myMap.put("action_name",eventId);
        myMap.put("action_result", gameParam);
        System.out.println("OneSdkTrackEvent:"+myMap.toString());
        onesdk.callFunction("gameActionStatistics", myMap);
    }
    private void  gameActionStatisticsForMTA(String eventId,String gameParam) {
        // Sends only the event id with fixed game and channel values; gameParam is not put in the
        // map.
        Map<String, Object> myMap = new HashMap<>();
        myMap.put("eventId", eventId);
        myMap.put("game", "DigOut");
        myMap.put("channel", "duoku");
        onesdk.callFunction("gameActionStatistics",myMap);
    }
    private String GetIPAddress() throws SocketException
    {
        ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // Returns null when there is no connected network or when the active type is neither
        // mobile nor Wi-Fi.
        if(info != null && info.isConnected()){
            if(info.getType() == ConnectivityManager.TYPE_MOBILE){//当前使用2G/3G/4G网络
                 return GetIPAddressForNetwork();
            }else if(info.getType() == ConnectivityManager.TYPE_WIFI){//当前使用无线网络
                return GetIPAddressForWifi();
            }
        }
        return null;
    }
    private String GetIPAddressForNetwork() throws SocketException
    {
        String ipaddress = null;
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        // 遍历所用的网络接口
        while (en.hasMoreElements()) {
            // 得到每一个网络接口绑定的所有ip
            NetworkInterface nif = en.nextElement();
            Enumeration<InetAddress> inet = nif.getInetAddresses();
            // 遍历每一个接口绑定的所有ip
            while (inet.hasMoreElements()) {
                InetAddress ip = inet.nextElement();
                // When several interfaces carry non-loopback IPv4 addresses, the last one
                // enumerated wins. The result is null if there is none.
                if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                    ipaddress = ip.getHostAddress();
                }
            }
        }
        return ipaddress;
    }
    private String GetIPAddressForWifi()
    {
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            return "192.168.0.1";
        }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo reports the address as an int with the first octet in the lowest byte.
            return Int2IPString(wifiInfo.getIpAddress());
    }
    private String Int2IPString(int i)
    {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
    @Override
    public void onCallBack(int code, String msg) {
        // Codes not listed in any case are ignored.
        switch (code) {
            case -1:
            case 39:
            case 42:
                System.out.println(msg);
                break;
            case 91:
                // 初始化成功
                System.out.println("One Sdk Init Success!");
                break;
            case 201:
            case 1:
            case 2:
            case 44:
            case 45:
            case 47:
            case 48:
            case 109:
            case 110:
            case 11:
            case 12:
            case 13:
            case 21:
            case 22:
            case 23:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 81:
            case 82:
            case 83:
                System.out.println(msg);
                break;
        }
    }
    private String GetAndroidID()
    {
        String  androidID= GetDeviceID();
        try {
            // ANDROID_ID is read through Settings.System with a Secure key. If the lookup throws,
            // the value from GetDeviceID is kept.
            androidID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return androidID;
    }
    public String GetDeviceID()
    {
        String s = "";
        // Falls back to the AndroidID field only when OneSDK supports getDeviceId and returns
        // null. If the function is unsupported, the result is the empty string.
        if(onesdk.isSupportFunction("getDeviceId"))
            s = onesdk.callStringFunction("getDeviceId");
        if(s==null)
            s=AndroidID;
        return s;
    }
    private String GetFChannel()
    {
        return onesdk.getSdkChannel();
    }
    private String GetChannel()
    {
        return onesdk.getSubSdkChannel();
    }
    //sdk初始化
    private void initMiGuSDK()
    {
        MiguSdk.init(this,getPackageName(),accessKeyID,contentCode);
    }
    private  boolean eventResult;
    private MiguGame miguGame;
    public void registeredMiGuLogIn()
    {
        // With no stored UserId a full login starts. A known UserId is reused directly when the
        // SDK runs locally, and otherwise the SDK fetches the login info.
        if (TextUtils.isEmpty(UserId)) {
            miguGame.login(this,contentCode);
            Log.d(TAG,"user id 为null,调用 miguGame.login 登录");
        } else if (MiguSdk.isRunningLocal()) {
            miguGame.gameLoginIn(UserId);
            Log.d(TAG,"userid 不为null ，本地登录调用 miguGame.gameLoginIn 登录" + " UserId = " + UserId);
        } else {
            miguGame.getloginInfo(contentCode);
            Log.d(TAG,"userid 不为null ，云登录调用 miguGame.getloginInfo 登录" );
        }
        // The login callback is registered after the login call is issued, and the state it
        // returns is ignored here.
        onSuccessCallback();
    }
    public int onSuccessCallback()
    {
        // Each call installs a new listener that updates UserId, UserToken, message and isState
        // when the SDK responds.
        MiguSdk.setmLogincallback(new LoginListener() {
            @Override
            public void success(final LoginReplyBean loginReplyBean) {
                UserId = loginReplyBean.userId;
                UserToken = loginReplyBean.token;
                message="登录成功";
                isState=1;
                Log.d(TAG,"回调成功"+isState+" UserId="+UserId+"  UserToken = "  +UserToken);
            }
            @Override
            public  void  fail(String failCode,String failCause){
                Log.d(TAG,"Login reply fail:" + failCode + failCause);
                message= failCode + failCause;
                isState=2;
            }
        });
        Log.d(TAG, "isSuccess: " + isState);
        // Returns isState as it stands now, that is, before this listener has fired, so a first
        // login attempt reports 0.
        return isState;
    }
    private String GetMiGuUserID()
    {
        Log.d(TAG, "获取登录ID"+ UserId);
        return UserId;
    }
    @Override
    protected void onDestroy() {
        // Migu cleanup runs after the Unity player's own onDestroy.
        super.onDestroy();
        if(MiGuSDK) {
            Logger.e(TAG, "###onDestroy###");
            miguGame.onDestroy(this);
        }
    }

    @Override
    protected void onResume() {
        if(MiGuSDK)
            Logger.e(TAG, "###onResume###");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(MiGuSDK)
            Logger.e(TAG, "###onPause###");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The OneSDK forwards from here on run after the superclass handler, so the Unity player
        // handles each event first.
        onesdk.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onesdk.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onesdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onesdk.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        onesdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onesdk.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onesdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
