/*
 * Lets the user pick a FIT activity file, choose a cycling type, and upload the ride as a new
 * record. A picked document is first copied into app storage, so later steps always work from a
 * local path held in filePath. Uploading runs in a chain: check and repair the file's trailing
 * CRC, parse it locally, fetch temporary storage credentials, put the file into OSS object
 * storage, then post the parsed session summary with the file URL to the server. Any failed step
 * calls uploadFail, which resets the busy flag and progress bar. On success it opens the record's
 * detail screen and queues background work.
 */
package com.belrerio.mema;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.crc.Crc16;
import com.belrerio.mema.crc.CrcCalculator;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.request.AddRecordRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.FileUploadUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.RxScheduler;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UriUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.utils.WorkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * A single click listener serves the file row, the type row, the upload button and the title's
 * back control, telling them apart by view id.
 */
public class AddRecordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llSelectFile;
    private TextView tvFileName;
    private LinearLayout llSelectType;
    private TextView tvType;
    private TextView tvUpload;
    private ProgressBar pbProgress;
    private CommonTitleView ctvTitle;
    /**
     * Local path of the FIT file to upload. It is set from the launch intent, replaced by the copy
     * made after picking, and cleared after a successful upload or a failed copy.
     */
    private String filePath;
    private List<String> recordTypeList;
    private SingleDialog singleDialog;
    /**
     * Numeric cycling type sent to the parser and to the detail screen. It starts at 1 and is
     * changed only by the type dialog.
     */
    private int recordType = 1;
    /**
     * Id of the locally parsed record, passed to the detail screen as "motionId" once the server
     * accepts the upload.
     */
    private long fitId;
    /**
     * Busy flag that makes extra taps on upload do nothing. It is set before work starts and
     * cleared on every failure path and on a non-null success.
     */
    private boolean isUpLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);
        initView();

        llSelectFile.setOnClickListener(this);
        llSelectType.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        ctvTitle.setBackClick(this);
        // The label starts on the first entry of the type array, while recordType keeps its
        // default of 1 until the user picks a type.
        String[] recordTypeArray = getResources().getStringArray(R.array.record_type_all);
        recordTypeList = new ArrayList<>();
        Collections.addAll(recordTypeList, recordTypeArray);
        tvType.setText(recordTypeList.get(0));

        Intent intent = getIntent();
        // The caller may pass a ready file path and its display name. Without them filePath stays
        // null and upload only shows a toast.
        filePath = intent.getStringExtra("path");
        String name = intent.getStringExtra("name");
        tvFileName.setText(name);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_upload) {
            // Ignores taps while an upload chain is still running, so the same file is not sent
            // twice.
            if (isUpLoading) return;
            uploadFile();
        } else if (id == R.id.ll_select_type) {
            showTypeDialog();
        } else if (id == R.id.ll_select_file) {
            Intent getFile = new Intent();
            getFile.setAction(Intent.ACTION_GET_CONTENT);
            // Any MIME type is offered because FIT files often have no registered type. The ".fit"
            // name check happens after the pick.
            getFile.setType("*/*");
            // Asks only for openable documents, so the returned URI can be read through the
            // content resolver.
            getFile.addCategory(Intent.CATEGORY_OPENABLE);
            launcherSelectFile.launch(Intent.createChooser(getFile, ""));
        }
    }

    /**
     * Starts the upload chain on a background thread. The busy flag and progress bar are set on
     * the UI thread first.
     */
    private void uploadFile() {
        if (TextUtils.isEmpty(filePath)) {
            showToast(com.belrerio.mema.R.string.select_correct_file);
            return;
        }
        isUpLoading = true;
        pbProgress.setVisibility(View.VISIBLE);
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void aVoid) {

            }

            @Override
            public void doOnIOThread() {
                byte[] bytesByFile = AppUtils.getBytesByFile(filePath);
                // A file of two bytes or fewer has no body to check, so the CRC step is skipped
                // and parsing still runs.
                if (bytesByFile != null && bytesByFile.length > 2) {
                    // The stored CRC is the last two bytes, little-endian. For example, a file
                    // ending 0x34, 0x12 gives 0x1234.
                    int fitCrc16 = (bytesByFile[bytesByFile.length - 1] & 0xff) << 8 | (bytesByFile[bytesByFile.length - 2] & 0xff);
                    logMsg("fit crc16==" + Long.toHexString(fitCrc16));
                    // The CRC-16/ARC value is computed over every byte except the trailing two.
                    CrcCalculator calculator = new CrcCalculator(Crc16.Crc16Arc);
                    long calcCrc16 = calculator.Calc(bytesByFile, 0, bytesByFile.length - 2);
                    logMsg("\u8ba1\u7b97crc16==" + Long.toHexString(calcCrc16));
                    //比较不一致时，重新写入
                    if (fitCrc16 != calcCrc16) {
                        // Writes the computed value back in the same little-endian order, low byte
                        // first. It is saved to disk before parsing, so the parser and the
                        // uploaded object both see the repaired file.
                        bytesByFile[bytesByFile.length - 2] = (byte) (calcCrc16 & 0xffL);
                        bytesByFile[bytesByFile.length - 1] = (byte) ((calcCrc16 >> 8) & 0xffL);
                        FileUtil.writeFile(filePath, bytesByFile);
                    }
                }
                // Parses the file into a local record. A null result ends the chain before any
                // network call is made.
                MotionInfoEntity motionInfoEntity = FitHelper.pareAnyFit(filePath, recordType, null, 3, getUserId_2(), true);
                if (motionInfoEntity == null) {
                    uploadFail();
                    return;
                }
                fitId = motionInfoEntity.getId();
                File file = new File(filePath);
                String name = file.getName();
                // Saves the file against the user, the motion type and the record's FIT number
                // before the remote upload begins.
                FileUploadUtils.saveFile(getUserId_2(), motionInfoEntity.getMotionType(), name, filePath, null, motionInfoEntity.getFitNumber(),3);
                getAliToken(motionInfoEntity);

            }
        });
    }

    /**
     * Callers run on worker threads or in network callbacks, so UI changes are posted to the main
     * thread.
     */
    private void uploadFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUpLoading = false;
                pbProgress.setVisibility(View.INVISIBLE);
                showToast(R.string.CODE_130001);
            }
        });
    }

    /**
     * Asks the server for temporary credentials. The response must hold a "credentials" object
     * with securityToken, accessKeySecret and accessKeyId. A missing key throws, which ends in
     * uploadFail.
     */
    private void getAliToken(MotionInfoEntity motionInfoEntity) {
        RetrofitUtils.getApiUrl().getAliyunTst().subscribe(new MyObserver<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    JSONObject object1 = object.getJSONObject("credentials");
                    String securityToken = object1.getString("securityToken");
                    String accessKeySecret = object1.getString("accessKeySecret");
                    String accessKeyId = object1.getString("accessKeyId");
                    uploadALiOSS(accessKeyId, accessKeySecret, securityToken, motionInfoEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadFail();
                }

            }

            @Override
            public void onFailure(int code, int msg) {
                uploadFail();
            }
        });
    }

    private void uploadALiOSS(String accessKeyId, String accessKeySecret, String securityToken, MotionInfoEntity motionInfoEntity) {
        // Runs on a background thread because putObject blocks until the upload finishes.
        RxScheduler.doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void aVoid) {

            }

            @Override
            public void doOnIOThread() {
                OSSStsTokenCredentialProvider ossStsTokenCredentialProvider =
                        new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(2);
                OSS oss = new OSSClient(getApplicationContext(), Constant.endpoint, ossStsTokenCredentialProvider);
                // The object key is built from the user id, today's date in yyyyMMdd form, and the
                // user id followed by the current milliseconds. For example, user 42 at 5000 ms
                // ends in "/425000.fit", so repeated uploads get distinct keys.
                String objectName = "fits/fit/user/" + UserInfoHelper.getInstance().getUserId() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/"
                        + UserInfoHelper.getInstance().getUserId() + System.currentTimeMillis() + ".fit";
                PutObjectRequest put = new PutObjectRequest(Constant.bucketName, objectName, filePath);
                // Stays null if the put or the URL call throws, and the empty check below then
                // turns that into uploadFail.
                String aliossUrl = null;
                try {
                    oss.putObject(put);
                    aliossUrl = oss.presignPublicObjectURL(Constant.bucketName, objectName);
                    Log.e("PutObject", "aliossUrl==" + aliossUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(aliossUrl)) {
                    uploadFail();
                } else {
                    uploadRecord(aliossUrl, motionInfoEntity);
                }

            }
        });

    }

    /**
     * Builds the server request from the session JSON stored in the parsed record, plus the
     * uploaded file URL.
     */
    private void uploadRecord(String fitUrl, MotionInfoEntity motionInfoEntity) {
        MotionCyclingResponseVoBean sessionDataVoBean = GsonUtils.json2Bean(motionInfoEntity.getSessionData(), MotionCyclingResponseVoBean.class);
        // Session data that cannot be parsed stops the chain before anything is posted.
        if (sessionDataVoBean == null) {
            uploadFail();
            return;
        }
        AddRecordRequest addRecordRequest = new AddRecordRequest();
        addRecordRequest.setSession(UserInfoHelper.getInstance().getSession());
        addRecordRequest.setMotionType(motionInfoEntity.getMotionType());
        addRecordRequest.setDataSource(motionInfoEntity.getDataSource());
        addRecordRequest.setTimeZone(sessionDataVoBean.getTimeZone());
        // Subtracts timeZone scaled by 1000 from activityDate. For example, an activityDate of
        // 50,000,000 with timeZone 3600 is sent as 46,400,000.
        addRecordRequest.setActivityDate(sessionDataVoBean.getActivityDate() - sessionDataVoBean.getTimeZone() * 1000L);
        addRecordRequest.setOriginalTime(sessionDataVoBean.getOldActivityDate());
        addRecordRequest.setTotalTime(sessionDataVoBean.getTotalTime());
        addRecordRequest.setActivityTime(sessionDataVoBean.getActivityTime());
        addRecordRequest.setDistance(motionInfoEntity.getDistance());
        addRecordRequest.setTotalCalories(sessionDataVoBean.getTotalCalories());
        // intValue truncates the speed toward zero, so 25.9 is sent as 25. A null value stays null
        // instead of becoming 0.
        addRecordRequest.setAvgSpeed((sessionDataVoBean.getAvgSpeed() == null) ? null : sessionDataVoBean.getAvgSpeed().intValue());
        addRecordRequest.setTotalAvgSpeed((sessionDataVoBean.getTotalAvgSpeed() == null) ? null : sessionDataVoBean.getTotalAvgSpeed().intValue());
        addRecordRequest.setMaxSpeed((sessionDataVoBean.getMaxSpeed() == null) ? null : sessionDataVoBean.getMaxSpeed().intValue());
        addRecordRequest.setAvgPower(sessionDataVoBean.getAvgPower());
        addRecordRequest.setMaxPower(sessionDataVoBean.getMaxPower());
        addRecordRequest.setAscent(sessionDataVoBean.getAscent());
        addRecordRequest.setDescent(sessionDataVoBean.getDescent());
        addRecordRequest.setAvgAltitude(sessionDataVoBean.getAvgAltitude());
        addRecordRequest.setMaxAltitude((sessionDataVoBean.getMaxAltitude() == null) ? null : sessionDataVoBean.getMaxAltitude().intValue());
        addRecordRequest.setMinAltitude((sessionDataVoBean.getMinAltitude() == null) ? null : sessionDataVoBean.getMinAltitude().intValue());
        addRecordRequest.setMinHrm(sessionDataVoBean.getMinHrm());
        addRecordRequest.setAvgHrm(sessionDataVoBean.getAvgHrm());
        addRecordRequest.setMaxHrm(sessionDataVoBean.getMaxHrm());
        addRecordRequest.setAvgCadence(sessionDataVoBean.getAvgCadence());
        addRecordRequest.setMaxCadence(sessionDataVoBean.getMaxCadence());
        addRecordRequest.setAvgTemperature(sessionDataVoBean.getAvgTemperature());
        addRecordRequest.setMaxTemperature(sessionDataVoBean.getMaxTemperature());
        addRecordRequest.setMinTemperature(sessionDataVoBean.getMinTemperature());
        addRecordRequest.setPowerZone(sessionDataVoBean.getPowerZone());
        addRecordRequest.setHrmZone(sessionDataVoBean.getHrmZone());

        // Only the first three slope entries are used, so a non-null list is expected to hold at
        // least three. Each is rounded and joined, for example "[3, 5, 2]".
        List<Long> slope = sessionDataVoBean.getSlope();
        if (slope != null) {
            String slopeStr = Arrays.toString(new int[]{Math.round(slope.get(0)), Math.round(slope.get(1)), Math.round(slope.get(2))});
            addRecordRequest.setSlope(slopeStr);
        } else {
            addRecordRequest.setSlope(null);
        }

        addRecordRequest.setMaxPosVerticalSpeed(sessionDataVoBean.getMaxPosVerticalSpeed());
        addRecordRequest.setMaxNegVerticalSpeed(sessionDataVoBean.getMaxNegVerticalSpeed());
        addRecordRequest.setMaxPosGrade(sessionDataVoBean.getMaxPosGrade());
        addRecordRequest.setAvgPosGrade(sessionDataVoBean.getAvgPosGrade());
        addRecordRequest.setMaxNegGrade(sessionDataVoBean.getMaxNegGrade());
        addRecordRequest.setAvgNegGrade(sessionDataVoBean.getAvgNegGrade());
        addRecordRequest.setAvgMotorPower(sessionDataVoBean.getAvgMotorPower());
        addRecordRequest.setMaxMotorPower(sessionDataVoBean.getMaxMotorPower());
        addRecordRequest.setLrBalance(sessionDataVoBean.getLrBalance());
        addRecordRequest.setNormalizedPower(sessionDataVoBean.getNormalizedPower());
        addRecordRequest.setIntensityFactor(sessionDataVoBean.getIntensityFactor());
        addRecordRequest.setTrainingStressScore(sessionDataVoBean.getTrainingStressScore());
        addRecordRequest.setThresholdPower(sessionDataVoBean.getThresholdPower());
        addRecordRequest.setTotalWork(sessionDataVoBean.getTotalWork());
        // The power curve is sent only when the 3-minute value exists. It then always has eleven
        // entries, from 3 s to 60 min, with missing ones sent as 0, for example "[610, 0, 480,
        // ...]".
        if (sessionDataVoBean.getMaxAvgPower3m() != null) {
            String slopeStr = Arrays.toString(new int[]{
                    sessionDataVoBean.getMaxAvgPower3s() == null ? 0 : sessionDataVoBean.getMaxAvgPower3s().intValue(),
                    sessionDataVoBean.getMaxAvgPower10s() == null ? 0 : sessionDataVoBean.getMaxAvgPower10s().intValue(),
                    sessionDataVoBean.getMaxAvgPower30s() == null ? 0 : sessionDataVoBean.getMaxAvgPower30s().intValue(),
                    sessionDataVoBean.getMaxAvgPower60s() == null ? 0 : sessionDataVoBean.getMaxAvgPower60s().intValue(),
                    sessionDataVoBean.getMaxAvgPower2m() == null ? 0 : sessionDataVoBean.getMaxAvgPower2m().intValue(),
                    sessionDataVoBean.getMaxAvgPower3m() == null ? 0 : sessionDataVoBean.getMaxAvgPower3m().intValue(),
                    sessionDataVoBean.getMaxAvgPower5m() == null ? 0 : sessionDataVoBean.getMaxAvgPower5m().intValue(),
                    sessionDataVoBean.getMaxAvgPower10m() == null ? 0 : sessionDataVoBean.getMaxAvgPower10m().intValue(),
                    sessionDataVoBean.getMaxAvgPower20m() == null ? 0 : sessionDataVoBean.getMaxAvgPower20m().intValue(),
                    sessionDataVoBean.getMaxAvgPower30m() == null ? 0 : sessionDataVoBean.getMaxAvgPower30m().intValue(),
                    sessionDataVoBean.getMaxAvgPower60m() == null ? 0 : sessionDataVoBean.getMaxAvgPower60m().intValue()});
            addRecordRequest.setMaxAvgPower(slopeStr);
        }
        addRecordRequest.setAvgCoreTemp(sessionDataVoBean.getAvgCoreTemperature());
        addRecordRequest.setMaxCoreTemp(sessionDataVoBean.getMaxCoreTemperature());
        addRecordRequest.setMinCoreTemp(sessionDataVoBean.getMinCoreTemperature());
        addRecordRequest.setLatLonList(motionInfoEntity.getLocations());
        addRecordRequest.setFitUrl(fitUrl);
        // The new record is always sent with mergeData 0.
        addRecordRequest.setMergeData(0);
        addRecordRequest.setEquipmentSource(motionInfoEntity.getProductNo());

        // Results are delivered on the main thread, so the callbacks below can change views
        // directly.
        RetrofitUtils.getApiUrl().uploadRidingData(addRecordRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer motionInfoId) {
                        if (motionInfoId != null) {
                            Intent intent = new Intent(getContext(), DetailsHomeActivity.class);
                            // The detail screen is opened with the local record id kept in fitId,
                            // not with the server's id.
                            intent.putExtra("motionId", fitId);
                            intent.putExtra("type", recordType);
                            startActivity(intent);

                            // The path is copied before filePath is cleared, so the background
                            // upload work still gets the uploaded file.
                            String uploadedFilePath = filePath;
                            tvFileName.setText("");
                            filePath = null;
                            isUpLoading = false;
                            pbProgress.setVisibility(View.INVISIBLE);
                            //更新本地运动主键和服务器运动主键
                            WorkUtils.updateLocalRecordWork(motionInfoEntity.getFitNumber(), motionInfoEntity.getUserId(), motionInfoId);
                            //第三方数据上传
                            WorkUtils.thirdFileWork(motionInfoEntity.getFitNumber(), uploadedFilePath);
                            RxHelper.getUserMedalTips();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        // Code 130000 shows a message formatted with the current unit from
                        // UnitConversionUtil, code 9999 shows a fixed string, and any other code
                        // shows the resource id sent in msg.
                        if (code == 130000) {
                            showToast(String.format(getResString(R.string.CODE_130000), UnitConversionUtil.getUnit()));
                        } else if (code == 9999) {
                            showToast(R.string.strava_share_fail);
                        } else {
                            showToast(msg);
                        }
                        isUpLoading = false;
                        pbProgress.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void initView() {
        llSelectFile = findViewById(R.id.ll_select_file);
        tvFileName = findViewById(R.id.tv_file_name);
        llSelectType = findViewById(R.id.ll_select_type);
        tvType = findViewById(R.id.tv_type);
        tvUpload = findViewById(R.id.tv_upload);
        pbProgress = findViewById(R.id.pb_progress);
        ctvTitle = findViewById(R.id.ctv_title);
    }

    /**
     * The dialog is built once and then reused. onDestroy closes it.
     */
    private void showTypeDialog() {
        if (singleDialog == null) {
            singleDialog = new SingleDialog(this, recordTypeList, getResString(R.string.type), 0);
            singleDialog.setSelectClickListener((result, position) -> {
                // Maps the picked label to a type code by comparing it with localized strings. For
                // example, commuter gives 5 and competition gives 7. An unmatched label falls back
                // to 1.
                if (result.equals(getResString(R.string.cycling_outdoor))) {
                    recordType = 1;
                } else if (result.equals(getResString(R.string.cycling_mountain))) {
                    recordType = 2;
                } else if (result.equals(getResString(R.string.cycling_indoor))) {
                    recordType = 3;
                } else if (result.equals(getResString(R.string.cycling_ebike))) {
                    recordType = 4;
                } else if (result.equals(getResString(R.string.cycling_competition))) {
                    recordType = 7;
                } else if (result.equals(getResString(R.string.cycling_commuter))) {
                    recordType = 5;
                } else if (result.equals(getResString(R.string.cycling_tour))) {
                    recordType = 6;
                }else if (result.equals(getResString(R.string.cycling_gravel))) {
                    recordType = 8;
                } else {
                    recordType = 1;
                }
                tvType.setText(result);
            });
        }
        singleDialog.show();
    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts.
     */
    private final ActivityResultLauncher<Intent> launcherSelectFile = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            if (uri == null) {
                showToast(R.string.select_correct_file);
                return;
            }
            String fileName = UriUtils.getFileNameForUri(this, uri);
            // The picked name is shown even if the ".fit" check below then rejects it. The check
            // is case-sensitive.
            tvFileName.setText(fileName);
            if (fileName == null || !fileName.endsWith(".fit")) {
                showToast(R.string.select_correct_file);
                return;
            }
            doTask(new Task<Void>() {
                @Override
                public void doOnUIThread(Void aVoid) {
                    // Rebuilds the stored path through File, and does nothing when no path is
                    // stored.
                    if (filePath == null) return;
                    File file = new File(filePath);
                    filePath = file.getPath();
                }

                @Override
                public void doOnIOThread() {
                    ContentResolver contentResolver = getContentResolver();
                    // Imports go to the app's external files directory, under a folder for the
                    // user id and then "import_fit". A file with the same name there is
                    // overwritten.
                    String exitFilePath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "import_fit";
                    File file = new File(exitFilePath);
                    if (!file.exists()) {
                        // Creates the folder tree on first use, so the FileOutputStream below can
                        // open.
                        file.mkdirs();
                    }
                    try {
                        InputStream inputStream = contentResolver.openInputStream(uri);
                        // Only the last part of the picked name is kept, so a name with path
                        // separators cannot leave the import folder.
                        File newFile = new File(exitFilePath, new File(fileName).getName());
                        FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                        FileUtil.copyStream(inputStream, fileOutputStream);
                        // filePath changes only after the copy finishes. If the copy throws, the
                        // path is cleared.
                        filePath = newFile.getPath();

                        fileOutputStream.close();
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed copy clears the path, so a later upload tap shows the
                        // select-file toast instead of sending an old file.
                        filePath = null;
                    }
                }
            });
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the type dialog when the activity is destroyed. It can still be null here if the
        // dialog was never opened.
        closeDialogSafety(singleDialog);
    }
}
