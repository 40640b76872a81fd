/*
 * Signs in, opens the notices from the community tab and taps the row whose text is exactly "needs
 * help". Then it checks two things. The map screen must have got the place as a latlon extra. The
 * app must also have sent the server a read update for notice 71.
 */
package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static com.belrerio.mema.social.SocialRun.sent;
import static org.junit.Assert.assertEquals;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HelpMapActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.MessageActivity;
import com.belrerio.mema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A rider's call for help among the notices is marked read and opens the map at the place it
 * was sent from.
 */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

    @Test
    public void helpNoticeOpensTheMapAtTheRidersPlace() throws Exception {
        HomeActivity home = AppRun.signIn();
        CommunityTest.feed(home);
        AppRun.click(home, R.id.view_notice);
        MessageActivity notices = AppRun.started(MessageActivity.class);
        // contentEquals needs the whole text of tv_content to be "needs help", not just to contain
        // it.
        row(notices.findViewById(R.id.rv_content), R.id.tv_content, "needs help").performClick();
        HelpMapActivity map = AppRun.started(HelpMapActivity.class);
        assertEquals("31.2,121.5", map.getIntent().getStringExtra("latlon"));
        // The update body must hold the list [71], the tapped notice's id.
        sent("notice/v402/updateList", "[71]");
    }
}
