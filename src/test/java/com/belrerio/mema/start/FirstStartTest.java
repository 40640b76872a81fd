/*
 * Follows one install from the first splash to the home tabs, and then through a second splash.
 * With the "start" server answers, the splash shows the privacy dialog, and its two links each
 * open the web screen. Agreeing leads through the welcome screen to log-in, and a log-in saves
 * user 7 and opens home. The helper at the end tells which fragment fills the content area after
 * each tab click. Finishing home and setting up the splash again must then reach home directly,
 * because the saved user is still in the database.
 */
package com.belrerio.mema.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.LoginActivity;
import com.belrerio.mema.MyWebViewActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SplashActivity;
import com.belrerio.mema.WelcomeActivity;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.PrivacyStartDialog;
import com.belrerio.mema.ui.MainFragment;
import com.belrerio.mema.ui.home.CommunityOldFragment;
import com.belrerio.mema.ui.home.MoreFragment;
import com.belrerio.mema.ui.home.RouteMapboxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A first start reaches the privacy dialog, whose two links open their web pages; after
 * consent, the welcome screen and a log-in, the home screen shows its tabs. A later start with the
 * saved user goes from the splash straight to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void consentAndLogInReachHomeWithItsTabs() throws Exception {
        AppRun.server("start");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Gives the splash 300 ms to show its dialog before the latest dialog is taken.
        AppRun.pass(300);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyStartDialog && privacy.isShowing());

        TextView text = privacy.findViewById(R.id.tv_content);
        // The links are the ClickableSpans in the dialog text, and calling onClick plays a tap on
        // each without needing its position on screen.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        MyWebViewActivity terms = AppRun.started(MyWebViewActivity.class);
        // The first link opens the web screen with showType 1, and the second with 3.
        assertEquals("1", terms.getIntent().getStringExtra("showType"));
        WebView web = terms.findViewById(R.id.webView);
        AppRun.until("the page the server names is loaded",
                () -> "https://dalu.vendor.example/en/terms.html".equals(shadowOf(web).getLastLoadedUrl()));
        links[1].onClick(text);
        assertEquals("3", AppRun.started(MyWebViewActivity.class).getIntent().getStringExtra("showType"));

        // Agreeing is what leads on to the welcome screen.
        privacy.findViewById(R.id.tv_agree).performClick();
        AppRun.click(AppRun.started(WelcomeActivity.class), R.id.tv_start);
        LoginActivity login = AppRun.started(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        // The agreement box is ticked before confirming, as a user would do.
        AppRun.click(login, R.id.cb_agree);
        AppRun.click(login, R.id.tv_confirm);
        HomeActivity home = AppRun.started(HomeActivity.class);
        // The log-in answer's user, id 7, must be saved locally, and the later start depends on
        // it.
        assertNotNull(DbUtils.getUsrById(7));
        assertEquals(MainFragment.class, shown(home));
        // Item 2 is never clicked, while items 3, 4 and 5 each swap the fragment in fl_content.
        AppRun.click(home, R.id.bv_home_item3);
        assertEquals(CommunityOldFragment.class, shown(home));
        AppRun.click(home, R.id.bv_home_item4);
        assertEquals(MoreFragment.class, shown(home));
        AppRun.click(home, R.id.bv_home_item5);
        assertEquals(RouteMapboxFragment.class, shown(home));

        // a later start: the splash goes straight on to the home screen
        home.finish();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.started(HomeActivity.class);
    }

    /**
     * Returns the class of the first visible fragment placed in fl_content, or null if none is
     * visible. A hidden fragment the manager still holds is never counted.
     */
    private static Class<?> shown(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_content && f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }
}
