/*
 * Shows one conversation, either with a single user or with a group, and sends text and image
 * messages into it. A groupId of -1 from the launching intent marks a one-to-one chat; otherwise
 * the screen works on the group, and this choice drives the title, the local queries, the
 * unread-count reset and how outgoing messages are filled in. History is read from the local
 * database in pages, newest page first, with pull-down refresh prepending older pages. New
 * messages arrive through EventBus and are appended when they belong to this chat. Images go
 * through a picker or camera screen, then an STS token request, then an OSS upload, and only then
 * an MQTT send of the image URL.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.effective.android.panel.PanelSwitchHelper;
import com.effective.android.panel.interfaces.ContentScrollMeasurer;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.view.panel.IPanelView;
import com.effective.android.panel.view.panel.PanelView;
import com.belrerio.mema.adapter.ChatAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.ChatMessageEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.MqttHelper;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by every Log.e call in this activity.
     */
    private final String TAG = "ChatActivity";
    /**
     * Id of the other user in a one-to-one chat; read from the intent with a default of 0.
     */
    private long userId;
    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private LinearLayout viewBottom;
    private EditText etContent;
    private TextView tvSend;
    private ChatAdapter chatAdapter;
    private ClassicSmoothRefreshLayout srContent;
    /**
     * Next history page to read from the database. It starts at 1 and is bumped only after a page
     * that returned rows.
     */
    private int pageNum = 1;
    /**
     * Rows per history page passed to the DbUtils queries.
     */
    private final int pageCount = 100;
    private ImageView ivAddPic;
    private LinearLayout viewAlbum;
    private LinearLayout viewTakePic;

    /**
     * Panel and keyboard switcher, built once in onStart; the touch listener and onBackPressed
     * check it for null because they can run before then.
     */
    private PanelSwitchHelper mHelper;
    private LinearLayout viewRoute;
    /**
     * OSS client rebuilt from fresh STS credentials before each image upload and read by
     * uploadOss.
     */
    private OSS oss;
    /**
     * Local path of the image being sent, set by the picker or camera result and read later on the
     * IO thread by uploadOss.
     */
    private String filePath;
    private String userName;
    private String headUrl;
    /**
     * Stored as a long but read with getIntExtra, so the value -1 means this is a one-to-one chat
     * rather than a group.
     */
    private long groupId;
    private String group_name;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getLongExtra("userId", 0);
        userName = getIntent().getStringExtra("userName");
        headUrl = getIntent().getStringExtra("headUrl");
        // The -1 default means an intent without a groupId opens a one-to-one chat.
        groupId = getIntent().getIntExtra("groupId", -1);
        group_name = getIntent().getStringExtra("group_name");
        Log.e(TAG, "userId==" + userId);
        initView();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        ctvTitle.setBackClick(this);
        // One-to-one chats are titled with the peer's name, group chats with the group name.
        if (groupId == -1) {
            ctvTitle.changeTitle(userName);
        } else {
            ctvTitle.changeTitle(group_name);
        }

        // Screen size in pixels is handed to the adapter, which it takes together with the
        // RecyclerView.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        tvSend.setOnClickListener(this);
        viewAlbum.setOnClickListener(this);
        viewTakePic.setOnClickListener(this);
        viewRoute.setOnClickListener(this);
        chatAdapter = new ChatAdapter(this, width, height, rvContent);
        chatAdapter.setAnimationEnable(false);
        // Gives transparent 22dp gaps between messages, plus a 3dp gap above the first one.
        ItemDecorationPowerful dividerItemDecoration = new ItemDecorationPowerful(RecyclerView.VERTICAL, getResColor(R.color.transparent), dipToPx(22));
        dividerItemDecoration.setNeedFirst(true);
        dividerItemDecoration.setFirstTop(dipToPx(3));
        rvContent.addItemDecoration(dividerItemDecoration);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(chatAdapter);
        // First load runs with pageNum 1, which replaces the list and jumps to the newest message.
        loadLocalData();
        // Only pull-down refresh is active, and each pull loads the next, older page of history.
        srContent.setDisableLoadMore(true);
        srContent.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                loadLocalData();
            }

            @Override
            public void onLoadingMore() {

            }
        });
        // On any touch other than a cancel, calls the same panel hook that onBackPressed uses to
        // collapse an open panel or keyboard. It returns false so the RecyclerView still scrolls.
        rvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                if (m != null) {
                    if (m.getAction() != MotionEvent.ACTION_CANCEL) {
                        if (mHelper == null) {
                            return false;
                        }
                        mHelper.hookSystemBackByPanelSwitcher();
                    }
                }
                return false;
            }
        });
        // Opening the chat clears its unread count. The session type is 0 with the peer's userId
        // for a one-to-one chat, or 1 with groupId for a group.
        DbUtils.clearUserChatSessionUnReadCount(getUserId_2(), groupId == -1 ? 0 : 1, groupId == -1 ? userId : groupId);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Swaps the send button and the add-picture icon so only one shows. An empty box shows
            // the icon, and any text shows the send button.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    tvSend.setVisibility(View.GONE);
                    ivAddPic.setVisibility(View.VISIBLE);
                } else {
                    tvSend.setVisibility(View.VISIBLE);
                    ivAddPic.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Guarded because registering an object twice with EventBus throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so the null check keeps the helper
        // and the scroll listener below from being built or attached more than once.
        if (mHelper == null) {
            mHelper = new PanelSwitchHelper.Builder(this)
                    //可选
                    .addKeyboardStateListener((isVisible, height) -> {
                        Log.e(TAG, "系统键盘是否可见 : " + isVisible + " 高度为：" + height);
                        // Scrolls to the newest message when the keyboard opens so it stays in
                        // view above the keyboard.
                        if (isVisible) {
                            scrollToBottom();
                        }
                    })
                    //可选
                    .addEditTextFocusChangeListener((view, hasFocus) -> {
                        Log.e(TAG, "输入框是否获得焦点 : " + hasFocus);
                    })
                    //可选
                    .addPanelChangeListener(new OnPanelChangeListener() {

                        @Override
                        public void onKeyboard() {
                            Log.e(TAG, "唤起系统输入法");
                        }

                        @Override
                        public void onNone() {
                            Log.e(TAG, "隐藏所有面板");
                        }

                        @Override
                        public void onPanel(IPanelView view) {
                            Log.e(TAG, "唤起面板 : " + view);
                            // Opening a panel also scrolls to the newest message.
                            if (view instanceof PanelView) {
                                scrollToBottom();
                            }
                        }

                        @Override
                        public void onPanelSizeChange(IPanelView panelView, boolean portrait, int oldWidth, int oldHeight, int width, int height) {
                            if (panelView instanceof PanelView) {
                                switch (((PanelView) panelView).getId()) {

                                }
                            }
                        }
                    })
                    //可选，如果需要精确控制内容滚动值 使用这个
                    .addContentScrollMeasurer(new ContentScrollMeasurer() {
                        @Override
                        public int getScrollDistance(int defaultDistance) {
                            // Subtracts the empty space under the last message so content is
                            // pushed up only as far as needed. For example, a default distance of
                            // 500 with 400px unfilled gives 100. A negative value, when the last
                            // item runs past the bottom, makes the distance larger.
                            return defaultDistance - unfilledHeight;
                        }

                        @Override
                        public int getScrollViewId() {
                            return R.id.rv_content;
                        }
                    }).logTrack(true)
                    //绑定
                    .build();

            // Keeps unfilledHeight current for the scroll measurer above. It is the gap between
            // the bottom of the last visible item and the inner bottom of the list, so 1000px of
            // list height, no padding and a last item ending at 600 gives 400.
            rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // 获取最后一个可见的item的索引
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        // 获取最后一个可见的item的视图（View）
                        View lastVisibleItemView = layoutManager.findViewByPosition(lastVisibleItemPosition);
                        if (lastVisibleItemView != null) {
                            // 获取最后一个可见的item的底部坐标
                            int lastVisibleItemBottom = lastVisibleItemView.getBottom();
                            // 获取RecyclerView的底部坐标
                            int recyclerViewBottom = rvContent.getHeight() - rvContent.getPaddingBottom();
                            // 获取RecyclerView中未被填充的区域高度
                            unfilledHeight = recyclerViewBottom - lastVisibleItemBottom;
                        }
                    }
                }
            });
        }
    }

    /**
     * Empty height below the last message, updated on scroll and subtracted from panel scroll
     * distances.
     */
    private int unfilledHeight = 0;

    private void scrollToBottom() {
        Log.e(TAG, "scrollToBottom");
        // Posted so it runs after the pending layout pass, such as the resize from the keyboard or
        // a panel opening.
        rvContent.post(new Runnable() {
            @Override
            public void run() {
                // Guards against scrolling to position -1 when the list is empty.
                if (chatAdapter.getItemCount() > 0) {
                    rvContent.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        });
    }


    /**
     * Reads one page of history off the UI thread, then shows it on the UI thread. The query uses
     * the peer for one-to-one chats or the group for group chats.
     */
    private void loadLocalData() {
        doTask(new Task<List<ChatMessageEntity>>() {
            @Override
            public void doOnUIThread(List<ChatMessageEntity> chatMessageEntities) {
                if (chatMessageEntities != null && chatMessageEntities.size() > 0) {
                    // Page 1 replaces the list and later pages are inserted at index 0, above the
                    // messages already shown. For example, the first load shows up to 100 rows and
                    // sets pageNum to 2, and the next pull prepends page 2.
                    if (pageNum == 1) {
                        chatAdapter.setList(chatMessageEntities);
                    } else {
                        chatAdapter.addData(0, chatMessageEntities);
                    }
                    if (pageNum == 1 && chatAdapter.getItemCount() > 0) {
                        rvContent.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                    // Advanced only when rows came back, so after the last page further pulls
                    // query the same empty page again.
                    pageNum = pageNum + 1;
                }
                // Ends the refresh animation whether or not rows were found.
                srContent.refreshComplete(200);
            }

            @Override
            public void doOnIOThread() {
                List<ChatMessageEntity> list = null;
                if (groupId == -1) {
                    list = DbUtils.queryUserChatMessage(getUserId_2(), userId, pageNum, pageCount);
                } else {
                    list = DbUtils.queryGroupChatMessage(getUserId_2(), groupId, pageNum, pageCount);
                }
                if (list != null && list.size() > 0) {
                    // Each page is reversed before display so that, within a page and across pages
                    // prepended at index 0, messages run in the opposite order to the query's
                    // rows.
                    Collections.reverse(list);
                }
                setT(list);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                // Blank text sends nothing.
                String content = etContent.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                    // A one-to-one message is addressed to the peer's userId. A group message sets
                    // type 1, uses groupId as the receiver and carries the group id and name,
                    // which is what messageInfo uses to route it.
                    if (groupId == -1) {
                        chatMessageEntity.setSendUserId(getUserId_2());
                        chatMessageEntity.setRevUserId(userId);
                        chatMessageEntity.setContent(content);
                        chatMessageEntity.setSendUserName(UserInfoHelper.getInstance().getNickname());
                        chatMessageEntity.setSendUserAvatar(UserInfoHelper.getInstance().getHeadUrl());
                        chatMessageEntity.setRevUserName(userName);
                        chatMessageEntity.setRevUserAvatar(headUrl);
                        MqttHelper.getInstance().sendMsg(chatMessageEntity);
                    } else {
                        chatMessageEntity.setSendUserId(getUserId_2());
                        chatMessageEntity.setRevUserId(groupId);
                        chatMessageEntity.setContent(content);
                        chatMessageEntity.setType(1);
                        chatMessageEntity.setSendUserName(UserInfoHelper.getInstance().getNickname());
                        chatMessageEntity.setSendUserAvatar(UserInfoHelper.getInstance().getHeadUrl());
                        chatMessageEntity.setRevUserName(userName);
                        chatMessageEntity.setRevUserAvatar(headUrl);
                        chatMessageEntity.setGroupId(groupId);
                        chatMessageEntity.setGroupName(group_name);
                        MqttHelper.getInstance().sendMsg(chatMessageEntity);
                    }
                    // Clearing the box fires the text watcher, which brings back the add-picture
                    // icon. This method does not add the message to the list itself.
                    etContent.setText("");
                }
                break;
            case R.id.view_album:
                // isFastClick stops a quick double tap from launching the same screen twice.
                if (!isFastClick()) {
                    Intent intent = new Intent(getContext(), MultiPictureSelectActivity.class);
                    // Limits the picker to one image, since the result handler uses only the first
                    // path.
                    intent.putExtra("max", 1);
                    launcherSelectPic.launch(intent);
                }
                break;
            case R.id.view_take_pic:
                if (!isFastClick()) {
                    Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                    intent.putExtra("TakePhoto_type", 1);
                    launcherTakePic.launch(intent);
                }
                break;
            case R.id.view_route:
                if (!isFastClick()) {
                    Intent intent = new Intent(this, SelectLinkRouteActivity.class);
                    launcherSelLinkRoute.launch(intent);
                }
                break;
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        viewBottom = findViewById(R.id.view_bottom);
        etContent = findViewById(R.id.et_content);
        tvSend = findViewById(R.id.tv_send);
        srContent = findViewById(R.id.sr_content);
        ivAddPic = findViewById(R.id.iv_add_pic);
        viewAlbum = findViewById(R.id.view_album);
        viewTakePic = findViewById(R.id.view_take_pic);
        viewRoute = findViewById(R.id.view_route);
    }

    /**
     * Delivered on the main thread so the adapter can change directly. Type 0 counts as one-to-one
     * and is kept when either the sender or the receiver is the peer. Any other type counts as a
     * group message and is kept when its groupId matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageInfo(ChatMessageEntity chatMessageEntity) {
        if (chatMessageEntity != null) {
            if (chatMessageEntity.getType() == 0) {
                if (chatMessageEntity.getSendUserId() == userId || chatMessageEntity.getRevUserId() == userId) {
                    chatAdapter.addData(chatMessageEntity);
                    rvContent.scrollToPosition(chatAdapter.getData().size() - 1);
                }
            } else {
                if (chatMessageEntity.getGroupId() == groupId) {
                    chatAdapter.addData(chatMessageEntity);
                    rvContent.scrollToPosition(chatAdapter.getData().size() - 1);
                }
            }
            // Runs for every non-null message, even one that belongs to another chat, so this
            // chat's unread count stays at zero while it is open.
            DbUtils.clearUserChatSessionUnReadCount(getUserId_2(), groupId == -1 ? 0 : 1, groupId == -1 ? userId : groupId);
        }
    }

    /**
     * Reads the route fields from a successful route selection.
     */
    private final ActivityResultLauncher<Intent> launcherSelLinkRoute = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        int routeId = intent.getIntExtra("routeId", 0);
                        String routeNo = intent.getStringExtra("routeNo");
                        String routePic = intent.getStringExtra("routePic");
                        int ascent = intent.getIntExtra("ascent", 0);
                        double avgUpSlope = intent.getDoubleExtra("avgUpSlope", 0);
                        double distance = intent.getDoubleExtra("distance", 0);
                    }
                }
            });
    /**
     * A camera result with a path starts the upload chain: remember the file, show the loading
     * dialog and fetch a token.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        String path = intent.getStringExtra("TakePhotosActivity_image");
                        if (!TextUtils.isEmpty(path)) {
                            this.filePath = path;
                            showLoadingDialog();
                            getAliToken();
                        }
                    }
                }
            });
    /**
     * Same chain as the camera result, using the first path in the returned list.
     */
    private final ActivityResultLauncher<Intent> launcherSelectPic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        ArrayList<String> list = intent.getStringArrayListExtra("imageList");
                        if (list != null && list.size() > 0) {
                            filePath = list.get(0);
                            showLoadingDialog();
                            getAliToken();
                        }
                    }
                }
            });

    /**
     * Fetches temporary OSS credentials on the main thread, then starts the upload. A parse error
     * or a request failure hides the loading dialog so the screen does not stay blocked.
     */
    private void getAliToken() {
        RetrofitUtils.getApiUrl().getAliyunTst().compose(observableToMain())
                .subscribe(new MyObserver<String>() {

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Reads securityToken, accessKeySecret and accessKeyId from the
                            // credentials object. A missing key throws and ends up in the catch
                            // below.
                            JSONObject tem = jsonObject.getJSONObject("credentials");
                            String securityToken = tem.getString("securityToken");
                            String accessKeySecret = tem.getString("accessKeySecret");
                            String accessKeyId = tem.getString("accessKeyId");

                            OSSCredentialProvider ossCredentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                            ClientConfiguration conf = new ClientConfiguration();
                            // Both timeouts are 60 * 1000 = 60000 ms.
                            conf.setConnectionTimeout(60 * 1000);
                            conf.setSocketTimeout(60 * 1000);
                            conf.setMaxConcurrentRequest(6);
                            conf.setMaxErrorRetry(2);
                            oss = new OSSClient(MyApplication.getInstance(), Constant.endpoint, ossCredentialProvider);
                            uploadOss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingDialog();
                        }

                    }

                    @Override
                    public void onFailure(int code, int resourceId) {
                        showToast(resourceId);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Uploads filePath on the IO thread, then sends an image message whose content is the object's
     * public URL. An exception during upload or sending is only printed, and no message is sent.
     */
    private void uploadOss() {
        doTask(new Task<List<String>>() {
            @Override
            public void doOnUIThread(List<String> strings) {
                // Hides the loading dialog shown before getAliToken.
                hideLoadingDialog();
            }

            @Override
            public void doOnIOThread() {
                // The key groups images by sender and day, in the form
                // images/chat/<senderId>/<yyyyMMdd>/<millis>.jpg, and the millisecond timestamp
                // keeps keys from one user on one day apart.
                String objectPath = "images/chat/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + System.currentTimeMillis() + ".jpg";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectPath, filePath);
                try {
                    oss.putObject(put);
                    // Builds the URL without a signature, so viewers can load the image only if
                    // the object can be read publicly.
                    String aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectPath);
                    Log.e(TAG, "aliossUrl==" + aliossUrl);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the header, so no bitmap is allocated and width and height come
                    // back in outWidth and outHeight. If the file cannot be decoded, both stay -1.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                    if (groupId == -1) {
                        chatMessageEntity.setSendUserId(getUserId_2());
                        chatMessageEntity.setRevUserId(userId);
                        chatMessageEntity.setContent(aliossUrl);
                        chatMessageEntity.setSendUserName(UserInfoHelper.getInstance().getNickname());
                        chatMessageEntity.setSendUserAvatar(UserInfoHelper.getInstance().getHeadUrl());
                        chatMessageEntity.setRevUserName(userName);
                        chatMessageEntity.setRevUserAvatar(headUrl);
                        // msgType 1 marks an image message. The stored size lets the list lay the
                        // image out before it loads.
                        chatMessageEntity.setMsgType(1);
                        chatMessageEntity.setPicHeight(height);
                        chatMessageEntity.setPicWidth(width);
                        MqttHelper.getInstance().sendMsg(chatMessageEntity);
                    } else {
                        chatMessageEntity.setSendUserId(getUserId_2());
                        chatMessageEntity.setRevUserId(groupId);
                        chatMessageEntity.setContent(aliossUrl);
                        chatMessageEntity.setType(1);
                        chatMessageEntity.setSendUserName(UserInfoHelper.getInstance().getNickname());
                        chatMessageEntity.setSendUserAvatar(UserInfoHelper.getInstance().getHeadUrl());
                        chatMessageEntity.setRevUserName(userName);
                        chatMessageEntity.setRevUserAvatar(headUrl);
                        chatMessageEntity.setGroupId(groupId);
                        chatMessageEntity.setGroupName(group_name);
                        chatMessageEntity.setMsgType(1);
                        chatMessageEntity.setPicHeight(height);
                        chatMessageEntity.setPicWidth(width);
                        MqttHelper.getInstance().sendMsg(chatMessageEntity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 面板或键盘打开时先交给面板切换处理
        if (mHelper != null && mHelper.hookSystemBackByPanelSwitcher()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus stops delivering messages to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
