/*
 * Signs in and then reads the level, medal and ranking screens, which are filled from the canned
 * "social" answers. The first test opens the Me tab and waits for the level label before reading
 * the score. It then goes back to the home screen for the medal list and checks the dialog that a
 * medal tap opens. The second test reaches the ranking from the community feed and finds riders by
 * name, scrolling as needed.
 */
package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.LevDetailActivity;
import com.belrerio.mema.MedalActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.RankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Levels and medals from the Me tab, and the ranking from the community tab. */
@RunWith(RobolectricTestRunner.class)
// a phone-sized screen: these lists sit below tall headers
@Config(qualifiers = "w411dp-h891dp")
public class LevelsTest {

    @Test
    public void levelAndMedalsComeFromTheServer() throws Exception {
        HomeActivity home = AppRun.signIn();
        AppRun.server("social");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.iv_lev);
        LevDetailActivity lev = AppRun.started(LevDetailActivity.class);
        TextView level = lev.findViewById(R.id.tv_lev);
        // The level arrives after the screen opens, and the score is read only once Lv.3 shows, so
        // both come from the same answer.
        AppRun.until("the level", () -> "Lv.3".contentEquals(level.getText()));
        assertEquals("480", ((TextView) lev.findViewById(R.id.tv_sore)).getText().toString());

        // The click goes to the home activity, whose Me tab still holds the medal entry while the
        // level screen is on top.
        AppRun.click(home, R.id.iv_medal);
        MedalActivity medals = AppRun.started(MedalActivity.class);
        // Waits for a second medal row, so the list is filled before the first row is tapped.
        row(medals.findViewById(R.id.rv_content), 1);
        row(medals.findViewById(R.id.rv_content), 0).performClick();
        // Lets 200 ms pass so the medal dialog is up before the latest dialog is read.
        AppRun.pass(200);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Unlocked", ((TextView) dialog.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("Ride 500 km in total", ((TextView) dialog.findViewById(R.id.tv_condition)).getText().toString());
    }

    @Test
    public void rankingListsTheRidersAndMyRank() throws Exception {
        HomeActivity home = AppRun.signIn();
        CommunityTest.feed(home);
        AppRun.click(home, R.id.ll_my_rank);
        RankingActivity ranking = AppRun.started(RankingActivity.class);
        View list = ranking.findViewById(R.id.rv_ranking);
        row(list, R.id.tv_name, "Hill Climber");
        // The position is read from the row found by name, so the check holds wherever Night Owl
        // sits in the list.
        assertEquals("4", ((TextView) row(list, R.id.tv_name, "Night Owl").findViewById(R.id.tv_position)).getText().toString());
        TextView mine = ranking.findViewById(R.id.tv_my_ranking);
        AppRun.until("my rank", () -> "7".contentEquals(mine.getText()));
        // Only the leading 123 is checked, so any text the screen adds after the number passes.
        assertTrue(((TextView) ranking.findViewById(R.id.tv_my_grade)).getText().toString().startsWith("123"));
    }
}
