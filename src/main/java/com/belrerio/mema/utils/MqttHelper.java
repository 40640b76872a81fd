package com.belrerio.mema.utils;

import android.util.Log;

import com.belrerio.mema.ble.command.FindDevCmd;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.ChatMessageEntity;
import com.belrerio.mema.db.entity.ChatSessionEntity;
import com.belrerio.mema.eventbus.UpdateChatSessionEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.network.BaseResponse;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.request.SessionRequest;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's MQTT client (Eclipse Paho) for the chat and for commands to the user's device. It
 * connects to the broker at Constant.mqttServer once a user is signed in (HomeActivity starts it), as
 * that user (user name the user id, password the user's session), and again when another user has
 * signed in since. Topics:
 * <ul>
 * <li>chat/user/&lt;userId&gt;: one-to-one messages to that user; the app subscribes to its user's;</li>
 * <li>chat/group/&lt;teamId&gt;: a team's group chat; the app subscribes to those of the teams its
 * user is in (teamInfo/v402/selectUserTeamList, fetched again on each UpdateTeamEvent, which the app
 * posts when its user joins or creates a team) and leaves one with unBindGroupId;</li>
 * <li>device/&lt;userId&gt;: commands to the user's device, which has the user id from the app
 * (UserIdSetting); find-device is FindDevCmd's frame, the bytes the app writes over BLE.</li>
 * </ul>
 * A chat message is its ChatMessageEntity as JSON (GsonUtils), at QoS 1: type 1 goes to its group,
 * any other type to the peer (revUserId). Its id, localUserId and itemType are the sender's own.
 * <p>
 * Each message sent or received is stored with its session (type 0 keyed by the peer's user id, 1
 * by the group id; a group session names its last sender; a received message adds one to the
 * unread count, which ChatActivity clears) and posted on the EventBus for ChatActivity, then an
 * UpdateChatSessionEvent for ChatSessionActivity. The broker hands a group message back to its
 * sender as well; that copy is dropped, as the message was stored when it was sent.
 */
public class MqttHelper {

    private static final String TAG = "MqttHelper";
    private static final MqttHelper INSTANCE = new MqttHelper();

    /** Connecting, sending and storing run here one after another, off the callers' threads. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private MqttClient client;
    private long userId;

    private MqttHelper() {
        EventBus.getDefault().register(this);
    }

    public static MqttHelper getInstance() {
        INSTANCE.worker.execute(INSTANCE::connect);
        return INSTANCE;
    }

    private void connect() {
        long user = UserInfoHelper.getInstance().getUserId();
        if (user == 0 || (client != null && user == userId)) {
            return;
        }
        try {
            if (client != null) {
                // another user has signed in
                MqttClient old = client;
                client = null;
                try {
                    old.disconnectForcibly();
                } catch (MqttException lostAlready) {
                    Log.w(TAG, "disconnect", lostAlready);
                }
                old.close();
            }
            MqttClient c = new MqttClient(Constant.mqttServer, MqttClient.generateClientId(), new MemoryPersistence());
            c.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // a new connection starts without subscriptions
                    if (reconnect) {
                        worker.execute(MqttHelper.this::subscribe);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.w(TAG, "connection lost", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    String json = new String(message.getPayload(), StandardCharsets.UTF_8);
                    worker.execute(() -> received(json));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setUserName(String.valueOf(user));
            options.setPassword(UserInfoHelper.getInstance().getSession().toCharArray());
            c.connect(options);
            client = c;
            userId = user;
            subscribe();
        } catch (MqttException e) {
            Log.e(TAG, "connect", e);
        }
    }

    private void subscribe() {
        try {
            client.subscribe("chat/user/" + userId, 1);
            SessionRequest request = new SessionRequest();
            request.setSession(UserInfoHelper.getInstance().getSession());
            BaseResponse<List<TeamInfo>> teams = RetrofitUtils.getApiUrl().selectUserTeamList(request).blockingFirst();
            if (teams.getData() != null) {
                for (TeamInfo team : teams.getData()) {
                    client.subscribe("chat/group/" + team.getId(), 1);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "subscribe", e);
        }
    }

    @Subscribe
    public void updateTeamEvent(UpdateTeamEvent event) {
        worker.execute(() -> {
            if (client != null) {
                subscribe();
            }
        });
    }

    /**
     * type 1 为车队群消息，其余为私聊
     */
    public void sendMsg(ChatMessageEntity message) {
        worker.execute(() -> {
            if (client == null) {
                Log.w(TAG, "sendMsg: not connected");
                return;
            }
            message.setTime(System.currentTimeMillis());
            String topic = message.getType() == 1 ? "chat/group/" + message.getGroupId() : "chat/user/" + message.getRevUserId();
            if (publish(topic, GsonUtils.beanToJson(message).getBytes(StandardCharsets.UTF_8))) {
                message.setLocalUserId(userId);
                // ChatAdapter's sent layouts: 3 for a picture (msgType 1), 1 for text
                message.setItemType(message.getMsgType() == 1 ? 3 : 1);
                store(message, false);
            }
        });
    }

    public void unBindGroupId(long groupId) {
        worker.execute(() -> {
            try {
                if (client != null) {
                    client.unsubscribe("chat/group/" + groupId);
                }
            } catch (MqttException e) {
                Log.e(TAG, "unBindGroupId", e);
            }
        });
    }

    /**
     * 让设备播放寻车提示音
     */
    public void playDevVoice() {
        worker.execute(() -> {
            if (client != null) {
                publish("device/" + userId, AppUtils.listTobyteArr(new FindDevCmd().makePduBits()));
            }
        });
    }

    private boolean publish(String topic, byte[] payload) {
        try {
            client.publish(topic, payload, 1, false);
            return true;
        } catch (MqttException e) {
            Log.e(TAG, "publish to " + topic, e);
            return false;
        }
    }

    private void received(String json) {
        ChatMessageEntity message = GsonUtils.json2Bean(json, ChatMessageEntity.class);
        if (message.getSendUserId() == userId) {
            return;
        }
        message.setId(null);
        message.setLocalUserId(userId);
        // ChatAdapter's received layouts: 4 for a picture, 2 for text
        message.setItemType(message.getMsgType() == 1 ? 4 : 2);
        store(message, true);
    }

    private void store(ChatMessageEntity message, boolean received) {
        DbUtils.saveChatMessage(message);
        boolean group = message.getType() == 1;
        long peer = received ? message.getSendUserId() : message.getRevUserId();
        ChatSessionEntity session = DbUtils.queryChatSession(userId, group ? 1 : 0, group ? message.getGroupId() : peer);
        if (session == null) {
            session = new ChatSessionEntity();
            session.setLocalUserId(userId);
            session.setType(group ? 1 : 0);
            session.setGroupId(message.getGroupId());
        }
        if (group) {
            session.setGroupName(message.getGroupName());
        }
        // a group session names the last sender, a one-to-one session the peer
        boolean bySender = group || received;
        session.setUserId(bySender ? message.getSendUserId() : message.getRevUserId());
        session.setUserName(bySender ? message.getSendUserName() : message.getRevUserName());
        session.setUserAvatar(bySender ? message.getSendUserAvatar() : message.getRevUserAvatar());
        session.setContent(message.getContent());
        session.setMsgType(message.getMsgType());
        session.setTime(message.getTime());
        if (received) {
            session.setUnReadCount(session.getUnReadCount() + 1);
        }
        DbUtils.saveChatSession(session);
        EventBus.getDefault().post(message);
        EventBus.getDefault().post(new UpdateChatSessionEvent());
    }
}
