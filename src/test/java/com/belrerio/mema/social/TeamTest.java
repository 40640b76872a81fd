package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static com.belrerio.mema.social.SocialRun.sent;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.ChatActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.TeamActivity;
import com.belrerio.mema.TeamAtDetailActivity;
import com.belrerio.mema.TeamAtListActivity;
import com.belrerio.mema.TeamHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J23 teams, J24 a team's group ride, J20 the team's chat. The teams screen is started as the
 * square tab starts it; HomeActivity keeps that tab hidden, so nothing else in the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
// a phone-sized screen: these lists sit below tall headers
@Config(qualifiers = "w411dp-h891dp")
public class TeamTest {

    /** My teams list the server's team; tapping it opens the team's home page. */
    private static TeamHomeActivity myTeam() throws Exception {
        AppRun.signIn();
        AppRun.server("social");
        TeamActivity teams = Robolectric.buildActivity(TeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)).setup().get();
        row(teams.findViewById(R.id.rv_content), R.id.tv_name, "Valley Riders").performClick();
        TeamHomeActivity home = AppRun.started(TeamHomeActivity.class);
        TextView summary = home.findViewById(R.id.tv_summary);
        AppRun.until("the team's page", () -> "Weekend rides around the lake".contentEquals(summary.getText()));
        return home;
    }

    @Test
    public void teamHomeListsItsGroupRidesAndTheRiderJoinsOne() throws Exception {
        TeamHomeActivity home = myTeam();
        AppRun.click(home, R.id.view_activity);
        TeamAtListActivity rides = AppRun.started(TeamAtListActivity.class);
        row(rides.findViewById(R.id.rv_content), R.id.tv_title, "Saturday Lake Loop").performClick();
        TeamAtDetailActivity ride = AppRun.started(TeamAtDetailActivity.class);
        TextView join = ride.findViewById(R.id.tv_join);
        AppRun.until("the join button", () -> "Join now".contentEquals(join.getText()));
        AppRun.click(ride, R.id.tv_join);
        AppRun.clickInDialog(R.id.tv_agree);
        sent("teamActivity/v402/addTeamActivityUser", "\"id\":301");
    }

    @Test
    public void teamChatShowsWhatTheRiderSends() throws Exception {
        TeamHomeActivity home = myTeam();
        AppRun.click(home, R.id.view_chat);
        ChatActivity chat = AppRun.started(ChatActivity.class);
        ((EditText) chat.findViewById(R.id.et_content)).setText("See you at eight");
        AppRun.click(chat, R.id.tv_send);
        row(chat.findViewById(R.id.rv_content), R.id.tv_content, "See you at eight");
    }
}
