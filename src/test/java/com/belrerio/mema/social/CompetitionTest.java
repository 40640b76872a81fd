/*
 * Drives the app under Robolectric from a first start, through sign-in, to a competition deep
 * link, and checks what the detail screen does. The private helper agrees to the terms in the
 * splash dialog and signs in. It then switches the canned server to the "social" answers and
 * builds the list screen with a VIEW intent whose id query is 7. It returns only once the detail
 * screen shows its join label, and each test goes on from there.
 */
package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static com.belrerio.mema.social.SocialRun.sent;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.CompetitionActivity;
import com.belrerio.mema.CompetitionDetailActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A competition link (?id=) opens the list and that competition's detail, where the rider joins. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

    /** The rider, signed in after agreeing on the first start, opens a competition link to its detail. */
    private static CompetitionDetailActivity linkedCompetition() throws Exception {
        // the user agreed to the terms on the first start, which starts the share SDKs
        AppRun.server("server");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.clickInDialog(R.id.tv_agree);
        AppRun.signIn();
        // The server set changes only after sign-in, so the competition screens are the ones that
        // get the "social" answers.
        AppRun.server("social");
        CompetitionActivity list = Robolectric.buildActivity(CompetitionActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://competition.example?id=7"))).setup().get();
        // Nothing is tapped after the title row shows, so the list itself must open the detail
        // from the link's id.
        row(list.findViewById(R.id.rv_content), R.id.tv_title, "Spring Climb Challenge");

        CompetitionDetailActivity detail = AppRun.started(CompetitionDetailActivity.class);
        TextView sign = detail.findViewById(R.id.tv_sign);
        // The label is set only once the competition's data arrives, so neither test taps anything
        // before that.
        AppRun.until("the join button", () -> "Join now".contentEquals(sign.getText()));
        return detail;
    }

    @Test
    public void linkOpensTheCompetitionAndTheRiderJoins() throws Exception {
        CompetitionDetailActivity detail = linkedCompetition();
        AppRun.click(detail, R.id.tv_sign);
        AppRun.clickInDialog(R.id.tv_agree);
        // The registration body must carry id 7, taken from the link.
        sent("onlineActivity/user/v402/registUserOnoActivity", "\"id\":7");
    }

    @Test
    public void sharingToWeChatWithoutACoverImageDoesNotCrash() throws Exception {
        // the competition has no cover image, so the thumbnail view is left empty
        CompetitionDetailActivity detail = linkedCompetition();
        AppRun.click(detail, R.id.rl_common_right);
        AppRun.clickInDialog(R.id.ll_wx);
        // Still running after the WeChat choice means the missing thumbnail did not bring the
        // screen down.
        assertFalse(detail.isFinishing());
    }
}
