package com.belrerio.mema.utils;

import android.util.Log;

import com.belrerio.mema.db.entity.ChatMessageEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * Chat messages and device commands travel through an MQTT broker, which can't be reached from
 * this build. A published chat message is therefore handed straight back to this app's
 * subscribers on the EventBus, as the broker echoes it to its sender; a device command has no one
 * to reach and is only logged.
 */
public class MqttHelper {

    private static final String TAG = "MqttHelper";
    private static final MqttHelper INSTANCE = new MqttHelper();

    /**
     * 已退出的车队，不再收到其群消息
     */
    private final Set<Long> unboundGroups = new HashSet<>();

    public static MqttHelper getInstance() {
        return INSTANCE;
    }

    /**
     * type 1 为车队群消息，其余为私聊
     */
    public void sendMsg(ChatMessageEntity message) {
        if (message.getType() == 1 && unboundGroups.contains((long) message.getGroupId())) {
            return;
        }
        // 回来的是自己发出的消息：msgType 1 图片为 3，其余文字为 1（ChatAdapter 的发送布局）
        message.setItemType(message.getMsgType() == 1 ? 3 : 1);
        message.setTime(System.currentTimeMillis());
        EventBus.getDefault().post(message);
    }

    public void unBindGroupId(long groupId) {
        unboundGroups.add(groupId);
    }

    /**
     * 让设备播放寻车提示音
     */
    public void playDevVoice() {
        Log.w(TAG, "playDevVoice: no MQTT broker connected");
    }
}
