/*
 * Shows the current user's chat sessions, read from the local database through DbUtils using
 * getUserId_2(). The list loads when the screen is created and again whenever an
 * UpdateChatSessionEvent is posted. The title bar's right button deletes the user's sessions from
 * the database and empties the screen. Tapping a session opens ChatActivity, either for a group or
 * for a single user. chatSessionEntityList is the one list object that the adapter, the reload
 * path and the clear path all share.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.ChatSessionAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.ChatSessionEntity;
import com.belrerio.mema.eventbus.UpdateChatSessionEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatSessionActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private ChatSessionAdapter chatSessionAdapter;
    private List<ChatSessionEntity> chatSessionEntityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_session);
        initView();
        ctvTitle.setBackClick(this);
        ctvTitle.setRightVisible();
        ctvTitle.setRightDraw(R.drawable.ic_del_msg);
        // This listener reads chatSessionEntityList and chatSessionAdapter only when tapped, so it
        // is enough that they are assigned further down in onCreate.
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored rows are deleted first, then the shared list is emptied and handed
                // back to the adapter so the screen matches the database.
                DbUtils.clearUserChatSession(getUserId_2());
                chatSessionEntityList.clear();
                chatSessionAdapter.setList(chatSessionEntityList);
            }
        });

        chatSessionEntityList = new ArrayList<>();
        chatSessionAdapter = new ChatSessionAdapter(R.layout.item_chat_session,chatSessionEntityList);
        chatSessionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // isFastClick drops repeated taps so ChatActivity is not started twice.
                if(isFastClick())return;
                ChatSessionEntity item = chatSessionAdapter.getItem(i);
                // Type 1 is handled as a group session; every other type opens a one-to-one chat
                // using the user id, name and avatar as extras.
                if(item.getType() == 1){
                    Intent intent = new Intent(getContext(),ChatActivity.class);
                    // ChatActivity reads both as TeamHomeActivity puts them: the id as an int
                    intent.putExtra("groupId",(int) item.getGroupId());
                    intent.putExtra("group_name",item.getGroupName());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(),ChatActivity.class);
                    intent.putExtra("userId",item.getUserId());
                    intent.putExtra("userName",item.getUserName());
                    intent.putExtra("headUrl",item.getUserAvatar());
                    startActivity(intent);
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(chatSessionAdapter);
        // This must run after the list and adapter above exist, since loadAllData fills both.
        loadAllData();

        // The isRegistered check keeps this activity from being registered with EventBus a second
        // time.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void initView(){
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }

    /**
     * MAIN thread mode lets loadAllData update the adapter on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChatSessionEvent(UpdateChatSessionEvent event){
        loadAllData();
    }

    /**
     * The shared list is cleared and refilled in place rather than replaced, so the adapter and
     * the delete handler keep working on the same object.
     */
    private void loadAllData(){
        chatSessionEntityList.clear();
        List<ChatSessionEntity>list = DbUtils.queryUserChatSession(getUserId_2());
        chatSessionEntityList.addAll(list);
        chatSessionAdapter.setList(chatSessionEntityList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
