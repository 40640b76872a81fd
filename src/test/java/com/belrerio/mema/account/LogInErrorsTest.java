/*
 * Two refusals on one log-in screen. The first is an empty account field, checked by the app
 * itself. The second is a wrong password the server refuses with an error status. After the
 * second, the test checks that the request really went out, that the screen is still open and that
 * no user was saved.
 */
package com.belrerio.mema.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.LoginActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.db.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A wrong log-in keeps the user on the log-in screen with the message the code gives, for an
 * empty account field and for an error status from the server; nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInErrorsTest {

    @Test
    public void emptyFieldAndServerErrorShowTheirMessages() throws Exception {
        AppRun.server("start/wrong");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.click(login, R.id.cb_agree);
        AppRun.click(login, R.id.tv_confirm);
        // Checked at once: this message needs no server, so it is already shown after the 200 ms
        // click() lets pass.
        assertEquals(login.getString(R.string.screens_account_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong-1");
        AppRun.click(login, R.id.tv_confirm);
        // The text expected is the app's own string for the server's status, so the check follows
        // the resources.
        String refused = login.getString(R.string.CODE_20503);
        AppRun.until("the server's refusal is shown", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // sent() fails if the log-in request never reached the server, which rules out a local
        // check producing the message.
        AppRun.sent("sso/v101/mobilelogin");
        assertFalse(login.isFinishing());
        // After the refusal, the database holds no user with this id.
        assertNull(DbUtils.getUsrById(7));
    }
}
