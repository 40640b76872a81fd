/*
 * Shows a chosen photo with one of four watermark overlays and exports the composed preview as an
 * image. A record is loaded by "motionId", and that id is passed to the four fragments. A
 * four-column grid of styles swaps which fragment fills fl_content. The share button renders the
 * rlCenter container to a bitmap and routes it one of three ways: to the gallery after a storage
 * permission check, to a JPEG opened in PostNewsActivity, or to a JPEG handed to sharePic. The
 * screen stays registered on EventBus until destroyed, so a PostNewsOkEvent closes it once a post
 * succeeds.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.WaterMarkAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.AltitudeVos;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.dialog.PermissionDialog;
import com.belrerio.mema.dialog.ShareWaterMarkDialog;
import com.belrerio.mema.eventbus.PostNewsOkEvent;
import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.ui.water_mark.WaterMarkFragment;
import com.belrerio.mema.ui.water_mark.WaterMarkStyle2Fragment;
import com.belrerio.mema.ui.water_mark.WaterMarkStyle3Fragment;
import com.belrerio.mema.ui.water_mark.WaterMarkStyle4Fragment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 生成水印图
 */
public class ShareWaterMarkActivity extends BaseActivity {

    private ImageView ivBg;
    private CommonTitleView ctvTitle;
    /**
     * Holds the photo and the overlay, so the bitmap taken from it is exactly what gets saved,
     * posted or shared.
     */
    private RelativeLayout rlCenter;
    private ImageView ivShow;
    private RecyclerView rvContent;

    /**
     * Each style fragment is created once and reused, so switching styles replaces views but does
     * not rebuild these objects.
     */
    private final WaterMarkFragment waterMarkFragment = new WaterMarkFragment();
    private final WaterMarkStyle2Fragment waterMarkStyle2Fragment = new WaterMarkStyle2Fragment();
    private final WaterMarkStyle3Fragment waterMarkStyle3Fragment = new WaterMarkStyle3Fragment();
    private final WaterMarkStyle4Fragment waterMarkStyle4Fragment = new WaterMarkStyle4Fragment();

    /**
     * Comes from the inherited recordViewModel, and loadAltitudeData fills its altitude list in
     * place.
     */
    private RecordData recordData;
    private WaterMarkAdapter waterMarkAdapter;

