/*
 * Edits a multi-frame animation for a display whose frames are 117 bytes each, then previews it,
 * plays it, sends it over Bluetooth and saves it to a server. The frames live in
 * ledDataEntityList, which the thumbnail adapter also uses. The large LedB2View shows the frame at
 * selPos and writes touch edits back into it, while click, delete, copy and drag handlers keep
 * selPos within the list. Every export goes through getAllLeDData, which puts a 12-byte header of
 * flag, brightness, frame rate and frame count in front of the frames; onCreate reads the same
 * layout back when editing or copying a downloaded file. Saving runs as a fixed chain: render each
 * frame to a bitmap, build a GIF off the UI thread, upload it, write and upload the raw bytes,
 * then add or update the server record.
 */
package com.belrerio.mema;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.LedImageSmallB2Adapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LedDataEntity;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.CustomSeekBarB2;
import com.belrerio.mema.customview.LedB2View;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.LedPlayB2Dialog;
import com.belrerio.mema.dialog.SaveLedImageDialog;
import com.belrerio.mema.dialog.SendLedDataDialog;
import com.belrerio.mema.eventbus.LedFileSendEvent;
import com.belrerio.mema.eventbus.UpdateDevLedEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.eventbus.UpdateLedImageEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.AddTailLightRequest;
import com.belrerio.mema.network.bean.request.UpdateLedRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GifUtil;
import com.belrerio.mema.utils.KeyboardUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UploadOssHelper;
import com.belrerio.mema.utils.UserInfoHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * led动态编辑界面
 */
public class LedDyB2Activity extends BaseActivity implements View.OnClickListener {
    //初始化控件
    private LinearLayout viewRoot;

    private CommonTitleView ctvTitle;
    //led显示
    private LedB2View viewLed, viewLedUpload;
    //控制按钮
    private RelativeLayout viewCtrl;
    private ImageView ivMoveUp;
    private ImageView ivMoveLeft;
    private ImageView ivMoveRight;
    private ImageView ivMoveDown;
    //左侧颜色按钮
    private RelativeLayout viewRed;
    private ImageView ivRed;
    private RelativeLayout viewYellow;
    private ImageView ivYellow;
    private LinearLayout viewRedYellow;
    private ImageView ivRedYellow;
    private RelativeLayout viewErase;
    private ImageView ivErase;
    private RelativeLayout viewMove;
    private ImageView ivLedMove;

    private RelativeLayout viewClear;
    private ImageView ivClear;
    //led数列
    private HorizontalScrollView slContent;
    private SwipeRecyclerView rvContent;
    private ImageView ivAdd;
    //底部控制界面
    private TextView tvFlash, tvLightness;
    private CustomSeekBarB2 sbFlash, sbLightness;
    private TextView tvSend, tvPlay;

    //控制属性
    private String mac;
    /**
     * Current tool handed to viewLed: the red, yellow and red-yellow buttons set 1, 2 and 3, erase
     * sets 4 and move sets 5. Mode 5 also reveals the arrow pad. setModeView keeps the button
     * icons in step with this value.
     */
    private int drawMode = 1;
    //亮度
    private int lightness = 2;
    //刷新频率
    private int rate = 3;
    private LedImageSmallB2Adapter ledImageSmallAdapter;
    /**
     * Frames in play order, each holding a 117-byte array. The adapter is built on this same list
     * object, so changes here show in the strip once the adapter is notified. The add and copy
     * paths stop at 10 frames, and delete refuses to remove the last remaining frame.
     */
    private List<LedDataEntity> ledDataEntityList;
    private SaveLedImageDialog saveLedImageDialog;
    private LedPlayB2Dialog ledPlayDialog;
    /**
     * Index of the frame shown in viewLed and highlighted in the strip. The touch callback writes
     * edits into the frame at this index, so each list change below resets or adjusts it.
     */
    private int selPos = 0;
    /**
     * Adapter position where the current drag began, or -1 when no drag is pending. The first
     * onItemMove of a drag sets it, and the idle-state handler clears it once the drag settles.
     */
    private int firstPos = -1;
    /**
     * Value of the share toggle in the save dialog. It becomes publicStatus 1 or 0 in the server
     * request and the isSave extra of the detail screen.
     */
    private boolean isShared;
    /**
     * Image passed in when editing or copying. It supplies the id for the download path and the
     * default name in the save dialog. When editing, it also supplies the id and fields of the
     * update request, and the update fills it with the new values.
     */
    private LedImageInfo ledImageInfo;
    /**
     * Copy and edit both load an existing image. Copy saves it as a new record with a suffixed
     * default name, while edit updates the record it was given.
     */
    private boolean isCopy;
    private boolean isEdit;

