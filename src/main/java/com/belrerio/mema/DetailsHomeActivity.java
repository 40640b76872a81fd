/*
 * Fills the RecordData that recordViewModel keeps for this motionId, then shows it through two
 * fragments switched by the tab bar. getDetailsData loads a MotionDetailsResponse either from the
 * local tables on a background task or from the server. showDetails loads the response into
 * RecordData, creates the fragments once and shows the map page; a server failure shows
 * NoNetworkFragment instead. Editing goes to EditRecordActivity, whose UpdateRecordEvent retitles
 * this screen. Deleting calls the server, then queues DelRecordInfoWork and posts a delete
 * UpdateRecordEvent before closing.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LocalRecordEntity;
import com.belrerio.mema.db.entity.LocalRecordSessionEntity;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.eventbus.UpdateRecordEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CyclingRecordResponseVo;
import com.belrerio.mema.network.bean.MotionCyclingResponseVoBean;
import com.belrerio.mema.network.bean.request.DeleteMotionRequest;
import com.belrerio.mema.network.bean.request.QueryMotionInfoRequest;
import com.belrerio.mema.network.bean.response.MotionDetailsResponse;
import com.belrerio.mema.ui.common.NoNetworkFragment;
import com.belrerio.mema.ui.record.ChartListFragment;
import com.belrerio.mema.ui.record.MapDetailsFragment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.work.DelRecordInfoWork;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * One ride: the summary and map page (MapDetailsFragment) and the chart page (ChartListFragment),
 * both reading the ride's RecordData. A negative motionId is a ride kept only on this phone and is
 * read from the local tables; any other is asked from the server. The owner can edit, share and
 * delete the ride.
 */