    private PermissionDialog permissionDialog;
    /**
     * Kept as a field because onGetStorageSuccess checks it to decide whether a permission grant
     * should lead to a save.
     */
    private ShareWaterMarkDialog shareWaterMarkDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_water_mark);
        initView();

        // Falls back to 0 when the extra is absent.
        long motionId = getIntent().getLongExtra("motionId", 0);
        recordData = recordViewModel.getRecordData(motionId);

        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.details_share);
        ctvTitle.setRightClick(v -> showShareDialog());

        // Every fragment gets the id before its first transaction, so any of them can be shown
        // first or later.
        waterMarkFragment.setMotionId(motionId);
        waterMarkStyle2Fragment.setMotionId(motionId);
        waterMarkStyle3Fragment.setMotionId(motionId);
        waterMarkStyle4Fragment.setMotionId(motionId);

        GlideUtils.loadRes(this, ivBg, R.drawable.bg_comm_preview);

        String filePath = getIntent().getStringExtra("filePath");
        GlideUtils.loadImgNoCache(this, ivShow, filePath);

        waterMarkAdapter = new WaterMarkAdapter();
        // Updates the highlight first, then replaces fl_content; a position above 3 changes only
        // the highlight.
        waterMarkAdapter.setOnItemClickListener((adapter, view, position) -> {

            waterMarkAdapter.setSelPos(position);

            switch (position) {
                case 0:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, waterMarkFragment).commitAllowingStateLoss();
                    break;
                case 1:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, waterMarkStyle2Fragment).commitAllowingStateLoss();
                    break;
                case 2:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, waterMarkStyle3Fragment).commitAllowingStateLoss();
                    break;
                case 3:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, waterMarkStyle4Fragment).commitAllowingStateLoss();
                    break;
            }
        });
        // Four columns, so the four styles sit in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rvContent.setLayoutManager(gridLayoutManager);
        rvContent.setAdapter(waterMarkAdapter);
        // Grid positions map to fragments by list order: entry 0 is waterMarkFragment, entry 1 is
        // style 2, and so on.
        waterMarkAdapter.setList(DbUtils.getAllWaterMark());

        // Shows the first style straight away, so the preview has an overlay before any tap;
        // commitAllowingStateLoss does not throw if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, waterMarkFragment).commitAllowingStateLoss();

        loadAltitudeData();

        // The check avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Runs only when the altitude list is still empty, so a record already filled is not appended
     * to twice. On the IO thread it pairs times with altitudes by index and adds a distance when
     * one exists at that index; for example, 5 times, 3 altitudes and 2 distances give 3 entries,
     * and only the first two carry a distance. The UI step is empty because the result lives in
     * recordData itself.
     */
    private void loadAltitudeData() {
        if (recordData.altitudeVosList.size() == 0) {
            doTask(new Task<Void>() {
                @Override
                public void doOnIOThread() {
                    CyclingRecordResponseVo cyclingRecordResponseVo = recordData.mMotionDetailsResponse.getCyclingRecordResponseVo();
                    if (cyclingRecordResponseVo != null) {
                        List<Long> timeVos = cyclingRecordResponseVo.getTimeVos();
                        List<Long> distanceVos = cyclingRecordResponseVo.getDistanceVos();
                        List<Double> altitudeVos = cyclingRecordResponseVo.getAltitudeVos();

                        if (timeVos != null) {
                            for (int i = 0; i < timeVos.size(); i++) {
                                // An index becomes an entry only if both a time and an altitude
                                // exist there.
                                if (altitudeVos != null && i < altitudeVos.size()) {
                                    AltitudeVos altitude = new AltitudeVos();
                                    altitude.setTime(timeVos.get(i));
                                    altitude.setValue(altitudeVos.get(i));

                                    if (distanceVos != null && i < distanceVos.size()) {
                                        altitude.setDistance(distanceVos.get(i));
                                    }
                                    recordData.altitudeVosList.add(altitude);
                                }
                            }
                        }
                    }
                }

                @Override
                public void doOnUIThread(Void ignored) {

                }
            });
        }

    }

    /**
     * Builds a new dialog on every tap. Save does not dismiss it yet, because saving waits for
     * storage permission and continues in onGetStorageSuccess; the other two options dismiss it
     * first.
     */
    private void showShareDialog() {
        shareWaterMarkDialog = new ShareWaterMarkDialog(this);
        shareWaterMarkDialog.getLlSave().setOnClickListener(v -> {
            checkStorePer(true);
        });
        shareWaterMarkDialog.getLlCommunity().setOnClickListener(v -> {
            shareWaterMarkDialog.dismiss();
            postNews();
        });
        shareWaterMarkDialog.getLlMore().setOnClickListener(v -> {
            shareWaterMarkDialog.dismiss();
            share();
        });
        shareWaterMarkDialog.show();
    }

    /**
     * Called by the base class once storage access is granted after checkStorePer(true).
     */
    @Override
    public void onGetStorageSuccess() {
        super.onGetStorageSuccess();
        if (shareWaterMarkDialog != null) {
            shareWaterMarkDialog.dismiss();
            save();
        }
    }

    /**
     * Runs on the main thread: it draws rlCenter to a bitmap, writes it through AppUtils and shows
     * a toast based on the returned boolean.
     */
    private void save() {
        Bitmap bitmap = BitmapUtils.getBitmapFromView(rlCenter);
        boolean result = AppUtils.saveImageToGallery(this, bitmap);
        if (result) {
            showToast(R.string.save_success);
        } else {
            showToast(R.string.save_failed);
        }
    }

    /**
     * The bitmap is taken on the UI thread before the task starts, because a view must be drawn on
     * that thread. Only the JPEG write runs in the background, and setT hands the file to
     * doOnUIThread, which passes it to sharePic.
     */
    private void share() {
        Bitmap bitmap = BitmapUtils.getBitmapFromView(rlCenter);
        doTask(new Task<File>() {

            @Override
            public void doOnUIThread(File file) {
                sharePic(file);
            }

            @Override
            public void doOnIOThread() {
                // For userId 42 the file lands at <external files dir>/42/share/<millis>.jpg, so
                // each export gets a new name.
                File dir = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share");
                String name = System.currentTimeMillis() + ".jpg";
                File file = new File(dir, name);
                // The folders must exist before FileOutputStream opens, or opening the stream
                // throws.
                FileUtil.createFolder(file);
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setT(file);
            }
        });
    }

    /**
     * Writes the same kind of JPEG as share, then opens PostNewsActivity with a one-element
     * imageList and isInBackUpload set to false. When that post later succeeds, the
     * PostNewsOkEvent closes this screen.
     */
    private void postNews() {
        Bitmap bitmap = BitmapUtils.getBitmapFromView(rlCenter);
        doTask(new Task<File>() {

            @Override
            public void doOnUIThread(File file) {
                Intent intent = new Intent(getContext(), PostNewsActivity.class);
                ArrayList<String> strings = new ArrayList<>();
                strings.add(file.getAbsolutePath());
                intent.putExtra("imageList", strings);
                intent.putExtra("isInBackUpload", false);
                startActivity(intent);
            }

            @Override
            public void doOnIOThread() {
                File dir = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share");
                String name = System.currentTimeMillis() + ".jpg";
                File file = new File(dir, name);
                FileUtil.createFolder(file);
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setT(file);
            }
        });
    }

    /**
     * Fills the bg_unlock format string with the given position and shows it in a
     * PermissionDialog.
     */
    private void showTipDialog(int position) {
        permissionDialog = new PermissionDialog(this);
        String content = String.format(getResString(R.string.bg_unlock), position);
        permissionDialog.getTvContent().setText(content);
        permissionDialog.show();
    }

    private void initView() {
        ivBg = findViewById(R.id.iv_bg);
        ctvTitle = findViewById(R.id.ctv_title);
        rlCenter = findViewById(R.id.rl_center);
        ivShow = findViewById(R.id.iv_show);
        rvContent = findViewById(R.id.rv_content);
    }

    /**
     * Delivered on the main thread, so finish can be called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void postNewsOkEvent(PostNewsOkEvent event) {
        finish();
    }

    /**
     * Closes both dialogs and unregisters, so EventBus no longer holds this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(permissionDialog);
        closeDialogSafety(shareWaterMarkDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
