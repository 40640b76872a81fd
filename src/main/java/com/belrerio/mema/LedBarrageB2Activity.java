/*
 * Lets the user draw a multi-frame LED pattern on a LedB2View, each frame a 117-byte array laid
 * out as 9 rows of 13 cells, with a thumbnail strip for picking, copying, deleting and
 * drag-reordering frames. ledDataEntityList is the shared state: the drawing view's touch callback
 * writes the edited frame back into it at selPos, and getAllLeDData serializes it behind a 12-byte
 * header for preview, Bluetooth sending and saving. Saving renders a scrolling GIF from the frames
 * on a second view, uploads the GIF and then the raw data, and finally adds or updates the image
 * record on the server before opening the detail screen. Frames come at start from a downloaded
 * file when editing or copying, and later from an EventBus text event. The screen registers with
 * EventBus in onCreate and unregisters in onDestroy.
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
import com.belrerio.mema.bean.LedTextInfo;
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
import com.belrerio.mema.eventbus.UpdateLedTextEvent;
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
 * Implements View.OnClickListener so a single onClick dispatches the tool, direction and action
 * buttons by view id.
 */
public class LedBarrageB2Activity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    /**
     * Second LedB2View used only by saveLocal, which shifts the frame strip through it step by
     * step and captures each step as a GIF bitmap; viewLed below is the one the user draws on.
     */
    private LedB2View viewLedUpload;
    private LedB2View viewLed;
    /**
     * Arrow pad for shifting the current frame; setModeView shows it only while drawMode is 5.
     */
    private RelativeLayout viewCtrl;
    private ImageView ivMoveUp;
    private ImageView ivMoveLeft;
    private ImageView ivMoveRight;
    private ImageView ivMoveDown;
    private RelativeLayout viewRed;
    private ImageView ivRed;
    private RelativeLayout viewYellow;
    private ImageView ivYellow;
    private LinearLayout viewRedYellow;
    private ImageView ivRedYellow;
    private RelativeLayout viewTxt;
    private RelativeLayout viewErase;
    private ImageView ivErase;
    private RelativeLayout viewMove;
    private ImageView ivLedMove;
    private RelativeLayout viewClear;
    private ImageView ivClear;
    /**
     * Horizontal scroller around the thumbnails; adding a frame scrolls it to the right end.
     */
    private HorizontalScrollView slContent;
    private SwipeRecyclerView rvContent;
    private ImageView ivAdd;

    private LinearLayout viewMoveUp;
    private ImageView ivGoUp;
    private TextView tvMoveUp;

    private LinearLayout viewMoveLeft;
    private ImageView ivGoLeft;
    private TextView tvMoveLeft;

    private TextView tvFlash;
    private CustomSeekBarB2 sbFlash;
    private TextView tvLightness;
    private CustomSeekBarB2 sbLightness;

    private TextView tvSend;
    private TextView tvPlay;

    /**
     * Brush passed to viewLed: 1, 2 and 3 select the red, yellow and red-yellow icons, 4 the
     * eraser, 5 the move pad; 6 highlights no icon.
     */
    private int drawMode = 1;
    /**
     * Brightness step 0..10 from sbLightness, shown as ten times the step in percent, so the
     * default 2 shows 20%; written as header byte 1.
     */
    private int lightness = 2;
    /**
     * Frames per second, 1..24 on sbFlash; written as header byte 2 and used as the GIF delay 1000
     * / rate ms, so the default 10 gives 100 ms per image.
     */
    private int rate = 10;
    /**
     * Index in ledDataEntityList of the frame shown and edited in viewLed; add, delete, drag and
     * text import each update it.
     */
    private int selPos = 0;

    /**
     * Positions of the latest single drag step; toPosition is read again after the drag ends to
     * learn where the dragged frame landed.
     */
    private int fromPosition;
    private int toPosition;
    private LedImageSmallB2Adapter ledImageSmallAdapter;
    /**
     * Frames in play order; the thumbnail adapter is built on this same list object, so changes
     * here are what it shows.
     */
    private List<LedDataEntity> ledDataEntityList;

    private LedPlayB2Dialog ledPlayDialog;
    private SaveLedImageDialog saveLedImageDialog;
    private CommonTipDialog commonTipDialog;
    private SendLedDataDialog sendLedDataDialog;

    /**
     * Scroll direction code written as header byte 0: view_move_left sets 3 and view_move_up sets
     * 4; saveLocal renders 3 with shiftLeftData, 4 with shiftRightData, and 5 and 6 with the
     * vertical shifts.
     */
    private int playMode = 3;

    /**
     * Device address from the intent, used for connection checks, sending and local database
     * lookups.
     */
    private String mac;
    /**
     * Timestamp name set once the GIF is ready and reused by uploadFileToOss for the data file and
     * its remote path, so it has to be set before that call.
     */
    private String fileName;
    /**
     * Record being edited or copied, read from the "led" extra; set only when isEdit or isCopy is
     * true.
     */
    private LedImageInfo ledImageInfo;
    private boolean isCopy;
    private boolean isEdit;
    /**
     * Source text of text-generated frames, saved with the record; deleting a frame clears it.
     */
    private String origiText;
    /**
     * Share toggle from the save dialog, sent as publicStatus 1 or 0.
     */
    private boolean isShared;



    /**
     * Start position of the current drag, -1 when none is tracked; onItemMove records it only on
     * the first step, because later steps report the item's intermediate position.
     */
    private int firstPos = -1;

    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            fromPosition = srcHolder.getAdapterPosition();
            toPosition = targetHolder.getAdapterPosition();
            if (firstPos == -1) {
                firstPos = fromPosition;
            }
            // 更新数据
            if (fromPosition < toPosition) {
                // Bubbles the dragged item with adjacent swaps so the items between shift by one:
                // moving 0 to 2 swaps (0,1) then (1,2), turning A B C into B C A.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(ledDataEntityList, i, i + 1);
                }
            } else {
                // Same bubbling toward the front: moving 2 to 0 swaps (2,1) then (1,0), turning A
                // B C into C A B.
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(ledDataEntityList, i, i - 1);
                }
            }
            // Announces only the move rather than a full refresh so the drag keeps animating;
            // returning true accepts the move.
            ledImageSmallAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        // Swipe dismissal does nothing; frames are deleted only through the view_del child button.
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };
    /**
     * Main-thread handler created in onCreate, used to close the send dialog 500 ms after progress
     * reaches 100.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_barrage_b2);
        handler = new Handler();
        initView();
        ledDataEntityList = new ArrayList<>();
        // With isEdit or isCopy the frames come from the downloaded file named after the record
        // id; otherwise a single blank frame starts the editor.
        mac = getIntent().getStringExtra("mac");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        // The non-short-circuit | gives the same result as || here: either flag loads the existing
        // record.
        if (isCopy | isEdit) {
            ledImageInfo = (LedImageInfo) getIntent().getSerializableExtra("led");
            origiText = ledImageInfo.getOrigiText();
            byte[] ledData = AppUtils.getBytesByFile(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "download_led" + File.separator + ledImageInfo.getId());
            // A missing file or one shorter than the 12-byte header adds no frames and leaves
            // mode, lightness and rate at their defaults.
            if (ledData != null && ledData.length >= 12) {
                // 12-byte header followed by 117-byte frames
                playMode = AppUtils.getBits(ledData[0], 0, 4);
                // Frame count is the header's unsigned byte 3 capped by the whole frames actually
                // present: a 246-byte file (12 + 2 × 117) whose header says 3 yields 2 frames.
                int count = Math.min(ledData[3] & 0xff, (ledData.length - 12) / 117);
                List<List<Byte>> lists = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    byte[] tempData = new byte[117];
                    // Each frame is copied out of the buffer into its own 117-byte array before
                    // being wrapped in an entity.
                    System.arraycopy(ledData, 12 + 117 * i, tempData, 0, 117);
                    lists.add(AppUtils.arrToList(tempData));
                }
                for (List<Byte> s : lists) {
                    LedDataEntity ledDataEntity = new LedDataEntity();
                    ledDataEntity.setData(AppUtils.listTobyteArr(s));
                    ledDataEntityList.add(ledDataEntity);
                }
                // A header count of 0, or no whole frame after the header, still leaves one blank
                // frame so index 0 exists.
                if (ledDataEntityList.isEmpty()) {
                    LedDataEntity ledDataEntity = new LedDataEntity();
                    ledDataEntity.setData(new byte[117]);
                    ledDataEntityList.add(ledDataEntity);
                }
                // Shows the first frame, matching selPos 0.
                viewLed.setAllData(ledDataEntityList.get(0).getData());

                // & 0xff reads the header bytes as unsigned; updateUi later pushes these values
                // into the seek bars and labels.
                lightness = ledData[1] & 0xff;
                rate = ledData[2] & 0xff;

            }
        } else {
            LedDataEntity ledDataEntity = new LedDataEntity();
            ledDataEntity.setData(new byte[117]);
            ledDataEntityList.add(ledDataEntity);
        }

        // Title back and system back both go to showGiveDialog, so leaving always asks for
        // confirmation.
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveDialog();
            }
        });
        ctvTitle.setRightText(getResString(R.string.finish));

        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish opens the save dialog only when some frame has content; isFastClick drops
                // repeated taps so one dialog opens.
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
        tvPlay.setOnClickListener(this);
        viewRed.setOnClickListener(this);
        viewYellow.setOnClickListener(this);
        viewRedYellow.setOnClickListener(this);
        viewErase.setOnClickListener(this);
        viewClear.setOnClickListener(this);
        viewMove.setOnClickListener(this);
        viewCtrl.setOnClickListener(this);
        ivMoveUp.setOnClickListener(this);
        ivMoveLeft.setOnClickListener(this);
        ivMoveRight.setOnClickListener(this);
        ivMoveDown.setOnClickListener(this);

        // The LED view starts in drawMode 1, matching the default icons.
        viewLed.setCurDrawMode(drawMode);


        ledImageSmallAdapter = new LedImageSmallB2Adapter(R.layout.item_small_led_image_b2, ledDataEntityList);
        // Child clicks on the delete and copy buttons of each thumbnail are routed to the
        // child-click listener below.
        ledImageSmallAdapter.addChildClickViewIds(R.id.view_del, R.id.view_copy);
        ledImageSmallAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping a thumbnail selects that frame and loads its bytes into the drawing
                // view.
                selPos = position;
                viewLed.setAllData(ledImageSmallAdapter.getItem(position).getData());
                ledImageSmallAdapter.setSelPos(selPos);
            }
        });
        ledImageSmallAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_del) {
                    // Removes the tapped frame unless it is the last one; selPos is clamped, so
                    // deleting the selected last frame of three moves selection from 2 to 1, and
                    // the add button reappears because the count is now under ten.
                    if (ledDataEntityList.size() != 1) {
                        ledDataEntityList.remove(position);
                        if (selPos >= ledDataEntityList.size()) {
                            selPos = ledDataEntityList.size() - 1;
                        }
                        ivAdd.setVisibility(View.VISIBLE);
                        ledImageSmallAdapter.setSelPos(selPos);
                        viewLed.setAllData(ledDataEntityList.get(selPos).getData());
                        // Deleting drops the stored source text, so a later save sends none.
                        origiText = null;
                    }
                } else if (view.getId() == R.id.view_copy) {
                    // Appends a copy of the tapped frame at the end, up to ten frames; arraycopy
                    // into a fresh array keeps the two frames independent when either is drawn on.
                    // The selection stays where it was.
                    if (ledDataEntityList.size() < 10) {
                        byte[] data = new byte[117];
                        System.arraycopy(ledImageSmallAdapter.getItem(position).getData(), 0, data, 0, 117);
                        LedDataEntity ledDataEntity = new LedDataEntity();
                        ledDataEntity.setData(data);
                        ledDataEntityList.add(ledDataEntity);
                        ledImageSmallAdapter.setSelPos(selPos);
                        // Add is hidden once the list holds ten frames.
                        if (ledDataEntityList.size() >= 10) {
                            ivAdd.setVisibility(View.INVISIBLE);
                        } else {
                            ivAdd.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(LedBarrageB2Activity.this, LinearLayoutManager.HORIZONTAL, false));
        rvContent.setAdapter(ledImageSmallAdapter);
        // Long-press starts drag reordering, handled by mItemMoveListener.
        rvContent.setLongPressDragEnabled(true);
        rvContent.setOnItemMoveListener(mItemMoveListener);
        // When the drag ends (idle state), selPos is recomputed so the same frame stays selected.
        rvContent.setOnItemStateChangedListener((viewHolder, actionState) -> {
            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_IDLE://闲置
                    // Posted to the item view so the recomputation runs after the drag callback
                    // returns.
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the drag's start (firstPos) and final position (toPosition) to
                            // follow the selected frame.
                            // Both branches reset firstPos so the next drag records a fresh start.
                            if (firstPos != -1 && firstPos != toPosition) {
                                int startPos = firstPos;
                                firstPos = -1;
                                // The dragged frame was the selected one: follow it to where it
                                // landed.
                                if (selPos == startPos) {
                                    selPos = toPosition;
                                } else if (startPos < selPos && selPos <= toPosition) {
                                    selPos--;
                                } else if (toPosition <= selPos && selPos < startPos) {
                                    selPos++;
                                } else {
                                    // Selection not affected by this drag: only the thumbnails are
                                    // refreshed.
                                    ledImageSmallAdapter.notifyDataSetChanged();
                                    return;
                                }
                                ledImageSmallAdapter.setSelPos(selPos);
                                // Reloads the drawing view from the new selPos.
                                viewLed.setAllData(ledDataEntityList.get(selPos).getData());
                            } else {
                                ledImageSmallAdapter.notifyDataSetChanged();
                                firstPos = -1;
                            }
                        }
                    });
                    break;
            }
        });
        ivAdd.setOnClickListener(this);

        viewLed.setOnTouchCallBack(new LedB2View.OnTouchCallBack() {
            @Override
            public void onTouch(byte[] data) {
                // Each stroke hands back the frame bytes, which replace the selected entry before
                // the thumbnails refresh; the bound check skips the write when selPos indexes no
                // frame.
                if (selPos < ledDataEntityList.size()) {
                    ledDataEntityList.get(selPos).setData(data);
                    ledImageSmallAdapter.notifyDataSetChanged();
                }
            }
        });
        viewTxt.setOnClickListener(this);

        // Ranges are set before updateUi calls setProgress; each change updates its field and
        // label at once, and the header reads the fields when data is built.
        sbFlash.setMin(1);
        sbFlash.setMax(24);
        sbLightness.setMin(0);
        sbLightness.setMax(10);
        sbFlash.setOnSeekChangeListener(new CustomSeekBarB2.OnSeekChangeListener() {
            @Override
            public void onChange(float progress) {
                rate = (int) progress;
                tvFlash.setText(rate + getContext().getResources().getString(R.string.fps));
            }
        });
        sbLightness.setOnSeekChangeListener(new CustomSeekBarB2.OnSeekChangeListener() {
            @Override
            public void onChange(float progress) {
                lightness = (int) progress;
                tvLightness.setText(lightness * 10 + "%");
            }
        });

        viewMoveUp.setOnClickListener(this);
        viewMoveLeft.setOnClickListener(this);
        // Pushes playMode, lightness and rate, possibly read from the file, into the direction
        // buttons, labels and seek bars.
        updateUi();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus refuses to register the same subscriber twice, hence the check; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    private void updateUi() {
        // playMode 3 lights the left control; any other value lights the up control.
        if (playMode == 3) {
            viewMoveLeft.setBackgroundResource(R.drawable.shape_main_20);
            viewMoveUp.setBackgroundResource(R.drawable.shape_f5_r20);
            tvMoveLeft.setTextColor(getContext().getResources().getColor(R.color.white));
            tvMoveUp.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            ivGoUp.setImageResource(R.drawable.ic_direction_up_gray);
            ivGoLeft.setImageResource(R.drawable.ic_direction_left_white);
        } else {
            viewMoveUp.setBackgroundResource(R.drawable.shape_main_20);
            viewMoveLeft.setBackgroundResource(R.drawable.shape_f5_r20);
            tvMoveUp.setTextColor(getContext().getResources().getColor(R.color.white));
            tvMoveLeft.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            ivGoUp.setImageResource(R.drawable.ic_direction_up_white);
            ivGoLeft.setImageResource(R.drawable.ic_direction_left_gray);
        }
        // Labels show lightness times ten as a percentage and rate with the fps suffix.
        tvLightness.setText(lightness * 10 + "%");
        tvFlash.setText(rate + getContext().getResources().getString(R.string.fps));

        sbFlash.setProgress(rate);
        sbLightness.setProgress(lightness);
    }

    @Override
    public void onClick(View v) {
        // Drawing tools change drawMode, arrows shift the current frame, and the action buttons
        // add, send, preview or open the text editor.
        int i = v.getId();
        if (i == R.id.view_erase) {
            drawMode = 4;
            setModeView();

        } else if (i == R.id.view_clear) {
            clearLed();
        } else if (i == R.id.view_move) {
            drawMode = 5;
            setModeView();
        } else if (i == R.id.iv_move_up) {
            // moveData codes by button: 3 for up, 1 for left, 2 for right, 4 for down.
            viewLed.moveData(3);
        } else if (i == R.id.iv_move_left) {
            viewLed.moveData(1);
        } else if (i == R.id.iv_move_right) {
            viewLed.moveData(2);
        } else if (i == R.id.iv_move_down) {
            viewLed.moveData(4);
        } else if (i == R.id.view_red) {
            drawMode = 1;
            setModeView();
        } else if (i == R.id.view_yellow) {
            drawMode = 2;
            setModeView();
        } else if (i == R.id.view_red_yellow) {
            drawMode = 3;
            setModeView();
        } else if (i == R.id.iv_add) {
            // Appends a blank frame and selects it; the ten-frame cap is kept by hiding this
            // button, not by a check here.
            LedDataEntity ledDataEntity = new LedDataEntity();
            byte[] data = new byte[117];
            ledDataEntity.setData(data);
            ledDataEntityList.add(ledDataEntity);
            selPos = ledDataEntityList.size() - 1;
            ledImageSmallAdapter.setSelPos(selPos);
            if (ledDataEntityList.size() >= 10) {
                ivAdd.setVisibility(View.INVISIBLE);
            } else {
                ivAdd.setVisibility(View.VISIBLE);
            }
            // Clears the drawing view with a new blank array instead of reading the new entry.
            viewLed.setAllData(new byte[117]);
            // The scroll is posted so it runs after the new thumbnail is laid out.
            slContent.post(new Runnable() {
                @Override
                public void run() {
                    slContent.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });

        } else if (i == R.id.view_move_up) {
            // view_move_up sets playMode 4 and view_move_left sets 3; updateUi repaints the pair.
            playMode = 4;
            updateUi();
        } else if (i == R.id.view_move_left) {
            playMode = 3;
            updateUi();
        } else if (i == R.id.tv_send) {
            if (hasMakeImage()) {
                // Sending needs drawn content and connection state 1 for this mac; the progress
                // dialog opens first so LedFileSendEvent updates find it showing. This form of the
                // data has no 0x80 flag on byte 0.
                if (LedController.getConnectState(mac) == 1) {
                    showSendLedDataDialog();
                    LedController.sendDiyLed(mac, "0", getAllLeDData(false), "10602");
                } else {
                    // Not connected: the tip depends on whether Bluetooth is on.
                    if (isBlueEnable()) {
                        showNotConnectDialog();
                    } else {
                        showBleDialog();
                    }
                }
            } else {
                showNoMakeDialog(2);
            }
        } else if (i == R.id.tv_play) {
            if (hasMakeImage()) {
                // Preview plays the same header-plus-frames bytes in LedPlayB2Dialog.
                showLedPlayDialog();
            } else {
                showNoMakeDialog(3);
            }
        } else if (i == R.id.view_txt) {
            // The text editor returns frames through UpdateLedTextEvent, handled in
            // updateLedTextEvent.
            jumpPage(LedTextB2Activity.class);

        }
    }

    private void setModeView() {
        // Applies drawMode to viewLed and sets each tool icon to its selected or normal image; the
        // arrow pad is hidden here and shown again only in mode 5.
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
            // Mode 6 shows every tool in its normal state; no button in this screen sets it.
            case 6:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                ivErase.setImageResource(R.drawable.ic_erase);
                ivLedMove.setImageResource(R.drawable.ic_led_move);
                break;

        }
    }

    private void clearLed() {
        viewLed.clear();
    }


    private void showSavaDialog() {
        // Prefills the name from the record being edited, with a copy suffix when copying; a new
        // image starts with an empty name.
        saveLedImageDialog = new SaveLedImageDialog(this);
        if (ledImageInfo != null) {
            if (isCopy) {
                saveLedImageDialog.setContent(ledImageInfo.getImgName() + "_" + getResString(R.string.copy));
            } else {
                saveLedImageDialog.setContent(ledImageInfo.getImgName());
            }
        }
        saveLedImageDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name only shows a toast and keeps the dialog open; otherwise the
                // keyboard and dialog close, a loading dialog that cannot be cancelled appears and
                // saveLocal starts.
                String name = saveLedImageDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast(getResString(R.string.enter_name));
                    return;
                }
                KeyboardUtil.hideSoftInput(saveLedImageDialog.getEtContent());
                closeDialogSafety(saveLedImageDialog);
                showNoCancelLoadingDialog();
                saveLocal(name);
            }
        });
        saveLedImageDialog.getTbShared().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The toggle only records isShared; it is read after the uploads finish.
                isShared = b;

            }
        });
        saveLedImageDialog.show();
    }


    private void saveLocal(String name) {
        // Renders the frames as a scrolling strip, one bitmap per one-cell step, turns them into a
        // GIF off the main thread, then starts the upload chain: GIF, data file, server record.
        viewLedUpload.setBackgroundTran();
        List<Bitmap> bitmapList = new ArrayList<>();
        List<List<Byte>> list = new ArrayList<>();
        for (int i1 = 0; i1 < ledDataEntityList.size(); i1++) {
            LedDataEntity ledDataEntity = ledDataEntityList.get(i1);
            list.add(AppUtils.arrToList(ledDataEntity.getData()));
        }
        // Four strips of n frames: left and right lay them side by side as 9 rows by 13·n columns,
        // up and down stack them as 9·n rows by 13 columns. With n = 2, bytesLeft is 9 × 26 with
        // frame 0 in columns 0..12 and frame 1 in 13..25.
        byte[][] bytesLeft = new byte[9][13 * list.size()];
        byte[][] bytesUp = new byte[9 * list.size()][13];
        byte[][] bytesRight = new byte[9][13 * list.size()];
        byte[][] bytesDown = new byte[9 * list.size()][13];

        for (int i1 = 0; i1 < list.size(); i1++) {
            List<Byte> bytes = list.get(i1);
            for (int x = 0; x < 9; x++) {
                for (int y = 0; y < 13; y++) {
                    // The byte at row x, column y sits at index y + x * 13, so the 117 bytes are 9
                    // rows of 13.
                    byte b = bytes.get(y + x * 13);
                    bytesLeft[x][y + i1 * 13] = b;
                    bytesUp[x + i1 * 9][y] = b;
                }
            }
        }
        // Reverses only the local copy, so ledDataEntityList keeps its order; the right and down
        // strips start with the last frame, putting frame 1 in columns 0..12 of bytesRight when n
        // = 2.
        Collections.reverse(list);
        for (int i1 = 0; i1 < list.size(); i1++) {
            List<Byte> bytes = list.get(i1);
            for (int x = 0; x < 9; x++) {
                for (int y = 0; y < 13; y++) {
                    byte b = bytes.get(y + x * 13);
                    bytesRight[x][y + i1 * 13] = b;
                    bytesDown[x + i1 * 9][y] = b;
                }
            }
        }
        // One bitmap per step: 13·n steps horizontally, 9·n vertically, so two frames give 26 or
        // 18 images. The second argument is false only on the first step. A playMode outside 3..6
        // leaves bitmapList empty.
        if (playMode == 3) {
            for (int i1 = 0; i1 < 13 * list.size(); i1++) {
                viewLedUpload.shiftLeftData(bytesLeft, i1 != 0);
                bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
            }
        } else if (playMode == 4) {
            for (int i1 = 0; i1 < 13 * list.size(); i1++) {
                viewLedUpload.shiftRightData(bytesRight, i1 != 0, bytesRight[0].length);
                bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
            }
        } else if (playMode == 5) {
            for (int i1 = 0; i1 < 9 * list.size(); i1++) {
                viewLedUpload.shiftTopData(bytesUp, i1 != 0);
                bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
            }
        } else if (playMode == 6) {
            for (int i1 = 0; i1 < 9 * list.size(); i1++) {
                viewLedUpload.shiftBottomData(bytesDown, i1 != 0, bytesDown.length);
                bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
            }
        }

        // doOnIOThread builds the GIF and hands the path on through setT; doOnUIThread treats a
        // null path as failure and stops with a toast.
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String gifPath) {
                if (gifPath == null) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.strava_share_fail));
                    return;
                }
                // Timestamp name shared with uploadFileToOss; the GIF goes to
                // tailLight/<user>/<yyyyMMdd>/<name>.gif.
                fileName = String.valueOf(System.currentTimeMillis());
                String path = "tailLight" + "/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName + ".gif";
                UploadOssHelper uploadOssHelper = new UploadOssHelper();
                uploadOssHelper.uploadData(gifPath, path, new UploadOssHelper.CallBack() {
                    @Override
                    public void onSuccess(String url) {
                        // The GIF URL is carried on as the record's image URL.
                        uploadFileToOss(name, url);

                    }

                    @Override
                    public void onFail() {
                        hideLoadingDialog();
                        showToast(getResString(R.string.strava_share_fail));
                    }
                });
            }

            @Override
            public void doOnIOThread() {

                long now = System.currentTimeMillis();

                // Integer division: rate 24 gives 41 ms per image, rate 1 gives 1000 ms.
                String gifPath = GifUtil.createGif(bitmapList, 1000 / rate);
                float time = (System.currentTimeMillis() - now) / 1000f;
                logMsg("生成消耗时长==" + time + "s");
                setT(gifPath);
            }
        });

    }

    private void uploadFileToOss(String name, String url) {
        // Writes the upload form of the data (0x80 set on byte 0) under led/<fileName> in the
        // user's folder and uploads it to the GIF's dated path without the .gif suffix; url is the
        // GIF and url1 the data file.
        String filePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "led" + File.separator + fileName;
        FileUtil.writeFile(filePath, getAllLeDData(true));
        String path = "tailLight" + "/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName;
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(filePath, path, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String url1) {
                // Editing updates ledImageInfo in place so the detail screen opened later shows
                // the new values; image type 5 and device type 10602 are fixed literals in this
                // editor.
                if (isEdit) {
                    ledImageInfo.setPublicStatus(isShared ? 1 : 0);
                    ledImageInfo.setImgName(name);
                    ledImageInfo.setImgUrl(url);
                    ledImageInfo.setImgData(url1);
                    ledImageInfo.setImgType(5);
                    ledImageInfo.setOrigiText(origiText);
                    UpdateLedRequest updateLedRequest = new UpdateLedRequest();
                    updateLedRequest.setId(ledImageInfo.getId());
                    updateLedRequest.setDeviceType("10602");
                    updateLedRequest.setSession(getSession());
                    updateLedRequest.setImgType(ledImageInfo.getImgType());
                    updateLedRequest.setImgName(ledImageInfo.getImgName());
                    updateLedRequest.setImgUrl(ledImageInfo.getImgUrl());
                    updateLedRequest.setImgData(ledImageInfo.getImgData());
                    updateLedRequest.setPublicStatus(ledImageInfo.getPublicStatus());
                    updateLedRequest.setOrigiText(ledImageInfo.getOrigiText());
                    updateLedImage(updateLedRequest);

                } else {
                    // New and copied images both go through the add request, so a copy gets its
                    // own record.
                    AddTailLightRequest addLedRequest = new AddTailLightRequest();
                    addLedRequest.setDeviceType("10602");
                    addLedRequest.setSession(getSession());
                    addLedRequest.setImgType(5);
                    addLedRequest.setImgName(name);
                    addLedRequest.setImgUrl(url);
                    addLedRequest.setImgData(url1);
                    addLedRequest.setPublicStatus(isShared ? 1 : 0);
                    addLedRequest.setOrigiText(origiText);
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

    private void updateLedImage(UpdateLedRequest updateLedRequest) {
        // Failure only hides the loading dialog; the screen stays open.
        RetrofitUtils.getApiUrl().updateTailLightImg(updateLedRequest).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                hideLoadingDialog();
                // Notifies listeners of the changed record, then opens its detail screen.
                EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 5));
                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                intent.putExtra("led", ledImageInfo);
                intent.putExtra("mac", mac);
                intent.putExtra("isSave", isShared);
                intent.putExtra("productNo", "10602");
                startActivity(intent);
                // Local rows for this image on this device get the new URLs; when any exist, the
                // new data is pushed to the device at the slot stored in the first row.
                List<LedImageEntity> list = DbUtils.queryLedImage(mac, getUserId_2(), ledImageInfo.getId());
                if (list != null && list.size() > 0) {
                    for (LedImageEntity ledImageEntity : list) {
                        ledImageEntity.setImgData(updateLedRequest.getImgData());
                        ledImageEntity.setImgUrl(updateLedRequest.getImgUrl());
                    }
                    DbUtils.saveLedImage(list);
                    EventBus.getDefault().post(new UpdateDevLedEvent());
                    // The upload form with the 0x80 flag is what goes to the device here.
                    byte[] message = getAllLeDData(true);
                    int updateLocat = list.get(0).getLocat();
                    LedController.updateLedToDev((int) ledImageInfo.getId(), mac, updateLocat, message);
                }
                Intent intent1 = new Intent();
                // Returns RESULT_OK to the caller and closes.
                setResult(RESULT_OK, intent1);
                finish();
            }

            @Override
            public void onFailure(int code, int msgid) {
                hideLoadingDialog();
            }
        });
    }

    private void addImage(AddTailLightRequest addLedRequest) {
        RetrofitUtils.getApiUrl()
                .addTailLightImg(addLedRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageInfo>() {
                    @Override
                    public void onSuccess(LedImageInfo ledImageInfo) {
                        hideLoadingDialog();
                        finish();
                        EventBus.getDefault().post(new UpdateLedImageEvent(0, 4));
                        if (ledImageInfo != null) {
                            try {
                                ledImageInfo.setNickName(UserInfoHelper.getInstance().getNickname());
                                ledImageInfo.setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                                ledImageInfo.setPublicStatus(isShared ? 1 : 0);
                                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                                intent.putExtra("led", ledImageInfo);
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
                    public void onFailure(int code, int msgid) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.strava_share_fail));
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedTextEvent(UpdateLedTextEvent updateLedTextEvent) {
        if (updateLedTextEvent != null) {
            List<LedTextInfo> lists = updateLedTextEvent.getLedTextInfoList();
            if (lists != null && lists.size() > 0) {
                ledDataEntityList.clear();
                for (LedTextInfo list : lists) {
                    LedDataEntity ledDataEntity = new LedDataEntity();
                    ledDataEntity.setData(list.getData());
                    ledDataEntityList.add(ledDataEntity);
                }
                selPos = 0;
                ledImageSmallAdapter.setSelPos(selPos);
                viewLed.setAllData(ledDataEntityList.get(selPos).getData());
                if (ledDataEntityList.size() >= 10) {
                    ivAdd.setVisibility(View.INVISIBLE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                }
            }
            // origiText is taken from the event even when it carries no frames, in which case the
            // frames stay as they were.
            origiText = updateLedTextEvent.getOrigiText();
        }

    }


    private void showLedPlayDialog() {
        // Preview gets the send form of the data, without the 0x80 flag.
        ledPlayDialog = new LedPlayB2Dialog(this, getAllLeDData(false));
        ledPlayDialog.show();

    }

    // 12-byte header (mode, lightness, rate, frame count, padding) followed by all frames
    private byte[] getAllLeDData(boolean isUpload) {
        // Frames are concatenated in list order after the header. isUpload sets 0x80 on byte 0:
        // with playMode 3 and two frames the upload form starts 0x83 and the send form 0x03, and
        // both are 12 + 234 = 246 bytes. The (byte) casts keep the low 8 bits of each value.
        List<Byte> allData = new ArrayList<>();
        for (LedDataEntity ledDataEntity : ledDataEntityList) {
            List<Byte> data = new ArrayList<>();
            for (byte b : ledDataEntity.getData()) {
                data.add(b);
            }
            allData.addAll(data);
        }
        List<Byte> list = new ArrayList<>();
        if (isUpload) {
            list.add((byte) (playMode | 0x80));
        } else {
            list.add((byte) playMode);
        }
        list.add((byte) lightness);
        list.add((byte) rate);
        list.add((byte) ledDataEntityList.size());
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.addAll(allData);

        return AppUtils.listTobyteArr(list);
    }


    private void showNotConnectDialog() {
        // Single-button tip for a disconnected device; its confirm just dismisses.
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.dev_not_connect));
        commonTipDialog.setConfirmText(getResString(R.string.knew));
        commonTipDialog.setNoClose();
        commonTipDialog.noLine();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();

            }
        });
        commonTipDialog.show();
    }

    private void showSendLedDataDialog() {
        // Kept in a field so ledFileSendEvent and updateLedEvent can update or close it.
        sendLedDataDialog = new SendLedDataDialog(this);
        sendLedDataDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledFileSendEvent(LedFileSendEvent fileSendEvent) {
        // Updates progress only while the send dialog is showing; at 100 or more it closes 500 ms
        // later through handler, so the full bar stays visible briefly.
        if (fileSendEvent != null && sendLedDataDialog != null && sendLedDataDialog.isShowing()) {
            sendLedDataDialog.setProgress(fileSendEvent.getProgress());

            if (fileSendEvent.getProgress() >= 100) {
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
    public void updateLedEvent(UpdateLedEvent updateLedEvent) {
        // Closes the send dialog when Bluetooth is off, or when the stored device has deviceUpdate
        // 0 and connection state 0 for this mac; a missing device record leaves it open.
        if (BleUtils.isBlueEnable()) {
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId_2());
            if (ledSensorEntity != null) {
                if (ledSensorEntity.getDeviceUpdate() == 0) {
                    if (LedController.getConnectState(mac) == 0) {
                        closeDialogSafety(sendLedDataDialog);
                    }
                }
            }
        } else {
            closeDialogSafety(sendLedDataDialog);
        }
    }

    private void showGiveDialog() {
        // Its confirm dismisses and finishes the screen without saving.
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.give_up_edit));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                finish();
            }
        });
        commonTipDialog.show();
    }

    private void showNoMakeDialog(int mode) {
        commonTipDialog = new CommonTipDialog(this);
        // mode picks the message: 1 from finish, 2 from send, any other value from play.
        if (mode == 1) {
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip));
        } else if (mode == 2) {
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip_1));
        } else {
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip_2));
        }

        commonTipDialog.setConfirmText(getResString(R.string.knew));
        commonTipDialog.setNoClose();
        commonTipDialog.noLine();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.show();
    }

    private boolean hasMakeImage() {
        // True as soon as any frame has a byte greater than zero. Java bytes are signed, so a byte
        // from 0x80 to 0xFF is negative and alone does not mark a frame as drawn.
        boolean hasMake = false;
        for (LedDataEntity ledDataEntity : ledDataEntityList) {
            byte[] data = ledDataEntity.getData();
            for (byte b : data) {
                if (b > 0) {
                    hasMake = true;
                    break;
                }
            }
            if (hasMake) {
                break;
            }
        }
        return hasMake;

    }

    private void showBleDialog() {
        // Confirm asks the system to enable Bluetooth through launcherBle; an exception from the
        // launch is caught and printed.
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.no_access_bluetooth));
        commonTipDialog.setConfirmText(getResString(R.string.set_up));
        commonTipDialog.setCancelText(getResString(R.string.close));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                try {
                    Intent intent0 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    launcherBle.launch(intent0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        commonTipDialog.show();
    }

    /**
     * Registered in a field initializer, which runs before the activity starts, as result
     * registration requires; the result is ignored.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
            });

    @Override
    public void onBackPressed() {
        // Back press asks before discarding, like the title back button.
        showGiveDialog();
    }

    private void initView() {
        // Binds every view field; onCreate calls it before any listener is attached.
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        viewLedUpload = (LedB2View) findViewById(R.id.view_led_upload);
        viewLed = (LedB2View) findViewById(R.id.view_led);
        viewCtrl = (RelativeLayout) findViewById(R.id.view_ctrl);
        ivMoveUp = (ImageView) findViewById(R.id.iv_move_up);
        ivMoveLeft = (ImageView) findViewById(R.id.iv_move_left);
        ivMoveRight = (ImageView) findViewById(R.id.iv_move_right);
        ivMoveDown = (ImageView) findViewById(R.id.iv_move_down);
        viewRed = (RelativeLayout) findViewById(R.id.view_red);
        ivRed = (ImageView) findViewById(R.id.iv_red);
        viewYellow = (RelativeLayout) findViewById(R.id.view_yellow);
        ivYellow = (ImageView) findViewById(R.id.iv_yellow);
        viewRedYellow = (LinearLayout) findViewById(R.id.view_red_yellow);
        ivRedYellow = (ImageView) findViewById(R.id.iv_red_yellow);
        viewTxt = (RelativeLayout) findViewById(R.id.view_txt);
        viewErase = (RelativeLayout) findViewById(R.id.view_erase);
        ivErase = (ImageView) findViewById(R.id.iv_erase);
        viewMove = (RelativeLayout) findViewById(R.id.view_move);
        ivLedMove = (ImageView) findViewById(R.id.iv_led_move);
        viewClear = (RelativeLayout) findViewById(R.id.view_clear);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        slContent = (HorizontalScrollView) findViewById(R.id.sl_content);
        rvContent = (SwipeRecyclerView) findViewById(R.id.rv_content);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        viewMoveUp = (LinearLayout) findViewById(R.id.view_move_up);
        ivGoUp = (ImageView) findViewById(R.id.iv_go_up);
        tvMoveUp = (TextView) findViewById(R.id.tv_move_up);
        viewMoveLeft = (LinearLayout) findViewById(R.id.view_move_left);
        ivGoLeft = (ImageView) findViewById(R.id.iv_go_left);
        tvMoveLeft = (TextView) findViewById(R.id.tv_move_left);
        tvFlash = (TextView) findViewById(R.id.tv_flash);
        sbFlash = (CustomSeekBarB2) findViewById(R.id.sb_flash);
        tvLightness = (TextView) findViewById(R.id.tv_lightness);
        sbLightness = (CustomSeekBarB2) findViewById(R.id.sb_lightness);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvPlay = (TextView) findViewById(R.id.tv_play);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialogs this screen may have opened and unregisters from EventBus, matching
        // the registration in onCreate.
        closeDialogSafety(saveLedImageDialog);
        closeDialogSafety(ledPlayDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(sendLedDataDialog);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