    private SendLedDataDialog sendLedDataDialog;

    /**
     * Shared by every tip dialog on this screen. Each show replaces the reference, so onDestroy
     * can only close the most recent one.
     */
    private CommonTipDialog commonTipDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_led_dy_b2);

        // Views must be looked up first because the loading code below already calls
        // viewLed.setAllData.
        initView();

        // The list must exist before the adapter is built on it further down.
        ledDataEntityList = new ArrayList<>();

        mac = getIntent().getStringExtra("mac");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        // Editing and copying start from the stored bytes of an existing image. A new animation
        // instead starts with one blank frame, so the list begins non-empty and selPos 0 is valid.
        if (isCopy | isEdit) {
            ledImageInfo = (LedImageInfo) getIntent().getSerializableExtra("led");
            // The downloaded copy is stored under the user's folder in download_led, named by the
            // image id.
            String savePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator+"download_led"+File.separator + ledImageInfo.getId();
            byte[] bytesByFile = AppUtils.getBytesByFile(savePath);
            if (bytesByFile != null) {
                // Header byte 3 holds the frame count. Masking with 0xff reads it as 0 to 255
                // instead of a signed value.
                int num = bytesByFile[3] & 0xff;
                List<List<Byte>> totalByteList = new ArrayList<>();
                for (int i = 0; i < num; i++) {
                    byte[] data = new byte[117];
                    // Frame i starts after the 12-byte header at offset 12 + 117 * i. With two
                    // frames, bytes are copied from offsets 12 and 129, so the file must be at
                    // least 246 bytes long.
                    System.arraycopy(bytesByFile, 12 + data.length * i, data, 0, data.length);
                    List<Byte> totalByte = AppUtils.arrToList(data);
                    totalByteList.add(totalByte);
                }

                // Each frame is turned back into its own new array, so frames never share storage.
                for (List<Byte> totalBytes : totalByteList) {
                    LedDataEntity ledData = new LedDataEntity();
                    byte[] data = AppUtils.listTobyteArr(totalBytes);
                    ledData.setData(data);
                    ledDataEntityList.add(ledData);
                }
                //同步数据到led预览图
                viewLed.setAllData(ledDataEntityList.get(0).getData());

                // Header bytes 1 and 2 hold brightness and frame rate. They replace the defaults
                // of 2 and 3 before the labels and seek bars are set further down.
                lightness = bytesByFile[1] & 0xff;
                rate = bytesByFile[2] & 0xff;
            }
        }else {
            // A new animation starts with one all-zero frame of 117 bytes.
            LedDataEntity ledData = new LedDataEntity();
            ledData.setData(new byte[117]);
            ledDataEntityList.add(ledData);
        }
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back arrow asks for confirmation exactly as the system back key does.
                showGiveDialog();
            }
        });
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish saves only when some frame holds drawn data; otherwise tip type 1
                // explains why. isFastClick drops rapid repeat taps so only one save dialog opens.
                if (hasMakeImage()) {
                    if (isFastClick()) {
                        return;
                    }
                    showSavaDialog();
                } else {
                    showNoMakeDialog(1);
                }
            }
        });
        tvSend.setOnClickListener(this);
        viewRed.setOnClickListener(this);
        viewYellow.setOnClickListener(this);
        viewRedYellow.setOnClickListener(this);
        viewErase.setOnClickListener(this);
        viewClear.setOnClickListener(this);
        tvPlay.setOnClickListener(this);
        viewMove.setOnClickListener(this);
        viewCtrl.setOnClickListener(this);
        ivMoveUp.setOnClickListener(this);
        ivMoveLeft.setOnClickListener(this);
        ivMoveRight.setOnClickListener(this);
        ivMoveDown.setOnClickListener(this);


        //绘制颜色
        viewLed.setCurDrawMode(drawMode);
        // The adapter is given the same list, so thumbnails reflect frame edits after each notify
        // call.
        ledImageSmallAdapter = new LedImageSmallB2Adapter(R.layout.item_small_led_image_b2, ledDataEntityList);
        // Taps on the delete and copy icons inside a thumbnail go to the child-click listener, not
        // to the item-click listener.
        ledImageSmallAdapter.addChildClickViewIds(R.id.view_del, R.id.view_copy);
        ledImageSmallAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Tapping a thumbnail selects that frame and loads its bytes into the editing
                // view.
                selPos = position;
                //同步数据到led预览图
                viewLed.setAllData(ledImageSmallAdapter.getItem(position).getData());
                ledImageSmallAdapter.setSelPos(selPos);
            }
        });
        ledImageSmallAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_del) {
                    // Deletion is ignored when only one frame remains. After removal, selPos is
                    // clamped to the new last index: with 3 frames and selPos 2, deleting any
                    // frame leaves size 2, so selPos becomes 1. The add button is shown again
                    // because the count is now below 10.
                    if (ledDataEntityList.size() != 1) {
                        ledDataEntityList.remove(position);
                        if (selPos >= ledDataEntityList.size()) {
                            selPos = ledDataEntityList.size() - 1;
                        }
                        ivAdd.setVisibility(View.VISIBLE);
                        ledImageSmallAdapter.setSelPos(selPos);
                        viewLed.setAllData(ledDataEntityList.get(selPos).getData());
                    }
                } else if (view.getId() == R.id.view_copy) {
                    // Copy appends a duplicate of the tapped frame at the end of the list and
                    // leaves the selection where it was. Once the list reaches 10 frames, the add
                    // button is hidden.
                    if (ledDataEntityList.size() < 10) {
                        byte[] data = new byte[117];
                        LedDataEntity item = ledImageSmallAdapter.getItem(position);
                        // All 117 bytes are copied into a new array, so later edits to the copy
                        // leave the original untouched.
                        System.arraycopy(item.getData(), 0, data, 0, data.length);
                        LedDataEntity ledData = new LedDataEntity();
                        ledData.setData(data);
                        ledDataEntityList.add(ledData);
                        ledImageSmallAdapter.setSelPos(selPos);
                        if (ledDataEntityList.size() >= 10) {
                            ivAdd.setVisibility(View.INVISIBLE);
                        } else {
                            ivAdd.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Thumbnails run horizontally inside slContent, which is what the add button scrolls to
        // the right.
        rvContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvContent.setAdapter(ledImageSmallAdapter);
        // Long press starts a drag reorder. mItemMoveListener applies each step to the list and
        // records the start and end positions.
        rvContent.setLongPressDragEnabled(true);
        rvContent.setOnItemMoveListener(mItemMoveListener);
        rvContent.setOnItemStateChangedListener((viewHolder, actionState) -> {
            // Once the drag settles, the selection fix-up is posted to the item view, so it runs
            // after the current touch-helper callback returns rather than inside it.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        //拖动后位置改变时，同步选中状态
                        if (firstPos != -1 && firstPos != toPosition) {
                            // If the dragged item was the selected one, the selection follows it.
                            // If the selected item lay between the drag's start and end, it shifts
                            // one slot toward the start. Otherwise only the thumbnails are redrawn.
                            int startPos = firstPos;
                            // firstPos is cleared before branching so the next drag records a
                            // fresh start position.
                            firstPos = -1;
                            //移动顺序后被选中状态改变
                            if (selPos == startPos) {
                                selPos = toPosition;
                                ledImageSmallAdapter.setSelPos(selPos);
                            } else if (startPos < selPos && selPos <= toPosition) {
                                selPos--;
                                ledImageSmallAdapter.setSelPos(selPos);
                            } else if (toPosition <= selPos && selPos < startPos) {
                                selPos++;
                                ledImageSmallAdapter.setSelPos(selPos);
                            } else {
                                // The selected frame kept its index and data, so only the
                                // thumbnails are redrawn and the preview is not reloaded.
                                ledImageSmallAdapter.notifyDataSetChanged();
                                return;
                            }
                            //同步数据到led预览图
                            viewLed.setAllData(ledDataEntityList.get(selPos).getData());
                        } else {
                            // With no net move, the strip is refreshed and the drag state is
                            // reset.
                            ledImageSmallAdapter.notifyDataSetChanged();
                            firstPos = -1;
                        }
                    }
                });
            }
        });
        ivAdd.setOnClickListener(this);

        // The editing view reports a whole frame after each touch edit, and that frame replaces
        // the selected entry. The size check skips the write if selPos is out of range.
        viewLed.setOnTouchCallBack(new LedB2View.OnTouchCallBack() {
            @Override
            public void onTouch(byte[] data) {
                if (selPos < ledDataEntityList.size()) {
                    ledDataEntityList.get(selPos).setData(data);
                    ledImageSmallAdapter.notifyDataSetChanged();
                }
            }
        });

        sbLightness.setOnSeekChangeListener(new CustomSeekBarB2.OnSeekChangeListener() {
            @Override
            public void onChange(float progress) {
                // Brightness runs from 0 to 10 and is shown as a percentage; a value of 7 reads
                // "70%".
                lightness = (int) progress;
                tvLightness.setText(lightness * 10 + "%");
            }
        });

        sbFlash.setOnSeekChangeListener(new CustomSeekBarB2.OnSeekChangeListener() {
            @Override
            public void onChange(float progress) {
                // Frame rate runs from 1 to 24 frames per second. It goes into header byte 2 and
                // sets the GIF frame delay.
                rate = (int) progress;
                tvFlash.setText(rate + getContext().getResources().getString(R.string.fps));
            }
        });

        tvLightness.setText(lightness * 10 + "%");
        tvFlash.setText(rate + getContext().getResources().getString(R.string.fps));
        // The ranges are set before setProgress, so the restored or default values are placed on
        // the right scale.
        sbFlash.setMin(1);
        sbFlash.setMax(24);
        sbLightness.setMin(0);
        sbLightness.setMax(10);
        sbFlash.setProgress(rate);
        sbLightness.setProgress(lightness);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first. onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Positions of the latest single drag step. toPosition is still read after the drag ends as
     * the frame's final landing index.
     */
    private int fromPosition;

    private int toPosition;
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            fromPosition = srcHolder.getAdapterPosition();
            toPosition = targetHolder.getAdapterPosition();

            // Only the first step of a drag records its origin; later steps in the same drag leave
            // firstPos alone.
            if (firstPos == -1) firstPos = fromPosition;
            // Adjacent swaps shift the frame instead of exchanging two frames. Moving 1 to 3 swaps
            // (1,2), then (2,3): the dragged frame lands at 3, and the frames that were at 2 and 3
            // slide to 1 and 2. This matches what notifyItemMoved animates.
            if (fromPosition < toPosition) {
                // 分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(ledDataEntityList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(ledDataEntityList, i, i - 1);
                }
            }
            ledImageSmallAdapter.notifyItemMoved(fromPosition, toPosition);
            // Returning true accepts the move, so the drag goes on from the new position.
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };

    @Override
    public void onClick(View v) {
        // Colour, erase and move buttons only switch the tool. Clear, play, send, add and the four
        // arrows act on the frames directly.
        switch (v.getId()) {
            case R.id.view_red:
                drawMode = 1;
                setModeView();
                break;
            case R.id.view_yellow:
                drawMode = 2;
                setModeView();
                break;
            case R.id.view_red_yellow:
                drawMode = 3;
                setModeView();
                break;
            case R.id.view_erase:
                drawMode = 4;
                setModeView();
                break;
            case R.id.view_move:
                drawMode = 5;
                setModeView();
                break;
            case R.id.view_clear:
                clearLed();
                break;
            case R.id.tv_play:
                // Play and send each first check for drawn data. They show tip types 3 and 2
                // respectively when every frame is empty.
                if (hasMakeImage()) {
                    showLedPlayDialog();
                } else {
                    showNoMakeDialog(3);
                }
                break;
            case R.id.tv_send:
                if (hasMakeImage()) {
                    // Sending happens only when the connection state for this mac is 1. The
                    // progress dialog opens first so LedFileSendEvent updates have a dialog to
                    // fill. The payload carries flag byte 0x00 and device type 10602.
                    if (LedController.getConnectState(mac) == 1) {
                        showSendLedDataDialog();
                        LedController.sendDiyLed(mac, "0",getAllLeDData(false),"10602");
                    } else {
                        // When not sending, the message depends on the cause: Bluetooth switched
                        // off gets an enable prompt, otherwise a not-connected notice.
                        if (isBlueEnable()) {
                            showNotConnectDialog();
                        } else {
                            showBleDialog();
                        }
                    }
                } else {
                    showNoMakeDialog(2);
                }
                break;
            case R.id.iv_add:
                // A new blank frame is appended and selected, and the editing view is cleared to
                // match it.
                LedDataEntity ledData = new LedDataEntity();
                ledData.setData(new byte[117]);
                ledDataEntityList.add(ledData);
                selPos = ledDataEntityList.size() - 1;
                ledImageSmallAdapter.setSelPos(selPos);
                // Frames are capped at 10, so the add button hides at the cap.
                if (ledDataEntityList.size() >= 10) {
                    ivAdd.setVisibility(View.INVISIBLE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                }
                viewLed.setAllData(new byte[117]);
                // The scroll is posted so it runs after the new thumbnail is laid out; scrolling
                // right away would stop short of it.
                slContent.post(new Runnable() {
                    @Override
                    public void run() {
                        slContent.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
                break;
            case R.id.iv_move_up:
                // The arrow buttons map to moveData codes: left 1, right 2, up 3, down 4.
                viewLed.moveData(3);
                break;
            case R.id.iv_move_left:
                viewLed.moveData(1);
                break;
            case R.id.iv_move_right:
                viewLed.moveData(2);
                break;
            case R.id.iv_move_down:
                viewLed.moveData(4);
                break;
        }

    }

    /**
     * 根据绘制模式设置按钮状态
     */
    private void setModeView() {
        // Every mode change hides the arrow pad, and only mode 5 shows it again below.
        viewLed.setCurDrawMode(drawMode);
        viewCtrl.setVisibility(View.INVISIBLE);

        switch (drawMode) {
            case 1:
                ivRed.setImageResource(R.drawable.ic_draw_red_sel);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                ivErase.setImageResource(R.drawable.ic_erase);
                ivLedMove.setImageResource(R.drawable.ic_led_move);

                break;
            case 2:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_sel);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                ivErase.setImageResource(R.drawable.ic_erase);
                ivLedMove.setImageResource(R.drawable.ic_led_move);


                break;
            case 3:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_sel);
                ivErase.setImageResource(R.drawable.ic_erase);
                ivLedMove.setImageResource(R.drawable.ic_led_move);

                break;
            case 4:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                ivErase.setImageResource(R.drawable.ic_erase_sel);
                ivLedMove.setImageResource(R.drawable.ic_led_move);

                break;
            case 5:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                ivErase.setImageResource(R.drawable.ic_erase);
                ivLedMove.setImageResource(R.drawable.ic_led_move_sel);
                viewCtrl.setVisibility(View.VISIBLE);
                break;
            case 6:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                ivErase.setImageResource(R.drawable.ic_erase);
                ivLedMove.setImageResource(R.drawable.ic_led_move);

                break;
            default:
                break;
        }
    }

    private void clearLed() {
        viewLed.clear();
    }

    /**
     * 显示保存的dialog
     */
    private void showSavaDialog() {
        // A new dialog is built on each open. The name field is filled from the loaded image, with
        // a copy suffix when isCopy is set.
        saveLedImageDialog = new SaveLedImageDialog(this);
        if (ledImageInfo != null) {
            if (isCopy) {
                saveLedImageDialog.setContent(ledImageInfo.getImgName() + "_" + getResString(R.string.copy));
            }else {
                saveLedImageDialog.setContent(ledImageInfo.getImgName());
            }
        }

        saveLedImageDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name shows a toast and leaves the dialog open. Otherwise the dialog
                // closes and a non-cancellable loading dialog covers the upload chain; each
                // failure path hides it.
                String name = saveLedImageDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast(getResString(R.string.enter_name));
                } else {
                    KeyboardUtil.hideSoftInput(saveLedImageDialog.getEtContent());
                    closeDialogSafety(saveLedImageDialog);
                    showNoCancelLoadingDialog();
                    saveLocal(name);
                }
            }
        });
        saveLedImageDialog.getTbShared().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isShared = b;
            }
        });
        saveLedImageDialog.show();
    }

    /**
     * 生成gif并上传
     *
     * @param name
     */
    private void saveLocal(String name) {
        //设置背景透明
        viewLedUpload.setBackgroundTran();
        // Each frame is drawn into the hidden upload view and captured as a bitmap, one at a time
        // on the UI thread. Afterwards that view is left showing the last frame.
        List<Bitmap> bitmapList = new ArrayList<>();
        for (LedDataEntity ledData : ledDataEntityList) {
            viewLedUpload.setAllData(ledData.getData());
            bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
        }

        // doTask runs doOnIOThread first, and the value passed to setT reaches doOnUIThread. A
        // null value there means GIF creation failed.
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String s) {
                if (s == null) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.strava_share_fail));
                } else {
                    // fileName is stored in a field because uploadFileToOss reads it later to name
                    // the raw-data file. It must therefore be set here before that upload
                    // succeeds.
                    fileName = String.valueOf(System.currentTimeMillis());
                    // The GIF goes under tailLight, then the user id, then today's yyyyMMdd
                    // folder, with a .gif extension.
                    String objectName = "tailLight/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName + ".gif";
                    UploadOssHelper uploadOssHelper = new UploadOssHelper();
                    uploadOssHelper.uploadData(s, objectName, new UploadOssHelper.CallBack() {
                        @Override
                        public void onSuccess(String url) {
                            uploadFileToOss(name, url);
                        }

                        @Override
                        public void onFail() {
                            hideLoadingDialog();
                            showToast(getResString(R.string.strava_share_fail));
                        }
                    });
                }
            }

            @Override
            public void doOnIOThread() {
                // The frame delay is 1000 / rate in whole milliseconds: rate 3 gives 333 ms per
                // frame and rate 24 gives 41 ms.
                setT(GifUtil.createGif(bitmapList, 1000 / rate));
            }
        });

    }

    /**
     * 定义本地图片名称
     */
    private String fileName;

    /**
     * 上传数据的oss位置在服务器上
     *
     * @param name
     * @param imgUrl
     */
    private void uploadFileToOss(String name, String imgUrl) {
        //参数实体类的data字段值
        String localPath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "led" + File.separator + fileName;
        // The stored copy uses header flag 0x80, unlike the 0x00 used for play and send. It is
        // written locally first and then uploaded from that path.
        byte[] allLeDData = getAllLeDData(true);
        FileUtil.writeFile(localPath, allLeDData);

        // The raw data uses the same base name as the GIF but has no extension.
        String objectName = "tailLight/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName;
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(localPath, objectName, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String data) {
                // The value from the second upload becomes imgData, and the GIF URL becomes
                // imgUrl. An edit updates ledImageInfo in place so the detail screen receives the
                // new values; a new image or a copy is sent as an add request of type 4.
                if (isEdit) {
                    ledImageInfo.setPublicStatus(isShared ? 1 : 0);
                    ledImageInfo.setImgName(name);
                    ledImageInfo.setImgUrl(imgUrl);
                    ledImageInfo.setImgData(data);
                    ledImageInfo.setImgType(4);
                    UpdateLedRequest ledRequest = new UpdateLedRequest();
                    ledRequest.setId(ledImageInfo.getId());
                    ledRequest.setDeviceType("10602");
                    ledRequest.setSession(getSession());
                    ledRequest.setImgType(ledImageInfo.getImgType());
                    ledRequest.setImgName(ledImageInfo.getImgName());
                    ledRequest.setImgUrl(ledImageInfo.getImgUrl());
                    ledRequest.setImgData(ledImageInfo.getImgData());
                    ledRequest.setPublicStatus(ledImageInfo.getPublicStatus());
                    ledRequest.setOrigiText(ledImageInfo.getOrigiText());
                    updateLedImage(ledRequest);
                }else {
                    //上传图片数据到后台，网络请求
                    AddTailLightRequest addLedRequest = new AddTailLightRequest();
                    addLedRequest.setDeviceType("10602");
                    addLedRequest.setSession(getSession());
                    addLedRequest.setImgType(4);
                    addLedRequest.setImgName(name);
                    addLedRequest.setImgUrl(imgUrl);
                    addLedRequest.setImgData(data);
                    addLedRequest.setPublicStatus(isShared?1:0);
                    addImage(addLedRequest);
                }
            }


            @Override
            public void onFail() {
                hideLoadingDialog();
                showToast(getResString(R.string.strava_share_fail));
            }
        });
    }

    /**
     * 编辑完成后修改
     * @param ledRequest
     */
    private void updateLedImage(UpdateLedRequest ledRequest) {
        RetrofitUtils.getApiUrl()
                .updateTailLightImg(ledRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoadingDialog();
                        // Event type 5 carries the edited image id so other screens can refresh
                        // that entry.
                        EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 5));

                        Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("mac", mac);
                        intent.putExtra("isSave", isShared);
                        intent.putExtra("productNo", "10602");
                        startActivity(intent);

                        // Local records for this device, user and image id get the new data and
                        // URL. The first record's location value is then used to push the new
                        // bytes to the device.
                        List<LedImageEntity> ledImageEntities = DbUtils.queryLedImage(mac, getUserId_2(), ledImageInfo.getId());
                        if (ledImageEntities != null && ledImageEntities.size() > 0) {
                            for (LedImageEntity  ledImageEntity:ledImageEntities){
                                ledImageEntity.setImgData(ledRequest.getImgData());
                                ledImageEntity.setImgUrl(ledRequest.getImgUrl());
                            }
                            DbUtils.saveLedImage(ledImageEntities);
                            EventBus.getDefault().post(new UpdateDevLedEvent());

                            byte[] allLeDData = getAllLeDData(true);
                            int type = ledImageEntities.get(0).getLocat();
                            LedController.updateLedToDev((int) ledImageInfo.getId(),mac,type,allLeDData);
                        }

                        // RESULT_OK tells the caller the edit was saved before this screen closes.
                        Intent intent1 = new Intent();
                        setResult(RESULT_OK, intent1);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int errorMsg) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * 将新建的图片数据添加到服务器，成功后打开详情页
     *
     * @param addLedRequest
     */
    private void addImage(AddTailLightRequest addLedRequest) {
        RetrofitUtils.getApiUrl()
                .addTailLightImg(addLedRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageInfo>() {
                    @Override
                    public void onSuccess(LedImageInfo data) {
                        hideLoadingDialog();
                        // This screen closes before the detail screen opens; a null response only
                        // closes it.
                        finish();
                        EventBus.getDefault().post(new UpdateLedImageEvent(0L, 4));

                        if (data != null) {
                            try {
                                data.setNickName(UserInfoHelper.getInstance().getNickname());
                                data.setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                                data.setPublicStatus(isShared?1:0);
                                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                                intent.putExtra("led", data);
                                intent.putExtra("mac", mac);
                                intent.putExtra("isSave", isShared);
                                intent.putExtra("productNo", "10602");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorMsg) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.strava_share_fail));

                    }
                });

    }

    private void showLedPlayDialog() {
        // The player gets the same bytes as a send, with flag byte 0x00.
        ledPlayDialog = new LedPlayB2Dialog(this, getAllLeDData(false));
        ledPlayDialog.show();
    }

    /**
     * Builds the header, then every frame in list order. Example: 3 frames, brightness 5, rate 10
     * give the bytes flag, 5, 10, 3, then eight zeros, then 351 frame bytes, 363 in total. The
     * local list shadows the field, so the field is reached through this.
     */
    private byte[] getAllLeDData(boolean isTranSend) {
        List<Byte> ledDataEntityList = new ArrayList<>();
        for (LedDataEntity ledData : this.ledDataEntityList) {
            List<Byte> l = new ArrayList<>();
            for (byte b : ledData.getData()) {
                l.add(b);
            }
            ledDataEntityList.addAll(l);
        }

        List<Byte> allByteList = new ArrayList<>();
        //包标
        if (isTranSend) {
            allByteList.add((byte) 0x80);
        } else {
            allByteList.add((byte) 0x00);
        }
        //亮度
        allByteList.add((byte) lightness);
        //帧率
        allByteList.add((byte) rate);
        //帧数
        allByteList.add((byte) this.ledDataEntityList.size());
        //保留位
        allByteList.add((byte) 0x00);
        // Eight zero bytes bring the header to 12 bytes, which is the offset onCreate skips when
        // reading frames back.
        allByteList.add((byte) 0x00);
        allByteList.add((byte) 0x00);
        allByteList.add((byte) 0x00);
        allByteList.add((byte) 0x00);
        allByteList.add((byte) 0x00);
        allByteList.add((byte) 0x00);
        allByteList.add((byte) 0x00);

        allByteList.addAll(ledDataEntityList);

        return AppUtils.listTobyteArr(allByteList);
    }


    /**
     * 设备未连接的提示
     */
    private void showNotConnectDialog() {
        // This notice has a single confirm button that only closes it.
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.dev_not_connect));
        commonTipDialog.setConfirmText(getResString(R.string.knew));
        commonTipDialog.setNoClose();
        commonTipDialog.noLine();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.show();
    }

    /**
     * Created on the main thread, so posted work runs there. It is used only for the delayed close
     * of the send dialog, and onDestroy clears it.
     */
    private Handler handler = new Handler();

    private void showSendLedDataDialog() {
        sendLedDataDialog = new SendLedDataDialog(this);
        sendLedDataDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledFileSendEvent(LedFileSendEvent event) {
        // Progress is applied only while the send dialog is showing. At 100 or above, the dialog
        // stays up half a second before closing.
        if (event == null) return;
        if (sendLedDataDialog != null && sendLedDataDialog.isShowing()) {
            sendLedDataDialog.setProgress(event.getProgress());
            if (event.getProgress() >= 100) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeDialogSafety(sendLedDataDialog);
                    }
                }, 500);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        // The send dialog closes when Bluetooth is off, or when the stored device record has
        // deviceUpdate 0 and the connection state is 0. A missing record or any other deviceUpdate
        // value leaves it open.
        if (!BleUtils.isBlueEnable()) {
            closeDialogSafety(sendLedDataDialog);
        } else {
            LedSensorEntity ledDev = DbUtils.queryLedDev(mac, getUserId_2());
            if (ledDev == null || ledDev.getDeviceUpdate() != 0) return;
            if (LedController.getConnectState(mac) == 0) {
                closeDialogSafety(sendLedDataDialog);
            }
        }
    }

    /**
     * 显示返回提示dialog
     */
    private void showGiveDialog() {
        // Confirming leaves the screen without saving; cancel keeps editing.
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.give_up_edit));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonTipDialog.dismiss();
                finish();
            }
        });
        commonTipDialog.show();
    }

    /**
     * 没画点的提示
     */
    private void showNoMakeDialog(int type) {
        commonTipDialog = new CommonTipDialog(this);
        // Type 1 comes from the finish button, type 2 from send, and any other value from play.
        if (type == 1) {
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip));
        } else if (type == 2) {
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip_1));
        } else {
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip_2));
        }
        commonTipDialog.setConfirmText(getResString(R.string.knew));
        commonTipDialog.setNoClose();
        commonTipDialog.noLine();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.show();
    }

    /**
     * 是否拥有动画数据
     *
     * @return
     */
    private boolean hasMakeImage() {
        // Returns true at the first byte greater than zero in any frame. Frames containing only
        // zero or negative byte values count as empty.
        boolean isHasImage = false;
        for (LedDataEntity ledData : ledDataEntityList) {
            byte[] data = ledData.getData();
            for (byte b : data) {
                if (b > 0) {
                    isHasImage = true;
                    break;
                }
            }
            if (isHasImage) break;
        }
        return isHasImage;
    }

    private void showBleDialog() {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.no_access_bluetooth));
        commonTipDialog.setConfirmText(getResString(R.string.set_up));
        commonTipDialog.setCancelText(getResString(R.string.close));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                try {
                    // Asks the system to turn Bluetooth on. The launcher ignores the result, so
                    // the user taps send again afterwards.
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    launcherBle.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commonTipDialog.show();
    }

    /**
     * registerForActivityResult must be called before the activity is started, which a field
     * initializer satisfies.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
            }
    );

    @Override
    public void onBackPressed() {
        // System back goes through the same discard confirmation as the title arrow.
        showGiveDialog();
    }

    private void initView() {
        viewRoot = findViewById(R.id.view_root);
        ctvTitle = findViewById(R.id.ctv_title);
        viewLedUpload = findViewById(R.id.view_led_upload);
        viewLed = findViewById(R.id.view_led);
        viewCtrl = findViewById(R.id.view_ctrl);
        ivMoveUp = findViewById(R.id.iv_move_up);
        ivMoveLeft = findViewById(R.id.iv_move_left);
        ivMoveRight = findViewById(R.id.iv_move_right);
        ivMoveDown = findViewById(R.id.iv_move_down);
        viewRed = findViewById(R.id.view_red);
        ivRed = findViewById(R.id.iv_red);
        viewYellow = findViewById(R.id.view_yellow);
        ivYellow = findViewById(R.id.iv_yellow);
        viewRedYellow = findViewById(R.id.view_red_yellow);
        ivRedYellow = findViewById(R.id.iv_red_yellow);
        viewErase = findViewById(R.id.view_erase);
        ivErase = findViewById(R.id.iv_erase);
        viewMove = findViewById(R.id.view_move);
        ivLedMove = findViewById(R.id.iv_led_move);
        viewClear = findViewById(R.id.view_clear);
        ivClear = findViewById(R.id.iv_clear);

        slContent = findViewById(R.id.sl_content);
        rvContent = findViewById(R.id.rv_content);
        ivAdd = findViewById(R.id.iv_add);

        tvFlash = findViewById(R.id.tv_flash);
        sbFlash = findViewById(R.id.sb_flash);
        tvLightness = findViewById(R.id.tv_lightness);
        sbLightness = findViewById(R.id.sb_lightness);
        tvSend = findViewById(R.id.tv_send);
        tvPlay = findViewById(R.id.tv_play);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending delayed close so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);

        closeDialogSafety(saveLedImageDialog);
        closeDialogSafety(ledPlayDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(sendLedDataDialog);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
