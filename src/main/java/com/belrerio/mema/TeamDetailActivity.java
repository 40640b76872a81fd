/*
 * Shows one team's details and lets the user edit them according to the permission level the
 * server reports. onCreate takes a serialized TeamInfo from the intent and calls getTeamInfo,
 * which fetches a fresh copy and hands it to updateUi. updateUi fills the views, picks which
 * controls to show and starts follow-up requests for the member grid, the user's own settings and,
 * for permission 1, pending join applications. Logo, background, name, summary, address and
 * review-flag edits each send a full team record built from the cached teamInfo with one field
 * replaced, then update teamInfo and post an UpdateTeamEvent. Images go through a picker screen,
 * then an OSS upload, then the team update. The activity is registered on EventBus from onCreate
 * until onDestroy.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.adapter.TeamPeopleAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.SelectPicDialog;
import com.belrerio.mema.eventbus.DelTeamEvent;
import com.belrerio.mema.eventbus.ExitTeamEvent;
import com.belrerio.mema.eventbus.TransTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamEvent;
import com.belrerio.mema.eventbus.UpdateTeamPeopleEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.TeamInfo;
import com.belrerio.mema.network.bean.request.AddOrUpdateTeamRequest;
import com.belrerio.mema.network.bean.request.TeamRequest;
import com.belrerio.mema.network.bean.request.TeamUserPageRequest;
import com.belrerio.mema.network.bean.request.TeamUserSettingRequest;
import com.belrerio.mema.network.bean.response.TeamApplyUserResponse;
import com.belrerio.mema.network.bean.response.TeamUserResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.GridSpaceItemDecoration;
import com.belrerio.mema.utils.MqttHelper;
import com.belrerio.mema.utils.ToastUtils;
import com.belrerio.mema.utils.UploadOssHelper;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every tappable view and toggle registered in onCreate, and
 * onClick tells them apart by view id.
 */
