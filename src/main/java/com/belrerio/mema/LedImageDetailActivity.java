/*
 * Shows one LED image record passed in the launching Intent. Its owner can share, edit, copy or
 * delete it, any user can collect it, and its pixel data can be pushed to the Bluetooth device
 * identified by mac. updateUi renders the record, starts a download of its image data to a
 * per-user folder, and checks the local database to see whether the image is already on the
 * device; the play, send and delete actions later read that folder path and the
 * hasAddToDev/del_pos pair. Server calls go through RetrofitUtils and, on success, update local
 * fields and post UpdateLedImageEvent with an action code. Device transfers report progress
 * through LedFileSendEvent, which drives the send dialog, and the EventBus subscription lasts from
 * onCreate to onDestroy.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedImageEntity;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.LedMoreDialog;
import com.belrerio.mema.dialog.SendLedDataDialog;
import com.belrerio.mema.eventbus.DelLastLedImageEvent;
import com.belrerio.mema.eventbus.LedFileSendEvent;
import com.belrerio.mema.eventbus.UpdateDevLedEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.eventbus.UpdateLedImageEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.AddDevLedRequest;
import com.belrerio.mema.network.bean.request.OpLedImageRequest;
import com.belrerio.mema.network.bean.request.UpdateLedRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述: led图片详情
 */

