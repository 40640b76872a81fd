/*
 * Runs the editor for a multi-frame LED image of at most ten frames. Each frame is held as a
 * 160-byte array in ledDataEntityList, and the large LedView always shows the frame at selPos. A
 * touch on that view writes the edited bytes back into the selected frame, while the thumbnail
 * strip adds, copies, deletes and reorders frames by dragging. getAllLeDData packs every frame
 * behind a 12-byte header, and that format is what onCreate reads back when editing or copying.
 * The packed data feeds the playback dialog and the Bluetooth send, and after an animated GIF
 * upload it is uploaded too before the server record is added or updated.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.LedImageSmallAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LedDataEntity;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.LedView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.LedPlayDialog;
import com.belrerio.mema.dialog.LedSettingDialog;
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
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedDyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout viewRoot;
    private CommonTitleView ctvTitle;
    private LedView viewLed;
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
    private RelativeLayout viewErase;
    private ImageView ivErase;
    private RelativeLayout viewMove;
    private ImageView ivLedMove;
    private RelativeLayout viewClear;
    private ImageView ivClear;
    private SwipeRecyclerView rvContent;
    private ImageView ivAdd;
    private LinearLayout viewLight;
    private LinearLayout viewFlash;
    private TextView tvSend;
    private TextView tvPlay;

    /**
     * Current brush, as set by the tool buttons in onClick: 1 red, 2 yellow, 3 red-yellow, 4
     * erase, 5 move. It is passed to viewLed through setCurDrawMode.
     */
    private int drawMode = 1;
    private MediumBoldTextView tvLightness;
    private MediumBoldTextView tvFlash;
    /**
     * Brightness step sent in header byte 1 and shown as lightness * 10 percent, so the default of
     * 2 reads "20%". It is overwritten from byte 1 of a loaded file.
     */
    private int lightness = 2;
    /**
     * Frame rate sent in header byte 2 and shown with the fps unit. It also sets the GIF frame
     * delay in saveLocal as 1000 / rate milliseconds.
     */
    private int rate = 3;
    /**
     * Frames of the image, each a 160-byte LedDataEntity. The same list object is handed to the
     * thumbnail adapter, so editing it here changes what the strip shows once the adapter is
     * notified.
     */
    private List<LedDataEntity> ledDataEntityList;
    private LedImageSmallAdapter ledImageSmallAdapter;
    /**
     * Index into ledDataEntityList of the frame shown in viewLed and highlighted in the strip.
     * Delete, drag and add keep it within the list.
     */
    private int selPos = 0;
    private HorizontalScrollView slContent;
    private CommonTipDialog commonTipDialog;
    private SaveLedImageDialog saveLedImageDialog;
    private SendLedDataDialog sendLedDataDialog;
    private boolean isEdit;   //是否是编辑
    private boolean isCopy;   //是否是拷贝的
    private LedImageInfo ledImageInfo;
    private String mac;
    /**
     * Adapter position where the current drag began, or -1 when no drag is in progress. onItemMove
     * sets it on the first step of a drag, and the idle-state callback reads it and resets it.
     */
    private int firstPos = -1;
    /**
     * From and target positions of the latest drag step reported by onItemMove. After the drag
     * ends, toPosition holds the slot where the dragged frame came to rest.
     */
    private int fromPosition;
    private int toPosition;
    /**
     * Millisecond timestamp picked once per save in saveLocal. It names both the GIF object and
     * the raw data file, so the two uploads share one base key.
     */
    private String fileName;
    /**
     * Mirrors the share toggle in the save dialog and becomes publicStatus 1 or 0 in the add and
     * update requests.
     */
    private boolean isShared;
    private LedSettingDialog ledSettingDialog;
    private LedPlayDialog ledPlayDialog;
    /**
     * Second LedView used only in saveLocal, where each frame is drawn into it with a transparent
     * background and captured as a bitmap.
     */
    private LedView viewLedUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_dy);
        initView();
        ledDataEntityList = new ArrayList<>();
        mac = getIntent().getStringExtra("mac");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        // Editing and copying both start from the packed file downloaded for the image. Otherwise
        // the editor starts with one blank frame.
        if (isEdit | isCopy) {
            ledImageInfo = (LedImageInfo) getIntent().getSerializableExtra("led");
            // Packed file path: external files dir, then user id, then "download_led", then the
            // image id.
            byte[] fileData = AppUtils.getBytesByFile(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "download_led" + File.separator + ledImageInfo.getId());

            if (fileData != null) {
                //动图数量
                int picNum = fileData[3] & 0xff;
                List<List<Byte>> entitys = new ArrayList<>();
                // Frames follow the 12-byte header at 144 bytes each, so frame i starts at 12 + i
                // * 144. For example, frame 2 of a three-frame file spans bytes 300 to 443. Each
                // 144-byte block is converted by AppUtils.src144To160 into the 160-byte form the
                // editor works with.
                for (int i = 0; i < picNum; i++) {
                    byte[] data = new byte[144];
                    System.arraycopy(fileData, i * 144 + 12, data, 0, 144);
                    entitys.add(AppUtils.src144To160(AppUtils.arrToList(data)));
                }

                for (List<Byte> entity : entitys) {
                    LedDataEntity ledDataEntity = new LedDataEntity();
                    ledDataEntity.setData(AppUtils.listTobyteArr(entity));
                    ledDataEntityList.add(ledDataEntity);
                }

                // Shows the first frame, which matches the initial selPos of 0, and restores
                // brightness and rate from header bytes 1 and 2.
                viewLed.setAll160Data(ledDataEntityList.get(0).getData());
                lightness = fileData[1] & 0xff;
                rate = fileData[2] & 0xff;
            }

        } else {
            // A new image starts with a single all-zero 160-byte frame. hasMakeImage treats such a
            // frame as not drawn.
            LedDataEntity ledDataEntity = new LedDataEntity();
            ledDataEntity.setData(new byte[160]);
            ledDataEntityList.add(ledDataEntity);
        }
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
                // Saving needs at least one lit byte in some frame; otherwise a tip dialog of type
                // 1 is shown. isFastClick drops repeated taps so the save dialog is not stacked.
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
        viewLight.setOnClickListener(this);
        viewFlash.setOnClickListener(this);
        viewLed.setCurDrawMode(drawMode);
        ledImageSmallAdapter = new LedImageSmallAdapter(R.layout.item_small_led_image, ledDataEntityList);
        // Delete and copy buttons inside each thumbnail are routed to onItemChildClick. A tap
        // anywhere else on the thumbnail selects that frame.
        ledImageSmallAdapter.addChildClickViewIds(R.id.view_del, R.id.view_copy);
        ledImageSmallAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selPos = position;
                viewLed.setAll160Data(ledImageSmallAdapter.getItem(selPos).getData());
                ledImageSmallAdapter.setSelPos(selPos);
            }
        });
        ledImageSmallAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_del) {
                    // The last remaining frame cannot be deleted, so the list never becomes empty.
                    // After a removal, the selection is clamped to the new last index, and the add
                    // button is shown again because the count is now below ten.
                    if (ledDataEntityList.size() == 1) {
                        return;
                    }
                    ledDataEntityList.remove(position);
                    //如果选择的是最后一个，直接选择上一个
                    if (selPos >= ledDataEntityList.size()) {
                        selPos = ledDataEntityList.size() - 1;
                    }
                    ivAdd.setVisibility(View.VISIBLE);
                    ledImageSmallAdapter.setSelPos(selPos);
                    viewLed.setAll160Data(ledDataEntityList.get(selPos).getData());
                } else if (view.getId() == R.id.view_copy) {
                    // A copy is appended at the end of the list only while there are fewer than
                    // ten frames. The selection does not move, and the add button hides once the
                    // tenth frame exists.
                    if (ledDataEntityList.size() < 10) {
                        byte[] bytes = new byte[160];
                        System.arraycopy(ledImageSmallAdapter.getItem(position).getData(), 0, bytes, 0, 160);
                        LedDataEntity ledDataEntity = new LedDataEntity();
                        ledDataEntity.setData(bytes);
                        ledDataEntityList.add(ledDataEntity);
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
        rvContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvContent.setAdapter(ledImageSmallAdapter);
        rvContent.setLongPressDragEnabled(true);/**长按拖动**/
        rvContent.setOnItemMoveListener(mItemMoveListener);
        // While a thumbnail is dragged, onItemMove reorders the list step by step. When the drag
        // state returns to idle, the selection is reconciled once against the whole move.
        rvContent.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == ACTION_STATE_IDLE) {
                    // Posting defers the reconciliation until the item view has finished its
                    // current pass. firstPos equal to toPosition means the frame ended where it
                    // started, so only a refresh is needed.
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (firstPos == -1 || firstPos == toPosition) {
                                ledImageSmallAdapter.notifyDataSetChanged();
                                firstPos = -1;
                            } else {
                                int startPos = firstPos;
                                firstPos = -1;
                                // The selection is corrected using the whole drag, from where it
                                // began to where it ended. If the selected item was the one
                                // dragged, the selection follows it. If it lay between the two
                                // slots, it shifts by one toward the vacated slot.
                                if (selPos == startPos) {
                                    selPos = toPosition;
                                    ledImageSmallAdapter.setSelPos(selPos);
                                    viewLed.setAll160Data(ledDataEntityList.get(selPos).getData());
                                } else if ((startPos < toPosition && selPos > startPos && selPos <= toPosition)
                                        || (startPos > toPosition && selPos >= toPosition && selPos < startPos)) {
                                    selPos += startPos < toPosition ? -1 : 1;
                                    ledImageSmallAdapter.setSelPos(selPos);
                                    viewLed.setAll160Data(ledDataEntityList.get(selPos).getData());
                                } else {
                                    ledImageSmallAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    });

                }
            }
        });
        ivAdd.setOnClickListener(this);
        // LedView hands back the full data of the frame after each touch. It is stored into the
        // selected frame so the thumbnail and later packing see the edit. The bounds check skips
        // the write if selPos is past the list end.
        viewLed.setOnTouchCallBack(new LedView.OnTouchCallBack() {
            @Override
            public void onTouch(byte[] last) {
                //触摸，返回最后一个的data，用于添加到List中
                if (selPos < ledDataEntityList.size()) {
                    ledDataEntityList.get(selPos).setData(last);
                    ledImageSmallAdapter.notifyDataSetChanged();
                }
            }
        });
        // Fills the brightness and rate labels from the defaults or from the values just read from
        // a loaded file.
        updateUi();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // Subscribes to progress and device events for the send dialog. The isRegistered check
        // avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onClick(View view) {
        // The five tool buttons only change drawMode and refresh the icons. Arrows, clear, add,
        // send and play act on the current frame or on the whole image.
        switch (view.getId()) {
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

            case R.id.view_light:
            case R.id.view_flash:
                showLedSettingDialog();
                break;
            // Each arrow passes its own direction code to viewLed.moveData: 0x03 up, 0x01 left,
            // 0x02 right, 0x04 down. The shifted data reaches the selected frame through the touch
            // callback only if LedView reports it that way.
            case R.id.iv_move_up:
                viewLed.moveData(0x03);
                break;
            case R.id.iv_move_left:
                viewLed.moveData(0x01);
                break;
            case R.id.iv_move_right:
                viewLed.moveData(0x02);
                break;
            case R.id.iv_move_down:
                viewLed.moveData(0x04);
                break;
            // Appends a blank frame and selects it. The button hides at ten frames, so the count
            // cannot be pushed past ten from here.
            case R.id.iv_add:
                LedDataEntity ledDataEntity = new LedDataEntity();
                ledDataEntity.setData(new byte[160]);
                ledDataEntityList.add(ledDataEntity);
                selPos = ledDataEntityList.size() - 1;
                ledImageSmallAdapter.setSelPos(selPos);
                if (ledDataEntityList.size() >= 10) {
                    ivAdd.setVisibility(View.INVISIBLE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                }
                viewLed.setAll160Data(new byte[160]);
                // Scrolls the strip to its right end after layout, so the newly appended thumbnail
                // is in view.
                slContent.post(new Runnable() {
                    @Override
                    public void run() {
                        slContent.fullScroll(View.FOCUS_RIGHT);
                    }
                });
                break;
            case R.id.tv_send:
                if (hasMakeImage()) {
                    // Sending needs both a drawn image and connection state 1 for this mac. The
                    // progress dialog is shown before sendDiyLed so LedFileSendEvent updates have
                    // a dialog to fill. The packed data uses header flag 0x00. When not connected,
                    // the dialog shown depends on whether Bluetooth is on.
                    if (LedController.getConnectState(mac) == 1) {
                        showSendLedDataDialog();
                        LedController.sendDiyLed(mac, "0", getAllLeDData(false), "10601");
                    } else {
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
            case R.id.tv_play:
                if (hasMakeImage()) {
                    showLedPlayDialog();
                } else {
                    showNoMakeDialog(3);
                }
                break;
        }
    }

    /**
     * The dialog opens with the current brightness and rate and reports each change back. updateUi
     * then refreshes the labels, and the new values take effect at the next packing.
     */
    private void showLedSettingDialog() {
        ledSettingDialog = new LedSettingDialog(this, lightness, rate);
        ledSettingDialog.setCallBack(new LedSettingDialog.CallBack() {
            @Override
            public void onChange(int light, int speed) {
                lightness = light;
                rate = speed;
                updateUi();
            }
        });
        ledSettingDialog.show();
    }

    /**
     * For example, lightness 5 and rate 3 show "50%" and "3" followed by the fps unit string.
     */
    private void updateUi() {
        tvLightness.setText((lightness * 10) + "%");
        tvFlash.setText(rate + " " + getContext().getResources().getString(R.string.unit_fps));
    }

    /**
     * Exactly one tool icon is drawn selected for modes 1 to 5. The move arrow panel is hidden
     * first and made visible again only in mode 5.
     */
    private void setModeView() {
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
        }
    }

    /**
     * 清除
     */
    private void clearLed() {
        viewLed.clear();
    }

    /**
     * When editing, the name field is prefilled with the stored name; a copy gets the localized
     * "copy" word appended after an underscore. An empty name is refused with a toast. Otherwise
     * the keyboard and dialog close, a loading dialog that cannot be cancelled appears, and saving
     * starts.
     */
    private void showSavaDialog() {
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
            public void onClick(View view) {
                String content = saveLedImageDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast(getResString(R.string.enter_name));
                } else {
                    KeyboardUtil.hideSoftInput(saveLedImageDialog.getEtContent());
                    closeDialogSafety(saveLedImageDialog);
                    showNoCancelLoadingDialog();
                    saveLocal(content);
                }
            }
        });
        saveLedImageDialog.getTbShared().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isShared = isChecked;
            }
        });
        saveLedImageDialog.show();
    }

    /**
     * Bitmaps are captured on the calling UI thread because they come from a view. Each frame is
     * drawn into viewLedUpload in turn before capture, so the list order is the GIF frame order.
     * Only GIF encoding runs on the IO thread.
     */
    private void saveLocal(String content) {
        viewLedUpload.setBackgroundTran();
        List<Bitmap> bitmaps = new ArrayList<>();
        for (LedDataEntity ledDataEntity : ledDataEntityList) {
            viewLedUpload.setAll160Data(ledDataEntity.getData());
            Bitmap bitmap = BitmapUtils.getBitmapFromView1(viewLedUpload);
            bitmaps.add(bitmap);
        }
        doTask(new Task<String>() {
            @Override
            public void doOnIOThread() {
                // Frame delay is 1000 / rate in integer milliseconds, so rate 3 gives 333 ms per
                // frame.
                setT(GifUtil.createGif(bitmaps, 1000 / rate));
            }

            @Override
            public void doOnUIThread(String path) {
                // A null path means the GIF could not be written. The loading dialog closes and
                // nothing is uploaded.
                if (path == null) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.strava_share_fail));
                    return;
                }
                fileName = String.valueOf(System.currentTimeMillis());

                // Object key is tailLight/<user id>/<yyyyMMdd>/<fileName>.gif. The URL returned on
                // success becomes imgUrl of the record.
                String fileKey = "tailLight" + "/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName + ".gif";

                UploadOssHelper uploadOssHelper = new UploadOssHelper();
                uploadOssHelper.uploadData(path, fileKey, new UploadOssHelper.CallBack() {
                    @Override
                    public void onSuccess(String url) {
                        uploadFileToOss(content, url);
                    }

                    @Override
                    public void onFail() {
                        hideLoadingDialog();
                        showToast(getResString(R.string.strava_share_fail));
                    }
                });

            }
        });
    }

    /**
     * Second upload step, run only after the GIF upload succeeded. It writes the packed frames
     * with header flag 0x80 to led/<fileName> under the user's directory and uploads that file
     * under the same key without the .gif suffix. The returned URL becomes imgData.
     */
    private void uploadFileToOss(String content, String url) {
        String filePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "led" + File.separator + fileName;
        FileUtil.writeFile(filePath, getAllLeDData(true));
        String fileKey = "tailLight" + "/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName;
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(filePath, fileKey, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String ossUrl) {
                // Editing updates the existing record with the same id and keeps its origiText.
                // Otherwise, including a copy, a new record of image type 4 is created.
                if (isEdit) {
                    ledImageInfo.setPublicStatus(isShared ? 1 : 0);
                    ledImageInfo.setImgName(content);
                    ledImageInfo.setImgUrl(url);
                    ledImageInfo.setImgData(ossUrl);
                    ledImageInfo.setImgType(4);
                    UpdateLedRequest updateLedRequest = new UpdateLedRequest();
                    updateLedRequest.setId(ledImageInfo.getId());
                    updateLedRequest.setDeviceType("10601");
                    updateLedRequest.setSession(getSession());
                    updateLedRequest.setImgType(ledImageInfo.getImgType());
                    updateLedRequest.setImgName(ledImageInfo.getImgName());
                    updateLedRequest.setImgUrl(ledImageInfo.getImgUrl());
                    updateLedRequest.setImgData(ledImageInfo.getImgData());
                    updateLedRequest.setPublicStatus(ledImageInfo.getPublicStatus());
                    updateLedRequest.setOrigiText(ledImageInfo.getOrigiText());
                    updateLedImage(updateLedRequest);
                } else {
                    AddTailLightRequest addTailLightRequest = new AddTailLightRequest();
                    addTailLightRequest.setDeviceType("10601");
                    addTailLightRequest.setSession(getSession());
                    addTailLightRequest.setImgType(4);
                    addTailLightRequest.setImgName(content);
                    addTailLightRequest.setImgUrl(url);
                    addTailLightRequest.setImgData(ossUrl);
                    addTailLightRequest.setPublicStatus(isShared ? 1 : 0);
                    addImage(addTailLightRequest);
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
     * On success, other screens are told through UpdateLedImageEvent and the detail screen opens.
     * Locally stored entries for this device, user and image are then given the new URLs.
     * RESULT_OK is returned and the editor closes. On failure, only the loading dialog is closed.
     */
    private void updateLedImage(UpdateLedRequest updateLedRequest) {
        RetrofitUtils.getApiUrl().updateTailLightImg(updateLedRequest).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 5));
                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                intent.putExtra("led", ledImageInfo);
                intent.putExtra("mac", mac);
                intent.putExtra("isSave", isShared);
                intent.putExtra("productNo", "10601");
                startActivity(intent);
                // Runs only when the image is stored for this device and user. The new packed data
                // is then pushed to the device at the slot recorded in the first matching entry.
                List<LedImageEntity> ledImageEntityList = DbUtils.queryLedImage(mac, getUserId_2(), ledImageInfo.getId());
                if (ledImageEntityList != null && ledImageEntityList.size() > 0) {
                    for (LedImageEntity ledImageEntity : ledImageEntityList) {
                        ledImageEntity.setImgData(updateLedRequest.getImgData());
                        ledImageEntity.setImgUrl(updateLedRequest.getImgUrl());
                    }
                    DbUtils.saveLedImage(ledImageEntityList);
                    EventBus.getDefault().post(new UpdateDevLedEvent());
                    byte[] imgData = getAllLeDData(true);
                    int curLocat = ledImageEntityList.get(0).getLocat();
                    LedController.updateLedToDev((int) ledImageInfo.getId(), mac, curLocat, imgData);
                }
                // An empty result intent still tells the caller that the edit was saved.
                Intent intent1 = new Intent();
                setResult(RESULT_OK, intent1);
                finish();
            }

            @Override
            public void onFailure(int code, int errorMessage) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * On success, the editor closes and UpdateLedImageEvent is posted. If the server returned the
     * new record, it is filled with the current user's nickname and avatar plus the share status
     * and opened in the detail screen. Failures show the share-failed toast.
     */
    private void addImage(AddTailLightRequest addTailLightRequest) {
        RetrofitUtils.getApiUrl().addTailLightImg(addTailLightRequest).compose(observableToMain()).subscribe(new MyObserver<LedImageInfo>() {
            @Override
            public void onSuccess(LedImageInfo data) {
                hideLoadingDialog();
                finish();
                EventBus.getDefault().post(new UpdateLedImageEvent(0, 4));
                if (data != null) {
                    try {
                        data.setNickName(UserInfoHelper.getInstance().getNickname());
                        data.setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                        data.setPublicStatus(isShared ? 1 : 0);
                        Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                        intent.putExtra("led", data);
                        intent.putExtra("mac", mac);
                        intent.putExtra("isSave", isShared);
                        intent.putExtra("productNo", "10601");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, int errorMessage) {
                hideLoadingDialog();
                showToast(getResString(R.string.strava_share_fail));
            }
        });
    }

    /**
     * Plays the packed frames with header flag 0x00, the same bytes a send would use.
     */
    private void showLedPlayDialog() {
        ledPlayDialog = new LedPlayDialog(this, getAllLeDData(false));
        ledPlayDialog.show();
    }

    /**
     * Packs the image as a 12-byte header followed by 144 bytes per frame. For example, three
     * frames give 12 + 3 * 144 = 444 bytes. isAdd sets the first header byte to 0x80 for the saved
     * file and leaves it 0x00 for play and send. onCreate reads this same layout back.
     */
    private byte[] getAllLeDData(boolean isAdd) {
        List<Byte> allData = new ArrayList<>();
        for (LedDataEntity ledDataEntity : ledDataEntityList) {
            List<Byte> bytes = new ArrayList<>();
            byte[] bs = ledDataEntity.getData();
            for (int i = 0; i < bs.length; i++) {
                // These 16 fixed indices of each 160-byte frame are left out of the packed data,
                // which is how 160 becomes 144.
                if (i == 0 || i == 1 || i == 8 || i == 9 || i == 10 || i == 11 || i == 18 || i == 19
                        || i == 140 || i == 141 || i == 148 || i == 149 || i == 150 || i == 151 || i == 158 || i == 159) {
                    continue;
                }
                bytes.add(bs[i]);
            }
            allData.addAll(bytes);
        }

        // Header bytes are the flag, lightness, rate and frame count, then eight zero bytes. Each
        // value is cast to one byte; the frame count is at most ten.
        List<Byte> header = new ArrayList<>();
        if (isAdd) {
            header.add((byte) 0x80);
        } else {
            header.add((byte) 0x00);
        }
        header.add((byte) lightness);
        header.add((byte) rate);
        header.add((byte) ledDataEntityList.size());
        header.add((byte) 0x00);
        header.add((byte) 0x00);
        header.add((byte) 0x00);
        header.add((byte) 0x00);
        header.add((byte) 0x00);
        header.add((byte) 0x00);
        header.add((byte) 0x00);
        header.add((byte) 0x00);

        header.addAll(allData);

        return AppUtils.listTobyteArr(header);
    }

    private void showNotConnectDialog() {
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

    private void showSendLedDataDialog() {
        sendLedDataDialog = new SendLedDataDialog(this);
        sendLedDataDialog.show();
    }

    /**
     * Forwards send progress to the dialog only while it is showing. At 100 or more, the dialog
     * closes after 500 ms, and onDestroy removes that pending close together with the handler's
     * other callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledFileSendEvent(LedFileSendEvent event) {
        if (event != null) {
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
    }

    /**
     * Closes the send dialog when Bluetooth is off. With Bluetooth on, it closes only when the
     * stored device record has deviceUpdate 0 and the connection state is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent updateLedEvent) {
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
     * Type 1 is used by the finish button, 2 by send and 3 by play. Each shows its own tip with a
     * single acknowledge button.
     */
    private void showNoMakeDialog(int type) {
        commonTipDialog = new CommonTipDialog(this);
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
     * A frame counts as drawn when any of its bytes is above zero. Java bytes are signed, so only
     * values 1 to 127 match, and the loop stops at the first such byte.
     */
    private boolean hasMakeImage() {
        boolean result = false;
        for (LedDataEntity ledDataEntity : ledDataEntityList) {
            for (byte b : ledDataEntity.getData()) {
                if (b > 0) {
                    result = true;
                    break;
                }
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * 没有蓝牙
     */
    private void showBleDialog() {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.no_access_bluetooth));
        commonTipDialog.setConfirmText(getResString(R.string.set_up));
        commonTipDialog.setCancelText(getResString(R.string.close));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonTipDialog.dismiss();
                try {
                    // Asks the system to turn Bluetooth on through launcherBle. Any exception from
                    // starting the request is caught and printed.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    launcherBle.launch(enableBtIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commonTipDialog.show();
    }

    /**
     * Called for every slot the dragged thumbnail crosses, not once per drag. firstPos keeps the
     * first from-position so the idle callback can fix the selection over the whole move.
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            fromPosition = srcHolder.getAdapterPosition();
            toPosition = targetHolder.getAdapterPosition();
            if (firstPos == -1) {
                firstPos = fromPosition;
            }
            // Adjacent swaps carry the dragged frame from fromPosition to toPosition and shift the
            // frames in between by one. For example, moving 1 to 3 turns A B C D into A C D B.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(ledDataEntityList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(ledDataEntityList, i, i - 1);
                }
            }
            ledImageSmallAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };

    /**
     * Back goes through the give-up confirmation instead of closing directly.
     */
    @Override
    public void onBackPressed() {
        showGiveDialog();
    }

    private void initView() {
        viewRoot = (LinearLayout) findViewById(R.id.view_root);
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        viewLed = (LedView) findViewById(R.id.view_led);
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
        viewErase = (RelativeLayout) findViewById(R.id.view_erase);
        ivErase = (ImageView) findViewById(R.id.iv_erase);
        viewMove = (RelativeLayout) findViewById(R.id.view_move);
        ivLedMove = (ImageView) findViewById(R.id.iv_led_move);
        viewClear = (RelativeLayout) findViewById(R.id.view_clear);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        rvContent = (SwipeRecyclerView) findViewById(R.id.rv_content);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        viewLight = (LinearLayout) findViewById(R.id.view_light);
        viewFlash = (LinearLayout) findViewById(R.id.view_flash);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvPlay = (TextView) findViewById(R.id.tv_play);
        tvLightness = (MediumBoldTextView) findViewById(R.id.tv_lightness);
        tvFlash = (MediumBoldTextView) findViewById(R.id.tv_flash);
        slContent = (HorizontalScrollView) findViewById(R.id.sl_content);
        viewLedUpload = (LedView) findViewById(R.id.view_led_upload);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed dialog close and any other queued callbacks, dismisses every dialog
        // this screen may hold, and unregisters from EventBus so no events reach the destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(saveLedImageDialog);
        closeDialogSafety(ledSettingDialog);
        closeDialogSafety(ledPlayDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(sendLedDataDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its callbacks run on the
     * main thread.
     */
    private Handler handler = new Handler();

    /**
     * Registered as a field initializer so registration happens before the activity starts, as
     * AndroidX requires. The result of the enable-Bluetooth request is ignored.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult()
            , new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });
}
