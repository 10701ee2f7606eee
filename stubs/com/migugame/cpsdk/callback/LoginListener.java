// Stand-in for the Migu SDK's login callback (the Migu SDK is a sign-in service, not rebuilt here).
package com.migugame.cpsdk.callback;

import com.migugame.cpsdk.bean.LoginReplyBean;

public interface LoginListener {
    void success(LoginReplyBean loginReplyBean);

    void fail(String failCode, String failCause);
}
