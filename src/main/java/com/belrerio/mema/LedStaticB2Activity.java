/*
 * Provides an editor screen where a pattern is drawn on an LED grid, given one of three play modes
 * with its brightness and speed settings, previewed, sent over Bluetooth to the device named by
 * the "mac" extra, and saved to the server. The drawing lives in the byte array of the LedB2View
 * viewLed, and getAllLeDData puts a header before it; for play modes 0 to 2 that header is 12
 * bytes, built from the mode and its settings. Saving is a chain of steps: saveLocal renders
 * frames and encodes a GIF or APNG, uploadToOss uploads that image, uploadFileToOss writes and
 * uploads the raw bytes, and then addImage or updateLedImage calls the API. The fields fileName,
 * filePath, playMode and the mode settings are the state handed between those steps. EventBus
 * events drive the send-progress dialog; the activity registers for them in onCreate and
 * unregisters in onDestroy.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;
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
import com.belrerio.mema.utils.ApngUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedStaticB2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Timestamp name set in uploadToOss and reused by uploadFileToOss, so the image key, the
     * raw-data key and the local raw file all share one base name.
     */
    private String fileName;
    private CommonTitleView ctvTitle;
    /**
     * A second grid used only as a render target while saving: saveLocal copies viewLed's data
     * into it and captures bitmaps of it, so the user's canvas is left untouched.
     */
    private LedB2View viewLedUpload;
    /**
     * The grid the user draws on; its getData() bytes are the pixel part of every packet and the
     * input to hasMakeImage.
     */
    private LedB2View viewLed;
    /**
     * Direction-pad container; setModeView makes it visible only while draw mode 5 is selected.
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
    private RelativeLayout viewErase;
    private ImageView ivErase;
    private RelativeLayout viewMove;
    private ImageView ivLedMove;
    private RelativeLayout viewClear;
    private ImageView ivClear;
    private TextView viewPlayMode1;
    private TextView viewPlayMode2;
    private TextView viewPlayMode3;
    /* 流光 */
    private LinearLayout viewSetting1;
    private TextView tvLightness;
    private CustomSeekBarB2 sbLightness;
    /* 跑马 */
    private LinearLayout viewSetting2;
    private TextView tvFlash;
    private CustomSeekBarB2 sbFlash;
    private TextView tvLightnessRang;
    private CustomSeekBarB2 sbLightnessRang;
    /* 呼吸 */
    private LinearLayout viewSetting3;
    private TextView tvBreath;
    private CustomSeekBarB2 sbBreath;
    private TextView tvLightnessRangBreath;
    private CustomSeekBarB2 sbBreathLightnessRang;
    /* 绘制模式 */
    private int drawMode = 1;
    /* 本地绘制信息 */
    private int lightness = 2;
    /**
     * Brightness values in this group are tenths, from 0 to 10, and are shown as value*10 percent:
     * 7 displays as "70%".
     */
    private int minFlashLightness = 0;
    /**
     * Sent as header byte 1 when playMode is 1, and read back from data[1] when an existing image
     * is opened in that mode.
     */
    private int maxFlashLightness = 1;
    /**
     * Frame rate for play mode 1, limited by its seek bar to 1..24; the GIF frame delay is
     * 1000/flashGap ms, so the default 10 gives 100 ms and 24 gives 41 ms (integer division).
     */
    private int flashGap = 10;
    /**
     * Frame rate for play mode 2, also 1..24; the APNG delay is 1000/breathGap ms, so the default
     * 8 gives 125 ms per frame.
     */
    private int breathGap = 8;
    private int minBreathLightness = 0;
    /**
     * Sent as header byte 1 when playMode is 2; the seek bar limits it to 0..10.
     */
    private int maxBreathLightness = 5;

    /**
     * Also picks the saved image's extension (.png for 2, else .gif) and becomes imgType as
     * playMode + 1, so mode 0 is sent as type 1.
     */
    private int playMode;//播放模式 0：流光，1：跑马等 2、呼吸
    private TextView tvSend;
    private TextView tvPlay;
    private SaveLedImageDialog saveLedImageDialog;
    /**
     * Follows the share toggle in the save dialog and becomes publicStatus 1 or 0; the field is
     * not reset when a new save dialog is built, so it keeps the last toggle value.
     */
    private boolean isShared;
    /**
     * Path of the encoded GIF or APNG; the background step in saveLocal sets it and uploadToOss
     * reads it.
     */
    private String filePath;
    /**
     * Created in the field initializer, so it posts to the thread that built the activity; it
     * delays the save and the closing of the send dialog, and onDestroy clears both.
     */
    private Handler handler = new Handler();
    /**
     * Set only when the screen is opened with isEdit or isCopy; it supplies the prefilled name,
     * and in edit mode the id and origiText for the update request.
     */
    private LedImageInfo ledImageInfo;
    private boolean isEdit;
    private boolean isCopy;
    private LedPlayB2Dialog ledPlayDialog;
    private SendLedDataDialog sendLedDataDialog;
    private CommonTipDialog commonTipDialog;
    /**
     * Bluetooth address of the target device, used for the connect-state check, the send, the
     * local database lookups and the detail screen.
     */
    private String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because initView looks up every view in this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_static_b2);
        initView();
        mac = getIntent().getStringExtra("mac");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        // Both copy and edit load the stored packet, so the canvas and the settings start from the
        // existing image; only isEdit later decides between update and add.
        if (isCopy | isEdit) {
            ledImageInfo = ((LedImageInfo) getIntent().getSerializableExtra("led"));
            // Reads the packet previously stored for this image id under the user's download_led
            // folder; a null result leaves the blank canvas and the default settings.
            byte[] data = AppUtils.getBytesByFile(FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "download_led" + File.separator + ledImageInfo.getId());
            if (data != null) {
                viewLed.setFileData(data);
                // The mode is taken as a bit field of byte 0 because saved packets set bit 7 on
                // top of the mode (see getAllLeDData), so the raw byte can differ from the mode.
                playMode = AppUtils.getBits(data[0], 0, 4);
                if (playMode == 0) {
                    // Masking with 0xff reads the byte as unsigned 0..255 rather than as a signed
                    // Java byte; mode 0 stores only its brightness, because its byte 2 is written
                    // as a constant 1.
                    lightness = data[1] & 0xff;
                } else if (playMode == 1) {
                    maxFlashLightness = data[1] & 0xff;
                    flashGap = data[2] & 0xff;
                } else if (playMode == 2) {
                    maxBreathLightness = data[1] & 0xff;
                    breathGap = data[2] & 0xff;
                }
            }
        }
        // The title back arrow and onBackPressed both ask for confirmation before discarding the
        // drawing.
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveDialog();
            }
        });
        ctvTitle.setRightText(getResString(R.string.finish));
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty canvas shows the publish tip (type 1); the fast-click guard only
                // applies once there is something to save, so a double tap cannot open two save
                // dialogs.
                if (hasMakeImage()) {
                    if (isFastClick()) return;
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
        viewMove.setOnClickListener(this);
        tvPlay.setOnClickListener(this);
        viewCtrl.setOnClickListener(this);

        ivMoveUp.setOnClickListener(this);
        ivMoveLeft.setOnClickListener(this);
        ivMoveRight.setOnClickListener(this);
        ivMoveDown.setOnClickListener(this);
        viewPlayMode1.setOnClickListener(this);
        viewPlayMode2.setOnClickListener(this);
        viewPlayMode3.setOnClickListener(this);
        // Seek bar values arrive as floats and are truncated to int before they are stored and
        // shown.
        sbLightness.setOnSeekChangeListener(value -> {
            lightness = (int) value;
            tvLightness.setText(lightness * 10 + "%");
        });
        sbFlash.setOnSeekChangeListener(value -> {
            flashGap = (int) value;
            tvFlash.setText(flashGap + getContext().getResources().getString(R.string.fps));
        });
        sbLightnessRang.setOnSeekChangeListener(value -> {
            maxFlashLightness = (int) value;
            tvLightnessRang.setText(maxFlashLightness * 10 + "%");
        });
        sbBreath.setOnSeekChangeListener(value -> {
            breathGap = (int) value;
            tvBreath.setText(breathGap + getContext().getResources().getString(R.string.fps));
        });
        sbBreathLightnessRang.setOnSeekChangeListener(value -> {
            maxBreathLightness = (int) value;
            tvLightnessRangBreath.setText(maxBreathLightness * 10 + "%");
        });
        // Ranges are set after the listeners and before updateUi, so the setProgress calls in
        // updateUi land inside them; the 1..24 frame-rate ranges keep the 1000/gap divisors above
        // zero for values chosen on the bars.
        sbFlash.setMin(1);
        sbFlash.setMax(24f);
        sbBreath.setMin(1);
        sbBreath.setMax(24f);
        sbLightness.setMin(0);
        sbLightness.setMax(10f);
        sbLightnessRang.setMin(0);
        sbLightnessRang.setMax(10f);
        sbBreathLightnessRang.setMin(0);
        sbBreathLightnessRang.setMax(10f);
        // Applies the starting tool (1) to the canvas; setModeView is not called here, so the tool
        // icons keep whatever the layout shows until a tool is tapped.
        viewLed.setCurDrawMode(drawMode);
        // Shows the right settings panel and pushes any values loaded from an existing packet into
        // the labels and seek bars.
        updateUi();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The isRegistered check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Draw tools map to drawMode 1 red, 2 yellow, 3 red-yellow, 4 erase and 5 move; the
        // play-mode buttons map to playMode 0..2, and the arrows map to moveData codes 3 up, 1
        // left, 2 right and 4 down.
        int id = view.getId();
        switch (id) {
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
            case R.id.view_move:
                drawMode = 5;
                setModeView();
                break;
            case R.id.view_play_mode_1:
                playMode = 0;
                updateUi();
                break;
            case R.id.view_play_mode_2:
                playMode = 1;
                updateUi();
                break;
            case R.id.view_play_mode_3:
                playMode = 2;
                updateUi();
                break;
            case R.id.tv_play:
                if (hasMakeImage()) {
                    showLedPlayDialog();
                } else {
                    showNoMakeDialog(3);
                }
                break;
            case R.id.tv_send:
                if (!hasMakeImage()) {
                    showNoMakeDialog(2);
                    return;
                }
                // Only connect state 1 sends; the progress dialog is shown before the send starts,
                // so LedFileSendEvent updates find it showing.
                if (LedController.getConnectState(mac) == 1) {
                    showSendLedDataDialog();
                    // Live sends use save=false, so byte 0 is the bare mode without bit 7; "0" and
                    // "10602" are passed through to LedController unchanged.
                    LedController.sendDiyLed(mac, "0", getAllLeDData(false), "10602");
                } else {
                    // When not connected, the message depends on whether Bluetooth is switched on:
                    // a not-connected tip, or a prompt to turn Bluetooth on.
                    if (isBlueEnable()) {
                        showNotConnectDialog();
                    } else {
                        showBleDialog();
                    }
                }
                break;
            case R.id.iv_move_up:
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

    private void setModeView() {
        // The canvas is told the tool first; the direction pad is then hidden by default and made
        // visible again only in case 5.
        viewLed.setCurDrawMode(drawMode);
        viewCtrl.setVisibility(View.INVISIBLE);
        //更新按钮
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
     * 清除绘制
     */
    private void clearLed() {
        // Clears only the drawing canvas; the play mode and its settings stay as they are.
        viewLed.clear();
    }


    /**
     * 保存对话框
     */
    private void showSavaDialog() {
        // A new dialog is built on each call, replacing the previous reference.
        saveLedImageDialog = new SaveLedImageDialog(this);
        if (ledImageInfo != null) {
            // A copy gets the original name plus "_" and the localized copy word as a suggestion;
            // an edit keeps the original name; a new drawing starts with the dialog's own content.
            if (isCopy) {
                saveLedImageDialog.setContent(ledImageInfo.getImgName() + "_" + getResString(R.string.copy));
            } else {
                saveLedImageDialog.setContent(ledImageInfo.getImgName());
            }
        }
        saveLedImageDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = saveLedImageDialog.getEtContent().getText().toString();
                // An empty name keeps the dialog open and only shows a toast.
                if (TextUtils.isEmpty(name)) {
                    showToast(getResString(R.string.enter_name));
                } else {
                    KeyboardUtil.hideSoftInput(saveLedImageDialog.getEtContent());
                    closeDialogSafety(saveLedImageDialog);
                    // The loading dialog cannot be cancelled, so the user cannot leave during the
                    // save chain; each success or failure path below hides it again.
                    showNoCancelLoadingDialog();
                    // The save starts after a 1000 ms delay; if the activity is destroyed first,
                    // onDestroy removes this callback and nothing is saved.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveLocal(name);
                        }
                    }, 1000);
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
     * 生成本地图片文件（gif或apng）后上传
     */
    private void saveLocal(String name) {
        // Frames are captured from viewLedUpload on the UI thread here; only the encoding goes to
        // the IO part of doTask, and uploadToOss then reads the filePath that encoding wrote.
        viewLedUpload.setBackgroundTran();
        if (playMode == 0) {//流光
            // Mode 0 stores a single frame of the drawing as a one-image GIF.
            viewLedUpload.setAllData(viewLed.getData());
            Bitmap bitmap = BitmapUtils.getBitmapFromView1(viewLedUpload);
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void unused) {
                    uploadToOss(name);
                }

                @Override
                public void doOnIOThread() {
                    filePath = GifUtil.createGif(bitmap);
                }
            });
        } else if (playMode == 1) {
            // Mode 1 is two frames, an empty grid and then the drawing, encoded as a GIF whose
            // frame delay comes from flashGap.
            viewLedUpload.clear();
            final List<Bitmap> bitmapList = new ArrayList<>();
            bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
            viewLedUpload.setAllData(viewLed.getData());
            bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void unused) {
                    uploadToOss(name);
                }

                @Override
                public void doOnIOThread() {
                    filePath = GifUtil.createGif(bitmapList, 1000 / flashGap);
                }
            });
        } else {
            viewLedUpload.clear();
            final List<Bitmap> bitmapList = new ArrayList<>();
            viewLedUpload.setAllData(viewLed.getData());
            // Mode 2 renders brightness 4 up to 10 (7 frames) and then 9 down to 5 (5 frames), 12
            // frames in all, so a looping APNG fades up and down without repeating either end
            // frame.
            for (int i = 4; i <= 10; i++) {
                viewLedUpload.setLightness(i);
                bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
            }
            for (int i = 9; i >= 5; i--) {
                viewLedUpload.setLightness(i);
                bitmapList.add(BitmapUtils.getBitmapFromView1(viewLedUpload));
            }
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void unused) {
                    uploadToOss(name);
                }

                @Override
                public void doOnIOThread() {
                    // At the default breathGap of 8, the 12 frames at 125 ms each give a 1.5
                    // second cycle.
                    filePath = ApngUtils.createApng(bitmapList, 1000 / breathGap);
                }
            });
        }

    }


    /**
     * 上传gif到oss
     */
    private void uploadToOss(String name) {
        // The current time in milliseconds is used as the base name; uploadFileToOss reuses it for
        // the raw-data file.
        fileName = String.valueOf(System.currentTimeMillis());
        String ossPath;
        // Mode 2 produced an APNG, so its key ends in .png; the other modes produced GIFs. For
        // fileName 123, the key is tailLight/<user id>/<yyyyMMdd date>/123.gif.
        if (playMode == 2) {
            ossPath = "tailLight/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName + ".png";
        } else {
            ossPath = "tailLight/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName + ".gif";
        }
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(filePath, ossPath, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(final String picUrl) {
                // The image URL is passed on so the next step can put it in the API request
                // together with the raw-data URL.
                uploadFileToOss(name, picUrl);
            }

            @Override
            public void onFail() {
                hideLoadingDialog();
                showToast(getResString(R.string.strava_share_fail));
            }
        });
    }

    /**
     * 上传文件信息到oss
     */
    private void uploadFileToOss(String name, String picUrl) {
        // The saved-format packet (byte 0 with bit 7 set) is written to the user's led folder
        // under the same base name and then uploaded with no extension.
        String localPath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "led" + File.separator + fileName;
        byte[] imgData = getAllLeDData(true);
        FileUtil.writeFile(localPath, imgData);
        String ossPath = "tailLight/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName;
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(localPath, ossPath, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String fileUrl) {
                // Edit mode writes the new values into ledImageInfo first, so updateLedImage can
                // pass the same object to the detail screen; origiText is carried over unchanged.
                if (isEdit) {
                    ledImageInfo.setPublicStatus(isShared ? 1 : 0);
                    ledImageInfo.setImgName(name);
                    ledImageInfo.setImgUrl(picUrl);
                    ledImageInfo.setImgData(fileUrl);
                    ledImageInfo.setImgType(playMode + 1);
                    UpdateLedRequest request = new UpdateLedRequest();
                    request.setId(ledImageInfo.getId());
                    request.setDeviceType("10602");
                    request.setSession(getSession());
                    request.setImgType(ledImageInfo.getImgType());
                    request.setImgName(ledImageInfo.getImgName());
                    request.setImgUrl(ledImageInfo.getImgUrl());
                    request.setImgData(ledImageInfo.getImgData());
                    request.setPublicStatus(ledImageInfo.getPublicStatus());
                    request.setOrigiText(ledImageInfo.getOrigiText());
                    updateLedImage(request);
                } else {
                    AddTailLightRequest request = new AddTailLightRequest();
                    request.setDeviceType("10602");
                    request.setSession(getSession());
                    request.setImgType(playMode + 1);
                    request.setImgName(name);
                    request.setImgUrl(picUrl);
                    request.setImgData(fileUrl);
                    request.setPublicStatus(isShared ? 1 : 0);
                    addImage(request);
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
     * 添加自定义灯效
     */
    private void addImage(AddTailLightRequest request) {
        RetrofitUtils.getApiUrl().addTailLightImg(request).compose(observableToMain()).subscribe(new MyObserver<LedImageInfo>() {
            @Override
            public void onSuccess(LedImageInfo model) {
                // The activity finishes before the detail screen opens; starting an activity from
                // a finishing one still works, so the detail screen replaces this editor.
                hideLoadingDialog();
                finish();
                // Tells listeners that the list changed, with id 0 and code 4; the edit path posts
                // code 5 with the real id.
                EventBus.getDefault().post(new UpdateLedImageEvent(0L, 4));

                // A null reply skips the detail screen; the nickname, avatar and publicStatus are
                // filled in on the client before the record is shown.
                if (model != null) {
                    try {
                        model.setNickName(UserInfoHelper.getInstance().getNickname());
                        model.setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                        model.setPublicStatus(isShared ? 1 : 0);
                        Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                        intent.putExtra("led", model);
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
            public void onFailure(int code, int type) {
                hideLoadingDialog();
                showToast(getResString(R.string.strava_share_fail));
            }
        });
    }

    /**
     * 更新自定义灯效
     */
    private void updateLedImage(UpdateLedRequest updateLedRequest) {
        RetrofitUtils.getApiUrl().updateTailLightImg(updateLedRequest).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // On failure this path only hides the loading dialog; unlike the other
                        // failure paths, it shows no toast.
                        hideLoadingDialog();
                        EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 5));
                        Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("mac", mac);
                        intent.putExtra("isSave", isShared);
                        intent.putExtra("productNo", "10602");
                        startActivity(intent);
                        // Local records linking this image to this device and user get the new
                        // raw-data and image URLs; when there are none, the device update below is
                        // skipped.
                        List<LedImageEntity> ledImageEntityList = DbUtils.queryLedImage(mac, getUserId_2(), ledImageInfo.getId());
                        if (ledImageEntityList != null && ledImageEntityList.size() > 0) {
                            for (LedImageEntity ledImageEntity : ledImageEntityList) {
                                ledImageEntity.setImgData(updateLedRequest.getImgData());
                                ledImageEntity.setImgUrl(updateLedRequest.getImgUrl());
                            }
                            DbUtils.saveLedImage(ledImageEntityList);
                            EventBus.getDefault().post(new UpdateDevLedEvent());
                            //更新数据到灯上
                            int position = ledImageEntityList.get(0).getLocat();
                            byte[] imgData = getAllLeDData(true);
                            LedController.updateLedToDev((int) ledImageInfo.getId(), mac, position, imgData);
                        }
                        // RESULT_OK tells the caller that the edit succeeded before this screen
                        // closes.
                        Intent intent1 = new Intent();
                        setResult(RESULT_OK, intent1);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * 更新UI
     */
    private void updateUi() {
        // Each branch highlights one mode button and shows only its settings panel; any playMode
        // other than 0 or 1 takes the mode 2 branch.
        if (playMode == 0) {//流光
            viewPlayMode1.setBackgroundResource(R.drawable.shape_main_20);
            viewPlayMode2.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode3.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode1.setTextColor(getContext().getResources().getColor(R.color.white));
            viewPlayMode2.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewPlayMode3.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewSetting1.setVisibility(View.VISIBLE);
            viewSetting2.setVisibility(View.GONE);
            viewSetting3.setVisibility(View.GONE);
        } else if (playMode == 1) {//跑马
            viewPlayMode1.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode2.setBackgroundResource(R.drawable.shape_main_20);
            viewPlayMode3.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode1.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewPlayMode2.setTextColor(getContext().getResources().getColor(R.color.white));
            viewPlayMode3.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewSetting1.setVisibility(View.GONE);
            viewSetting2.setVisibility(View.VISIBLE);
            viewSetting3.setVisibility(View.GONE);
        } else {//呼吸
            viewPlayMode1.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode2.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode3.setBackgroundResource(R.drawable.shape_main_20);
            viewPlayMode1.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewPlayMode2.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewPlayMode3.setTextColor(getContext().getResources().getColor(R.color.white));
            viewSetting1.setVisibility(View.GONE);
            viewSetting2.setVisibility(View.GONE);
            viewSetting3.setVisibility(View.VISIBLE);
        }
        // All five labels and seek bars are refreshed whatever the mode, so values loaded in
        // onCreate are already in place when the user switches panels.
        tvLightness.setText(lightness * 10 + "%");
        sbLightness.setProgress(lightness);

        sbFlash.setProgress(flashGap);
        tvFlash.setText(flashGap + getContext().getResources().getString(R.string.fps));

        tvLightnessRang.setText(maxFlashLightness * 10 + "%");
        sbLightnessRang.setProgress(maxFlashLightness);

        sbBreath.setProgress(breathGap);
        tvBreath.setText(breathGap + getContext().getResources().getString(R.string.fps));

        tvLightnessRangBreath.setText(maxBreathLightness * 10 + "%");
        sbBreathLightnessRang.setProgress(maxBreathLightness);
    }

    /**
     * 显示灯效播放
     */
    private void showLedPlayDialog() {
        // The preview gets the unsaved packet (bit 7 clear), the same bytes a live send would use.
        ledPlayDialog = new LedPlayB2Dialog(this, getAllLeDData(false));
        ledPlayDialog.show();
    }

    /**
     * 获取发送给灯的数据
     *
     * @param save 本地存储
     */
    private byte[] getAllLeDData(boolean save) {
        // The pixel bytes are copied from viewLed as they are, after the header; the log shows how
        // many there are.
        List<Byte> allDataList = new ArrayList<>();
        for (byte b : viewLed.getData()) {
            allDataList.add(b);
        }
        logMsg("byteList==" + allDataList.size());

        List<Byte> byteList = new ArrayList<>();
        if (save) {
            // Setting bit 7 is the only difference between the stored copy and the packet sent
            // live; onCreate reads the mode back as a bit field of this byte.
            byteList.add((byte) (playMode | 0x80));
        } else {
            byteList.add((byte) playMode);
        }
        // Bytes 1 and 2 hold the mode's two settings. Example: mode 1, brightness 6, frame rate
        // 10, save=true gives 0x81, 6, 10, then loop count 1, eight zero bytes and the pixels.
        // Mode 0 uses a constant 1 in byte 2.
        if (playMode == 0) {//流光
            byteList.add((byte) lightness);
            byteList.add((byte) 1);
        } else if (playMode == 1) {//跑马
            byteList.add((byte) maxFlashLightness);
            byteList.add((byte) flashGap);
        } else if (playMode == 2) {//呼吸
            byteList.add((byte) maxBreathLightness);
            byteList.add((byte) breathGap);
        }
        //循环次数
        byteList.add((byte) 1);

        //跳帧、视角、亮度、留白
        byteList.add((byte) 0);
        // These eight zero bytes finish the 12-byte header for modes 0 to 2, so the pixel data
        // starts at index 12.
        byteList.add((byte) 0);
        byteList.add((byte) 0);
        byteList.add((byte) 0);
        byteList.add((byte) 0);
        byteList.add((byte) 0);
        byteList.add((byte) 0);
        byteList.add((byte) 0);

        //数据
        byteList.addAll(allDataList);

        byte[] allArr = AppUtils.listTobyteArr(byteList);
        return allArr;
    }

    /**
     * 蓝牙未连接提示
     */
    private void showNotConnectDialog() {
        // commonTipDialog is shared with the other tip dialogs; each call replaces it, so
        // onDestroy closes only the most recent one.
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
     * 发送数据到灯 等待dialog
     */
    private void showSendLedDataDialog() {
        // Shown just before sendDiyLed; ledFileSendEvent and updateLedEvent close it.
        sendLedDataDialog = new SendLedDataDialog(this);
        sendLedDataDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledFileSendEvent(LedFileSendEvent event) {
        // Progress is applied only while the dialog is showing, so events after it closes, or from
        // another sender, have no effect here.
        if (event != null && sendLedDataDialog != null && sendLedDataDialog.isShowing()) {
            sendLedDataDialog.setProgress(event.getProgress());
            // At 100 percent or more, the dialog closes 500 ms later so the full bar is visible
            // first; the handler is cleared in onDestroy.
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
        // With Bluetooth off, the send dialog is closed; with it on, it is closed only when the
        // stored device has deviceUpdate 0 and the connection state reads 0.
        if (BleUtils.isBlueEnable()) {
            LedSensorEntity ledDev = DbUtils.queryLedDev(mac, getUserId_2());
            if (ledDev != null && ledDev.getDeviceUpdate() == 0) {
                if (LedController.getConnectState(mac) == 0) {
                    closeDialogSafety(sendLedDataDialog);
                }
            }
        } else {
            closeDialogSafety(sendLedDataDialog);
        }
    }

    /**
     * 放弃编辑
     */
    private void showGiveDialog() {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.give_up_edit));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        // Only the confirm button discards the drawing and finishes; nothing is saved.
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
     * 蓝牙未开启提示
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
                // Asks the system to turn Bluetooth on through launcherBle; a failure to launch is
                // only printed.
                try {
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    launcherBle.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commonTipDialog.show();
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * AndroidX requires; the result callback is empty, so the outcome is not handled here.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

            });

    @Override
    public void onBackPressed() {
        showGiveDialog();
    }

    /**
     * 还没制作
     *
     * @param type 1：发布，2发送 3播放
     */
    private void showNoMakeDialog(int type) {
        commonTipDialog = new CommonTipDialog(this);
        // Any type other than 1 or 2 gets the play tip.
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
     * 是否制作了图像
     */
    private boolean hasMakeImage() {
        // Bytes are signed, so only values 1..127 count as drawn; 0 and the values 0x80..0xFF
        // (negative) do not, and an empty array gives false.
        boolean isHaveHead = false;
        byte[] data = viewLed.getData();
        for (byte b : data) {
            if (b > 0) {
                isHaveHead = true;
                break;
            }
        }
        return isHaveHead;
    }

    private void initView() {
        // Must run after setContentView; ivClear is looked up but given no listener, since clicks
        // go through viewClear.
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
        viewErase = (RelativeLayout) findViewById(R.id.view_erase);
        ivErase = (ImageView) findViewById(R.id.iv_erase);
        viewMove = (RelativeLayout) findViewById(R.id.view_move);
        ivLedMove = (ImageView) findViewById(R.id.iv_led_move);
        viewClear = (RelativeLayout) findViewById(R.id.view_clear);
        ivClear = (ImageView) findViewById(R.id.iv_clear);

        viewPlayMode1 = (TextView) findViewById(R.id.view_play_mode_1);
        viewPlayMode2 = (TextView) findViewById(R.id.view_play_mode_2);
        viewPlayMode3 = (TextView) findViewById(R.id.view_play_mode_3);

        viewSetting1 = (LinearLayout) findViewById(R.id.view_setting_1);
        tvLightness = (TextView) findViewById(R.id.tv_lightness);
        sbLightness = (CustomSeekBarB2) findViewById(R.id.sb_lightness);
        viewSetting2 = (LinearLayout) findViewById(R.id.view_setting_2);
        tvFlash = (TextView) findViewById(R.id.tv_flash);
        sbFlash = (CustomSeekBarB2) findViewById(R.id.sb_flash);
        tvLightnessRang = (TextView) findViewById(R.id.tv_lightness_rang);
        sbLightnessRang = (CustomSeekBarB2) findViewById(R.id.sb_lightness_rang);

        viewSetting3 = (LinearLayout) findViewById(R.id.view_setting_3);
        tvBreath = (TextView) findViewById(R.id.tv_breath);
        sbBreath = (CustomSeekBarB2) findViewById(R.id.sb_breath);
        tvLightnessRangBreath = (TextView) findViewById(R.id.tv_lightness_rang_breath);
        sbBreathLightnessRang = (CustomSeekBarB2) findViewById(R.id.sb_breath_lightness_rang);

        tvSend = (TextView) findViewById(R.id.tv_send);
        tvPlay = (TextView) findViewById(R.id.tv_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed save and dialog close before the dialogs are dismissed and
        // EventBus stops delivering to this activity.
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
