/*
 * A WeChat log-in for an account with no phone. The tap on the WeChat icon fails, because WeChat
 * is absent. WeChatAnswer then plays the reply, and the app exchanges the code, logs in with the
 * ids and opens BindingPhoneActivity. Binding a number and password leads to HomeActivity. Each
 * request body is read back with AppRun.sent.
 */
package com.belrerio.mema.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.BindingPhoneActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.LoginActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A WeChat log-in of an account without a phone. WeChat's code is exchanged for the account's
 * ids, which log in; the account goes on to binding a phone and then Home.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLogInTest {

    @Test
    public void weChatAccountBindsAPhoneThenGoesHome() throws Exception {
        AppRun.server("account/wechat");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.click(login, R.id.cb_agree);
        // The agreement box must be ticked first, as for the password log-in.
        AppRun.click(login, R.id.iv_wx);
        // WeChat isn't on this phone, so the request can't reach it ...
        assertEquals(login.getString(R.string.authorization_failed), ShadowToast.getTextOfLatestToast());

        // ... and WeChat's answer, as it comes when it is, is played.
        WeChatAnswer.authorised("wx-code-1");
        // WXEntryActivity's intent comes first and is taken here, so started() can then find
        // BindingPhoneActivity, which the app opens after the exchange and log-in.
        AppRun.started(WXEntryActivity.class);
        BindingPhoneActivity binding = AppRun.started(BindingPhoneActivity.class);
        // Both the code exchange at the token endpoint and the log-in with the ids must appear in
        // this run; sent() fails otherwise.
        AppRun.sent("sns/oauth2/access_token");
        String sent = AppRun.sent("sso/v101/thirParty/login");
        assertTrue(sent, sent.contains("\"regType\":3") && sent.contains("\"openId\":\"wx-open-1\"")
                && sent.contains("\"unionId\":\"wx-union-1\""));
        // The session from the log-in reply is held in memory before any phone is bound.
        assertEquals("wx-session", UserInfoHelper.getInstance().getSession());

        ((EditText) binding.findViewById(R.id.et_name)).setText("13900000000");
        // The verification code is requested before the code field is filled, the order a user
        // follows.
        AppRun.click(binding, R.id.view_getCode);
        ((EditText) binding.findViewById(R.id.et_code)).setText("1234");
        ((EditText) binding.findViewById(R.id.et_password)).setText("secret2");
        AppRun.click(binding, R.id.tv_confirm);
        AppRun.started(HomeActivity.class);
        // The binding request must carry the new number, and the number is then held in memory as
        // the account's phone.
        assertTrue(AppRun.sent("userBindingAccount").contains("13900000000"));
        assertEquals("13900000000", UserInfoHelper.getInstance().getPhone());
    }
}
