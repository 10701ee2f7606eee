// Stand-in for OneSDK's callback interface (OneSDK is a channel, analytics and sign-in SDK, not rebuilt here).
package com.baidu.mgame.onesdk.callbacks;

public interface OneSDKListener {
    void onCallBack(int code, String message);
}
