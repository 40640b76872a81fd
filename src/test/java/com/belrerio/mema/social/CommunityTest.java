/*
 * Checks the community tab with the "social" data set. feed opens the tab, waits for the three
 * pager pages and returns the first page's list. The first test finds posts by author, opens one,
 * checks a comment, likes it and reports it. The second loads page 2 with the "social/page2" set,
 * then refreshes back to page 1 with "social". The private names helper reads authors from the
 * adapter's data, not from views.
 */
package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static com.belrerio.mema.social.SocialRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.CommunityDetailActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ReportActivity;
import com.belrerio.mema.adapter.NewsInfoAdapter;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.ui.home.CommunityOldFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * The community tab's feed shows the server's posts (the server stand-in's check), a post's
 * detail its comments, and the rider likes and reports it; the feed pages on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /** Opens the community tab and returns the list of its first page (Featured). */
    static View feed(HomeActivity home) throws Exception {
        // The data set must be switched before the tab opens, so its first feed request is
        // answered from "social".
        AppRun.server("social");
        AppRun.click(home, R.id.bv_home_item3);
        ViewGroup pages = home.getSupportFragmentManager().findFragmentByTag(CommunityOldFragment.class.getName())
                .requireView().findViewById(R.id.vp_content);
        // The pager holds three pages. Waiting for all three ensures page 0's list exists before
        // it is read.
        AppRun.until("the feed's pages", () -> pages.getChildCount() == 3);
        return pages.getChildAt(0).findViewById(R.id.rv_content);
    }

    @Test
    public void feedShowsTheServersPostsAndTheDetailLikesCommentsAndReports() throws Exception {
        View feed = feed(AppRun.signIn());
        // Both authors must be listed. Only the "Hill Climber" row is used further.
        row(feed, R.id.tv_name, "Night Owl");
        View post = row(feed, R.id.tv_name, "Hill Climber");
        assertEquals("Morning loop over the pass", ((TextView) post.findViewById(R.id.tv_desc)).getText().toString());

        post.findViewById(R.id.tv_desc).performClick();
        CommunityDetailActivity detail = AppRun.started(CommunityDetailActivity.class);
        View comments = detail.findViewById(R.id.rv_content);
        row(comments, R.id.tv_desc, "Great views up there");

        AppRun.click(detail, R.id.view_like);
        // The like request must name post 101.
        sent("give/v401/supportGive", "\"commId\":101");
        TextView likes = detail.findViewById(R.id.tv_like_1);
        // The count shown comes from the server's reply to the like.
        AppRun.until("the server's new like count shows", () -> likes.getText().toString().contains("4"));

        AppRun.click(detail, R.id.rl_common_right);
        AppRun.clickInDialog(R.id.view_1);
        ReportActivity report = AppRun.started(ReportActivity.class);
        ((RadioButton) report.findViewById(R.id.rb_report_3)).setChecked(true);
        AppRun.click(report, R.id.tv_confirm);
        String body = sent("report/v402/insertReportInfo", "\"contentId\":101");
        // reportedType 3 matches the checked rb_report_3, and the reported user is 21.
        assertTrue(body, body.contains("\"reportedType\":3") && body.contains("\"reportedUserId\":21"));
    }

    /** A further page is appended and the next page asked for; a refresh starts again from page 1. */
    @Test
    public void feedAppendsTheNextPageAndRefreshReplacesIt() throws Exception {
        RecyclerView feed = (RecyclerView) feed(AppRun.signIn());
        row(feed, R.id.tv_name, "Night Owl");
        // The feed's parent is the SmoothRefreshLayout that drives paging and refresh.
        SmoothRefreshLayout pull = (SmoothRefreshLayout) feed.getParent();
        // Switching to "social/page2" before loading more makes the next reply the second page.
        AppRun.server("social/page2");
        pull.autoLoadMore();
        sent("community/v401/communityList", "\"pageNum\":2");
        // Page 2 adds "Gravel Fan" after the two posts already shown, and nothing is replaced.
        AppRun.until("page 2 appended", () -> names(feed).equals("Hill Climber,Night Owl,Gravel Fan"));
        // After page 2 the layout must be in its no-more-data state.
        assertTrue(pull.isEnabledNoMoreData());

        AppRun.server("social");
        feed.scrollToPosition(0);
        AppRun.pass(600);
        // Refresh starts from the top of the list, and autoRefresh must return true here.
        assertTrue(pull.autoRefresh());
        // The list goes back to page 1's two posts, so the page 2 post is dropped.
        AppRun.until("page 1 again", () -> names(feed).equals("Hill Climber,Night Owl"));
    }

    /**
     * The adapter's data includes rows not laid out. A comma is added only before the second and
     * later names, so "A,B" has no leading comma.
     */
    private static String names(RecyclerView feed) {
        StringBuilder s = new StringBuilder();
        for (NewsInfo n : ((NewsInfoAdapter) feed.getAdapter()).getData()) {
            s.append(s.length() == 0 ? "" : ",").append(n.getNickName());
        }
        return s.toString();
    }
}