public class DetailsHomeActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private TextView tvTabDetails;
    private TextView tvTabChart;

    /**
     * From the "motionId" extra, 0 when absent; its sign chooses the local or the server path.
     */
    private long motionId;
    private long userId;
    /**
     * Passed unchanged to the fragments, the edit screen and the delete event; this screen reads
     * it nowhere else.
     */
    private boolean isMerge;
    private RecordData recordData;

    private MapDetailsFragment mapDetailsFragment;
    private ChartListFragment chartListFragment;
    private NoNetworkFragment noNetworkFragment;
    private Fragment curFragment;
    private AskDialog askDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_home);
        ctvTitle = findViewById(R.id.ctv_title);
        tvTabDetails = findViewById(R.id.tv_tab_details);
        tvTabChart = findViewById(R.id.tv_tab_chart);
        TextView tvEdit = findViewById(R.id.tv_edit);
        TextView tvDelete = findViewById(R.id.tv_delete);
        ctvTitle.setBackClick(this);
        tvTabDetails.setOnClickListener(this);
        tvTabChart.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        motionId = getIntent().getLongExtra("motionId", 0);
        // Rides opened from the community carry their owner; the others are the user's own.
        userId = getIntent().getLongExtra("userId", getUserId_2());
        isMerge = getIntent().getBooleanExtra("isMerge", false);
        // Because the "userId" extra defaults to the signed-in id, a ride opened without an owner
        // counts as the user's own.
        boolean isOwn = userId == getUserId_2();
        tvEdit.setVisibility(isOwn ? View.VISIBLE : View.GONE);
        // A phone-only ride has no server copy to delete.
        tvDelete.setVisibility(isOwn && motionId >= 0 ? View.VISIBLE : View.GONE);
        ctvTitle.setRightDraw(R.drawable.details_share);
        ctvTitle.setRightClick(v -> {
            // Sharing waits until details have loaded; before that, or after a failed load, a tap
            // does nothing.
            if (isFastClick() || recordData.mMotionDetailsResponse == null) return;
            Intent intent = new Intent(this, ShareRecordPicActivity.class);
            intent.putExtra("motionId", motionId);
            startActivity(intent);
        });

        // The RecordData is keyed by motionId and cleared first, so data left from an earlier
        // opening of the same ride does not mix in; the fragments read this same object.
        recordData = recordViewModel.getRecordData(motionId);
        recordData.clearAllData();
        recordData.motionId = motionId;
        recordData.userId = userId;
        recordData.nickName = getIntent().getStringExtra("nickName");
        recordData.motionType = getIntent().getIntExtra("type", 1);
        recordData.motionName = getIntent().getStringExtra("title");
        String serverDate = getIntent().getStringExtra("server_date");
        // Without the extra, server_date keeps whatever clearAllData left.
        if (serverDate != null) {
            recordData.server_date = serverDate;
        }
        showTitle();
        getDetailsData();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void showTitle() {
        // A ride with no name is titled with its motion type's name, type 1 being the default when
        // the extra is missing.
        ctvTitle.changeTitle(TextUtils.isEmpty(recordData.motionName)
                ? getResString(AppUtils.getMotionTypeName(recordData.motionType)) : recordData.motionName);
    }

    /**
     * Loads the ride, then shows its pages; without an answer from the server the no-network page
     * offers a retry.
     */
    public void getDetailsData() {
        showLoadingDialog();
        if (motionId < 0) {
            doTask(new Task<MotionDetailsResponse>() {
                @Override
                public void doOnUIThread(MotionDetailsResponse response) {
                    hideLoadingDialog();
                    showDetails(response);
                }

                @Override
                public void doOnIOThread() {
                    // The database read runs in doOnIOThread; a null result (no stored ride)
                    // reaches showDetails, which closes the screen.
                    setT(readLocalRecord());
                }
            });
            return;
        }
        QueryMotionInfoRequest request = new QueryMotionInfoRequest();
        request.setMotionId(motionId);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().queryMotionInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionDetailsResponse>() {
                    @Override
                    public void onSuccess(MotionDetailsResponse response) {
                        hideLoadingDialog();
                        showDetails(response);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                        // Only the server path falls back to the no-network page; a missing local
                        // ride closes the screen instead.
                        showNoNetwork();
                    }
                });
    }

    /**
     * Builds the server's detail form from the summary and the samples FitHelper stored for a
     * phone-only ride. Returns null when the ride is not stored.
     */
    private MotionDetailsResponse readLocalRecord() {
        // Both queries filter on motionId and userId, so a phone-only ride is found only under the
        // owner it was stored for.
        LocalRecordSessionEntity session = DbUtils.queryLocalRecordSession(motionId, userId);
        if (session == null) {
            return null;
        }
        MotionDetailsResponse response = new MotionDetailsResponse();
        // The summary is stored as JSON of the server's summary type and parsed back into it.
        response.setMotionCyclingResponseVo(GsonUtils.json2Bean(session.getSessionData(), MotionCyclingResponseVoBean.class));
        List<LocalRecordEntity> records = DbUtils.queryLocalRecord(motionId, userId);
        CyclingRecordResponseVo vo = new CyclingRecordResponseVo();
        // Each sample column becomes its own list, in the row order that queryLocalRecord returns.
        vo.setTimeVos(series(records, LocalRecordEntity::getTime));
        vo.setDistanceVos(series(records, LocalRecordEntity::getDistance));
        vo.setAltitudeVos(series(records, LocalRecordEntity::getAltitude));
        vo.setTemperatureVos(series(records, LocalRecordEntity::getTemperature));
        vo.setLatLonVos(series(records, LocalRecordEntity::getLatLon));
        vo.setSpeedVos(series(records, LocalRecordEntity::getSpeed));
        vo.setCadenceVos(series(records, LocalRecordEntity::getCadence));
        vo.setHrVos(series(records, LocalRecordEntity::getHr));
        vo.setPowerVos(series(records, LocalRecordEntity::getPower));
        vo.setLrBalanceVos(series(records, LocalRecordEntity::getLrBalance));
        vo.setMotorPowerVos(series(records, LocalRecordEntity::getMotorPower));
        vo.setCoreTemp(series(records, LocalRecordEntity::getCoreTemp));
        response.setCyclingRecordResponseVo(vo);
        return response;
    }

    /**
     * FitHelper stores a sample series only up to its own length, so the series is the run of
     * values before the first missing one; none at all gives null, as from the server.
     */
    private static <T> List<T> series(List<LocalRecordEntity> records, Function<LocalRecordEntity, T> value) {
        List<T> list = new ArrayList<>();
        for (LocalRecordEntity record : records) {
            T t = value.apply(record);
            // Example: cadence values 80, 82, null, 85 give [80, 82]; a null in the first row
            // gives null for that whole series.
            if (t == null) break;
            list.add(t);
        }
        return list.isEmpty() ? null : list;
    }

    private void showDetails(MotionDetailsResponse response) {
        // Without a summary the ride cannot be shown, so the screen closes with a no-data toast
        // instead of an empty page.
        if (response == null || response.getMotionCyclingResponseVo() == null) {
            showToast(R.string.no_data);
            finish();
            return;
        }
        recordData.mMotionDetailsResponse = response;
        // RecordData is filled in this order before any fragment reads it; checkChart runs only
        // when samples exist, and isShowChart is read after it to decide the chart tab.
        recordData.loadFirstData();
        recordData.loadOtherData();
        if (response.getCyclingRecordResponseVo() != null) {
            recordData.checkChart();
        }
        // Fragments are created only on the first successful load; a later load, such as a retry,
        // reuses them with the refreshed RecordData.
        if (mapDetailsFragment == null) {
            mapDetailsFragment = new MapDetailsFragment();
            mapDetailsFragment.setMotionId(motionId);
            mapDetailsFragment.setUserId(userId);
            mapDetailsFragment.setMerge(isMerge);
            // For another user's ride the gender passed is always 1.
            mapDetailsFragment.setUser_sex(userId == getUserId_2() ? UserInfoHelper.getInstance().getGender() : 1);
            chartListFragment = new ChartListFragment();
            chartListFragment.setMotionId(motionId);
            chartListFragment.setMerge(isMerge);
        }
        tvTabDetails.setVisibility(View.VISIBLE);
        tvTabChart.setVisibility(recordData.isShowChart ? View.VISIBLE : View.GONE);
        switchFragment(mapDetailsFragment);
    }

    private void showNoNetwork() {
        if (noNetworkFragment == null) {
            noNetworkFragment = new NoNetworkFragment();
        }
        switchFragment(noNetworkFragment);
    }

    private void switchFragment(Fragment fragment) {
        // Choosing the fragment already shown does nothing, so repeated tab taps commit no
        // transactions.
        if (fragment == curFragment) return;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (curFragment != null) {
            // Fragments are hidden rather than removed, so each keeps its state and is added only
            // once.
            transaction.hide(curFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        // Lets the switch go through even after state has been saved, e.g. when a load finishes
        // while the screen is in the background.
        transaction.commitAllowingStateLoss();
        curFragment = fragment;
        // The tab highlight follows the shown fragment; the no-network page leaves both tabs
        // unselected.
        tvTabDetails.setSelected(fragment == mapDetailsFragment);
        tvTabChart.setSelected(fragment == chartListFragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tab_details) {
            // Tabs do nothing until a first successful load has created the fragments.
            if (mapDetailsFragment != null) switchFragment(mapDetailsFragment);
        } else if (id == R.id.tv_tab_chart) {
            if (chartListFragment != null) switchFragment(chartListFragment);
        } else if (id == R.id.tv_edit) {
            if (isFastClick()) return;
            Intent intent = new Intent(this, EditRecordActivity.class);
            intent.putExtra("motionId", motionId);
            intent.putExtra("motionType", recordData.motionType);
            intent.putExtra("isMerge", isMerge);
            startActivity(intent);
        } else if (id == R.id.tv_delete) {
            askDialog = new AskDialog(this, getResString(R.string.delete), getResString(R.string.screens_delete_record));
            askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
                @Override
                public void clickConfirm() {
                    deleteRecord();
                }

                @Override
                public void clickCancel() {
                }
            });
            askDialog.show();
        }
    }

    /**
     * The ride is deleted on the server first; then every local copy goes (DelRecordInfoWork) and the
     * lists hear of it through UpdateRecordEvent, with the totals it took from them.
     */
    private void deleteRecord() {
        showLoadingDialog();
        DeleteMotionRequest request = new DeleteMotionRequest();
        request.setMotionId(motionId);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().deleteByMotionInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        onDeleted();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        showToast(msg);
                    }
                });
    }

    private void onDeleted() {
        // Local cleanup runs in WorkManager, so it finishes even after this screen has closed; the
        // worker receives motionId and userId.
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(DelRecordInfoWork.class)
                .setInputData(new Data.Builder().putLong("motionId", motionId).putLong("userId", userId).build())
                .build());
        UpdateRecordEvent event = new UpdateRecordEvent();
        event.setMotionId(motionId);
        event.setMerge(isMerge);
        event.setDel(true);
        // These values come from RecordData as the last successful load filled it.
        event.setYear(recordData.year);
        event.setMonth(recordData.month);
        event.setDistance(recordData.totalDistance);
        event.setTime(recordData.totalTime);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * An edit of this ride renames it here before its pages redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordEvent(UpdateRecordEvent event) {
        // Delete events are ignored, including the one onDeleted posts just before finishing, as
        // are events for other rides.
        if (event.getMotionId() == motionId && !event.isDel()) {
            recordData.motionName = event.getMotionName();
            recordData.motionType = event.getMotionType();
            showTitle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(askDialog);
        // The registration check lets this run whether or not the screen was registered earlier.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
