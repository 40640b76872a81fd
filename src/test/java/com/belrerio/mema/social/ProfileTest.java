/*
 * Reaches other riders' profiles and follow buttons from the community feed. The first test taps
 * Hill Climber's avatar and checks the profile's name and following count. It then steps through
 * the three pages by their tabs, follows the rider and opens the follow list. The second test
 * turns the follow button on Night Owl's feed row off and on again, watching both the requests and
 * the button's label.
 */
package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static com.belrerio.mema.social.SocialRun.sent;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.FAFActivity;
import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another rider's profile from the feed with their posts, rides and bikes; following them; follows. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileShowsTheRiderAndTheirPostsAndOpensTheirFollows() throws Exception {
        View feed = CommunityTest.feed(AppRun.signIn());
        row(feed, R.id.tv_name, "Hill Climber").findViewById(R.id.iv_avatar).performClick();
        PersonalZoneActivity zone = AppRun.started(PersonalZoneActivity.class);
        TextView name = zone.findViewById(R.id.tv_name);
        AppRun.until("the rider's name", () -> "Hill Climber".contentEquals(name.getText()));
        assertEquals("12", ((TextView) zone.findViewById(R.id.tv_following)).getText().toString());
        // The pager's children are its pages in order: posts, rides, then bikes. The later pages
        // are read only after their tab is clicked.
        ViewGroup pages = zone.findViewById(R.id.vp_content);
        row(pages.getChildAt(0).findViewById(R.id.rv_content), R.id.tv_desc, "Sunday hill repeats");
        AppRun.click(zone, R.id.rb_2);
        row(pages.getChildAt(1).findViewById(R.id.rv_content), R.id.tv_title, "Lake loop");
        AppRun.click(zone, R.id.rb_3);
        row(pages.getChildAt(2).findViewById(R.id.rv_content), R.id.tv_name, "Commuter");

        AppRun.click(zone, R.id.ll_focus);
        // The follow request must name user 21, the rider whose profile is open.
        sent("follow/v401/followUser", "\"beUserId\":21");

        AppRun.click(zone, R.id.ll_following);
        FAFActivity faf = AppRun.started(FAFActivity.class);
        View follows = faf.findViewById(R.id.vp_content).findViewById(R.id.rv_content);
        row(follows, R.id.tv_name, "Night Owl");
    }

    /** Unfollowing from a feed row asks first and turns its button to "follow"; following turns it back. */
    @Test
    public void followButtonInTheFeedToggles() throws Exception {
        View feed = CommunityTest.feed(AppRun.signIn());
        View post = row(feed, R.id.tv_name, "Night Owl");
        TextView button = post.findViewById(R.id.tv_focus);
        // The label is captured rather than written out, so the test checks only that it changes
        // and then comes back.
        String following = button.getText().toString();
        post.findViewById(R.id.ll_focus).performClick();
        // Unfollowing waits on this confirmation, while following again below needs none.
        AppRun.clickInDialog(R.id.tv_confirm);
        sent("follow/v401/cancelFollowUser", "\"beUserId\":22");
        AppRun.until("the button shows the rider unfollowed", () -> !following.contentEquals(button.getText()));

        // Lets 600 ms pass before the second tap on the same button.
        AppRun.pass(600);
        post.findViewById(R.id.ll_focus).performClick();
        // Night Owl is user 22 in both the cancel request and this follow request.
        sent("follow/v401/followUser", "\"beUserId\":22");
        AppRun.until("the button shows the rider followed", () -> following.contentEquals(button.getText()));
    }
}
