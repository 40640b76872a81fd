/*
 * Builds a successful SendAuth.Resp with the given code and delivers it through
 * MMessageActV2.send, addressed to the app's own package. That start of WXEntryActivity is what
 * the tests then take with AppRun.started.
 */
package com.belrerio.mema.account;

import android.app.Application;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays WeChat, which is a sign-in service and not on this phone: its answer to the app's
 * authorisation request, sent through the SDK's own channel to the app's WXEntryActivity, as WeChat
 * sends it.
 */
final class WeChatAnswer {
    private WeChatAnswer() {
    }

    static void authorised(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The code is what the app later exchanges for the account's ids, so each test's server
        // data must know it.
        resp.code = code;
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields into the bundle the channel carries; the token key
        // is added after them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addressed to the app's own package, so the SDK sends the reply to this app's wxapi entry
        // activity.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 0;
        MMessageActV2.send(app, args);
    }
}