public class LedImageDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View references are bound once in initView, which onCreate calls right after setContentView
     * and before any of them is used.
     */
    private CommonTitleView ctvTitle;
    private TextView tvSend;
    private RoundedImageView ivAvatar;
    private TextView tvUserName;
    private TextView tvDate;
    private TextView tvName;
    private ToggleButton tbShared;
    private TextView tvPlay;
    private ImageView ivLed;
    private LinearLayout viewCollect;
    private ImageView ivCollect;
    private TextView tvCollect;
    private LinearLayout viewLedShare;
    private ImageView ivShare;
    private RelativeLayout viewB1;
    private RelativeLayout viewB2;
    private ImageView ivLedB2;
    private TextView tvState;

    /**
     * Both values come from the Intent; productNo picks the B2 or non-B2 layout and editor
     * screens, and is sent as the device type and tail light number in requests.
     */
    private String mac;
    private String productNo;
    /**
     * Local folder path built by updateUi for the downloaded image data; play and add read the
     * bytes from it, and it stays null until updateUi runs with a non-null record.
     */
    private String ledImageFilePath;

    /**
     * Only the most recent dialog of each kind is held; every show method replaces the reference,
     * so onDestroy closes just the latest instance of each.
     */
    private LedMoreDialog ledMoreDialog;
    private CommonTipDialog commonTipDialog;
    private SendLedDataDialog sendLedDataDialog;

    /**
     * Deserialized from the "led" extra; most handlers dereference it directly, so the screen
     * expects that extra to be present.
     */
    private LedImageInfo ledImageInfo;
    /**
     * Set by updateUi when the local table already holds this image for this mac and user; delete
     * then removes the device file at del_pos and adjusts the show position.
     */
    private boolean hasAddToDev;
    /**
     * Device slot of the first matching local entry, read in updateUi; it is meaningful only while
     * hasAddToDev is true.
     */
    private int del_pos;
    /**
     * Created on the main thread during field initialization; it carries both the tip auto-close
     * and the delayed send-dialog close, and onDestroy clears it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the extras, wires the listeners, renders the record, optionally shows the share
        // tip, and registers for EventBus last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_image_detail);
        initView();

        ledImageInfo = (LedImageInfo) getIntent().getSerializableExtra("led");
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        boolean isSave = getIntent().getBooleanExtra("isSave", false);
        logMsg("productNo==" + productNo);

        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.ic_led_detail_more);
        // The more button is hidden by default; updateUi shows it again only when the image
        // belongs to the current user.
        ctvTitle.setRightGone();
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });

        tvPlay.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        viewCollect.setOnClickListener(this);
        // Only a check acts, setting isShared and calling updateLed; unchecking does nothing,
        // including the programmatic uncheck after a failed update.
        tbShared.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isShared = true;
                    updateLed();
                }
            }
        });

        updateUi();

        // isSave defaults to false, so only callers that pass it as true see the share tip on
        // arrival.
        if (isSave){
            showShareTipDialog();
        }

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus throws when the same subscriber registers twice, so the check prevents a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void updateUi() {
        // The whole render is skipped when the record is null, leaving the layout defaults and
        // ledImageFilePath null.
        if (ledImageInfo!=null){
            // Types 1, 2 and 3 share the static-image title, 4 uses the dy title, and every other
            // value uses the barrage title; each appends "(#id)", so type 4 with id 27 shows the
            // dy string followed by "(#27)".
            if (ledImageInfo.getImgType()==1 || ledImageInfo.getImgType()==2 || ledImageInfo.getImgType()==3){
                ctvTitle.changeTitle(getResString(R.string.static_image_1) + "(#" + ledImageInfo.getId() + ")");
            }else if (ledImageInfo.getImgType()==4){
                ctvTitle.changeTitle(getResString(R.string.dy_image_1) + "(#" + ledImageInfo.getId() + ")");
            }else {
                ctvTitle.changeTitle(getResString(R.string.barrage_image_1) + "(#" + ledImageInfo.getId() + ")");
            }

            tvName.setText(ledImageInfo.getImgName());
            tvUserName.setText(ledImageInfo.getNickName());

            GlideUtils.loadImgAvatarUrl(this, ivAvatar, ledImageInfo.getHeaderUrl());

            tvDate.setText(DateUtils.convertTo(ledImageInfo.getCreateDate(), this));

            // B2 products use the second preview container and every other product uses the first;
            // only the visible one gets the image loaded.
            if (DeviceHelper.isB2Device(productNo)){
                viewB1.setVisibility(View.GONE);
                viewB2.setVisibility(View.VISIBLE);
                GlideUtils.loadImageUrl(ivLedB2, ledImageInfo.getImgUrl());
            }else {
                viewB1.setVisibility(View.VISIBLE);
                viewB2.setVisibility(View.GONE);
                GlideUtils.loadImageUrl(ivLed, ledImageInfo.getImgUrl());
            }

            // Owner-only branch: the more menu and the share row appear only when the record's
            // user id equals the current user's; for others the share row is INVISIBLE, so it
            // still takes layout space.
            if (ledImageInfo.getUserId() == getUserId_2()){
                // Statuses 0 and 3 keep the share toggle usable, and 3 also shows the not_agree
                // label; status 1 and any other value swap the toggle for the share icon, labelled
                // under_review or has_shared.
                if (ledImageInfo.getPublicStatus()==0){
                    ctvTitle.setRightVisible();
                    tbShared.setVisibility(View.VISIBLE);
                    ivShare.setVisibility(View.INVISIBLE);
                    tvState.setText("");
                }else if (ledImageInfo.getPublicStatus()==3){
                    ctvTitle.setRightVisible();
                    tbShared.setVisibility(View.VISIBLE);
                    ivShare.setVisibility(View.INVISIBLE);
                    tvState.setText("(" + getResString(R.string.not_agree) + ")");
                }else if (ledImageInfo.getPublicStatus()==1){
                    ctvTitle.setRightVisible();
                    tbShared.setVisibility(View.INVISIBLE);
                    ivShare.setVisibility(View.VISIBLE);
                    tvState.setText("(" + getResString(R.string.under_review) + ")");
                }else {
                    ctvTitle.setRightVisible();
                    tbShared.setVisibility(View.INVISIBLE);
                    ivShare.setVisibility(View.VISIBLE);
                    tvState.setText("(" + getResString(R.string.has_shared) + ")");
                }
                viewLedShare.setVisibility(View.VISIBLE);
            }else {
                viewLedShare.setVisibility(View.INVISIBLE);
            }

            // Any positive collection status shows the filled icon; the counter shows the raw
            // collection count.
            if (ledImageInfo.getCollectionStatus() > 0){
                ivCollect.setImageResource(R.drawable.ic_collect_over);
            }else {
                ivCollect.setImageResource(R.drawable.ic_collect_gray);
            }
            tvCollect.setText(String.valueOf(ledImageInfo.getCollection()));

            // Layout is external files dir / user id / download_led / image id; the edit and copy
            // handlers rebuild this same path to test whether the download has produced the file.
            ledImageFilePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2()
                    + File.separator + "download_led" + File.separator + ledImageInfo.getId();
            FileUtil.createFolder(ledImageFilePath);
            // The download is handed to WorkUtils, so the file may not exist yet when the user
            // taps play, edit or copy.
            WorkUtils.downLoadLedWork(ledImageInfo.getImgData(), ledImageFilePath);

            // A match for this mac, user and image id means the image is already on the device, so
            // send is disabled and del_pos takes the first match's slot.
            List<LedImageEntity> ledImageEntities = DbUtils.queryLedImage(mac, getUserId_2(), ledImageInfo.getId());
            if (ledImageEntities != null && ledImageEntities.size() > 0){
                tvSend.setEnabled(false);
                tvSend.setText(getResString(R.string.has_add_led));
                tvSend.setBackgroundResource(R.drawable.bg_led_pre_gray_23);
                tvSend.setTextColor(Color.parseColor("#5C616B"));
                hasAddToDev = true;
                del_pos = ledImageEntities.get(0).getLocat();
            }else {
                tvSend.setEnabled(true);
                tvSend.setText(getResString(R.string.add_to_cutby));

                // With hasAddToDev false, a later delete skips all device and local-table cleanup.
                hasAddToDev = false;
            }
        }
    }

    private void showMoreDialog() {
        // A fresh dialog is built on every tap; status 1 hides edit, status 2 hides edit and
        // delete, and copy is offered for every status.
        ledMoreDialog = new LedMoreDialog(this);
        if (ledImageInfo!=null){
            if (ledImageInfo.getPublicStatus()==1){
                ledMoreDialog.getViewEdit().setVisibility(View.GONE);
            }else if (ledImageInfo.getPublicStatus()==2){
                ledMoreDialog.getViewEdit().setVisibility(View.GONE);
                ledMoreDialog.getViewDel().setVisibility(View.GONE);
            }
        }
        ledMoreDialog.getViewDel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ledMoreDialog.dismiss();

                delLedImage();
            }
        });
        ledMoreDialog.getViewEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ledMoreDialog.dismiss();

                // If the download has not produced the file yet, the no-connection tip is shown
                // instead of opening an editor.
                String path = FileUtil.getExternalFilesDir() + File.separator + getUserId_2()
                        + File.separator + "download_led" + File.separator + ledImageInfo.getId();
                File file = new File(path);
                if (!file.exists()){
                    showTipDialog();
                    return;
                }

                // Six target screens come from the type group (1–3, 4, other) crossed with
                // productNo equal to "10601" or not; edit passes isEdit and productNo and starts
                // the screen through launcherEdit.
                if (ledImageInfo.getImgType()==1 || ledImageInfo.getImgType()==2 || ledImageInfo.getImgType()==3){
                    if (productNo.equals("10601")){
                        Intent intent = new Intent(getContext(), LedStaticActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("productNo", productNo);
                        launcherEdit.launch(intent);
                    }else {
                        Intent intent = new Intent(getContext(), LedStaticB2Activity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("productNo", productNo);
                        launcherEdit.launch(intent);
                    }
                }else if (ledImageInfo.getImgType()==4){
                    if (productNo.equals("10601")){
                        Intent intent = new Intent(getContext(), LedDyActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("productNo", productNo);
                        launcherEdit.launch(intent);
                    }else {
                        Intent intent = new Intent(getContext(), LedDyB2Activity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("productNo", productNo);
                        launcherEdit.launch(intent);
                    }
                }else {
                    if (productNo.equals("10601")){
                        Intent intent = new Intent(getContext(), LedBarrageActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("productNo", productNo);
                        launcherEdit.launch(intent);
                    }else {
                        Intent intent = new Intent(getContext(), LedBarrageB2Activity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("productNo", productNo);
                        launcherEdit.launch(intent);
                    }
                }
            }
        });
        ledMoreDialog.getViewCopy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ledMoreDialog.dismiss();

                String path = FileUtil.getExternalFilesDir() + File.separator + getUserId_2()
                        + File.separator + "download_led" + File.separator + ledImageInfo.getId();
                File file = new File(path);
                if (!file.exists()){
                    showTipDialog();
                    return;
                }

                // Copy follows the same routing as edit but passes isCopy instead of isEdit and
                // adds no productNo extra.
                if (ledImageInfo.getImgType()==1 || ledImageInfo.getImgType()==2 || ledImageInfo.getImgType()==3){
                    if (productNo.equals("10601")) {
                        Intent intent = new Intent(getContext(), LedStaticActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isCopy", true);
                        launcherEdit.launch(intent);
                    }else {
                        Intent intent = new Intent(getContext(), LedStaticB2Activity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isCopy", true);
                        launcherEdit.launch(intent);
                    }
                }else if (ledImageInfo.getImgType()==4){
                    if (productNo.equals("10601")) {
                        Intent intent = new Intent(getContext(), LedDyActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isCopy", true);
                        launcherEdit.launch(intent);
                    }else {
                        Intent intent = new Intent(getContext(), LedDyB2Activity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isCopy", true);
                        launcherEdit.launch(intent);
                    }
                }else {
                    if (productNo.equals("10601")) {
                        Intent intent = new Intent(getContext(), LedBarrageActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isCopy", true);
                        launcherEdit.launch(intent);
                    }else {
                        Intent intent = new Intent(getContext(), LedBarrageB2Activity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("led", ledImageInfo);
                        intent.putExtra("isCopy", true);
                        launcherEdit.launch(intent);
                    }
                }
            }
        });
        ledMoreDialog.show();
    }

    /**
     * Registered as a field initializer so it exists before the activity reaches STARTED, as the
     * Activity Result API requires; RESULT_OK from an editor closes this screen, and any other
     * result leaves it open.
     */
    private final ActivityResultLauncher<Intent> launcherEdit = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                finish();
            }
        }
    });

    private void delLedImage() {
        // The server delete runs first; device and local cleanup happen only in the success
        // callback.
        showLoadingDialog();

        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(ledImageInfo.getId());

        RetrofitUtils.getApiUrl().deleteTailLightImg(request).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoadingDialog();

                        // Code 3 is posted for delete; collect posts 1, uncollect 2 and share 5.
                        EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 3));

                        // When the image is on the device, this deletes the device file at
                        // del_pos, deletes the local row, then syncs local data to the device.
                        if (hasAddToDev){
                            LedController.delFile(String.valueOf(del_pos));
                            DbUtils.delLedImageById(mac, getUserId_2(), ledImageInfo.getId());
                            LedController.syncLocalDataToDev(mac);

                            // The remaining list is read after the row is deleted. If play mode is
                            // 1 and the deleted slot was the one shown, the show position moves to
                            // the last entry's slot. Example: slot 3 was shown and slots 0 and 5
                            // remain in that order, so showPos becomes 5 and setShowMode is sent
                            // with 5.
                            List<LedImageEntity> list1 = DbUtils.queryLedImage(mac, UserInfoHelper.getInstance().getUserId());
                            if (list1 != null && list1.size()>0){
                                LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
                                if (entity!=null){
                                    if (entity.getPlayMode()==1 && del_pos==entity.getShowPos()){
                                        int last = list1.get(list1.size()-1).getLocat();
                                        entity.setShowPos(last);
                                        DbUtils.updateLedDev(entity);
                                        LedController.setShowMode(mac, 1, last);
                                    }
                                }
                            }else {
                                // No images remain for this device, so reSyncWhenZero runs instead
                                // of a show-position change.
                                logMsg("全部清空");
                                LedController.reSyncWhenZero(mac);
                            }
                            EventBus.getDefault().post(new UpdateDevLedEvent());
                        }

                        // finish runs on every successful delete, whether or not the image was on
                        // the device; on failure the screen stays open and shows a tip.
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int error) {
                        hideLoadingDialog();
                        showTipDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_play:
                // Connection state 1 is the only state that allows play; otherwise the tip shown
                // depends on whether Bluetooth is enabled.
                if (LedController.getConnectState(mac)==1){
                    if (ledImageFilePath!=null){
                        byte[] bytes = AppUtils.getBytesByFile(ledImageFilePath);
                        if (bytes!=null){
                            showSendLedDataDialog();
                            // Clears the top bit of the first byte before sending to slot "0", so
                            // 0x85 becomes 0x05; addDevImage sets the same bit instead.
                            bytes[0] = (byte) (bytes[0] & 127);
                            LedController.sendDiyLed(mac, "0", bytes, productNo);
                        }
                    }

                    // Statistic code 5 is recorded on every connected play tap, even when the file
                    // could not be read.
                    RxHelper.statisticsLedImage(ledImageInfo.getId(), 5);
                }else {
                    if (isBlueEnable()){
                        showNotConnectDialog();
                    }else {
                        showBleDialog();
                    }
                }
                break;
            case R.id.tv_send:
                if (LedController.getConnectState(mac)==1){
                    // Add needs a connection and a finished sync; with 10 or more local images for
                    // this device, the max dialog offers the manage screen instead of adding.
                    if (LedController.isSyncOk(mac)){
                        List<LedImageEntity> list = DbUtils.queryLedImage(mac, getUserId_2());
                        if (list != null && list.size()>=10){
                            showMaxImageDialog();
                        }else {
                            // Statistic code 4 is recorded for an add attempt, before the send
                            // dialog opens and the request is made.
                            RxHelper.statisticsLedImage(ledImageInfo.getId(), 4);

                            showSendLedDataDialog();
                            addDevImage();
                        }
                    }else {
                        showSyncDialog();
                    }
                }else {
                    if (isBlueEnable()){
                        showNotConnectDialog();
                    }else {
                        showBleDialog();
                    }
                }
                break;
            case R.id.view_collect:
                // The current collection status picks the request; the local record flips only
                // after the server call succeeds.
                if (ledImageInfo.getCollectionStatus()>0){
                    cancelCollect();
                }else {
                    collect();
                }
                break;
        }
    }

    private void collect(){
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(ledImageInfo.getId());

        RetrofitUtils.getApiUrl().addTailLightCollect(request).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoadingDialog();

                        // On success the status becomes 1 and the count rises by one, so 12
                        // becomes 13; cancelCollect mirrors this with status 0 and the count minus
                        // one.
                        EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 1));
                        ledImageInfo.setCollectionStatus(1);
                        ledImageInfo.setCollection(ledImageInfo.getCollection() + 1);
                        if (ledImageInfo.getCollectionStatus()>0){
                            ivCollect.setImageResource(R.drawable.ic_collect_over);
                        }else {
                            ivCollect.setImageResource(R.drawable.ic_collect_gray);
                        }
                        tvCollect.setText(String.valueOf(ledImageInfo.getCollection()));
                    }

                    @Override
                    public void onFailure(int code, int error) {
                        hideLoadingDialog();
                        showTipDialog();
                    }
                });
    }

    private void cancelCollect(){
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(ledImageInfo.getId());

        RetrofitUtils.getApiUrl().deleteTailLightCollect(request).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoadingDialog();

                        EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 2));
                        ledImageInfo.setCollectionStatus(0);
                        ledImageInfo.setCollection(ledImageInfo.getCollection() - 1);
                        if (ledImageInfo.getCollectionStatus()>0){
                            ivCollect.setImageResource(R.drawable.ic_collect_over);
                        }else {
                            ivCollect.setImageResource(R.drawable.ic_collect_gray);
                        }
                        tvCollect.setText(String.valueOf(ledImageInfo.getCollection()));
                    }

                    @Override
                    public void onFailure(int code, int error) {
                        hideLoadingDialog();
                        showTipDialog();
                    }
                });
    }

    /**
     * Set only by the share toggle; updateLed turns it into publicStatus 1, or 0 while it is still
     * false.
     */
    private boolean isShared;

    private void updateLed() {
        // Resends the full current record with the new public status; on success it marks the
        // record as status 1, re-renders, posts code 5 and shows the share tip.
        showLoadingDialog();

        UpdateLedRequest request = new UpdateLedRequest();
        request.setId(ledImageInfo.getId());
        request.setDeviceType(productNo);
        request.setSession(getSession());
        request.setImgType(ledImageInfo.getImgType());
        request.setImgName(ledImageInfo.getImgName());
        request.setImgUrl(ledImageInfo.getImgUrl());
        request.setImgData(ledImageInfo.getImgData());
        request.setPublicStatus(isShared ? 1 : 0);
        request.setOrigiText(ledImageInfo.getOrigiText());
        request.setCreateDate(ledImageInfo.getCreateDate());

        RetrofitUtils.getApiUrl().updateTailLightImg(request).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoadingDialog();

                        tbShared.setVisibility(View.GONE);
                        ivShare.setVisibility(View.VISIBLE);

                        // The local status becomes 1 whatever the server decides later, so
                        // updateUi then shows the under_review label and the share icon.
                        ledImageInfo.setPublicStatus(1);
                        updateUi();

                        EventBus.getDefault().post(new UpdateLedImageEvent(ledImageInfo.getId(), 5));
                        showShareTipDialog();
                    }

                    @Override
                    public void onFailure(int code, int error) {
                        hideLoadingDialog();
                        // Resetting the toggle sends no new request, because the listener reacts
                        // only to checks.
                        tbShared.setChecked(false);
                        showTipDialog();
                    }
                });
    }

    private void showNotConnectDialog() {
        // Single-button acknowledgement; it is set up the same way as showSyncDialog and
        // showShareTipDialog, differing only in the content string, and confirm only dismisses.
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

    private void showSyncDialog() {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.data_sync));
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

    private void showMaxImageDialog() {
        // Confirm finishes this screen and opens the image manage screen in edit mode for the same
        // device; only the confirm button gets a listener here.
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.max_image_tip));
        commonTipDialog.setConfirmText(getResString(R.string.yes));
        commonTipDialog.setCancelText(getResString(R.string.no));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();

                finish();
                Intent intent = new Intent(getContext(), LedImageManageActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                intent.putExtra("isEdit", true);
                startActivity(intent);
            }
        });
        commonTipDialog.show();
    }

    private void addDevImage() {
        // Builds the add request, picks a weight and a device slot, and on success writes the
        // bytes to that slot and refreshes the device image data.
        AddDevLedRequest request = new AddDevLedRequest();
        request.setId((int) ledImageInfo.getId());
        request.setMac(mac);
        request.setSession(getSession());
        // productNo must be numeric here, since Integer.parseInt throws on anything else.
        request.setTailLightNum(Integer.parseInt(productNo));

        // Weight is one more than the first entry from queryLedImageOrder, so 4 gives 5; an empty
        // or null list gives 0.
        List<LedImageEntity> list = DbUtils.queryLedImageOrder(mac, getUserId_2());
        if (list!=null && list.size()>0){
            request.setWeight(list.get(0).getWeight() + 1);
        }else {
            request.setWeight(0);
        }

        LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
        // With no device entity, locat is left at the request's default; with a null or empty file
        // list it is 0.
        if (entity != null){
            byte[] arr = entity.getFileArr();
            if (arr != null && arr.length != 0){
                logMsg("fileArr==" + Arrays.toString(arr));
                // first slot 0..9 whose ASCII digit is not in the device file list
                int freePos = 0;
                // Example: file list {48, 49, -1} marks slots 0 and 1 as taken and ignores the -1,
                // so freePos is 2; if all ten digits are present, no slot breaks the loop and
                // freePos stays 0.
                for (int i = 0; i < 10; i++){
                    boolean isNext = false;
                    for (byte b : arr){
                        if (b != -1 && i + 48 == b){
                            isNext = true;
                            break;
                        }
                    }
                    if (isNext){
                        continue;
                    }
                    freePos = i;
                    break;
                }
                logMsg("freePos==" + freePos);
                request.setLocat(freePos);
            }else {
                request.setLocat(0);
            }
        }

        RetrofitUtils.getApiUrl().addTailLightDataList(request).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoadingDialog();

                        tvSend.setEnabled(false);
                        tvSend.setText(getResString(R.string.has_add_led));
                        tvSend.setBackgroundResource(R.drawable.bg_led_pre_gray_23);
                        tvSend.setTextColor(Color.parseColor("#5C616B"));

                        if (ledImageFilePath!=null){
                            byte[] bytes = AppUtils.getBytesByFile(ledImageFilePath);
                            if (bytes != null) {
                                // Sets the top bit of the first byte before the write, so 0x05
                                // becomes 0x85; the send dialog stays open until LedFileSendEvent
                                // progress closes it, and is closed here when no bytes could be
                                // read.
                                bytes[0] = (byte) (bytes[0] | 0x80);
                                LedController.addLedToDev(mac, request.getLocat(), bytes);
                            } else {
                                closeDialogSafety(sendLedDataDialog);
                            }
                        } else {
                            closeDialogSafety(sendLedDataDialog);
                        }

                        // Device image data is requested again after every successful add, whether
                        // or not bytes were written.
                        RxHelper.getLedImageData(mac, productNo);
                    }

                    @Override
                    public void onFailure(int code, int error) {
                        closeDialogSafety(sendLedDataDialog);
                        hideLoadingDialog();
                        // Code 991 only switches the button to its added state, with no tip and no
                        // device write; any other failure shows the tip.
                        if (code == 991){
                            tvSend.setEnabled(false);
                            tvSend.setText(getResString(R.string.has_add_led));
                            tvSend.setBackgroundResource(R.drawable.bg_led_pre_gray_23);
                            tvSend.setTextColor(Color.parseColor("#5C616B"));
                        }else {
                            showTipDialog();
                        }
                    }
                });
    }

    private void showSendLedDataDialog() {
        // A new dialog is made on each call; the progress and update handlers work on whichever
        // instance this field holds.
        sendLedDataDialog = new SendLedDataDialog(this);
        sendLedDataDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ledFileSendEvent(LedFileSendEvent event) {
        // Progress is forwarded only while the dialog is showing; at 100 or more the dialog closes
        // 500 ms later through the shared handler.
        if (event!=null){
            if (sendLedDataDialog!=null){
                if (sendLedDataDialog.isShowing()){
                    sendLedDataDialog.setProgress(event.getProgress());
                    if (event.getProgress()>=100){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeDialogSafety(sendLedDataDialog);
                            }
                        },500);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        // Closes the send dialog when Bluetooth is off, or when the device entity exists with
        // deviceUpdate 0 and connection state 0; any other case leaves it open.
        if (BleUtils.isBlueEnable()){
            LedSensorEntity entity = DbUtils.queryLedDev(mac, getUserId_2());
            if ((entity!=null && entity.getDeviceUpdate()==0) && LedController.getConnectState(mac) == 0){
                closeDialogSafety(sendLedDataDialog);
            }
        }else {
            closeDialogSafety(sendLedDataDialog);
        }
    }

    /**
     * The result of the enable request is not read; each later tap re-checks the adapter and the
     * connection state.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
        }
    });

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
                    // The action string equals BluetoothAdapter.ACTION_REQUEST_ENABLE; a failed
                    // launch is only printed.
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    launcherBle.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commonTipDialog.show();
    }

    private void showTipDialog() {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.no_internet_connection));
        commonTipDialog.setNoClose();
        commonTipDialog.setNoBtn();
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.show();
        // Removing every callback on the shared handler also drops any pending delayed close of
        // the send dialog; then this tip closes itself after 1000 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDialogSafety(commonTipDialog);
            }
        },1000);
    }

    private void showShareTipDialog() {
        commonTipDialog = new CommonTipDialog(this);
        commonTipDialog.setContent(getResString(R.string.share_tip));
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delLastLedImageEvent(DelLastLedImageEvent event) {
        finish();
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tvSend = (TextView) findViewById(R.id.tv_send);
        ivAvatar = (RoundedImageView) findViewById(R.id.iv_avatar);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvName = (TextView) findViewById(R.id.tv_name);
        tbShared = (ToggleButton) findViewById(R.id.tb_shared);
        tvPlay = (TextView) findViewById(R.id.tv_play);
        ivLed = (ImageView) findViewById(R.id.iv_led);
        viewCollect = (LinearLayout) findViewById(R.id.view_collect);
        ivCollect = (ImageView) findViewById(R.id.iv_collect);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        viewLedShare = (LinearLayout) findViewById(R.id.view_led_share);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        tvState = (TextView) findViewById(R.id.tv_state);
        viewB1 = (RelativeLayout) findViewById(R.id.view_b1);
        viewB2 = (RelativeLayout) findViewById(R.id.view_b2);
        ivLedB2 = (ImageView) findViewById(R.id.iv_led_b2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops delayed closes from running after destroy; the held dialogs
        // are then closed, and unregistering stops event delivery to this instance.
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(ledMoreDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(sendLedDataDialog);
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
