/*
 * A debug screen that lists nineteen fixed device commands and sends the matching BleClient call
 * when one is tapped, while appending the text of each LogMsgEvent to a scrolling log. onCreate
 * builds the adapter, wires the id-based click dispatch, fills the list through addItemInfo and
 * registers with the default EventBus. onDestroy unregisters from it. The ids given to addItemInfo
 * must match the branches in the click listener, because dispatch looks only at getId() and never
 * at the row's position or label.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.TestCmdAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.TestCmdInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.bean.ChatSetting;
import com.belrerio.mema.ble.bean.ContactSetting;
import com.belrerio.mema.ble.bean.FenceSetting;
import com.belrerio.mema.ble.bean.LocReportSetting;
import com.belrerio.mema.ble.bean.NetworkSetting;
import com.belrerio.mema.ble.bean.PhonePairSetting;
import com.belrerio.mema.ble.bean.ServerSetting;
import com.belrerio.mema.ble.bean.UserIdSetting;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.LogMsgEvent;
import com.belrerio.mema.utils.UserInfoHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestCmdActivity extends BaseActivity {

    private TextView tvLog;
    private RecyclerView rvContent;

    private CommonTitleView ctvTitle;
    private ScrollView svContent;
    /**
     * Holds the TestCmdInfo rows. It is created in onCreate before any addItemInfo call, because
     * addItemInfo adds straight to it.
     */
    private TestCmdAdapter testCmdAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_cmd);
        initView();
        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.ic_del_msg);
        ctvTitle.setRightVisible();
        // The right title button only empties the log view. The command list and anything already
        // sent to the device are left alone.
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLog.setText("");
            }
        });
        testCmdAdapter = new TestCmdAdapter();
        testCmdAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // The row's id, not the position i, picks the command, so reordering the
                // addItemInfo calls does not change which command a label sends.
                TestCmdInfo testCmdInfo = testCmdAdapter.getItem(i);
                // Ids 1 to 8 fill a setting bean and call a BleClient set method. Ids 9 to 16 call
                // the matching query method. Ids 17 to 19 call voicePlay, delUser or findDev. Any
                // other id matches no branch and sends nothing.
                if (testCmdInfo.getId() == 1) {
                    FenceSetting fenceSetting = new FenceSetting();
                    fenceSetting.setEnable(1);
                    fenceSetting.setRadius(100);
                    fenceSetting.setLng(1138670260);
                    fenceSetting.setLat(226289950);
                    BleClient.setFence(fenceSetting);
                } else if (testCmdInfo.getId() == 2) {
                    ContactSetting contactSetting = new ContactSetting();
                    contactSetting.setNo(1);
                    contactSetting.setName("张三");
                    BleClient.setContact(contactSetting);
                } else if (testCmdInfo.getId() == 3) {
                    // The chat bean is sent with no fields set, so the device receives whatever
                    // defaults ChatSetting has.
                    ChatSetting chatSetting = new ChatSetting();
                    BleClient.setChatEnable(chatSetting);
                } else if (testCmdInfo.getId() == 4) {
                    PhonePairSetting phonePairSetting = new PhonePairSetting();
                    phonePairSetting.setContent("1234");
                    BleClient.setPhonePair(phonePairSetting);
                } else if (testCmdInfo.getId() == 5) {
                    LocReportSetting locReportSetting = new LocReportSetting();
                    locReportSetting.setEnable(1);
                    locReportSetting.setGap(30);
                    BleClient.setLocReport(locReportSetting);
                } else if (testCmdInfo.getId() == 6) {
                    UserIdSetting userIdSetting = new UserIdSetting();
                    // The user id from UserInfoHelper is sent as its decimal string form.
                    userIdSetting.setContent(String.valueOf(UserInfoHelper.getInstance().getUserId()));
                    BleClient.setUserId(userIdSetting);
                } else if (testCmdInfo.getId() == 7) {
                    NetworkSetting networkSetting = new NetworkSetting();
                    networkSetting.setEnable(1);
                    BleClient.setNetwork(networkSetting);
                } else if (testCmdInfo.getId() == 8) {
                    ServerSetting serverSetting = new ServerSetting();
                    serverSetting.setIp("192.168.77.35");
                    serverSetting.setPort(1883);
                    serverSetting.setName("admin");
                    serverSetting.setPassword("admin");
                    BleClient.setServer(serverSetting);
                } else if (testCmdInfo.getId() == 9) {
                    BleClient.queryFence();
                } else if (testCmdInfo.getId() == 10) {
                    BleClient.queryContacts();
                } else if (testCmdInfo.getId() == 11) {
                    BleClient.queryChat();
                } else if (testCmdInfo.getId() == 12) {
                    BleClient.queryPhonePair();
                } else if (testCmdInfo.getId() == 13) {
                    BleClient.queryLocReport();
                } else if (testCmdInfo.getId() == 14) {
                    BleClient.queryUserId();
                } else if (testCmdInfo.getId() == 15) {
                    BleClient.queryNetwork();
                } else if (testCmdInfo.getId() == 16) {
                    BleClient.queryServer();
                } else if (testCmdInfo.getId() == 17) {
                    BleClient.voicePlay(0);
                } else if (testCmdInfo.getId() == 18) {
                    BleClient.delUser();
                } else if (testCmdInfo.getId() == 19) {
                    BleClient.findDev();
                }
            }
        });
        // A RecyclerView lays out nothing without a layout manager, so one is set before the
        // adapter is attached.
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(testCmdAdapter);
        // Each row's label is stored as its description, and its id must equal the branch number
        // in the click handler above.
        addItemInfo(1, "设置地理围栏");
        addItemInfo(2, "设置紧急联系人");
        addItemInfo(3, "设置聊天功能");
        addItemInfo(4, "设置配对手机信息");
        addItemInfo(5, "设置坐标上报功能");
        addItemInfo(6, "设置User id");
        addItemInfo(7, "设置移动通信流量上网功能");
        addItemInfo(8, "设置移动通信服务信息");
        addItemInfo(9, "读取地理围栏");
        addItemInfo(10, "读取紧急联系人");
        addItemInfo(11, "读取聊天功能");
        addItemInfo(12, "读取配对手机信息");
        addItemInfo(13, "读取坐标上报功能");
        addItemInfo(14, "读取User id");
        addItemInfo(15, "读取移动通信流量功能");
        addItemInfo(16, "读取移动通信服务信息");
        addItemInfo(17, "控制播放提示音");
        addItemInfo(18, "控制删除用户数据");
        addItemInfo(19, "控制查找设备");

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The guard keeps a second register call from reaching EventBus, which throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void addItemInfo(int id, String name) {
        TestCmdInfo testCmdInfo = new TestCmdInfo();
        testCmdInfo.setId(id);
        testCmdInfo.setDesc(name);
        testCmdAdapter.addData(testCmdInfo);
    }

    private void initView() {
        tvLog = findViewById(R.id.tv_log);
        rvContent = findViewById(R.id.rv_content);
        ctvTitle = findViewById(R.id.ctv_title);
        svContent = findViewById(R.id.sv_content);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread whichever thread posted it, so tvLog
     * and svContent can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logMsgEvent(LogMsgEvent logMsgEvent) {
        if (logMsgEvent != null) {
            // Each event adds exactly one line. Null events are skipped.
            tvLog.append(logMsgEvent.getContent() + "\n");
            // The scroll is posted so it runs after the TextView has been measured with the new
            // line. An immediate fullScroll would stop at the old bottom.
            svContent.post(new Runnable() {
                @Override
                public void run() {
                    svContent.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this unregister, the default EventBus would keep a reference to the destroyed
        // activity and still deliver log events to its views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
