/*
 * Lets the user draw, edit and reorder up to ten 16×10 LED frames, preview them, send them over
 * Bluetooth to the device named by the "mac" extra, and save them to a server. Frames are 160-byte
 * arrays held in ledDataEntityList. The large LedView edits the frame at selPos, and the
 * horizontal thumbnail list shows the same list, so every edit, delete, copy, drag or text import
 * must keep selPos, the list and both views in step. getAllLeDData packs the frames into a 12-byte
 * header plus 144 bytes per frame; onCreate reads that same layout back when editing or copying.
 * Saving renders a scrolling GIF from a hidden LedView, uploads it, then uploads the packed bytes,
 * then creates or updates the server record, while EventBus delivers text frames, send progress
 * and connection changes.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.LedImageSmallAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LedDataEntity;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.bean.LedTextInfo;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.LedView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.LedBarrageSettingDialog;
import com.belrerio.mema.dialog.LedPlayDialog;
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

public class LedBarrageActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private LedView viewLed;
    private RelativeLayout viewRed, viewYellow, viewErase, viewClear;
    private LinearLayout viewRedYellow;
    private SwipeRecyclerView rvContent;
    private ImageView ivAdd;
    private TextView tvSend;
    private RelativeLayout viewCtrl, viewMove;
    private ImageView ivMoveUp, ivMoveLeft, ivMoveRight, ivMoveDown, ivRed, ivYellow,
            ivRedYellow, ivErase, ivLedMove, ivClear;
    /**
     * Current pen for viewLed: 1 red, 2 yellow, 3 red-yellow, 4 erase, 5 move, which also shows
     * the arrow pad (viewCtrl); setModeView pushes it to the view and the icons.
     */
    private int drawMode = 1;
    private LedImageSmallAdapter ledImageSmallAdapter;
    private LedPlayDialog ledPlayDialog;
    private SaveLedImageDialog saveLedImageDialog;
    private SendLedDataDialog sendLedDataDialog;
    private RelativeLayout viewTxt;
    private LinearLayout viewLight, viewFlash, viewDirection;
    private MediumBoldTextView tvLightness, tvFlash, tvDirection;
    private ImageView ivDirection;
    /**
     * isCopy and isEdit both load an existing image from the "led" extra; only isEdit makes the
     * save update that record instead of adding a new one.
     */
    private boolean isCopy;
    private LedImageInfo ledImageInfo;
    /**
     * Source text of frames built by LedTextActivity; sent with the save request and cleared when
     * a frame is deleted.
     */
    private String origiText;
    private boolean isEdit, isShared;
    /**
     * Written to header byte 1 and shown as lightness × 10 percent, so the default 2 shows "20%".
     */
    private int lightness = 2;
    /**
     * Frames per second, written to header byte 2; the saved GIF uses 1000 / rate milliseconds per
     * image, so it must be non-zero when saving.
     */
    private int rate = 10;
    /**
     * Index of the frame shown in viewLed and highlighted in the thumbnails; every path that
     * changes the list resets or adjusts it so it stays below the list size.
     */
    private int selPos = 0;
    private TextView tvPlay;
    /**
     * Scroll direction written to header byte 0; saveLocal renders 3 and 4 as horizontal scrolls
     * and 5 and 6 as vertical ones.
     */
    private int playMode = 3;
    private HorizontalScrollView slContent;
    private LedBarrageSettingDialog ledBarrageSettingDialog;
    private List<LedDataEntity> ledDataEntityList;
    /**
     * Timestamp name shared by the two upload steps: set in saveLocal once the GIF exists and read
     * later by uploadFileToOss.
     */
    private String fileName;
    /**
     * Off-screen style LedView used only to render GIF images while saving, so the editing view is
     * not disturbed.
     */
    private LedView viewLedUpload;
    private String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_barrage);
        initView();
        ledDataEntityList = new ArrayList<>();
        mac = getIntent().getStringExtra("mac");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        if (isCopy | isEdit) {
            ledImageInfo = (LedImageInfo) getIntent().getSerializableExtra("led");
            origiText = ledImageInfo.getOrigiText();
            // Edit and copy both read the packed bytes stored for this image under the user's
            // download_led folder, named by the image id.
            String path = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "download_led" + File.separator + ledImageInfo.getId();
            byte[] dataByte = AppUtils.getBytesByFile(path);
            if (dataByte != null) {
                // Byte 0 holds the play mode; the saved copy has 0x80 set on it by
                // getAllLeDData(true), and only the bits picked by getBits are used.
                playMode = AppUtils.getBits(dataByte[0], 0, 4);
                // Byte 3 is the frame count; & 0xFF turns the signed byte into 0..255.
                int size = dataByte[3] & 0xFF;
                List<List<Byte>> temDataList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    byte[] temByte = new byte[144];
                    // Frames follow the 12-byte header at 144 bytes each, so frame index 1 starts
                    // at 12 + 144 = 156; src144To160 restores the 16 dropped corner cells.
                    System.arraycopy(dataByte, 12 + 144 * i, temByte, 0, temByte.length);
                    temDataList.add(AppUtils.src144To160(AppUtils.arrToList(temByte)));
                }
                LedDataEntity ledDataEntity;
                for (List<Byte> temData : temDataList) {
                    ledDataEntity = new LedDataEntity();
                    ledDataEntity.setData(AppUtils.listTobyteArr(temData));
                    ledDataEntityList.add(ledDataEntity);
                }
                // The first frame is shown because selPos starts at 0.
                viewLed.setAll160Data(ledDataEntityList.get(0).getData());
                lightness = dataByte[1] & 0xFF;
                rate = dataByte[2] & 0xFF;
            }
        } else {
            // A new drawing starts with one blank frame so selPos 0 and the thumbnail list are
            // valid from the start.
            LedDataEntity ledDataEntity = new LedDataEntity();
            byte[] temDataByte = new byte[160];
            ledDataEntity.setData(temDataByte);
            ledDataEntityList.add(ledDataEntity);
        }

        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGiveDialog();
            }
        });
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing needs at least one lit cell; isFastClick keeps a double tap from
                // opening two save dialogs.
                if (hasMakeImage()) {
                    if (isFastClick()) return;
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
        viewLed.setCurDrawMode(drawMode);
        // The adapter is built on the same list object, so list changes show after a notify or
        // setSelPos call.
        ledImageSmallAdapter = new LedImageSmallAdapter(R.layout.item_small_led_image, ledDataEntityList);
        ledImageSmallAdapter.addChildClickViewIds(R.id.view_del, R.id.view_copy);
        ledImageSmallAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Tapping a thumbnail selects it and loads its bytes into the editor.
                selPos = position;
                viewLed.setAll160Data(ledImageSmallAdapter.getItem(position).getData());
                ledImageSmallAdapter.setSelPos(selPos);
            }
        });
        ledImageSmallAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_del) {
                    // Delete is ignored on the last remaining frame, so the list never becomes
                    // empty this way.
                    if (ledDataEntityList.size() != 1) {
                        ledDataEntityList.remove(position);
                        // Clamps the selection when it falls off the end: with 3 frames, selPos 2
                        // and index 2 deleted, the size becomes 2 and selPos becomes 1.
                        if (selPos >= ledDataEntityList.size()) {
                            selPos = ledDataEntityList.size() - 1;
                        }
                        // After a delete the count is below ten again, so adding is allowed.
                        ivAdd.setVisibility(View.VISIBLE);
                        ledImageSmallAdapter.setSelPos(selPos);
                        viewLed.setAll160Data(ledDataEntityList.get(selPos).getData());
                        origiText = null;
                    }
                } else if (view.getId() == R.id.view_copy) {
                    // Copy respects the same ten-frame limit as the add button.
                    if (ledDataEntityList.size() < 10) {
                        byte[] datas = ledImageSmallAdapter.getItem(position).getData();
                        byte[] temData = new byte[160];
                        // Copies the bytes into a new array so later edits to the copy do not
                        // change the source frame.
                        System.arraycopy(datas, 0, temData, 0, 160);
                        LedDataEntity ledDataEntity = new LedDataEntity();
                        ledDataEntity.setData(temData);
                        ledDataEntityList.add(ledDataEntity);
                        // The copy is appended at the end and the selection does not move;
                        // setSelPos here refreshes the thumbnails.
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
        rvContent.setLongPressDragEnabled(true);
        rvContent.setOnItemMoveListener(mItemMoveListener);
        // State 0 is the idle state reported when a drag ends; only then is the selection fixed
        // up.
        rvContent.setOnItemStateChangedListener((viewHolder, actionState) -> {
            if (actionState == 0) {
                // Posted so the fix-up runs after the RecyclerView finishes its drop handling.
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // firstPos is -1 when nothing moved during the gesture; if the frame was
                        // dropped where it started, only a redraw is needed.
                        if (firstPos != -1 && firstPos != toPosition) {
                            int startPos = firstPos;
                            firstPos = -1;
                            // The selection is followed across the whole drag. If the selected
                            // frame was the one moved, it now sits at toPosition; if it lay
                            // between the start and toPosition, it shifted one slot toward the
                            // start.
                            if (selPos == startPos) {
                                selPos = toPosition;
                                ledImageSmallAdapter.setSelPos(selPos);
                                viewLed.setAll160Data(ledDataEntityList.get(selPos).getData());
                            } else if ((startPos < toPosition && selPos > startPos && selPos <= toPosition)
                                    || (startPos > toPosition && selPos >= toPosition && selPos < startPos)) {
                                // Example: a drag from 1 to 3 with selPos 2 moves frames 2 and 3
                                // down one slot, so selPos becomes 1; a drag from 3 to 1 with
                                // selPos 2 makes it 3.
                                selPos += startPos < toPosition ? -1 : 1;
                                ledImageSmallAdapter.setSelPos(selPos);
                                viewLed.setAll160Data(ledDataEntityList.get(selPos).getData());
                            } else {
                                // The selected frame was outside the moved range, so only the
                                // thumbnails need redrawing.
                                ledImageSmallAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ledImageSmallAdapter.notifyDataSetChanged();
                            firstPos = -1;
                        }
                    }
                });
            }

        });
        ivAdd.setOnClickListener(this);
        // Each drawing touch hands back the full frame bytes, which replace the selected frame so
        // the thumbnail and later saves see the edit.
        viewLed.setOnTouchCallBack(new LedView.OnTouchCallBack() {
            @Override
            public void onTouch(byte[] data) {
                // Guards against a touch arriving while selPos is out of range.
                if (selPos < ledDataEntityList.size()) {
                    ledDataEntityList.get(selPos).setData(data);
                    ledImageSmallAdapter.notifyDataSetChanged();
                }
            }
        });
        viewTxt.setOnClickListener(this);
        viewLight.setOnClickListener(this);
        viewFlash.setOnClickListener(this);
        viewDirection.setOnClickListener(this);
        updateUi();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * fromPosition and toPosition hold the latest drag step; firstPos is the index where the whole
     * drag began, -1 when no drag is in progress.
     */
    private int fromPosition, toPosition, firstPos = -1;

    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Called once per slot the dragged item crosses, so a long drag gives several calls.
            fromPosition = srcHolder.getAdapterPosition();
            toPosition = targetHolder.getAdapterPosition();
            // Only the first step of a gesture sets firstPos; the idle callback resets it to -1.
            if (firstPos == -1) { firstPos = fromPosition; }
            // Adjacent swaps move one item and shift the rest: from 0 to 2 on [A,B,C] gives
            // [B,A,C], then [B,C,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(ledDataEntityList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(ledDataEntityList, i, i - 1);
                }
            }
            // Tells the adapter about the move it already made in the list so the animation
            // matches the data.
            ledImageSmallAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {}
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_play:
                // Play, send and finish each check for at least one lit cell and otherwise show
                // the matching tip (3, 2 or 1).
                if (hasMakeImage()) {
                    showLedPlayDialog();
                } else {
                    showNoMakeDialog(3);
                }
                break;
            case R.id.tv_send:
                if (hasMakeImage()) {
                    // State 1 is the only state that sends; otherwise the user is told the device
                    // is not connected or that Bluetooth is off.
                    if (LedController.getConnectState(mac) == 1) {
                        showSendLedDataDialog();
                        // Live sends use the header without the 0x80 flag, and the progress dialog
                        // is opened first so progress events have somewhere to go.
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
            case R.id.view_clear:
                clearLed();
                break;
            case R.id.iv_add:
                LedDataEntity ledDataEntity = new LedDataEntity();
                byte[] datas = new byte[160];
                ledDataEntity.setData(datas);
                ledDataEntityList.add(ledDataEntity);
                // The new blank frame is selected and the editor cleared to match it.
                selPos = ledDataEntityList.size() - 1;
                ledImageSmallAdapter.setSelPos(selPos);
                if (ledDataEntityList.size() >= 10) {
                    ivAdd.setVisibility(View.INVISIBLE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                }
                viewLed.setAll160Data(new byte[160]);
                // Posted so the scroll to the far right happens after the new thumbnail is laid
                // out.
                slContent.post(new Runnable() {
                    @Override
                    public void run() {
                        slContent.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
                break;
            case R.id.view_move:
                // Move mode shows the arrow pad; the arrows shift the whole frame in viewLed.
                drawMode = 5;
                setModeView();
                break;
            case R.id.iv_move_up:
                // moveData direction codes: 1 left, 2 right, 3 up, 4 down.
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
            case R.id.view_txt:
                // LedTextActivity sends its frames back through UpdateLedTextEvent, handled by
                // updateLedTextEvent.
                jumpPage(LedTextActivity.class);
                break;
            case R.id.view_light:
            case R.id.view_flash:
            case R.id.view_direction:
                // All three settings rows open the same dialog, which edits lightness, rate and
                // play mode together.
                showSettingDialog();
                break;
        }
    }

    private void setModeView() {
        viewLed.setCurDrawMode(drawMode);
        // The arrow pad is hidden first and shown again only in mode 5, so leaving move mode
        // always hides it.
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

    private void clearLed() {
        viewLed.clear();
    }

    private void showSavaDialog() {
        // A fresh dialog each time; editing prefills the existing name and copying adds a copy
        // suffix.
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
                String name = saveLedImageDialog.getEtContent().getText().toString();
                // An empty name keeps the dialog open with a toast.
                if (TextUtils.isEmpty(name)) {
                    showToast(getResString(R.string.enter_name));
                } else {
                    KeyboardUtil.hideSoftInput(saveLedImageDialog.getEtContent());
                    closeDialogSafety(saveLedImageDialog);
                    // The loading dialog cannot be cancelled and stays up until an upload or
                    // request callback hides it.
                    showNoCancelLoadingDialog();
                    saveLocal(name);
                }
            }
        });
        saveLedImageDialog.getTbShared().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Read later by both the add and update requests as publicStatus 1 or 0.
                isShared = b;
            }
        });
        saveLedImageDialog.show();
    }

    private void saveLocal(String name) {
        // Makes the capture background transparent before any bitmaps are taken.
        viewLedUpload.setBackgroundTran();
        List<Bitmap> bitmapList = new ArrayList<>();
        List<List<Byte>> ledDatas = new ArrayList<>();
        for (LedDataEntity ledDataEntity : ledDataEntityList) {
            ledDatas.add(AppUtils.arrToList(ledDataEntity.getData()));
        }
        // Each frame is 16 rows × 10 columns stored row by row; with 3 frames leftData is 16×30
        // (frames side by side) and topData is 48×10 (frames stacked).
        byte[][] leftData = new byte[16][10 * ledDatas.size()];
        byte[][] topData = new byte[16 * ledDatas.size()][10];
        byte[][] rightData = new byte[16][10 * ledDatas.size()];
        byte[][] bottomData = new byte[16 * ledDatas.size()][10];
        List<Byte> dataList;
        for (int i = 0; i < ledDatas.size(); i++) {
            dataList = ledDatas.get(i);
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 10; k++) {
                    // Cell (row j, column k) of frame i sits at byte j * 10 + k and lands in
                    // column i * 10 + k or row i * 16 + j.
                    leftData[j][i * 10 + k] = dataList.get(j * 10 + k);
                    topData[i * 16 + j][k] = dataList.get(j * 10 + k);
                }
            }
        }
        // Reversed order builds the right and bottom strips, with the last frame first, for the
        // opposite scroll directions.
        Collections.reverse(ledDatas);
        for (int i = 0; i < ledDatas.size(); i++) {
            dataList = ledDatas.get(i);
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 10; k++) {
                    rightData[j][i * 10 + k] = dataList.get(j * 10 + k);
                    bottomData[i * 16 + j][k] = dataList.get(j * 10 + k);
                }
            }
        }
        // One bitmap per shift step: 10 per frame for horizontal modes, 16 per frame for vertical
        // ones, so 3 frames in mode 3 give 30 images.
        if (playMode == 3) {
            for (int i = 0; i < 10 * ledDatas.size(); i++) {
                // The first call passes false, so the first captured image differs from the later
                // shifted ones.
                viewLedUpload.shiftLeftData(leftData, (i != 0));
                Bitmap bitmap = BitmapUtils.getBitmapFromView1(viewLedUpload);
                bitmapList.add(bitmap);
            }
        } else if (playMode == 4) {
            for (int i = 0; i < 10 * ledDatas.size(); i++) {
                viewLedUpload.shiftRightData(rightData, (i != 0), 10 * ledDatas.size());
                Bitmap bitmap = BitmapUtils.getBitmapFromView1(viewLedUpload);
                bitmapList.add(bitmap);
            }
        } else if (playMode == 5) {
            for (int i = 0; i < 16 * ledDatas.size(); i++) {
                viewLedUpload.shiftTopData(topData, (i != 0));
                Bitmap bitmap = BitmapUtils.getBitmapFromView1(viewLedUpload);
                bitmapList.add(bitmap);
            }
        } else if (playMode == 6) {
            for (int i = 0; i < 16 * ledDatas.size(); i++) {
                viewLedUpload.shiftBottomData(bottomData, (i != 0), bottomData.length);
                Bitmap bitmap = BitmapUtils.getBitmapFromView1(viewLedUpload);
                bitmapList.add(bitmap);
            }
        }
        // doOnIOThread builds the GIF off the main thread; the value given to setT becomes the
        // path passed to doOnUIThread.
        doTask(new Task<String>() {
            @Override
            public void doOnUIThread(String path) {
                // A null path means GIF creation failed, so the flow stops here with a toast.
                if (path == null) {
                    hideLoadingDialog();
                    showToast(getResString(R.string.strava_share_fail));
                } else {
                    // The same timestamp names both the GIF and the packed data file in the same
                    // dated folder.
                    fileName = String.valueOf(System.currentTimeMillis());
                    String objName = "tailLight" + "/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName + ".gif";
                    new UploadOssHelper().uploadData(path, objName, new UploadOssHelper.CallBack() {
                        @Override
                        public void onSuccess(String file) {
                            // The string returned for the GIF upload becomes imgUrl for the
                            // record.
                            uploadFileToOss(name, file);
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
                long t = System.currentTimeMillis();
                // Per-image delay in milliseconds; rate 10 gives 100 ms.
                String path = GifUtil.createGif(bitmapList, 1000 / rate);
                float temT = (System.currentTimeMillis() - t) / 1000f;
                logMsg("生成消耗时长==" + temT + "s");
                setT(path);
            }
        });

    }

    private void uploadFileToOss(String name, String imgUrl) {
        // The flagged (0x80) packed bytes are written to the user's led folder before upload,
        // under the same timestamp name.
        String path = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "led" + File.separator + fileName;
        byte[] bytes = getAllLeDData(true);
        FileUtil.writeFile(path, bytes);
        // Same dated folder as the GIF, but with no extension.
        String objName = "tailLight" + "/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName;
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(path, objName, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String datas) {
                if (isEdit) {
                    ledImageInfo.setPublicStatus(isShared ? 1 : 0);
                    ledImageInfo.setImgName(name);
                    ledImageInfo.setImgUrl(imgUrl);
                    ledImageInfo.setImgData(datas);
                    // Both paths save imgType 5, and the update request copies every field from
                    // ledImageInfo after it is changed.
                    ledImageInfo.setImgType(5);
                    ledImageInfo.setOrigiText(origiText);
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
                    addTailLightRequest.setImgType(5);
                    addTailLightRequest.setImgName(name);
                    addTailLightRequest.setImgUrl(imgUrl);
                    addTailLightRequest.setImgData(datas);
                    addTailLightRequest.setPublicStatus(isShared ? 1 : 0);
                    addTailLightRequest.setOrigiText(origiText);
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

    private void updateLedImage(UpdateLedRequest updateLedRequest) {
        RetrofitUtils.getApiUrl()
                .updateTailLightImg(updateLedRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object info) {
                        hideLoadingDialog();
                        // Lists showing this image are told to refresh before the detail page
                        // opens with the new data.
                        EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 5));
                        Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("mac", mac);
                        intent.putExtra("isSave", isShared);
                        intent.putExtra("productNo", "10601");
                        startActivity(intent);
                        // Local copies of this image stored for this device and user get the new
                        // data and URL, and the device is sent the flagged bytes at the first
                        // copy's locat slot.
                        List<LedImageEntity> list = DbUtils.queryLedImage(mac, getUserId_2(), ledImageInfo.getId());
                        if (list != null && list.size() > 0) {
                            for (LedImageEntity ledImageEntity : list) {
                                ledImageEntity.setImgData(updateLedRequest.getImgData());
                                ledImageEntity.setImgUrl(updateLedRequest.getImgUrl());
                            }
                            DbUtils.saveLedImage(list);
                            EventBus.getDefault().post(new UpdateDevLedEvent());
                            byte[] datas = getAllLeDData(true);
                            int locat = list.get(0).getLocat();
                            LedController.updateLedToDev((int) ledImageInfo.getId(), mac, locat, datas);
                        }
                        Intent it = new Intent();
                        // RESULT_OK tells the caller the image was changed before this screen
                        // closes.
                        setResult(RESULT_OK, it);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                    }
                });
    }

    private void addImage(AddTailLightRequest addTailLightRequest) {
        RetrofitUtils.getApiUrl()
                .addTailLightImg(addTailLightRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageInfo>() {
                    @Override
                    public void onSuccess(LedImageInfo ledImageInfo) {
                        hideLoadingDialog();
                        // The activity finishes first, but the event and the detail page still go
                        // out from this callback.
                        finish();
                        EventBus.getDefault().post(new UpdateLedImageEvent(0L, 4));
                        if (ledImageInfo != null) {
                            try {
                                // The server reply has the current user's name, avatar and share
                                // flag added before the detail page shows it.
                                ledImageInfo.setNickName(UserInfoHelper.getInstance().getNickname());
                                ledImageInfo.setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                                ledImageInfo.setPublicStatus(isShared ? 1 : 0);
                                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                                intent.putExtra("led", ledImageInfo);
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
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.strava_share_fail));
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedTextEvent(UpdateLedTextEvent updateLedTextEvent) {
        if (updateLedTextEvent != null) {
            List<LedTextInfo> temLedTestInfoList = updateLedTextEvent.getLedTextInfoList();
            if (temLedTestInfoList != null && temLedTestInfoList.size() > 0) {
                // Imported text replaces every frame; an empty or null list leaves the frames
                // untouched.
                ledDataEntityList.clear();
                LedDataEntity ledDataEntity;
                for (LedTextInfo ledTextInfo : temLedTestInfoList) {
                    ledDataEntity = new LedDataEntity();
                    ledDataEntity.setData(ledTextInfo.getData());
                    ledDataEntityList.add(ledDataEntity);
                }
                // The selection goes back to the first imported frame so selPos is valid for the
                // new list.
                selPos = 0;
                ledImageSmallAdapter.setSelPos(selPos);
                viewLed.setAll160Data(ledDataEntityList.get(selPos).getData());
                if (ledDataEntityList.size() >= 10) {
                    ivAdd.setVisibility(View.INVISIBLE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                }
            }
            // The source text is stored even when no frames came with the event.
            origiText = updateLedTextEvent.getOrigiText();
        }
    }

    private void showSettingDialog() {
        // The dialog starts from the current values, and its callback writes all three back before
        // refreshing the labels.
        ledBarrageSettingDialog = new LedBarrageSettingDialog(this, lightness, rate, playMode);
        ledBarrageSettingDialog.setCallBack(new LedBarrageSettingDialog.CallBack() {
            @Override
            public void onSet(int lightness, int rate, int mode) {
                LedBarrageActivity.this.lightness = lightness;
                LedBarrageActivity.this.rate = rate;
                LedBarrageActivity.this.playMode = mode;
                updateUi();
            }
        });
        ledBarrageSettingDialog.show();
    }

    private void updateUi() {
        tvLightness.setText(lightness * 10 + "%");
        tvFlash.setText(rate + " " + getContext().getResources().getString(R.string.unit_fps));
        // Only mode 3 is labelled as left; every other mode shows the upward label.
        if (playMode == 3) {
            ivDirection.setImageResource(R.drawable.ic_direction_left);
            tvDirection.setText(getResString(R.string.go_left));
        } else {
            ivDirection.setImageResource(R.drawable.ic_direction_up);
            tvDirection.setText(getResString(R.string.go_up));
        }
    }

    private void showLedPlayDialog() {
        ledPlayDialog = new LedPlayDialog(this, getAllLeDData(false));
        ledPlayDialog.show();
    }

    private byte[] getAllLeDData(boolean isEdit) {
        // Packs the frames in list order, so the thumbnail order after any drag is the order saved
        // and sent.
        List<Byte> datas = new ArrayList<>();
        List<Byte> temDataList;
        for (LedDataEntity ledDataEntity : ledDataEntityList) {
            temDataList = new ArrayList<>();
            byte[] temData = ledDataEntity.getData();
            // the 16 corner cells are dropped, packing each 160-byte frame into 144 bytes
            for (int i = 0; i < temData.length; i++) {
                if (i == 0 || i == 1 || (i == 8) |
                        (i == 9) | (i == 10) |
                        (i == 11) | (i == 18) |
                        (i == 19) | (i == 140) |
                        (i == 141) | (i == 148) |
                        (i == 149) | (i == 150) |
                        (i == 151) | (i == 158) |
                        (i == 159)) {
                } else {
                    temDataList.add(temData[i]);
                }
            }
            datas.addAll(temDataList);
        }
        // 12-byte header: mode, lightness, rate, frame count, then zero padding
        List<Byte> temDatas = new ArrayList<>();
        if (isEdit) {
            // true (saved file and device update) sets 0x80 on the mode byte; false (live send and
            // preview) sends the plain mode.
            temDatas.add((byte) (playMode | 0x80));
        } else {
            temDatas.add((byte) playMode);
        }
        temDatas.add((byte) lightness);
        temDatas.add((byte) rate);
        // Frame count fits in one byte; the add and copy limits keep it at ten or below.
        temDatas.add((byte) ledDataEntityList.size());
        temDatas.add((byte) 0x00);
        temDatas.add((byte) 0x00);
        temDatas.add((byte) 0x00);
        temDatas.add((byte) 0x00);
        temDatas.add((byte) 0x00);
        temDatas.add((byte) 0x00);
        temDatas.add((byte) 0x00);
        temDatas.add((byte) 0x00);
        // Example: 3 frames give 12 + 3 × 144 = 444 bytes.
        temDatas.addAll(datas);
        return AppUtils.listTobyteArr(temDatas);
    }

    /**
     * Shared by every tip dialog, so only the most recently shown one is closed in onDestroy.
     */
    private CommonTipDialog commonTipDialog;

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

    /**
     * Created with the activity on the main thread, so delayed closes run there.
     */
    private Handler handler = new Handler();

    private void showSendLedDataDialog() {
        sendLedDataDialog = new SendLedDataDialog(this);
        sendLedDataDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledFileSendEvent(LedFileSendEvent ledFileSendEvent) {
        if (ledFileSendEvent != null) {
            // Progress is ignored unless the send dialog is showing.
            if (sendLedDataDialog != null && sendLedDataDialog.isShowing()) {
                sendLedDataDialog.setProgress(ledFileSendEvent.getProgress());
                if (ledFileSendEvent.getProgress() >= 100) {
                    // At 100 percent the dialog stays another 500 ms so the full bar is seen
                    // before it closes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDialogSafety(sendLedDataDialog);
                        }
                    }, 500L);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent updateLedEvent) {
        // The send dialog closes when Bluetooth is off, or when a stored device record has
        // deviceUpdate 0 and the connection state is 0.
        if (BleUtils.isBlueEnable()) {
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId_2());
            if (ledSensorEntity != null && ledSensorEntity.getDeviceUpdate() == 0) {
                if (LedController.getConnectState(mac) == 0) {
                    closeDialogSafety(sendLedDataDialog);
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
        // Confirming discards all unsaved frames by closing the screen.
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonTipDialog.dismiss();
                finish();
            }
        });
        commonTipDialog.show();
    }

    private void showNoMakeDialog(int type) {
        commonTipDialog = new CommonTipDialog(this);
        // Type 1 is finish, 2 is send and 3 is play, each with its own tip text.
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

    private boolean hasMakeImage() {
        boolean isMake = false;
        for (LedDataEntity ledDataEntity : ledDataEntityList) {
            byte[] data = ledDataEntity.getData();
            for (int i = 0; i < data.length; i++) {
                // Bytes are signed, so only values 1..127 count as lit; a cell stored as 0x80 or
                // above reads as negative and is not counted.
                if (data[i] > 0) {
                    isMake = true;
                    break;
                }
            }
            if (isMake) break;
        }
        return isMake;
    }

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
                    // Asks the system to turn Bluetooth on; the result callback does nothing, so
                    // the user taps send again afterwards.
                    Intent it = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    launcherBle.launch(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commonTipDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the title back button and asks before discarding edits.
        showGiveDialog();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewLed = findViewById(R.id.view_led);
        viewRed = findViewById(R.id.view_red);
        viewYellow = findViewById(R.id.view_yellow);
        viewRedYellow = findViewById(R.id.view_red_yellow);
        viewErase = findViewById(R.id.view_erase);
        viewClear = findViewById(R.id.view_clear);
        rvContent = findViewById(R.id.rv_content);
        ivAdd = findViewById(R.id.iv_add);
        tvSend = findViewById(R.id.tv_send);
        viewCtrl = findViewById(R.id.view_ctrl);
        ivMoveUp = findViewById(R.id.iv_move_up);
        ivMoveLeft = findViewById(R.id.iv_move_left);
        ivMoveRight = findViewById(R.id.iv_move_right);
        ivMoveDown = findViewById(R.id.iv_move_down);
        ivRed = findViewById(R.id.iv_red);
        ivYellow = findViewById(R.id.iv_yellow);
        ivRedYellow = findViewById(R.id.iv_red_yellow);
        ivErase = findViewById(R.id.iv_erase);
        viewMove = findViewById(R.id.view_move);
        ivLedMove = findViewById(R.id.iv_led_move);
        ivClear = findViewById(R.id.iv_clear);
        tvPlay = findViewById(R.id.tv_play);
        viewTxt = findViewById(R.id.view_txt);
        viewLight = findViewById(R.id.view_light);
        tvLightness = findViewById(R.id.tv_lightness);
        viewFlash = findViewById(R.id.view_flash);
        tvFlash = findViewById(R.id.tv_flash);
        viewDirection = findViewById(R.id.view_direction);
        tvDirection = findViewById(R.id.tv_direction);
        ivDirection = findViewById(R.id.iv_direction);
        slContent = findViewById(R.id.sl_content);
        viewLedUpload = findViewById(R.id.view_led_upload);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still open would outlive the window, so each stored one is closed here.
        closeDialogSafety(saveLedImageDialog);
        closeDialogSafety(ledBarrageSettingDialog);
        closeDialogSafety(ledPlayDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(sendLedDataDialog);
        // Pairs with the registration in onCreate so events stop reaching this activity once it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {

            });
}
