/*
 * Lets the user draw a pattern on an LED grid, choose a play mode (steady, flash or breath) with
 * brightness and rate, then preview it, send it over Bluetooth to the device named by `mac`, or
 * save it. Saving is a chain: `saveLocal` renders frames from the hidden `viewLedUpload` grid into
 * a GIF or APNG, `uploadToOss` uploads that picture, `uploadFileToOss` writes and uploads the raw
 * packet built by `getAllLeDData`, and then `addImage` or `updateLedImage` stores the record on
 * the server. In edit or copy mode, `onCreate` loads a previously downloaded packet and reads the
 * mode and parameters back from its header. EventBus events drive the send-progress dialog; the
 * activity registers for them in `onCreate` and unregisters in `onDestroy`.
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
import com.belrerio.mema.customview.LedView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.LedModeDialog;
import com.belrerio.mema.dialog.LedPlayDialog;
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

public class LedStaticActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private RelativeLayout viewRed, viewYellow, viewErase, viewClear, viewMove;
    private LedView viewLed,viewLedUpload;
    private TextView tvSend, tvPlay;
    /**
     * Current drawing tool passed to `viewLed.setCurDrawMode`: `onClick` sets 1 (red), 2 (yellow),
     * 3 (red-yellow), 4 (erase) or 5 (move, which also shows the arrow panel); it starts as red.
     */
    private int drawMode = 1;
    private ImageView ivRed, ivYellow, ivErase, ivLedMove, ivClear;
    private LinearLayout viewRedYellow;
    private ImageView ivRedYellow;
    private RelativeLayout viewCtrl;
    private ImageView ivMoveUp, ivMoveLeft, ivMoveRight, ivMoveDown;
    private LedImageInfo ledImageInfo;
    private String mac;
    /**
     * Either flag loads an existing pattern. Only `isEdit` makes saving update the existing server
     * record; `isCopy` creates a new one and pre-fills the name with a copy suffix.
     */
    private boolean isEdit, isCopy;
    private LinearLayout viewPlayMode, viewSetting, viewFlash, viewLight;
    private ImageView ivPlayMode;
    private MediumBoldTextView tvPlayMode, tvTime, tvLightness;
    /**
     * Play mode: 0 steady, 1 flash, 2 breath. It is stored in the low bits of packet byte 0 and
     * sent to the server as `imgType` = `playMode + 1`.
     */
    private int playMode;
    private LedModeDialog ledModeDialog;

    /**
     * Steady-mode brightness. It is shown as `lightness * 10` percent, so the default 2 reads
     * "20%", and it is written as packet byte 1 in mode 0.
     */
    private int lightness = 2;

    //闪烁
    private int minFlashLightness = 0;
    /**
     * Flash brightness written as packet byte 1 in mode 1 and shown as a percent, so the default 1
     * reads "10%".
     */
    private int maxFlashLightness = 1;
    /**
     * Flash rate, shown with the fps unit and written as packet byte 2. The preview GIF frame
     * delay is `1000 / flashGap`, so 10 gives 100.
     */
    private int flashGap = 10;


    //呼吸
    private int breathGap = 8;
    private int minBreathLightness = 0;
    private int maxBreathLightness = 5;
    private LedPlayDialog ledPlayDialog;
    private SaveLedImageDialog saveLedImageDialog;
    private CommonTipDialog commonTipDialog;
    private SendLedDataDialog sendLedDataDialog;
    /**
     * Path of the rendered GIF or APNG. It is set inside `doOnIOThread` and read by `uploadToOss`,
     * so it must be filled before the UI-thread half of the task runs.
     */
    private String filePath;
    /**
     * Millisecond timestamp shared by the picture object key, the local packet file and the packet
     * object key, so `uploadFileToOss` depends on `uploadToOss` having set it first.
     */
    private String fileName;
    /**
     * Follows the share toggle in the save dialog and becomes `publicStatus` 1 or 0 on the server
     * and in the detail screen.
     */
    private boolean isShared;
    /**
     * Runs the delayed save and the delayed dialog close; `onDestroy` removes everything still
     * pending on it.
     */
    private Handler handler = new Handler();
    /**
     * Opens the system Bluetooth-enable request and ignores its result. It is registered as a
     * field initializer because AndroidX requires `registerForActivityResult` to be called before
     * the activity is started.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {});

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_static);
        // Must run before anything below, since the file data and click listeners are applied to
        // these views.
        initView();
        mac = getIntent().getStringExtra("mac");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        // The non-short-circuit `|` gives the same result as `||` for two booleans here.
        if (isEdit | isCopy) {
            ledImageInfo = (LedImageInfo) getIntent().getSerializableExtra("led");
            // Reads the previously downloaded packet from `<external
            // files>/<user>/download_led/<id>`. If the file is missing, `bytes` is null and the
            // grid and parameters keep their defaults.
            String localPath = FileUtil.getExternalFilesDir() + File.separator +
                    getUserId_2() + File.separator + "download_led" + File.separator + ledImageInfo.getId();
            byte[] bytes = AppUtils.getBytesByFile(localPath);
            if (bytes != null) {
                viewLed.setFileData(bytes);
                // Header byte 0 holds `playMode` in its low four bits; `getAllLeDData(true)` may
                // also set bit 0x80, which this 4-bit read leaves out.
                playMode = AppUtils.getBits(bytes[0], 0, 4);
                if (playMode == 0) {
                    // `& 0xFF` turns the signed byte into 0–255 so that values above 127 do not
                    // come out negative.
                    lightness = (int) (bytes[1] & 0xFF);
                } else if (playMode == 1) {
                    maxFlashLightness = (int) (bytes[1] & 0xFF);
                    flashGap = (int) (bytes[2] & 0xFF);
                } else if (playMode == 2) {
                    maxBreathLightness = (int) (bytes[1] & 0xFF);
                    breathGap = (int) (bytes[2] & 0xFF);
                }
            }
        }
        // The title back arrow and the system back button both go through the discard confirmation
        // instead of closing directly.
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
                // Saving needs at least one lit cell. `isFastClick` stops a double tap from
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
        viewPlayMode.setOnClickListener(this);
        viewFlash.setOnClickListener(this);
        viewLight.setOnClickListener(this);
        viewSetting.setOnClickListener(this);
        // Applies the initial red tool to the grid; the tool icons keep their layout state until
        // `setModeView` first runs.
        viewLed.setCurDrawMode(drawMode);
        // Shows the mode and parameters, which may have just been read from a loaded packet.
        updateUi();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All four settings areas open the same mode dialog.
            case R.id.view_play_mode:
            case R.id.view_flash:
            case R.id.view_light:
            case R.id.view_setting:
                showLedModeDialog();
                break;
            case R.id.tv_play:
                if (hasMakeImage()) {
                    showLedPlayDialog();
                } else {
                    showNoMakeDialog(3);
                }
                break;
            case R.id.tv_send:
                if (hasMakeImage()) {
                    // Connect state 1 counts as connected. The progress dialog is shown before
                    // sending so that the `LedFileSendEvent` progress updates find it showing; the
                    // packet is built with `isSend` false, so byte 0 has no 0x80 flag.
                    if (LedController.getConnectState(mac) == 1) {
                        showSendLedDataDialog();
                        LedController.sendDiyLed(mac, "0", getAllLeDData(false), "10601");
                    } else {
                        // When not connected, tell the user the device is offline if Bluetooth is
                        // on, or offer to turn Bluetooth on if it is off.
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
            case R.id.view_clear:
                clearLed();
                break;
            case R.id.view_erase:
                drawMode = 4;
                setModeView();
                break;
            case R.id.view_move:
                drawMode = 5;
                setModeView();
                break;
            case R.id.view_red:
                drawMode = 1;
                setModeView();
                break;
            case R.id.view_red_yellow:
                drawMode = 3;
                setModeView();
                break;
            case R.id.view_yellow:
                drawMode = 2;
                setModeView();
                break;
            case R.id.iv_move_up:
                // `moveData` direction codes used here: 3 up, 1 left, 2 right, 4 down.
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
     * Applies the tool to the grid and resets every tool icon to its normal image except the
     * selected one. The arrow panel is hidden first and shown again only for mode 5.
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
            case 6:
                ivRed.setImageResource(R.drawable.ic_draw_red_normal);
                ivYellow.setImageResource(R.drawable.ic_draw_yellow_normal);
                ivRedYellow.setImageResource(R.drawable.ic_draw_red_yellow_normal);
                ivErase.setImageResource(R.drawable.ic_erase);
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
        }
    }

    private void clearLed() {
        viewLed.clear();
    }

    private void showSavaDialog() {
        saveLedImageDialog = new SaveLedImageDialog(this);
        if (ledImageInfo != null) {
            // A copy gets "<name>_<copy>" so that it is saved as a new, distinct entry.
            if (isCopy)
                saveLedImageDialog.setContent(ledImageInfo.getImgName() + "_" + getResString(R.string.copy));
            else
                saveLedImageDialog.setContent(ledImageInfo.getImgName());
        }
        saveLedImageDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = saveLedImageDialog.getEtContent().getText().toString();
                // An empty name only shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(name)) {
                    showToast(getResString(R.string.enter_name));
                } else {
                    KeyboardUtil.hideSoftInput(saveLedImageDialog.getEtContent());
                    closeDialogSafety(saveLedImageDialog);
                    // The loading dialog cannot be cancelled, so the user cannot interrupt the
                    // save chain. The save is posted through `handler` one second later, so
                    // `onDestroy` drops it if the activity closes first.
                    showNoCancelLoadingDialog();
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
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShared = isChecked;
            }
        });
        saveLedImageDialog.show();

    }

    private void saveLocal(String name) {
        // Renders from the off-screen `viewLedUpload` grid, so the pictures are drawn from a copy
        // of the pattern and the editing grid is left unchanged.
        viewLedUpload.setBackgroundTran();
        if (playMode == 0) {
            // Steady mode makes a single-frame GIF of the pattern. The bitmap is captured on the
            // UI thread; only the encoding runs in `doOnIOThread`, after which `uploadToOss`
            // continues the chain.
            viewLedUpload.clear();
            viewLedUpload.setAll160Data(viewLed.getData());
            Bitmap bitmap = BitmapUtils.getBitmapFromView8888(viewLedUpload);
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void aVoid) {
                    uploadToOss(name);
                }

                @Override
                public void doOnIOThread() {
                    filePath = GifUtil.createGif(bitmap);
                }
            });

        } else if (playMode == 1) {
            // Flash mode makes two frames, blank first (right after `clear`) and then the pattern,
            // so the GIF alternates off and on at `1000 / flashGap` per frame.
            viewLedUpload.clear();
            List<Bitmap> bitmapList = new ArrayList<>();
            Bitmap bitmap1 = BitmapUtils.getBitmapFromView8888(viewLedUpload);
            bitmapList.add(bitmap1);
            viewLedUpload.setAll160Data(viewLed.getData());
            Bitmap bitmap2 = BitmapUtils.getBitmapFromView8888(viewLedUpload);
            bitmapList.add(bitmap2);
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void aVoid) {
                    uploadToOss(name);
                }

                @Override
                public void doOnIOThread() {
                    filePath = GifUtil.createGif(bitmapList, (1000 / flashGap));
                }
            });
        } else {
            long a = System.currentTimeMillis();
            viewLedUpload.clear();
            List<Bitmap> allBitmapList = new ArrayList<>();
            List<Bitmap> breathList = new ArrayList<>();
            viewLedUpload.setAll160Data(viewLed.getData());
            // Breath mode renders the pattern at lightness 4 through 10, giving seven frames in
            // ascending order.
            for (int i = 4; i <=10; i++) {
                viewLedUpload.setLightness(i);
                Bitmap bitmap = BitmapUtils.getBitmapFromView8888(viewLedUpload);
                breathList.add(bitmap);
                allBitmapList.add(bitmap);
            }
            // Appends indices 5, 4, 3, 2, 1 of the seven frames (lightness 9 down to 5), making 12
            // frames: 4…10 then 9…5. Neither 10 nor 4 repeats, so the loop does not hold the peak
            // or the trough for an extra frame.
            allBitmapList.add(breathList.get(breathList.size() - 2));
            allBitmapList.add(breathList.get(breathList.size() - 3));
            allBitmapList.add(breathList.get(breathList.size() - 4));
            allBitmapList.add(breathList.get(breathList.size() - 5));
            allBitmapList.add(breathList.get(breathList.size() - 6));
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void aVoid) {
                    uploadToOss(name);
                }

                @Override
                public void doOnIOThread() {
                    // Breath output is an APNG, which is why `uploadToOss` gives it a `.png` key;
                    // the elapsed render and encode time is logged.
                    filePath = ApngUtils.createApng(allBitmapList, (1000 / breathGap));
                    long b = System.currentTimeMillis();
                    float a1 = (float) (b - a) / 1000f;
                    logMsg("生成消耗时长==" + a1 + "s");
                }
            });
        }
    }

    private void uploadToOss(String name) {
        // The key is `tailLight/<user>/<yyyyMMdd>/<millis>`, with `.png` for breath mode and
        // `.gif` otherwise. The returned URL is passed on as `picUrl`.
        fileName = String.valueOf(System.currentTimeMillis());
        String ossPicPath;
        if (playMode == 2)
            ossPicPath = "tailLight/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName + ".png";
        else
            ossPicPath = "tailLight/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName + ".gif";
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(filePath, ossPicPath, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String picUrl) {
                uploadFileToOss(name, picUrl);
            }

            @Override
            public void onFail() {
                // Any upload failure ends the chain here: the loading dialog is hidden and a
                // failure toast is shown.
                hideLoadingDialog();
                showToast(getResString(R.string.strava_share_fail));
            }
        });

    }

    private void uploadFileToOss(String name, String picUrl) {
        String localFilePath = FileUtil.getExternalFilesDir() + File.separator +
                getUserId_2() + File.separator + "led" + File.separator + fileName;
        // Stores the flagged packet (`isSend` true, 0x80 set on byte 0) under `led/<fileName>`
        // locally, then uploads it under the same day folder with no extension.
        byte[] bytes = getAllLeDData(true);
        FileUtil.writeFile(localFilePath, bytes);

        String ossFilePath = "tailLight/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + fileName;
        UploadOssHelper uploadOssHelper = new UploadOssHelper();
        uploadOssHelper.uploadData(localFilePath, ossFilePath, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String dataUrl) {
                // An edit updates the existing record in place, keeping its id and `origiText`.
                // Its `imgType` becomes `playMode + 1`, so breath (2) maps to 3.
                if (isEdit) {
                    ledImageInfo.setPublicStatus(isShared ? 1 : 0);
                    ledImageInfo.setImgName(name);
                    ledImageInfo.setImgUrl(picUrl);
                    ledImageInfo.setImgData(dataUrl);
                    ledImageInfo.setImgType(playMode + 1);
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
                    // A new pattern, including a copy, is added as a fresh record with the name,
                    // both URLs and the share state.
                    AddTailLightRequest tailLightRequest = new AddTailLightRequest();
                    tailLightRequest.setDeviceType("10601");
                    tailLightRequest.setSession(getSession());
                    tailLightRequest.setImgType(playMode + 1);
                    tailLightRequest.setImgName(name);
                    tailLightRequest.setImgUrl(picUrl);
                    tailLightRequest.setImgData(dataUrl);
                    tailLightRequest.setPublicStatus(isShared ? 1 : 0);
                    addImage(tailLightRequest);
                }
            }

            @Override
            public void onFail() {
                hideLoadingDialog();
                showToast(getResString(R.string.strava_share_fail));
            }
        });
    }

    private void addImage(AddTailLightRequest tailLightRequest) {
        RetrofitUtils.getApiUrl()
                .addTailLightImg(tailLightRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageInfo>() {
                    @Override
                    public void onSuccess(LedImageInfo data) {
                        // This activity closes, a refresh event with id 0 and code 4 is posted,
                        // and then, if the server returned a record, the detail screen opens with
                        // the local user's nickname, avatar and share state filled in. Errors
                        // while building that screen are caught and printed.
                        hideLoadingDialog();
                        finish();
                        EventBus.getDefault().post(new UpdateLedImageEvent(0L, 4));
                        if (data != null) {
                            try {
                                data.setNickName(UserInfoHelper.getInstance().getNickname());
                                data.setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                                data.setPublicStatus(isShared ? 1 : 0);
                                Intent intent1 = new Intent(getContext(), LedImageDetailActivity.class);
                                intent1.putExtra("led", data);
                                intent1.putExtra("mac", mac);
                                intent1.putExtra("isSave", isShared);
                                intent1.putExtra("productNo", "10601");
                                startActivity(intent1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int message) {
                        hideLoadingDialog();
                        showToast(getResString(R.string.strava_share_fail));
                    }
                });
    }

    private void updateLedImage(UpdateLedRequest ledRequest) {
        RetrofitUtils.getApiUrl()
                .updateTailLightImg(ledRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // This branch posts a refresh event for this image id with code 5 and
                        // opens the detail screen with the locally updated info.
                        hideLoadingDialog();
                        EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 5));
                        Intent intent1 = new Intent(getContext(), LedImageDetailActivity.class);
                        intent1.putExtra("led", ledImageInfo);
                        intent1.putExtra("mac", mac);
                        intent1.putExtra("isSave", isShared);
                        intent1.putExtra("productNo", "10601");
                        startActivity(intent1);

                        // Local records of this image for this device and user get the new data
                        // and picture URLs. The new packet is then pushed to the device at the
                        // slot stored in the first record's `getLocat()`. If there is no local
                        // record, nothing is pushed.
                        List<LedImageEntity> list = DbUtils.queryLedImage(mac, getUserId_2(), ledImageInfo.getId());
                        if (list != null && list.size() > 0) {
                            for (LedImageEntity ledImageEntity : list) {
                                ledImageEntity.setImgData(ledRequest.getImgData());
                                ledImageEntity.setImgUrl(ledRequest.getImgUrl());
                            }
                            DbUtils.saveLedImage(list);
                            EventBus.getDefault().post(new UpdateDevLedEvent());
                            int index = list.get(0).getLocat();
                            byte[] bytes = getAllLeDData(true);
                            LedController.updateLedToDev((int) ledImageInfo.getId(), mac, index, bytes);
                        }
                        // Reports `RESULT_OK` to the caller before closing.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int message) {
                       // An update failure only hides the loading dialog; no toast is shown.
                       hideLoadingDialog();
                    }
                });
    }

    private void showLedModeDialog() {
        // The dialog receives every current parameter. Its callback overwrites all eight fields at
        // once and refreshes the summary row.
        ledModeDialog = new LedModeDialog(this, playMode, lightness, flashGap, minFlashLightness, maxFlashLightness, breathGap, minBreathLightness, maxBreathLightness);
        ledModeDialog.setCallBack(new LedModeDialog.CallBack() {
            @Override
            public void onSet(int playMode, int lightness, int flashGap, int minFlashLightness, int maxFlashLightness,
                              int breathGap, int minBreathLightness, int maxBreathLightness) {
                LedStaticActivity.this.playMode = playMode;
                LedStaticActivity.this.lightness = lightness;
                LedStaticActivity.this.flashGap = flashGap;
                LedStaticActivity.this.minFlashLightness = minFlashLightness;
                LedStaticActivity.this.maxFlashLightness = maxFlashLightness;
                LedStaticActivity.this.breathGap = breathGap;
                LedStaticActivity.this.minBreathLightness = minBreathLightness;
                LedStaticActivity.this.maxBreathLightness = maxBreathLightness;
                updateUi();
            }
        });
        ledModeDialog.show();
    }

    /**
     * Mode 0 hides the rate row and shows `lightness`. Mode 1 shows the flash values, and any
     * other mode shows the breath values, so `maxBreathLightness` 5 with `breathGap` 8 reads "50%"
     * and "8 fps".
     */
    private void updateUi() {
        if (playMode == 0) {
            viewFlash.setVisibility(View.GONE);
            tvPlayMode.setText(getResString(R.string.laser_mode_1));
            tvLightness.setText(lightness * 10 + "%");
            ivPlayMode.setImageResource(R.drawable.ic_light_on);
        } else if (playMode == 1) {
            viewFlash.setVisibility(View.VISIBLE);
            tvPlayMode.setText(getResString(R.string.laser_mode_2));
            tvLightness.setText(maxFlashLightness * 10 + "%");
            ivPlayMode.setImageResource(R.drawable.ic_flash_led);
            tvTime.setText(flashGap + " " + getContext().getResources().getString(R.string.unit_fps));
        } else {
            viewFlash.setVisibility(View.VISIBLE);
            tvPlayMode.setText(getResString(R.string.breathe));
            tvLightness.setText(maxBreathLightness * 10 + "%");
            ivPlayMode.setImageResource(R.drawable.ic_breate_led);
            tvTime.setText(breathGap + " " + getContext().getResources().getString(R.string.unit_fps));
        }
    }

    private void showLedPlayDialog() {
        // The preview uses the unflagged packet, the same one that is sent over Bluetooth.
        ledPlayDialog = new LedPlayDialog(this, getAllLeDData(false));
        ledPlayDialog.show();
    }

    /**
     * Builds the device packet: a 12-byte header followed by the grid body. The body is
     * `viewLed.getData()` with 16 positions dropped. Read as rows of ten, these are the two
     * outermost cells at each end of rows 0, 1, 14 and 15, so a 160-byte grid leaves 144 bytes.
     */
    private byte[] getAllLeDData(boolean isSend) {
        List<Byte> bodyData = new ArrayList<>();
        byte[] bytes = viewLed.getData();
        for (int i = 0; i < bytes.length; i++) {
            if (i != 0 && i != 1 && i != 8 && i != 9 && i != 10 && i != 11 && i != 18 && i != 19
                    && i != 140 && i != 141 && i != 148 && i != 149 && i != 150
                    && i != 151 && i != 158 && i != 159
            )
                bodyData.add(bytes[i]);
        }
        List<Byte> data = new ArrayList<>();
        // Byte 0 is `playMode`, with 0x80 added for the stored file form; breath mode therefore
        // gives 0x82 when stored and 0x02 when sent or previewed.
        if (isSend) {
            byte b = (byte) (playMode | 0x80);
            data.add(b);
        } else {
            byte b = (byte) (playMode);
            data.add(b);
        }
        // Steady layout: lightness, 1, 0x03, eight zeros, then the body three times. For a
        // 144-byte body that totals 12 + 432 = 444 bytes. Byte 2 is fixed at 1 here, so no rate is
        // stored for this mode.
        if (playMode == 0) {
            data.add((byte) lightness);
            data.add((byte) 1);
            data.add((byte)0x03);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.addAll(bodyData);
            data.addAll(bodyData);
            data.addAll(bodyData);
        } else if (playMode == 1) {
            data.add((byte) maxFlashLightness);
            data.add((byte) flashGap);
            data.add((byte) 1);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.addAll(bodyData);
        } else if (playMode == 2) {
            data.add((byte) maxBreathLightness);
            data.add((byte) breathGap);
            data.add((byte) 1);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.add((byte) 0);
            data.addAll(bodyData);
        }
        // Any other `playMode` value yields only byte 0.
        return AppUtils.listTobyteArr(data);
    }

    private void showNotConnectDialog() {
        // A single-button notice with no close control that just dismisses itself.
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
        // Kept in a field so that the two event handlers below can update or close this dialog.
        sendLedDataDialog = new SendLedDataDialog(this);
        sendLedDataDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledFileSendEvent(LedFileSendEvent ledFileSendEvent) {
        // Progress is applied only while the send dialog is showing; at 100 or above, the dialog
        // closes 500 ms later through `handler`.
        if (ledFileSendEvent != null && sendLedDataDialog != null && sendLedDataDialog.isShowing()) {
            sendLedDataDialog.setProgress(ledFileSendEvent.getProgress());
            if (ledFileSendEvent.getProgress() >= 100) {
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
        // If Bluetooth is off, the send dialog closes. If it is on, the dialog closes only when
        // the local device record exists, its `getDeviceUpdate()` is 0 and the device reports
        // state 0; with no record or a non-zero update flag, the dialog stays.
        if (BleUtils.isBlueEnable()) {
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId_2());
            if (ledSensorEntity != null && ledSensorEntity.getDeviceUpdate() == 0) {
                int connectState = LedController.getConnectState(mac);
                if (connectState == 0) {
                    closeDialogSafety(sendLedDataDialog);
                }
            }
        } else {
            closeDialogSafety(sendLedDataDialog);
        }
    }

    private void showGiveDialog() {
        commonTipDialog = new CommonTipDialog(this);
        // Confirming discards the drawing and closes the activity; cancelling returns to editing.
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

    private void showBleDialog() {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.no_access_bluetooth));
        commonTipDialog.setConfirmText(getResString(R.string.set_up));
        commonTipDialog.setCancelText(getResString(R.string.close));
        // The confirm button opens the system enable prompt through `launcherBle`; any exception
        // while launching is caught and printed.
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                try {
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
     * `super` is not called, so back never closes the activity without confirmation.
     */
    @Override
    public void onBackPressed() {
        showGiveDialog();
    }

    /**
     * `index` picks the message: 1 from Finish, 2 from Send, and anything else (3 from Play).
     */
    private void showNoMakeDialog(int index) {
        commonTipDialog = new CommonTipDialog(this);
        if (index == 1)
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip));
        else if (index == 2)
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip_1));
        else
            commonTipDialog.setContent(getResString(R.string.no_make_led_tip_2));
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

    /**
     * Any byte above zero counts as drawn. Bytes are signed, so values from 0x80 to 0xFF are
     * negative and are not counted. The scan covers the full array, including the positions that
     * `getAllLeDData` drops.
     */
    private boolean hasMakeImage() {
        byte[] bts = viewLed.getData();
        for (byte b : bts) {
            if (b > 0) {
                return true;
            }
        }
        return false;
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tvSend = (TextView) findViewById(R.id.tv_send);
        viewRed = (RelativeLayout) findViewById(R.id.view_red);
        viewYellow = (RelativeLayout) findViewById(R.id.view_yellow);
        viewRedYellow = (LinearLayout) findViewById(R.id.view_red_yellow);
        viewErase = (RelativeLayout) findViewById(R.id.view_erase);
        viewClear = (RelativeLayout) findViewById(R.id.view_clear);
        viewLed = (LedView) findViewById(R.id.view_led);
        ivRed = (ImageView) findViewById(R.id.iv_red);
        ivYellow = (ImageView) findViewById(R.id.iv_yellow);
        ivRedYellow = (ImageView) findViewById(R.id.iv_red_yellow);
        ivErase = (ImageView) findViewById(R.id.iv_erase);
        viewMove = (RelativeLayout) findViewById(R.id.view_move);
        ivLedMove = (ImageView) findViewById(R.id.iv_led_move);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvPlay = (TextView) findViewById(R.id.tv_play);
        ivMoveUp = (ImageView) findViewById(R.id.iv_move_up);
        ivMoveLeft = (ImageView) findViewById(R.id.iv_move_left);
        ivMoveRight = (ImageView) findViewById(R.id.iv_move_right);
        ivMoveDown = (ImageView) findViewById(R.id.iv_move_down);
        viewCtrl = (RelativeLayout) findViewById(R.id.view_ctrl);
        viewPlayMode = (LinearLayout) findViewById(R.id.view_play_mode);
        ivPlayMode = (ImageView) findViewById(R.id.iv_play_mode);
        tvPlayMode = (MediumBoldTextView) findViewById(R.id.tv_play_mode);
        viewFlash = (LinearLayout) findViewById(R.id.view_flash);
        viewLight = (LinearLayout) findViewById(R.id.view_light);
        tvTime = (MediumBoldTextView) findViewById(R.id.tv_time);
        tvLightness = (MediumBoldTextView) findViewById(R.id.tv_lightness);
        // A second grid used only as a render target for the saved pictures.
        viewLedUpload = (LedView) findViewById(R.id.view_led_upload);
        viewSetting = (LinearLayout) findViewById(R.id.view_setting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed save and dialog close so that they cannot run on a destroyed
        // activity, then closes every dialog and unregisters from EventBus.
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(saveLedImageDialog);
        closeDialogSafety(ledModeDialog);
        closeDialogSafety(ledPlayDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(sendLedDataDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
