/*
 * Lets the user pick other recorded rides from a paged server list and merge their FIT files into
 * the current ride's FIT file, then imports and opens the merged result. getData fills the list
 * through the refresh layout, selecting an item downloads its FIT file when no local copy exists,
 * and the merge button starts mergeFit. mergeFit decodes the current file and every selected file
 * on a background task, encodeExampleActivity writes one combined activity file to createFilePath,
 * and uploadFile parses and saves that file before opening the details screen. Local FIT files
 * share one path scheme: external files dir, user id, a fit folder, then the record id with a .fit
 * suffix.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.belrerio.mema.adapter.FitMergeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.fit.DecodeHelper;
import com.belrerio.mema.fit.DecodeResult;
import com.belrerio.mema.fit.FitHelper;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.PersonCycleRequest;
import com.belrerio.mema.network.bean.response.MotionInfoResponse;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.FileUploadUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class FitMergeActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private TextView tvMerge;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    /**
     * Id of the ride being merged into; it names the primary FIT file and defaults to 0 when the
     * intent has no extra.
     */
    private long motionId;
    /**
     * Replaced in onCreate by the record's motionType, then passed to parsing and to the details
     * screen.
     */
    private int recordType = 1;
    /**
     * Next page to request; reset to 1 on refresh and advanced only after a successful response
     * that reports more pages.
     */
    private int pageNum = 1;

    /**
     * Holds the list rows and the current selection that mergeFit reads.
     */
    private FitMergeAdapter fitMergeAdapter;

    /**
     * Path of the primary file, decoded first and placed at index 0 of the merge list.
     */
    private String sourceFitPath;
    /**
     * Set by encodeExampleActivity and read by uploadFile, so it is only valid after a merge has
     * been encoded.
     */
    private String createFilePath;
    /**
     * Id of the imported merged record, written on the background thread in uploadFile and read in
     * its UI callback.
     */
    private long fitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarWhite();
        setContentView(R.layout.activity_fit_merge);
        initView();
        motionId = getIntent().getLongExtra("motionId", 0);
        // The record type comes from the locally stored record for motionId, not from the intent.
        recordType = recordViewModel.getRecordData(motionId).motionType;
        Log.e("FitMerge", "recordType==" + recordType);
        fitMergeAdapter = new FitMergeAdapter(this, rvContent);
        fitMergeAdapter.setonClickCallBack(new FitMergeAdapter.onClickCallBack() {
            @Override
            public void onSelect(MotionInfoEntity item) {
                // Same path scheme as sourceFitPath and mergeFit, so a file stored here is the one
                // the merge later looks for.
                String fitPath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "fit" + File.separator + item.getId() + ".fit";
                File file = new File(fitPath);
                // With no local copy the file is fetched, and the merge button is left as it is in
                // this branch.
                if (!file.exists()) {
                    downloadFit(item.getFitUrl(), fitPath);
                } else {
                    // The button is shown only while at least one item is selected; INVISIBLE
                    // keeps its layout space.
                    if (fitMergeAdapter.getSelectList().size() > 0) {
                        tvMerge.setVisibility(View.VISIBLE);
                    } else {
                        tvMerge.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(fitMergeAdapter);
        // Some RecyclerViews have no item animator, hence the check; a zero change duration
        // redraws changed rows without the crossfade.
        if (rvContent.getItemAnimator() != null) {
            rvContent.getItemAnimator().setChangeDuration(0);
        }
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A refresh replaces the list, so the old selection is cleared and the merge
                // button hidden with it.
                fitMergeAdapter.getSelectList().clear();
                tvMerge.setVisibility(View.INVISIBLE);
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Loads the page pageNum already points to, as advanced by the last successful
                // response.
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Triggers onRefreshing, which loads the first page.
        srContent.autoRefresh();
        sourceFitPath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "fit" + File.separator + motionId + ".fit";
        Log.e("FitMergeActivity", "sourceFitPath==" + sourceFitPath);

        ctvTitle.setBackClick(this);
        tvMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mergeFit();
            }
        });

    }

    private void getData() {
        PersonCycleRequest request = new PersonCycleRequest();
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setUserId(getUserId_2());
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .listPersonCyclinInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionInfoResponse>() {
                    @Override
                    public void onSuccess(MotionInfoResponse data) {
                        // Ends the refresh or load-more indicator whether or not any rows came
                        // back.
                        srContent.refreshComplete(200);
                        if (data != null) {
                            // The first page replaces the list; later pages are appended only when
                            // rows are present.
                            if (pageNum == 1) {
                                fitMergeAdapter.setList(data.getRows());
                            } else {
                                if (data.getRows() != null) {
                                    fitMergeAdapter.addData(data.getRows());
                                }
                            }
                            // Example: pages is 3; a reply for page 2 sets pageNum to 3, while a
                            // reply for page 3 turns on no-more-data and leaves pageNum unchanged.
                            if (data.getPageNum() >= data.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = data.getPageNum() + 1;
                            }
                        }

                        // The empty view appears only when the adapter has no rows after the
                        // update.
                        if (fitMergeAdapter.getData().size() == 0) {
                            fitMergeAdapter.setEmptyView(R.layout.empty_person_record);
                        }
                    }

                    @Override
                    public void onFailure(int code, int subCode) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list; a failed later page keeps the
                        // loaded rows and pageNum, so the next load-more asks for the same page.
                        if (pageNum == 1) {
                            fitMergeAdapter.setList(null);
                        }
                        if (fitMergeAdapter.getData().size() == 0) {
                            fitMergeAdapter.setEmptyView(R.layout.empty_person_record);
                        }
                    }
                });
    }

    private void downloadFit(String url, String filePath) {
        // Writes the download straight to the path mergeFit checks; success needs no action here
        // because mergeFit tests that the file exists.
        RetrofitUtils.downloadUrl(url).execute(filePath, new FileDownloadCallback<File>() {
            @Override
            public void onProgress(long bytesWritten, long contentLength) {
            }

            @Override
            public void onSuccess(File data) {
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void mergeFit() {
        // The dialog stays up through encoding and is hidden either here on failure or in
        // uploadFile's UI callback.
        showLoadingDialog();
        doTask(new Task<Boolean>() {
            @Override
            public void doOnUIThread(Boolean result) {
                // On success the dialog is not hidden here, because uploadFile continues the work
                // and hides it when done.
                if (result) {
                    uploadFile(createFilePath);
                } else {
                    hideLoadingDialog();
                    showToast(R.string.CODE_130001);
                }
            }

            @Override
            public void doOnIOThread() {
                List<DecodeResult> decodeResultList = new ArrayList<DecodeResult>();
                DecodeResult decodeResult = null;
                try {
                    DecodeHelper dh = new DecodeHelper();
                    // The primary file is added first because encodeExampleActivity keeps index
                    // 0's records as they are and offsets later files' distances from it.
                    decodeResult = dh.decodeFit(sourceFitPath);
                    decodeResultList.add(decodeResult);

                    // Walks the selection by index, using keyAt and then get(key), so files are
                    // appended in the order of the selection's keys.
                    for (int i = 0; i < fitMergeAdapter.getSelectList().size(); i++) {
                        int key = fitMergeAdapter.getSelectList().keyAt(i);
                        long fitId = fitMergeAdapter.getSelectList().get(key).getId();
                        String selectFitPath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "fit" + File.separator + fitId + ".fit";
                        File file = new File(selectFitPath);
                        // A selected file with no local copy yet fails the whole merge, so no
                        // partial file is produced.
                        if (file.exists()) {
                            DecodeHelper dhSelect = new DecodeHelper();
                            DecodeResult decodeResultSelect = dhSelect.decodeFit(selectFitPath);
                            decodeResultList.add(decodeResultSelect);
                        } else {
                            setT(false);
                            return;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setT(false);
                    return;
                }


                try {
                    // The primary session is required because the merged start time, sport and sub
                    // sport are read from it.
                    if (decodeResult != null && decodeResult.getSessionMesg() != null) {
                        encodeExampleActivity(decodeResultList, decodeResult);
                    } else {
                        setT(false);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setT(false);
                    return;
                }
                setT(true);
            }
        });

    }

    /**
     * Writes a merged Activity FIT file to createFilePath. It contains a FileIdMesg, a
     * DeviceInfoMesg, timer start and stop EventMesgs, the RecordMesgs of all decoded files,
     * one SessionMesg with the combined totals and one ActivityMesg.
     */
    private void encodeExampleActivity(List<DecodeResult> decodeList, DecodeResult primaryDecode) {
        // Encode a FIT activity file

        System.out.println("Encode Example Activity FIT File");
        // The output name is fixed, so each merge overwrites the previous merged file.
        createFilePath = FileUtil.getExternalFilesDir() + File.separator + "demo.fit";
        FileEncoder encode = new FileEncoder(new java.io.File(createFilePath), Fit.ProtocolVersion.V2_0);

        DateTime startTime = primaryDecode.getSessionMesg().getStartTime();
        com.garmin.fit.File type = com.garmin.fit.File.ACTIVITY;
        Random random = new Random();
        // One random serial number is shared by the file id and device info messages.
        int sn = random.nextInt();
        Integer manufacturer = 255;
        Integer product = 0;
        FileIdMesg fileIdMesg = new FileIdMesg(); // Every FIT file MUST contain a FileIdMesg
        fileIdMesg.setType(type);
        fileIdMesg.setManufacturer(manufacturer);
        fileIdMesg.setProduct(product);
        fileIdMesg.setTimeCreated(startTime);
        fileIdMesg.setSerialNumber((long) sn);
        encode.write(fileIdMesg);

        DeviceInfoMesg deviceInfoMesg = new DeviceInfoMesg();
        deviceInfoMesg.setDeviceIndex((short) 0);
        deviceInfoMesg.setManufacturer(manufacturer);
        deviceInfoMesg.setProduct(product);
        deviceInfoMesg.setProductName("Navihood");
        deviceInfoMesg.setSerialNumber((long) sn);
        deviceInfoMesg.setSoftwareVersion(1.0f);
        deviceInfoMesg.setTimestamp(startTime);
        encode.write(deviceInfoMesg);


        EventMesg eventMesgStart = new EventMesg(); // Timer Start
        eventMesgStart.setTimestamp(startTime);
        eventMesgStart.setEvent(Event.TIMER);
        eventMesgStart.setEventType(EventType.START);
        encode.write(eventMesgStart);
        // The copy is the running clock: it starts at the primary start time and advances one
        // second per record, so startTime stays fixed.
        DateTime time = new DateTime(startTime); // Create a copy of the start time so that we can modify it
        List<RecordMesg> allData = new ArrayList<>();

        float distance = 0;
        // Distances of later files are shifted so the merged track is cumulative. Example: the
        // primary ends at 10000, a second file runs 0 to 5000 and becomes 10000 to 15000, and a
        // third file is shifted by 15000.
        for (int i = 0; i < decodeList.size(); i++) {
            List<RecordMesg> recordMesgList = decodeList.get(i).getRecordMesgList();
            //第一个主文件
            if (i == 0) {
                allData.addAll(recordMesgList);
                // The offset starts at the primary file's last distance, or stays 0 if its last
                // record has none.
                if (recordMesgList.size() > 0 && recordMesgList.get(recordMesgList.size() - 1).getDistance() != null) {
                    distance = recordMesgList.get(recordMesgList.size() - 1).getDistance();
                }
            } else {
                for (int j = 0; j < recordMesgList.size(); j++) {
                    Float distanceSelect = recordMesgList.get(j).getDistance();
                    RecordMesg recordMesg = recordMesgList.get(j);
                    if (distanceSelect != null) {
                        // Changes the decoded record in place; these results were decoded for this
                        // merge only.
                        recordMesg.setDistance(distanceSelect + distance);
                    }
                    allData.add(recordMesgList.get(j));
                    // distanceSelect was read before the shift, so the running offset grows by the
                    // file's own last distance; if that last record has no distance, the offset
                    // does not grow.
                    if (j == recordMesgList.size() - 1 && distanceSelect != null) {
                        distance = distance + distanceSelect;
                    }
                }
            }
        }
        List<RecordMesg> arrayList = new ArrayList<>();
        List<Short> cadenceList = new ArrayList<>();

        List<Short> hrList = new ArrayList<>();
        List<Float> altitudeList = new ArrayList<>();

        List<Float> coreTmpList = new ArrayList<>();
        List<Integer> powerList = new ArrayList<>();

        List<Byte> tmpList = new ArrayList<>();

        List<Integer> motorPowerList = new ArrayList<>();

        // Each record is copied into a new message, and its original timestamp is replaced by the
        // running clock, so records end up exactly one second apart.
        for (RecordMesg sourceRecord : allData) {
            RecordMesg recordMesg1 = new RecordMesg(); // Create a file-independent RecordMesg, start by setting timestamp
            recordMesg1.setTimestamp(time);
            recordMesg1.setDistance(sourceRecord.getDistance());
            recordMesg1.setSpeed(sourceRecord.getSpeed());
            recordMesg1.setAltitude(sourceRecord.getAltitude());
            recordMesg1.setPositionLat(sourceRecord.getPositionLat());
            recordMesg1.setPositionLong(sourceRecord.getPositionLong());
            recordMesg1.setCadence(sourceRecord.getCadence());
            recordMesg1.setHeartRate(sourceRecord.getHeartRate());
            recordMesg1.setPower(sourceRecord.getPower());
            recordMesg1.setTemperature(sourceRecord.getTemperature());
            recordMesg1.setCoreTemperature(sourceRecord.getCoreTemperature());
            recordMesg1.setLeftRightBalance(sourceRecord.getLeftRightBalance());
            recordMesg1.setMotorPower(sourceRecord.getMotorPower());
            //电机功率
            motorPowerList.add(sourceRecord.getMotorPower());

            //踏频
            cadenceList.add(sourceRecord.getCadence());
            //心率
            hrList.add(sourceRecord.getHeartRate());
            //高度
            altitudeList.add(sourceRecord.getAltitude());
            //核心体温
            coreTmpList.add(sourceRecord.getCoreTemperature());
            //功率
            powerList.add(sourceRecord.getPower());
            //温度
            tmpList.add(sourceRecord.getTemperature());

            arrayList.add(recordMesg1);

            // Adds one second to the clock; after N records it stands at startTime plus N seconds.
            time.add(1);
        }
        encode.write(arrayList);


        EventMesg eventMesgStop = new EventMesg(); // Timer Stop
        // The stop event, session and activity all use the clock's final value as their timestamp.
        eventMesgStop.setTimestamp(time);
        eventMesgStop.setEvent(Event.TIMER);
        eventMesgStop.setEventType(EventType.STOP_ALL);
        encode.write(eventMesgStop);

        // Each total stays null until a file supplies that field, and a null total is passed to
        // the session as null instead of 0.
        Float totalDistance = null;
        Float totalCadence = null;
        Float totalHeartRate = null;
        Float totalTimerTime = null;
        Float totalElapsedTime = null;
        Integer totalCalories = null;
        Integer totalAscent = null;
        Integer totalDescent = null;
        Float flatDistance = null;
        Float upLength = null;
        Float downLength = null;
        int cadenceCount = 0;
        int heartRateCount = 0;
        // Files whose session message is missing add nothing to any total or average count.
        for (DecodeResult decodeResult : decodeList) {
            if (decodeResult.getSessionMesg() != null) {
                if (decodeResult.getSessionMesg().getTotalDistance() != null) {
                    if (totalDistance == null) {
                        totalDistance = decodeResult.getSessionMesg().getTotalDistance();
                    } else {
                        totalDistance += decodeResult.getSessionMesg().getTotalDistance();
                    }
                }

                if (decodeResult.getSessionMesg().getTotalAscent() != null) {
                    if (totalAscent == null) {
                        totalAscent = decodeResult.getSessionMesg().getTotalAscent();
                    } else {
                        totalAscent += decodeResult.getSessionMesg().getTotalAscent();
                    }
                }
                if (decodeResult.getSessionMesg().getTotalDescent() != null) {
                    if (totalDescent == null) {
                        totalDescent = decodeResult.getSessionMesg().getTotalDescent();
                    } else {
                        totalDescent += decodeResult.getSessionMesg().getTotalDescent();
                    }
                }
                if (decodeResult.getSessionMesg().getTotalCalories() != null) {
                    if (totalCalories == null) {
                        totalCalories = decodeResult.getSessionMesg().getTotalCalories();
                    } else {
                        totalCalories += decodeResult.getSessionMesg().getTotalCalories();
                    }
                }
                if (decodeResult.getSessionMesg().getTotalElapsedTime() != null) {
                    if (totalElapsedTime == null) {
                        totalElapsedTime = decodeResult.getSessionMesg().getTotalElapsedTime();
                    } else {
                        totalElapsedTime += decodeResult.getSessionMesg().getTotalElapsedTime();
                    }
                }
                if (decodeResult.getSessionMesg().getTotalTimerTime() != null) {
                    if (totalTimerTime == null) {
                        totalTimerTime = decodeResult.getSessionMesg().getTotalTimerTime();
                    } else {
                        totalTimerTime += decodeResult.getSessionMesg().getTotalTimerTime();
                    }
                }
                // Field numbers 249, 252 and 251 are read as floats, summed the same way as the
                // named totals, and written back under the same numbers.
                if (decodeResult.getSessionMesg().getFieldFloatValue(249) != null) {
                    if (flatDistance == null) {
                        flatDistance = decodeResult.getSessionMesg().getFieldFloatValue(249);
                    } else {
                        flatDistance += decodeResult.getSessionMesg().getFieldFloatValue(249);
                    }
                }
                if (decodeResult.getSessionMesg().getFieldFloatValue(252) != null) {
                    if (upLength == null) {
                        upLength = decodeResult.getSessionMesg().getFieldFloatValue(252);
                    } else {
                        upLength += decodeResult.getSessionMesg().getFieldFloatValue(252);
                    }
                }
                if (decodeResult.getSessionMesg().getFieldFloatValue(251) != null) {
                    if (downLength == null) {
                        downLength = decodeResult.getSessionMesg().getFieldFloatValue(251);
                    } else {
                        downLength += decodeResult.getSessionMesg().getFieldFloatValue(251);
                    }
                }

                // Only files with an average cadence are counted, so the divisor can be smaller
                // than the number of files.
                if (decodeResult.getSessionMesg().getAvgCadence() != null) {
                    cadenceCount++;
                    if (totalCadence == null) {
                        totalCadence = decodeResult.getSessionMesg().getAvgCadence() + 0.0f;
                    } else {
                        totalCadence = (float) (totalCadence + decodeResult.getSessionMesg().getAvgCadence());
                    }
                }
                if (decodeResult.getSessionMesg().getAvgHeartRate() != null) {
                    heartRateCount++;
                    if (totalHeartRate == null) {
                        totalHeartRate = decodeResult.getSessionMesg().getAvgHeartRate() + 0.0f;
                    } else {
                        totalHeartRate = (float) (totalHeartRate + decodeResult.getSessionMesg().getAvgHeartRate());
                    }
                }

            }
        }
        Short avgCadence = null;
        // When called from mergeFit the list always holds at least the primary file, so this check
        // passes there.
        if (decodeList.size() != 0) {
            if (totalCadence != null) {
                if (totalCadence != 0.0f) {
                    // The divisor is the number of decoded files that have an average cadence.
                    // For example, averages of 80 and 90 give 85, and 80 plus a file without the
                    // field gives 80. A sum of exactly 0 is written as null, not 0.
                    avgCadence = (short) (totalCadence / cadenceCount);
                } else {
                    avgCadence = null;
                }
            } else {
                avgCadence = null;
            }
        } else {
            avgCadence = null;
        }

        Short avgHeartRate = null;
        if (decodeList.size() != 0) {
            if (totalHeartRate != null) {
                if (totalHeartRate != 0.0f) {
                    // Averaged the same way as cadence: the sum of per-file averages divided by
                    // the number of files that have one, with a zero sum giving null.
                    avgHeartRate = (short) (totalHeartRate / heartRateCount);
                } else {
                    avgHeartRate = null;
                }
            } else {
                avgHeartRate = null;
            }
        } else {
            avgHeartRate = null;
        }
        // Elapsed and timer times are the sums of the file sessions, not the span of the rewritten
        // record timestamps.
        SessionMesg session = new SessionMesg(); // Every FIT Activity file MUST contain at least one Session message
        session.setMessageIndex(0);
        session.setTimestamp(time);
        session.setStartTime(startTime);
        // Sport and sub sport come from the primary file only; selected files do not change them.
        session.setSport(primaryDecode.getSessionMesg().getSport());
        session.setSubSport(primaryDecode.getSessionMesg().getSubSport());
        session.setFirstLapIndex(0);
        session.setNumLaps(1);

        session.setTotalDistance(totalDistance);
        session.setTotalAscent(totalAscent);
        session.setTotalDescent(totalDescent);
        session.setTotalCalories(totalCalories);

        session.setTotalElapsedTime(totalElapsedTime);
        session.setTotalTimerTime(totalTimerTime);

        // Maximum and minimum values come from every merged record, not from the per-file session
        // summaries.
        session.setMaxCadence(AppUtils.getMaxShortList(cadenceList));
        session.setAvgCadence(avgCadence);

        session.setMaxHeartRate(AppUtils.getMaxShortList(hrList));
        session.setAvgHeartRate(avgHeartRate);
        session.setMinHeartRate(AppUtils.getMinShortList(hrList));

        session.setMinAltitude(AppUtils.getMinFloatList(altitudeList));
        session.setMaxAltitude(AppUtils.getMaxFloatList(altitudeList));
        session.setAvgAltitude(AppUtils.getAvgFloatList(altitudeList));

        session.setMinCoreTemperature(AppUtils.getMinFloatList(coreTmpList));
        session.setMaxCoreTemperature(AppUtils.getMaxFloatList(coreTmpList));
        session.setAvgCoreTemperature(AppUtils.getAvgFloatList(coreTmpList));

        session.setMaxPower(AppUtils.getMaxIntegerList(powerList));

        session.setAvgPower(AppUtils.getAvgIntegerList(powerList));

        session.setMinTemperature(AppUtils.getMinByteList(tmpList));
        session.setMaxTemperature(AppUtils.getMaxByteList(tmpList));
        session.setAvgTemperature(AppUtils.getAvgByteList(tmpList));

        // Writes back the summed custom fields, which may be null when no file had them.
        session.setFieldValue(249, flatDistance);
        session.setFieldValue(252, upLength);
        session.setFieldValue(251, downLength);

        session.setAvgLevMotorPower(AppUtils.getAvgIntegerList(motorPowerList));
        session.setMaxLevMotorPower(AppUtils.getMaxIntegerList(motorPowerList));

        encode.write(session);


        ActivityMesg activity = new ActivityMesg(); // Activity record MUST be present in every FIT Activity file
        activity.setTimestamp(time);
        activity.setNumSessions(1);

        // Timezone and offset from GMT
        TimeZone tz = TimeZone.getDefault();
        // Offset in seconds from GMT. Example: a zone at GMT+8 with no daylight savings gives
        // 28800000 ms, so 28800 s is added to the clock value.
        long offsetSecs = (tz.getRawOffset() + tz.getDSTSavings()) / 1000;
        activity.setLocalTimestamp(time.getTimestamp() + offsetSecs);
        activity.setTotalTimerTime(totalTimerTime);
        encode.write(activity);
        // Close completes the encoded file, so it must come after the last write and before
        // uploadFile reads the path.
        encode.close();

        System.out.println("Encoded FIT file " + "ExampleActivity" + ".fit.");
    }

    private void uploadFile(String fitPath) {
        doTask(new Task<Boolean>() {
            @Override
            public void doOnIOThread() {
                // The path is empty or null if no merge has been encoded in this activity.
                if (TextUtils.isEmpty(fitPath)) {
                    setT(false);
                    return;
                }

                // Parses the merged file into a record; null means the file could not be imported
                // and ends the task as failed.
                MotionInfoEntity motionInfoEntity = FitHelper.pareAnyFit(fitPath, recordType, null, 3, getUserId_2());
                if (motionInfoEntity == null) {
                    setT(false);
                    return;
                }
                // Saved for the UI callback, which opens the new record by this id.
                fitId = motionInfoEntity.getId();
                // Because of the fixed output path, the saved name is always demo.fit.
                String newName = new File(fitPath).getName();
                FileUploadUtils.saveFile(getUserId_2(), motionInfoEntity.getMotionType(), newName, fitPath, null, motionInfoEntity.getFitNumber(), 3);
                setT(true);
            }

            @Override
            public void doOnUIThread(Boolean result) {
                // Closes the dialog opened in mergeFit for both outcomes.
                hideLoadingDialog();
                if (result) {
                    // Opens the imported record marked as an import, with the record type read in
                    // onCreate.
                    Intent intent = new Intent(getContext(), DetailsHomeActivity.class);
                    intent.putExtra("isFromImport", true);
                    intent.putExtra("motionId", fitId);
                    intent.putExtra("type", recordType);
                    startActivity(intent);
                } else {
                    showToast(R.string.CODE_130001);
                }
            }
        });

    }

    private void initView() {
        // Must run after setContentView and before any view field is used, as onCreate does.
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        tvMerge = (TextView) findViewById(R.id.tv_merge);
        srContent = (ClassicSmoothRefreshLayout) findViewById(R.id.sr_content);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
    }


}
