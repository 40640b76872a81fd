/*
 * Receives WeChat's callbacks: onCreate hands the launching intent to the SDK, which calls onReq
 * or onResp. An authorisation's code goes to getWxLoginInfo, which fetches the account's openid
 * and unionid through RetrofitUtils. It then passes them to LoginActivity or AccountSafeActivity,
 * depending on whether user info is stored. Every failure path goes through fail, which hides the
 * loading dialog, posts the event and closes the screen.
 */
package com.belrerio.mema.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrerio.mema.AccountSafeActivity;
import com.belrerio.mema.LoginActivity;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.eventbus.WxLoginFailEvent;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * WeChat answers the app's requests here (the package and class name WeChat's SDK sends to). The
 * code of an authorisation is exchanged for the WeChat account's ids, which log in when nobody is
 * signed in and bind WeChat to the signed-in account otherwise. A refused, cancelled or failed
 * authorisation posts WxLoginFailEvent. Answers to shares just close this screen.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /** Placeholders, as where the app shares to WeChat: this build has no WeChat app of its own. */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    /** Asks WeChat to authorise the app; false when WeChat can't be reached. */
    public static boolean sendAuth(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        return WXAPIFactory.createWXAPI(context, APP_ID, true).sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the SDK does not recognise the intent, and the screen
        // then closes at once.
        if (!WXAPIFactory.createWXAPI(this, APP_ID, true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The type check comes first, so the cast to SendAuth.Resp below only happens for
        // authorisation answers.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            fail();
        } else {
            getWxLoginInfo(((SendAuth.Resp) resp).code);
        }
    }

    private void getWxLoginInfo(String code) {
        // The dialog stays up during the exchange. fail hides it; the success branches in onNext
        // do not hide it here.
        showLoadingDialog();
        // Sends the one-time code with APP_ID, APP_SECRET and the "authorization_code" grant type,
        // and gets back a raw body that is parsed by hand below.
        RetrofitUtils.getApiUrl().getWxLoginInfo(APP_ID, APP_SECRET, code, "authorization_code")
                .compose(observableToMain())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody body) {
                        String openId = null;
                        String unionId = null;
                        try {
                            JSONObject json = new JSONObject(body.string());
                            // optString with a null fallback leaves openId null when the key is
                            // absent. A missing unionid is passed on as null.
                            openId = json.optString("openid", null);
                            unionId = json.optString("unionid", null);
                        } catch (Exception e) {
                            // A body that is not JSON, or that body.string() cannot read, is only
                            // logged; openId stays null, so the check below fails.
                            e.printStackTrace();
                        }
                        // WeChat answers a refused code with an error code and no openid.
                        if (TextUtils.isEmpty(openId)) {
                            fail();
                        } else if (UserInfoHelper.getInstance().getUserInfoEntity() == null) {
                            LoginActivity.thirdPartyLogin(WXEntryActivity.this, 3, openId, unionId);
                        } else {
                            AccountSafeActivity.changeBinding(WXEntryActivity.this, true, 3, openId, unionId);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network and HTTP errors end the same way as a refused code.
                        fail();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void fail() {
        hideLoadingDialog();
        EventBus.getDefault().post(new WxLoginFailEvent());
        finish();
    }
}
