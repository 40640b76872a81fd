/*
 * Signs in, walks from home through the profile and person settings to account and security, and
 * waits until the first binding row shows the bind label. It then taps that row, answers as
 * WeChat, and waits for the unbind label while checking the binding request's body. Finally it
 * switches the server's answers back and taps again to unbind.
 */
package com.belrerio.mema.account;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AccountSafeActivity;
import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.PersonSettingActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account and security binds WeChat to the signed-in account (WeChat's code exchanged for its
 * ids) and unbinds it again; the row follows the binding list the server gives after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {

    @Test
    public void bindAndUnbindWeChat() throws Exception {
        HomeActivity home = AppRun.signIn("account/bind");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_account);
        AppRun.click(AppRun.started(PersonSettingActivity.class), R.id.view_account_safe);
        AccountSafeActivity safe = AppRun.started(AccountSafeActivity.class);
        String link = safe.getString(R.string.bind);
        String unlink = safe.getString(R.string.unbind);
        // Both labels come from the activity's own resources, so the checks hold in whatever
        // language the strings are in.
        AppRun.until("WeChat shows as not linked", () -> link.equals(weChatState(safe)));

        tapWeChat(safe);
        // The server's answers switch before WeChat's code arrives, so the binding list fetched
        // after the bind already shows WeChat as bound.
        AppRun.server("account/bound");
        WeChatAnswer.authorised("wx-code-2");
        AppRun.started(WXEntryActivity.class);
        AppRun.until("WeChat shows as linked", () -> unlink.equals(weChatState(safe)));
        String bound = AppRun.sent("sso/v101/thirParty/binding");
        assertTrue(bound, bound.contains("\"session\":\"ble-session\"") && bound.contains("\"regType\":3")
                && bound.contains("\"openId\":\"wx-open-2\""));

        // Switched back before the second tap, so the list fetched after unbinding shows WeChat
        // unbound again.
        AppRun.server("account/bind");
        tapWeChat(safe);
        AppRun.until("WeChat shows as not linked again", () -> link.equals(weChatState(safe)));
        String unbound = AppRun.sent("sso/v101/thirParty/unbinding");
        assertTrue(unbound, unbound.contains("\"regType\":3") && unbound.contains("\"openId\":\"wx-open-2\""));
    }

    /** The WeChat row is the first of the binding rows. */
    private static String weChatState(AccountSafeActivity safe) {
        RecyclerView rows = safe.findViewById(R.id.rv_bind);
        // Until the row is laid out this gives null, so weChatState returns null and until keeps
        // polling instead of failing.
        View row = rows.getLayoutManager().findViewByPosition(0);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_bind_state)).getText().toString();
    }

    private static void tapWeChat(AccountSafeActivity safe) {
        AppRun.pass(600);
        ((RecyclerView) safe.findViewById(R.id.rv_bind)).getLayoutManager().findViewByPosition(0).performClick();
        AppRun.pass(200);
    }
}