public class TeamDetailActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    /**
     * Replaced by a new dialog on each showSelectDialog or showSelectDialog1 call; only the latest
     * one is kept so onDestroy can close it.
     */
    private SelectPicDialog selectPicDialog;
    /**
     * Created fresh by each showTipDialog call and kept so onDestroy can close it.
     */
    private CommonTipDialog commonTipDialog;
    private TeamPeopleAdapter teamPeopleAdapter;
    /**
     * Cached team record that every update request copies its unchanged fields from. It starts as
     * the intent extra and is replaced wholesale by each successful getTeamInfo response.
     */
    private TeamInfo teamInfo;
    /**
     * Coordinates passed to the address picker as its starting point. updateUi copies them from
     * teamInfo, and a picker result overwrites them before the save is confirmed.
     */
    private String lat;
    private String lon;
    private TextView tvCount;
    private RecyclerView rvContent;
    private LinearLayout viewLogo;
    private RoundedImageView ivLogo;
    private TextView tvOver;
    private View viewReviewState;
    private TextView tvTeamId;
    private RoundedImageView ivBg;
    private TextView tvName;
    private TextView tvSummary;
    private TextView tvArea;
    private TextView tvCreateDate;
    private ToggleButton tbSetTop;
    private ToggleButton tbPosition;
    private ToggleButton tbShareData;
    private ToggleButton tbMute;
    private ToggleButton tbReview;
    /**
     * Entry row for pending join applications. updateUi hides it on every run, and only
     * queryApplyPeople can show it again.
     */
    private LinearLayout viewReview;
    private LinearLayout viewManage;
    private LinearLayout viewBg;
    private View viewLine2;
    private View viewLine3;
    private LinearLayout viewPeople;
    private LinearLayout viewTeamName;
    private LinearLayout viewSummary;
    private LinearLayout viewAddress;
    private View viewLine4;
    private LinearLayout viewWinningRecord;
    private ImageView ivArrow;
    /**
     * Second name label, shown instead of tvName in the read-only layout that updateUi picks for
     * permissions other than 1 and 2.
     */
    private TextView tvNameOther;
    private ImageView ivCopy;
    private ImageView ivArrow1;
    private ImageView ivArrowHead;
    private ImageView ivArrowBg;
    /**
     * Spacer shown in place of ivArrowHead when the logo row is not editable, and hidden when the
     * arrow is shown; viewPaddingBg does the same for the background row.
     */
    private View viewPaddingHead;
    private View viewPaddingBg;
    private LinearLayout viewTransfer;


    /**
     * Order matters here: initView must run after setContentView so findViewById can resolve the
     * views. teamInfo must be read before getTeamInfo, which needs its id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);
        initView();
        ctvTitle.setBackClick(this);

        // The caller must put a TeamInfo under "team"; getTeamInfo reads its id a few lines later
        // without a null check.
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("team");

        teamPeopleAdapter = new TeamPeopleAdapter(R.layout.item_team_people);
        // Members are laid out five per row. The decoration gets the same column count plus two
        // spacings converted from dip.
        rvContent.setLayoutManager(new GridLayoutManager(this, 5));
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(5, dipToPx(16), dipToPx(3));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(teamPeopleAdapter);

        // A ToggleButton flips its checked state before its click listener runs. So
        // updateTeamSetting and updateReviewServer read the new value, not the one shown before
        // the tap.
        tbSetTop.setOnClickListener(this);
        tbPosition.setOnClickListener(this);
        tbShareData.setOnClickListener(this);
        tbMute.setOnClickListener(this);
        tbReview.setOnClickListener(this);
        tvOver.setOnClickListener(this);

        viewPeople.setOnClickListener(this);
        viewReview.setOnClickListener(this);
        viewLogo.setOnClickListener(this);
        viewBg.setOnClickListener(this);
        viewTeamName.setOnClickListener(this);
        viewSummary.setOnClickListener(this);
        viewAddress.setOnClickListener(this);
        viewWinningRecord.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
        viewTransfer.setOnClickListener(this);


        // The views keep their layout defaults until this request succeeds, because updateUi runs
        // only from its success callback or from an UpdateTeamPeopleEvent.
        getTeamInfo();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Does nothing when teamInfo is null, for example after the server returned no team. Otherwise
     * it redraws everything from the cached record and triggers three more requests.
     */
    private void updateUi() {
        if (teamInfo != null) {
            lat = teamInfo.getLat();
            lon = teamInfo.getLon();

            tvTeamId.setText(String.valueOf(teamInfo.getId()));


            GlideUtils.loadImageUrl(ivLogo, teamInfo.getTeamLogo());
            GlideUtils.loadImageUrl(ivBg, teamInfo.getTeamBackground());

            tvName.setText(teamInfo.getTeamName());
            tvNameOther.setText(teamInfo.getTeamName());
            tvSummary.setText(teamInfo.getTeamDesc());
            tvArea.setText(teamInfo.getTeamCity());
            try {
                // If the date cannot be formatted, the stack trace is printed and the date label
                // keeps its previous text, so the rest of the UI still updates.
                tvCreateDate.setText(DateUtils.longToString(teamInfo.getCreateDate(), "yyyy-MM-dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the exact string "1" checks the review toggle. A null status or any other value
            // leaves it unchecked.
            tbReview.setChecked(teamInfo != null && teamInfo.getReviewStatus() != null && teamInfo.getReviewStatus().equals("1"));


            // userPermis: 1 admin, 2 member
            if (teamInfo.getUserPermis() == 1) {
                //可以编辑
                viewManage.setVisibility(View.VISIBLE);
                // Permissions 1 and 2 get the same editable layout. They differ only in the bottom
                // button text (team_over or team_exit) and in whether viewTransfer is shown.
                ivArrowHead.setVisibility(View.VISIBLE);
                viewPaddingHead.setVisibility(View.GONE);
                ivArrowBg.setVisibility(View.VISIBLE);
                viewPaddingBg.setVisibility(View.GONE);

                tvOver.setText(getResString(R.string.team_over));
                viewLine2.setVisibility(View.VISIBLE);
                viewLine3.setVisibility(View.VISIBLE);
                viewLine4.setVisibility(View.GONE);
                ivArrow.setVisibility(View.VISIBLE);
                ivArrow1.setVisibility(View.VISIBLE);
                tvNameOther.setVisibility(View.GONE);
                tvName.setVisibility(View.VISIBLE);
                ivCopy.setVisibility(View.VISIBLE);
                viewTransfer.setVisibility(View.VISIBLE);
            } else if (teamInfo.getUserPermis() == 2) {
                viewManage.setVisibility(View.VISIBLE);
                ivArrowHead.setVisibility(View.VISIBLE);
                viewPaddingHead.setVisibility(View.GONE);
                ivArrowBg.setVisibility(View.VISIBLE);
                viewPaddingBg.setVisibility(View.GONE);

                tvOver.setText(getResString(R.string.team_exit));
                viewLine2.setVisibility(View.VISIBLE);
                viewLine3.setVisibility(View.VISIBLE);
                viewLine4.setVisibility(View.GONE);
                ivArrow.setVisibility(View.VISIBLE);
                ivArrow1.setVisibility(View.VISIBLE);
                tvNameOther.setVisibility(View.GONE);
                tvName.setVisibility(View.VISIBLE);
                ivCopy.setVisibility(View.VISIBLE);
                viewTransfer.setVisibility(View.GONE);
            } else {
                //不可以编辑
                viewManage.setVisibility(View.GONE);
                // Any permission value other than 1 or 2 falls here and gets the read-only layout:
                // arrows and the copy icon are hidden, spacers are shown and the name moves to
                // tvNameOther.
                ivArrowHead.setVisibility(View.GONE);
                viewPaddingHead.setVisibility(View.VISIBLE);
                ivArrowBg.setVisibility(View.GONE);
                viewPaddingBg.setVisibility(View.VISIBLE);

                viewLine2.setVisibility(View.GONE);
                viewLine3.setVisibility(View.GONE);
                viewLine4.setVisibility(View.VISIBLE);
                ivArrow.setVisibility(View.GONE);
                ivArrow1.setVisibility(View.GONE);
                tvNameOther.setVisibility(View.VISIBLE);
                tvName.setVisibility(View.GONE);


                tvOver.setText(getResString(R.string.team_exit));
                ivCopy.setVisibility(View.GONE);
            }
            // These requests run on every updateUi call, so an UpdateTeamPeopleEvent also reloads
            // the member list and the user's settings.
            getTeamUserList();
            getTeamSettingInfo();
            // viewReview is hidden before the asynchronous query starts. If the user is no longer
            // permission 1, or no one is waiting, it stays hidden. It shows again only when the
            // query finds at least one applicant.
            viewReview.setVisibility(View.GONE);
            if (teamInfo.getUserPermis() == 1) {
                queryApplyPeople();
            }
        }
    }

    /**
     * Asks only for the first page of up to 20 applicants. The result is used just to decide
     * whether the review row appears, so one row is enough.
     */
    private void queryApplyPeople() {
        TeamUserPageRequest request = new TeamUserPageRequest();
        request.setPageNum(1);
        request.setPageSize(20);
        if (teamInfo != null) {
            request.setId(teamInfo.getId());
        }

        request.setSession(getSession());

        RetrofitUtils.getApiUrl().queryApplyJoinTeamUser(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamApplyUserResponse>() {
                    @Override
                    public void onSuccess(TeamApplyUserResponse response) {
                        // A null response, null rows or an empty list leaves the row hidden, and
                        // so does a failed request.
                        if (response != null && response.getRows() != null && response.getRows().size() > 0) {
                            viewReview.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                    }
                });
    }


    /**
     * Puts the returned users into the grid and writes the total into tvCount through the
     * people_unit format string. It uses the server's userSum, not the list size, so the count can
     * differ from the number of cells shown.
     */
    private void getTeamUserList() {
        TeamRequest request = new TeamRequest();
        request.setId(teamInfo.getId());
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().queryTeamUserList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamUserResponse>() {
                    @Override
                    public void onSuccess(TeamUserResponse response) {
                        if (response != null) {
                            teamPeopleAdapter.setList(response.getUserList());
                            // For example, a userSum of 12 is substituted into people_unit's
                            // placeholder; the surrounding text comes from the string resource.
                            tvCount.setText(String.format(getContext().getResources().getString(R.string.people_unit), response.getUserSum()));
                        }
                    }

                    // On failure, the grid and count keep whatever they showed before.
                    @Override
                    public void onFailure(int code, int msgResId) {

                    }
                });

    }

    /**
     * Lint flags switches on R.id values because those ids are not compile-time constants in every
     * build setup; the annotation silences that check.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_copy:
                // Copies the displayed id text, which updateUi set from teamInfo.getId().
                AppUtils.copyText(this, tvTeamId.getText().toString());
                ToastUtils.show(getResString(R.string.copyed));
                break;
            // Each of the three setting toggles calls the same method, which sends all three
            // states together, so one tap also resends the other two.
            case R.id.tb_set_top:
                updateTeamSetting();
                break;
            case R.id.tb_position:
                updateTeamSetting();
                break;
            case R.id.tb_share_data:
                updateTeamSetting();
                break;
            // The review toggle is part of the team record, not the per-user settings, so it goes
            // through the full team update instead of updateTeamSetting.
            case R.id.tb_review:
                updateReviewServer();
                break;
            case R.id.view_people:
                // If isFastClick returns true, the tap is dropped before any intent is built.
                if (isFastClick()) {
                    return;
                }
                Intent toTeamPeopleActivity = new Intent(getContext(), TeamPeopleActivity.class);
                toTeamPeopleActivity.putExtra("team", teamInfo);
                startActivity(toTeamPeopleActivity);
                break;
            case R.id.view_review:
                if (isFastClick()) {
                    return;
                }
                // Opens the same member screen as view_people, with the extra "index" set to 1.
                Intent toReview = new Intent(getContext(), TeamPeopleActivity.class);
                toReview.putExtra("index", 1);
                toReview.putExtra("team", teamInfo);
                startActivity(toReview);
                break;
            case R.id.view_logo:
                if (teamInfo == null) {
                    return;
                }
                // Users with other permission values can tap the logo row, but nothing happens.
                if (teamInfo.getUserPermis() == 1 || teamInfo.getUserPermis() == 2) {
                    showSelectDialog();
                }
                break;
            case R.id.view_bg:
                if (teamInfo == null) {
                    return;
                }
                // Same permission rule as the logo. This dialog asks the picker for a 1920 by 1080
                // image and sends the result to launcherBg.
                if (teamInfo.getUserPermis() == 1 || teamInfo.getUserPermis() == 2) {
                    showSelectDialog1();
                }
                break;
            case R.id.view_team_name:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                if (teamInfo.getUserPermis() == 1 || teamInfo.getUserPermis() == 2) {
                    Intent toName = new Intent(this, TeamNameActivity.class);
                    // The editor starts from the label's current text. That text may have been set
                    // by an earlier edit even if the save failed, because launcherName updates
                    // tvName before the request finishes.
                    toName.putExtra("content", tvName.getText().toString());
                    launcherName.launch(toName);
                }
                break;
            case R.id.view_summary:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                if (teamInfo.getUserPermis() == 1 || teamInfo.getUserPermis() == 2) {
                    Intent toSummary = new Intent(this, TeamSummaryActivity.class);
                    toSummary.putExtra("content", tvSummary.getText().toString());
                    launcherSummary.launch(toSummary);
                }
                break;
            case R.id.view_address:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                if (teamInfo.getUserPermis() == 1 || teamInfo.getUserPermis() == 2) {
                    // isGooglePlay is checked first, so when both flags are true the MapBox picker
                    // is used. SelectAddressActivity opens only when isGooglePlay is false and
                    // isChinese is true. All three branches send the same extras to
                    // launcherSelAddress.
                    if (Constant.isGooglePlay) {
                        Intent intent = new Intent(this, SelectAddressMapBoxActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lon);
                        launcherSelAddress.launch(intent);
                    } else if (Constant.isChinese) {
                        Intent toSelAddress = new Intent(this, SelectAddressActivity.class);
                        toSelAddress.putExtra("type", 1);
                        toSelAddress.putExtra("lat", lat);
                        toSelAddress.putExtra("lng", lon);
                        launcherSelAddress.launch(toSelAddress);
                    } else {
                        Intent toSelAddress = new Intent(this, SelectAddressMapBoxActivity.class);
                        toSelAddress.putExtra("type", 1);
                        toSelAddress.putExtra("lat", lat);
                        toSelAddress.putExtra("lng", lon);
                        launcherSelAddress.launch(toSelAddress);
                    }
                }
                break;
            case R.id.view_winning_record:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                Intent winningRecordintent = new Intent(getContext(), WinningRecordHomeActivity.class);
                winningRecordintent.putExtra("team", teamInfo);
                startActivity(winningRecordintent);
                break;
            // The button itself does not branch. showTipDialog chooses between the delete and exit
            // flows from the permission.
            case R.id.tv_over:
                if (teamInfo == null) {
                    return;
                }
                showTipDialog();
                break;
            // Only the visibility set in updateUi limits this row; the handler does not check the
            // permission.
            case R.id.view_transfer:
                if (teamInfo == null) {
                    return;
                }
                if (isFastClick()) {
                    return;
                }
                Intent toTrans = new Intent(getContext(), TeamTransferActivity.class);
                toTrans.putExtra("team", teamInfo);
                startActivity(toTrans);
                break;
            default:
                break;
        }
    }

    /**
     * The lat and lon parameters shadow the fields of the same name, so the values sent are the
     * ones passed in. Every other field is copied from teamInfo, so the server receives a complete
     * record. The review flag is taken from the toggle's current state instead of teamInfo.
     */
    private void updateUpdateAddress(String address, String city, String lat, String lon) {
        AddOrUpdateTeamRequest request = new AddOrUpdateTeamRequest();
        request.setTeamLogo(teamInfo.getTeamLogo());
        request.setTeamBackground(teamInfo.getTeamBackground());
        request.setTeamName(teamInfo.getTeamName());
        request.setTeamDesc(teamInfo.getTeamDesc());
        request.setTeamAddress(address);
        request.setTeamCity(city);
        request.setLat(lat);
        request.setLon(lon);
        request.setSession(getSession());
        request.setReviewStatus(tbReview.isChecked() ? "1" : "0");
        request.setId(teamInfo.getId());


        RetrofitUtils.getApiUrl().updateTeamInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        teamInfo.setTeamAddress(address);
                        teamInfo.setTeamCity(city);
                        teamInfo.setLat(lat);
                        teamInfo.setLon(lon);

                        UpdateTeamEvent updateTeamEvent = new UpdateTeamEvent();
                        updateTeamEvent.setTeamInfo(teamInfo);
                        EventBus.getDefault().post(updateTeamEvent);

                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                        showToast(R.string.save_failed);
                    }
                });

    }

    /**
     * Same full-record update as updateUpdateAddress, with only the description replaced. The
     * caller has already put the new text into tvSummary and shown the loading dialog.
     */
    private void updateUpdateSummary(String summary) {
        AddOrUpdateTeamRequest request = new AddOrUpdateTeamRequest();
        request.setTeamLogo(teamInfo.getTeamLogo());
        request.setTeamBackground(teamInfo.getTeamBackground());
        request.setTeamName(teamInfo.getTeamName());
        request.setTeamDesc(summary);
        request.setTeamAddress(teamInfo.getTeamAddress());
        request.setTeamCity(teamInfo.getTeamCity());
        request.setLat(teamInfo.getLat());
        request.setLon(teamInfo.getLon());
        request.setSession(getSession());
        request.setReviewStatus(tbReview.isChecked() ? "1" : "0");
        request.setId(teamInfo.getId());


        RetrofitUtils.getApiUrl().updateTeamInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        teamInfo.setTeamDesc(summary);

                        UpdateTeamEvent updateTeamEvent = new UpdateTeamEvent();
                        updateTeamEvent.setTeamInfo(teamInfo);
                        EventBus.getDefault().post(updateTeamEvent);

                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                        showToast(R.string.save_failed);
                    }
                });

    }

    /**
     * Same full-record update with the name replaced. tvName was already set by launcherName, and
     * tvNameOther is refreshed only by a later updateUi.
     */
    private void updateNameToServer(String name) {
        AddOrUpdateTeamRequest request = new AddOrUpdateTeamRequest();
        request.setTeamLogo(teamInfo.getTeamLogo());
        request.setTeamBackground(teamInfo.getTeamBackground());
        request.setTeamName(name);
        request.setTeamDesc(teamInfo.getTeamDesc());
        request.setTeamAddress(teamInfo.getTeamAddress());
        request.setTeamCity(teamInfo.getTeamCity());
        request.setLat(teamInfo.getLat());
        request.setLon(teamInfo.getLon());
        request.setSession(getSession());
        request.setReviewStatus(tbReview.isChecked() ? "1" : "0");
        request.setId(teamInfo.getId());


        RetrofitUtils.getApiUrl().updateTeamInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object path) {
                        hideLoadingDialog();
                        teamInfo.setTeamName(name);

                        UpdateTeamEvent updateTeamEvent = new UpdateTeamEvent();
                        updateTeamEvent.setTeamInfo(teamInfo);
                        EventBus.getDefault().post(updateTeamEvent);

                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                        showToast(R.string.save_failed);
                    }
                });

    }

    /**
     * The dialog's two choices differ only in TakePhoto_type: 1 from clickPictures and 2 from
     * clickAlbum. Both results go to launcherTakePic, which treats them as the new logo.
     */
    private void showSelectDialog() {
        selectPicDialog = new SelectPicDialog(this, 1);
        selectPicDialog.setSelectClickListener(new SelectPicDialog.SelectClickListener() {
            @Override
            public void clickPictures() {
                Intent toPhotoIntent = new Intent(getContext(), SysTakePhotoActivity.class);
                toPhotoIntent.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(toPhotoIntent);
            }

            @Override
            public void clickAlbum() {
                Intent toPhotoIntent = new Intent(getContext(), SysTakePhotoActivity.class);
                toPhotoIntent.putExtra("TakePhoto_type", 2);
                launcherTakePic.launch(toPhotoIntent);
            }
        });
        selectPicDialog.show();
    }

    /**
     * Identical to showSelectDialog except that it adds the width and height extras and routes the
     * picked image to launcherBg instead of the logo launcher.
     */
    private void showSelectDialog1() {
        selectPicDialog = new SelectPicDialog(this, 1);
        selectPicDialog.setSelectClickListener(new SelectPicDialog.SelectClickListener() {
            @Override
            public void clickPictures() {
                Intent toPhotoIntent = new Intent(getContext(), SysTakePhotoActivity.class);
                toPhotoIntent.putExtra("TakePhoto_type", 1);
                toPhotoIntent.putExtra("width", 1920);
                toPhotoIntent.putExtra("height", 1080);
                launcherBg.launch(toPhotoIntent);
            }

            @Override
            public void clickAlbum() {
                Intent toPhotoIntent = new Intent(getContext(), SysTakePhotoActivity.class);
                toPhotoIntent.putExtra("TakePhoto_type", 2);
                toPhotoIntent.putExtra("width", 1920);
                toPhotoIntent.putExtra("height", 1080);
                launcherBg.launch(toPhotoIntent);
            }
        });
        selectPicDialog.show();
    }


    /**
     * Launchers are created as field initializers, so they are registered while the activity is
     * being constructed, before it is started, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    // The extra holds a local image path. It is shown in ivLogo right away as a
                    // preview, and the loading dialog stays up through the upload and the team
                    // update until one of them ends it.
                    String key = result.getData().getStringExtra("TakePhotosActivity_image");
                    if (key != null) {
                        GlideUtils.loadImageUrl(ivLogo, key);
                        showLoadingDialog();

                        uploadLogoToOss(key);
                    }
                }
            });
    private final ActivityResultLauncher<Intent> launcherBg = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String key = result.getData().getStringExtra("TakePhotosActivity_image");
                    if (key != null) {
                        GlideUtils.loadImageUrl(ivBg, key);
                        showLoadingDialog();

                        uploadBgToOss(key);
                    }
                }
            });

    private final ActivityResultLauncher<Intent> launcherName = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled editor or a result without data leaves the name untouched. Otherwise
                // the label changes at once and the save follows.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String result1 = result.getData().getStringExtra("result");
                    tvName.setText(result1);
                    showLoadingDialog();
                    updateNameToServer(result1);
                }
            });
    private final ActivityResultLauncher<Intent> launcherSummary = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String result1 = result.getData().getStringExtra("result");
                    tvSummary.setText(result1);
                    showLoadingDialog();
                    updateUpdateSummary(result1);
                }
            });

    /**
     * Handles all three picker activities, which return the same extras.
     */
    private final ActivityResultLauncher<Intent> launcherSelAddress = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String address = result.getData().getStringExtra("content");
                    String area = result.getData().getStringExtra("city");
                    // The lat and lon fields are overwritten here, before the save. The next
                    // picker launch starts from these values even if the save fails.
                    lat = result.getData().getStringExtra("lat");
                    lon = result.getData().getStringExtra("lon");
                    // The province and city extras are joined with no separator. For example, "P"
                    // and "C" give "PC". Only the isChinese branch sends and shows this combined
                    // text; the other branches use the city alone.
                    String country = result.getData().getStringExtra("province") + result.getData().getStringExtra("city");
                    if (Constant.isGooglePlay) {
                        showLoadingDialog();
                        updateUpdateAddress(address, area, lat, lon);
                        tvArea.setText(area);
                    } else if (Constant.isChinese) {
                        showLoadingDialog();
                        updateUpdateAddress(address, country, lat, lon);
                        tvArea.setText(country);
                    } else {
                        showLoadingDialog();
                        updateUpdateAddress(address, area, lat, lon);
                        tvArea.setText(area);
                    }
                }
            });

    private void uploadLogoToOss(String imgPath) {
        File file = new File(imgPath);

        String mOSSKey;
        mOSSKey = "team/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/"
                + file.getName();

        UploadOssHelper uploadOssUtils = new UploadOssHelper();
        uploadOssUtils.uploadData(imgPath, mOSSKey, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String aliossUrl) {
                updateLogoToServer(aliossUrl);
            }

            @Override
            public void onFail() {
                hideLoadingDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    /**
     * Sends the full team record with the uploaded logo URL. teamInfo keeps the old logo until the
     * server accepts the change.
     */
    private void updateLogoToServer(String aliossUrl) {
        AddOrUpdateTeamRequest request = new AddOrUpdateTeamRequest();
        request.setTeamLogo(aliossUrl);
        request.setTeamBackground(teamInfo.getTeamBackground());
        request.setTeamName(teamInfo.getTeamName());
        request.setTeamDesc(teamInfo.getTeamDesc());
        request.setTeamAddress(teamInfo.getTeamAddress());
        request.setTeamCity(teamInfo.getTeamCity());
        request.setLat(teamInfo.getLat());
        request.setLon(teamInfo.getLon());
        request.setSession(getSession());
        request.setReviewStatus(tbReview.isChecked() ? "1" : "0");
        request.setId(teamInfo.getId());


        RetrofitUtils.getApiUrl().updateTeamInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object path) {
                        hideLoadingDialog();
                        teamInfo.setTeamLogo(aliossUrl);

                        UpdateTeamEvent updateTeamEvent = new UpdateTeamEvent();
                        updateTeamEvent.setTeamInfo(teamInfo);
                        EventBus.getDefault().post(updateTeamEvent);

                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                        showToast(R.string.save_failed);
                    }
                });

    }


    /**
     * Same key layout and callback chain as uploadLogoToOss, but the URL goes to updateBgToServer.
     * Logo and background files with the same name uploaded on the same day share a key.
     */
    private void uploadBgToOss(String imgPath) {
        File file = new File(imgPath);

        String mOSSKey;
        mOSSKey = "team/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/"
                + file.getName();

        UploadOssHelper uploadOssUtils = new UploadOssHelper();
        uploadOssUtils.uploadData(imgPath, mOSSKey, new UploadOssHelper.CallBack() {
            @Override
            public void onSuccess(String aliossUrl) {
                updateBgToServer(aliossUrl);
            }

            @Override
            public void onFail() {
                hideLoadingDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    /**
     * Mirror of updateLogoToServer for the background. Only teamBackground differs from the cached
     * record.
     */
    private void updateBgToServer(String aliossUrl) {
        AddOrUpdateTeamRequest request = new AddOrUpdateTeamRequest();
        request.setTeamLogo(teamInfo.getTeamLogo());
        request.setTeamBackground(aliossUrl);
        request.setTeamName(teamInfo.getTeamName());
        request.setTeamDesc(teamInfo.getTeamDesc());
        request.setTeamAddress(teamInfo.getTeamAddress());
        request.setTeamCity(teamInfo.getTeamCity());
        request.setLat(teamInfo.getLat());
        request.setLon(teamInfo.getLon());
        request.setSession(getSession());
        request.setReviewStatus(tbReview.isChecked() ? "1" : "0");
        request.setId(teamInfo.getId());


        RetrofitUtils.getApiUrl().updateTeamInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object path) {
                        hideLoadingDialog();
                        teamInfo.setTeamBackground(aliossUrl);

                        UpdateTeamEvent updateTeamEvent = new UpdateTeamEvent();
                        updateTeamEvent.setTeamInfo(teamInfo);
                        EventBus.getDefault().post(updateTeamEvent);

                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                        showToast(R.string.save_failed);
                    }
                });

    }


    /**
     * Must run after setContentView; every later method assumes these fields are set.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        tvCount = findViewById(R.id.tv_count);
        rvContent = findViewById(R.id.rv_content);
        viewLogo = findViewById(R.id.view_logo);
        ivLogo = findViewById(R.id.iv_logo);
        tvOver = findViewById(R.id.tv_over);
        viewReviewState = findViewById(R.id.view_review_state);
        tvTeamId = findViewById(R.id.tv_team_id);
        ivBg = findViewById(R.id.iv_bg);
        tvName = findViewById(R.id.tv_name);
        tvSummary = findViewById(R.id.tv_summary);
        tvArea = findViewById(R.id.tv_area);
        tvCreateDate = findViewById(R.id.tv_create_date);
        tbSetTop = findViewById(R.id.tb_set_top);
        tbPosition = findViewById(R.id.tb_position);
        tbShareData = findViewById(R.id.tb_share_data);
        tbMute = findViewById(R.id.tb_mute);
        tbReview = findViewById(R.id.tb_review);
        viewReview = findViewById(R.id.view_review);
        viewManage = findViewById(R.id.view_manage);
        viewBg = findViewById(R.id.view_bg);
        viewLine2 = findViewById(R.id.view_line_2);
        viewLine3 = findViewById(R.id.view_line_3);
        viewPeople = findViewById(R.id.view_people);
        viewTeamName = findViewById(R.id.view_team_name);
        viewSummary = findViewById(R.id.view_summary);
        viewAddress = findViewById(R.id.view_address);
        viewLine4 = findViewById(R.id.view_line_4);
        viewWinningRecord = findViewById(R.id.view_winning_record);
        ivArrow = findViewById(R.id.iv_arrow);
        tvNameOther = findViewById(R.id.tv_name_other);
        ivCopy = findViewById(R.id.iv_copy);
        ivArrow1 = findViewById(R.id.iv_arrow_1);
        ivArrowHead = findViewById(R.id.iv_arrow_head);
        ivArrowBg = findViewById(R.id.iv_arrow_bg);
        viewPaddingHead = findViewById(R.id.view_padding_head);
        viewPaddingBg = findViewById(R.id.view_padding_bg);
        viewTransfer = findViewById(R.id.view_transfer);

    }

    /**
     * Redraws from the cached teamInfo without fetching the team again. Through updateUi, this
     * also reloads the member grid, the settings and the applicant check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTeamPeopleEvent(UpdateTeamPeopleEvent event) {
        updateUi();
    }

    /**
     * A transfer changes the user's permission, so the whole team record is fetched again instead
     * of reusing the cached one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transTeamEvent(TransTeamEvent event) {
        getTeamInfo();
    }

    /**
     * Uses the id of the current teamInfo, so teamInfo must be non-null when this is called. A
     * successful response replaces the cached record entirely, including userPermis, which
     * updateUi then uses to pick the layout.
     */
    private void getTeamInfo() {
        TeamRequest request = new TeamRequest();
        request.setId(teamInfo.getId());
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().queryTeamInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamInfo>() {
                    @Override
                    public void onSuccess(TeamInfo result) {
                        // No loading dialog is shown before the onCreate call, so the hide here
                        // only matters when an earlier step left one open.
                        hideLoadingDialog();
                        teamInfo = result;
                        updateUi();
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                    }
                });

    }

    /**
     * Permission 1 gets the team_over text and confirm deletes the team. Every other permission
     * value gets the exit text and confirm leaves the team.
     */
    private void showTipDialog() {
        commonTipDialog = new CommonTipDialog(this);
        if (teamInfo.getUserPermis() == 1) {
            commonTipDialog.setContent(getResString(R.string.team_over_tip));
        } else {
            commonTipDialog.setContent(getResString(R.string.team_exit_tip));
        }
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so the loading dialog shown
                // by delTeam or exitTeam is the only one on screen.
                commonTipDialog.dismiss();
                if (teamInfo.getUserPermis() == 1) {
                    delTeam();
                } else {
                    exitTeam();
                }
            }
        });
        commonTipDialog.show();
    }

    /**
     * On success, the activity finishes, posts DelTeamEvent and unbinds the MQTT group for this
     * team id. finish does not stop the callback, so the later lines still run and can still read
     * teamInfo.
     */
    private void delTeam() {
        showLoadingDialog();
        TeamRequest request = new TeamRequest();
        request.setId(teamInfo.getId());
        request.setSession(getSession());

        RetrofitUtils.getApiUrl().deleteTeam(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        finish();
                        EventBus.getDefault().post(new DelTeamEvent());
                        MqttHelper.getInstance().unBindGroupId(teamInfo.getId());
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                    }
                });

    }

    /**
     * Same flow as delTeam, but it calls exitTeam and posts ExitTeamEvent. The MQTT group is
     * unbound in both cases because the user stops receiving this team's messages either way.
     */
    private void exitTeam() {
        showLoadingDialog();
        TeamRequest request = new TeamRequest();
        request.setId(teamInfo.getId());
        request.setSession(getSession());

        RetrofitUtils.getApiUrl().exitTeam(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        finish();
                        EventBus.getDefault().post(new ExitTeamEvent());
                        MqttHelper.getInstance().unBindGroupId(teamInfo.getId());
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                    }
                });

    }


    /**
     * Called after the toggle has already flipped, so the request and the cached reviewStatus both
     * use the new checked state: "1" when checked, "0" otherwise.
     */
    private void updateReviewServer() {
        AddOrUpdateTeamRequest request = new AddOrUpdateTeamRequest();
        request.setTeamLogo(teamInfo.getTeamLogo());
        request.setTeamBackground(teamInfo.getTeamBackground());
        request.setTeamName(teamInfo.getTeamName());
        request.setTeamDesc(teamInfo.getTeamDesc());
        request.setTeamAddress(teamInfo.getTeamAddress());
        request.setTeamCity(teamInfo.getTeamCity());
        request.setLat(teamInfo.getLat());
        request.setLon(teamInfo.getLon());
        request.setSession(getSession());
        request.setReviewStatus(tbReview.isChecked() ? "1" : "0");
        request.setId(teamInfo.getId());


        RetrofitUtils.getApiUrl().updateTeamInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        teamInfo.setReviewStatus(tbReview.isChecked() ? "1" : "0");

                        UpdateTeamEvent updateTeamEvent = new UpdateTeamEvent();
                        updateTeamEvent.setTeamInfo(teamInfo);
                        EventBus.getDefault().post(updateTeamEvent);

                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                        showToast(R.string.save_failed);
                    }
                });

    }


    /**
     * The per-user settings come back in a TeamInfo. Each toggle is on only when its field equals
     * 1, and any other value turns it off.
     */
    private void getTeamSettingInfo() {
        TeamRequest request = new TeamRequest();
        request.setId(teamInfo.getId());
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().queryTeamUserSetting(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<TeamInfo>() {
                    @Override
                    public void onSuccess(TeamInfo result) {
                        hideLoadingDialog();
                        if (result != null) {
                            // setChecked does not fire click listeners, so loading these values
                            // does not send updateTeamSetting back to the server.
                            tbSetTop.setChecked(result.getHeadStatus() == 1);
                            tbShareData.setChecked(result.getDataShar() == 1);
                            tbPosition.setChecked(result.getLocatShar() == 1);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                    }
                });

    }

    /**
     * Sends all three toggles together as 1 or 0. For example, with only tbPosition checked the
     * request carries dataShar 0, locatShar 1 and headStatus 0. The user id and team id identify
     * which membership the settings belong to.
     */
    private void updateTeamSetting() {
        showLoadingDialog();
        TeamUserSettingRequest request = new TeamUserSettingRequest();
        request.setUserId(getUserId_2());
        request.setSession(getSession());
        request.setId(teamInfo.getId());
        request.setDataShar(tbShareData.isChecked() ? 1 : 0);
        request.setLocatShar(tbPosition.isChecked() ? 1 : 0);
        request.setHeadStatus(tbSetTop.isChecked() ? 1 : 0);
        RetrofitUtils.getApiUrl().updateTeamSetting(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        // teamInfo itself is unchanged here. The event only tells other
                        // subscribers to reload, since the settings live in the separate per-user
                        // record.
                        UpdateTeamEvent updateTeamEvent = new UpdateTeamEvent();
                        updateTeamEvent.setTeamInfo(teamInfo);
                        EventBus.getDefault().post(updateTeamEvent);
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();
                    }
                });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last dialog of each kind is tracked, so only those are closed here.
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(selectPicDialog);
        // Unregistering is guarded because EventBus throws when asked to unregister a subscriber
        // it does not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
