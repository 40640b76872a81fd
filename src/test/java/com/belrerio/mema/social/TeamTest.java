package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static com.belrerio.mema.social.SocialRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.ChatActivity;
import com.belrerio.mema.ChatSessionActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.TeamActivity;
import com.belrerio.mema.TeamAtDetailActivity;
import com.belrerio.mema.TeamAtListActivity;
import com.belrerio.mema.TeamHomeActivity;
import com.belrerio.mema.TeamPeopleActivity;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.ChatMessageEntity;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GsonUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Teams, a team's group ride and the team's chat. The teams screen is started as the
 * square tab starts it; HomeActivity keeps that tab hidden, so nothing else in the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
// a phone-sized screen: these lists sit below tall headers
@Config(qualifiers = "w411dp-h891dp")
public class TeamTest {

    /** For the signed-in user, my teams list the server's team; tapping it opens the team's home page. */
    private static TeamHomeActivity myTeam() throws Exception {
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
        AppRun.signIn();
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

    /** The leader makes a member an admin: the dialog asks about making one, and confirming sends it. */
    @Test
    public void leaderMakesAMemberAnAdmin() throws Exception {
        AppRun.signIn();
        TeamHomeActivity home = myTeam();
        AppRun.click(home, R.id.view_people);
        TeamPeopleActivity people = AppRun.started(TeamPeopleActivity.class);
        View member = row(people.findViewById(R.id.rv_content), R.id.tv_name, "Hill Climber");
        AppRun.pass(600);
        member.findViewById(R.id.tv_set_manager).performClick();
        AppRun.pass(200);
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("Make this member an admin?", ask.getText().toString());
        AppRun.clickInDialog(R.id.tv_confirm);
        sent("teamUser/v402/updateAuditTeamUser", "\"statusType\":3");
    }

    /** Once the rider is in no team, the reload after leaving takes the old team out of my teams. */
    @Test
    public void leftTeamIsNoLongerInMyTeams() throws Exception {
        AppRun.signIn();
        AppRun.server("social");
        TeamActivity teams = Robolectric.buildActivity(TeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)).setup().get();
        RecyclerView mine = teams.findViewById(R.id.rv_content);
        row(mine, R.id.tv_name, "Valley Riders");
        AppRun.server("social/join"); // the server has the rider in no team from now on
        EventBus.getDefault().post(new UpdateTeamEvent()); // as leaving a team posts it
        AppRun.until("the create-team entry", () -> teams.findViewById(R.id.view_add_team).isShown());
        assertEquals(0, mine.getAdapter().getItemCount());
    }

    /**
     * Another member (a plain MQTT client here, signed in with the session social/other gives that
     * member) writes to the rider and to the group of the team the rider joins after signing in;
     * before the rider has sent anything, both wait, unread, in the chat list; then the team's chat
     * goes both ways.
     */
    @Test
    public void teamChatGoesBothWaysAndWaitsUnreadInTheChatList() throws Exception {
        AppRun.server("social/other");
        MqttClient other = new MqttClient(Constant.mqttServer, "other-rider", new MemoryPersistence());
        MqttConnectOptions member = new MqttConnectOptions();
        member.setUserName("21");
        member.setPassword("hill-session".toCharArray());
        other.connect(member);
        AppRun.signIn(); // in no team yet

        AppRun.server("social/join");
        TeamActivity teams = Robolectric.buildActivity(TeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)).setup().get();
        AppRun.click(teams, R.id.tv_nearby_team);
        row(teams.findViewById(R.id.rv_content_nearby), R.id.tv_name, "Valley Riders").performClick();
        TeamHomeActivity team = AppRun.started(TeamHomeActivity.class);
        AppRun.until("the team's page for one not in it", () -> !team.findViewById(R.id.view_chat).isShown());
        AppRun.server("social"); // the server has the rider in the team from now on
        AppRun.click(team, R.id.view_join);
        AppRun.until("the team's chat", () -> team.findViewById(R.id.view_chat).isShown());

        say(other, false, "Riding today?");
        say(other, false, "Meet at the lake?");
        // MqttHelper's work runs one task after another, the join's subscribing before these
        // messages: once they show, the joined team's group is subscribed too
        ChatSessionActivity sessions = Robolectric.buildActivity(ChatSessionActivity.class).setup().get();
        View list = sessions.findViewById(R.id.rv_content);
        View direct = row(list, R.id.tv_msg_info, "Meet at the lake?");
        assertEquals("2", ((TextView) direct.findViewById(R.id.tv_msg_num)).getText().toString());
        say(other, true, "Bring lights");
        say(other, true, "Leaving now");
        View session = row(list, R.id.tv_msg_info, "Hill Climber：Leaving now");
        assertEquals("Valley Riders", ((TextView) session.findViewById(R.id.tv_name)).getText().toString());
        TextView unread = session.findViewById(R.id.tv_msg_num);
        assertTrue(unread.isShown());
        assertEquals("2", unread.getText().toString());

        session.performClick();
        ChatActivity chat = AppRun.started(ChatActivity.class);
        row(chat.findViewById(R.id.rv_content), R.id.tv_content, "Leaving now");
        assertEquals(0, DbUtils.queryChatSession(7, 1, 88).getUnReadCount());
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        other.subscribe("chat/group/88", (topic, m) -> got.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        ((EditText) chat.findViewById(R.id.et_content)).setText("See you at eight");
        AppRun.click(chat, R.id.tv_send);
        AppRun.until("the other rider gets the message", () -> !got.isEmpty());
        ChatMessageEntity sent = GsonUtils.json2Bean(got.poll(), ChatMessageEntity.class);
        assertEquals("See you at eight", sent.getContent());
        assertEquals(7, sent.getSendUserId());
        say(other, true, "On my way");
        row(chat.findViewById(R.id.rv_content), R.id.tv_content, "On my way");
        List<ChatMessageEntity> kept = DbUtils.queryGroupChatMessage(7, 88, 1, 10);
        assertEquals(4, kept.size());
        assertEquals("On my way", kept.get(0).getContent());
    }

    /** The other rider writes to the team's group, or else to the rider, as the app writes its messages. */
    private static void say(MqttClient other, boolean group, String text) throws Exception {
        String json = "{\"type\":" + (group ? "1,\"groupId\":88,\"groupName\":\"Valley Riders\"" : "0,\"revUserId\":7")
                + ",\"msgType\":0,\"sendUserId\":21,\"sendUserName\":\"Hill Climber\",\"content\":\"" + text
                + "\",\"time\":" + System.currentTimeMillis() + "}";
        other.publish(group ? "chat/group/88" : "chat/user/7", json.getBytes(StandardCharsets.UTF_8), 1, false);
    }
}
