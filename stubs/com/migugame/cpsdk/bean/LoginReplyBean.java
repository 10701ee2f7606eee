// Stand-in for the Migu SDK's login reply (the Migu SDK is a sign-in service, not rebuilt here).
package com.migugame.cpsdk.bean;

public class LoginReplyBean {
    public String userId;
    public String token;
}
