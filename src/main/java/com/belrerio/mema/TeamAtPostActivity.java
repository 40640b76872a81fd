/*
 * Drives the form screen that creates a new team activity or edits an existing one, then sends it
 * to the server. Each field is filled through its own input dialog, a time picker, the
 * address-picking screen, the photo screen, or a route chosen elsewhere and delivered over
 * EventBus. Every change calls setPostState, which enables the post button only when the required
 * fields are present. A post runs postData, then uploadCoverToOss, then uploadToServer, which
 * chooses the create or update call from isEdit and finishes on success. In edit mode, onCreate
 * passes the intent's "info" object to updateUi, which fills the views and the shared fields.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.adapter.AwardAdapter;
import com.belrerio.mema.adapter.LabelAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.AwardInfo;
import com.belrerio.mema.bean.LabelInfo;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.dialog.CustomInputDialog;
import com.belrerio.mema.dialog.PrivacyDialog;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.eventbus.SelectLinkRoteEvent;
import com.belrerio.mema.eventbus.UpdateActivityEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.ActivityInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.CreateActivityRequest;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BigDecimalUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.CustomToast;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UploadOssHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamAtPostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views bound in initView; every view field below is null until onCreate has called it, so
     * nothing may touch them earlier.
     */
    private CommonTitleView ctvTitle;
    private LinearLayout viewCover, viewCount, viewContact, viewContactPhone, viewMeetingAddress, viewAddAward, viewName, viewDesc, viewBottom,viewWechat;
    private TextView tvSignStartTime, tvSignEndTime, tvAtStartTime, tvAtEndTime, tvPeopleCount, tvContact, tvContactPhone, tvAddress, tvAddressHint, tvNameCount, tvDescCount;
    private ImageView  ivSelStatement, ivAdd, ivCloseRoute;
    private TextView tvLinkRoute, tvStatement, tvPost, tvDistance, tvDistanceUnit, tvAscent, tvAscentUnit, tvAvgSlope, tvAvgSlopeUnit, tvRouteName,tvWechat;
    private EditText etName, etDesc;
    private LinearLayout viewLinkRoute;
    private View viewLine,viewLine1;
    private ImageView ivArrowRoute;
    private RelativeLayout viewRoute;
    private RoundedImageView ivCover, ivRoute;
    private RecyclerView rvLabel, rvAward;
    /**
     * Read from the "isEdit" intent extra. It chooses between prefilling from "info" and starting
     * empty, the update or create API call, and which cover URL is sent when no new photo was
     * picked.
     */
    private boolean isEdit;
    private TimePickerView mTimePickerView;
    private CustomInputDialog customInputDialog;
    private SelectImageDialogBase selectImageDialog;
    private CommonTipDialog commonTipDialog;
    private PrivacyDialog privacyDialog;
    /**
     * Tracks the statement checkbox. When false, a post first shows the privacy dialog instead of
     * posting directly.
     */
    private boolean isSelStatement;
    /**
     * Meeting-point coordinates and city, as strings. They come from the address picker result or
     * from updateUi, are passed back to the picker as its starting point, and are copied into the
     * request unchanged.
     */
    private String lat, lon, city;
    /**
     * peopleCount stays 0 until a number is entered or loaded, and setPostState and postData both
     * treat any value of 0 or less as missing. teamId comes from the intent and is sent with every
     * request.
     */
    private int peopleCount, teamId;
    /**
     * The four chosen times as longs, kept beside the displayed text so setDateTime can compare a
     * new pick against the others. A value of 0 means that time has not been chosen yet.
     */
    private long startActivityTime, endActivityTime, endRegisterTime, starRegisterTime;
    private RelativeLayout viewHead;
    private LabelAdapter labelAdapter;
    private AwardAdapter awardAdapter;
    /**
     * Null means no linked route. It is set by selectLinkRoteEvent or updateUi, cleared by the
     * route close button, and sent as is in the request.
     */
    private Integer routeId;//关联的路线
    /**
     * Local file path of a newly picked cover, taken from the photo screen result. When it is
     * non-empty, uploadCoverToOss uploads it; otherwise the cover already on the server is reused
     * (edit) or an empty cover is sent (create).
     */
    private String cover;
    /**
     * Backing list shared with labelAdapter. Its order is the six preset labels with ids 1 to 6,
     * then any custom labels, then a final entry with id -1 that the adapter shows as the
     * add-custom-label button.
     */
    private List<LabelInfo> labelInfoList = new ArrayList<>();
    /**
     * Upper bound on labelAdapter's selection list. Both tapping a label and creating a custom one
     * stop adding once three are selected.
     */
    private static final int maxLabelCount = 3;
    /**
     * Award rows shown by awardAdapter. Adapter positions are used as indexes into this list, so
     * every change here is followed by setList to keep the two in step.
     */
    private List<AwardInfo> awardInfoList = new ArrayList<>();
    /**
     * Cover URL loaded in edit mode. It is sent back unchanged when no new local cover was chosen.
     */
    private String serverCover;
    /**
     * Server id of the activity being edited. It is set only by updateUi and used only for the
     * update call.
     */
    private int activity_id;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. On RESULT_OK with data, it shows the returned address, swaps
     * the hint for the address text and stores the coordinates and city, then rechecks whether
     * posting is allowed.
     */
    private final ActivityResultLauncher<Intent> launcherSelAddress = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        String address = result.getData().getStringExtra("content");
                        lat = result.getData().getStringExtra("lat");
                        lon = result.getData().getStringExtra("lon");
                        city = result.getData().getStringExtra("city");
                        tvAddress.setText(address);
                        tvAddressHint.setVisibility(View.GONE);
                        tvAddress.setVisibility(View.VISIBLE);
                        setPostState();
                    }
                }
            });
    /**
     * Receives the photo screen's result. Only a non-null "TakePhotosActivity_image" path replaces
     * cover; a cancelled or empty result leaves the previous cover and preview untouched.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        cover = result.getData().getStringExtra("TakePhotosActivity_image");
                        if (cover != null) {
                            GlideUtils.loadImageUrl(ivCover, cover);
                            ivAdd.setVisibility(View.GONE);
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before anything below uses them. The extras are read before
        // updateUi, which depends on isEdit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_at_post);
        initView();
        teamId = getIntent().getIntExtra("teamId", 0);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // The title bar's back button goes through the same confirmation as the system back key,
        // so unsaved input is never dropped without asking.
        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        tvPost.setOnClickListener(this);
        tvSignStartTime.setOnClickListener(this);
        tvSignEndTime.setOnClickListener(this);
        tvAtStartTime.setOnClickListener(this);
        tvAtEndTime.setOnClickListener(this);
        viewCount.setOnClickListener(this);
        viewLinkRoute.setOnClickListener(this);
        ivSelStatement.setOnClickListener(this);
        viewContact.setOnClickListener(this);
        viewCover.setOnClickListener(this);
        viewContactPhone.setOnClickListener(this);
        viewMeetingAddress.setOnClickListener(this);
        ivCloseRoute.setOnClickListener(this);
        viewAddAward.setOnClickListener(this);
        viewName.setOnClickListener(this);
        viewDesc.setOnClickListener(this);
        viewWechat.setOnClickListener(this);

        // Colors the statement from its first "《" to the end as a clickable span with the main
        // color and no underline. LinkMovementMethod is what lets a TextView deliver taps to a
        // ClickableSpan.
        String declaration = tvStatement.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(declaration);
        int target = declaration.indexOf("《");

        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResColor(R.color.main_color));  //设置文字颜色
                ds.setUnderlineText(false);      //去掉下划线
            }

            @Override
            public void onClick(View widget) {

            }
        }, target, declaration.length(), 0);
        tvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        tvStatement.setText(builder, TextView.BufferType.SPANNABLE);

        // Preset labels take ids 1 to 6, in display order.
        addLabelInfo(1, getResString(R.string.label_type_1));
        addLabelInfo(2, getResString(R.string.label_type_2));
        addLabelInfo(3, getResString(R.string.label_type_3));
        addLabelInfo(4, getResString(R.string.label_type_4));
        addLabelInfo(5, getResString(R.string.label_type_5));
        addLabelInfo(6, getResString(R.string.label_type_6));
        // In create mode the add-custom entry goes last now. In edit mode updateUi appends it
        // after any custom labels restored from the saved data, so it still ends up last.
        if (!isEdit) {
            addLabelInfo(-1, "");
        }
        labelAdapter = new LabelAdapter(R.layout.item_label_info, labelInfoList);
        labelAdapter.setHasSel(true);
        // Both the add-custom cell and a label's text are clickable. The id checks below tell them
        // apart.
        labelAdapter.addChildClickViewIds(R.id.view_label_custom, R.id.tv_content);
        labelAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_label_custom) {
                    showCustomLabelDialog();
                } else if (view.getId() == R.id.tv_content) {
                    // Tapping a label toggles its membership in the adapter's selection list. When
                    // three are already selected, a new tap is ignored instead of replacing one,
                    // and the redraw shows the result.
                    LabelInfo labelInfo = labelAdapter.getItem(position);
                    if (labelAdapter.getSelInfoList().contains(labelInfo)) {
                        labelAdapter.getSelInfoList().remove(labelInfo);
                    } else {
                        if (labelAdapter.getSelInfoList().size() < maxLabelCount) {
                            labelAdapter.getSelInfoList().add(labelInfo);
                        }
                    }
                    labelAdapter.notifyDataSetChanged();
                }
            }
        });
        rvLabel.setLayoutManager(new FlexboxLayoutManager(this));
        rvLabel.setAdapter(labelAdapter);

        // Only the name watcher calls setPostState, because the name is required and the
        // description is not. The description watcher just updates its character counter.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the full current length of the text, recounted on each change,
                // not the size of the change.
                tvNameCount.setText(String.valueOf(etName.getText().toString().length()));
                setPostState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvDescCount.setText(String.valueOf(etDesc.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Children of each award row open the matching edit dialog for that row. The close icon
        // removes the row at that position from awardInfoList and pushes the list back to the
        // adapter.
        awardAdapter = new AwardAdapter(R.layout.item_award_info);
        awardAdapter.addChildClickViewIds(R.id.iv_close, R.id.tv_name, R.id.view_count, R.id.view_probability);
        awardAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.iv_close) {
                    awardInfoList.remove(position);
                    awardAdapter.setList(awardInfoList);
                } else if (view.getId() == R.id.tv_name) {
                    showAwardNameDialog(position);
                } else if (view.getId() == R.id.view_count) {
                    showAwardCountDialog(position);
                } else if (view.getId() == R.id.view_probability) {
                    showAwardProbabilityDialog(position);
                }
            }
        });
        rvAward.setLayoutManager(new LinearLayoutManager(this));
        rvAward.setAdapter(awardAdapter);

        // Posting starts disabled. In edit mode updateUi ends by calling setPostState, which
        // enables it once the loaded data fills every required field.
        tvPost.setEnabled(false);
        if(isEdit){//回显
            updateUi((ActivityInfo) getIntent().getSerializableExtra("info"));
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The WeChat row is shown only when the build is not the Google Play one and
        // Constant.isChinese is true. In every other case it stays hidden.
        if(Constant.isGooglePlay){
            viewWechat.setVisibility(View.GONE);
        }else {
            if(Constant.isChinese){
                viewWechat.setVisibility(View.VISIBLE);
            }else {
                viewWechat.setVisibility(View.GONE);
            }
        }
        // The guard prevents a second EventBus registration of this instance, which would
        // otherwise throw. onDestroy unregisters it.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void updateUi(ActivityInfo activityInfo) {
        // Copies the saved state into the shared fields first, so a later post or edit works from
        // the loaded values even when the matching view is never touched.
        routeId = activityInfo.getRouteId();
        lat = activityInfo.getLat();
        lon = activityInfo.getLon();
        serverCover = activityInfo.getCover();
        city = activityInfo.getActivityCity();
        activity_id = activityInfo.getId();

        // An empty saved cover keeps the add icon visible. serverCover is still kept, so an edit
        // posts the empty value back.
        if (!TextUtils.isEmpty(activityInfo.getCover())) {
            GlideUtils.loadImageUrl(ivCover, activityInfo.getCover());
            ivAdd.setVisibility(View.GONE);
        }

        etName.setText(activityInfo.getActivityName());
        etDesc.setText(activityInfo.getActivityDesc());

        // The saved times are shown as text, and that same text is parsed back into the four
        // longs. The comparisons in setDateTime therefore use exactly what the user sees.
        String signStartTime = DateUtils.longToString1(activityInfo.getRegistStartTime(), DateUtils.format24_1);
        String signEndTime = DateUtils.longToString1(activityInfo.getRegistEndTime(), DateUtils.format24_1);
        String atStartTime = DateUtils.longToString1(activityInfo.getActivityStartTime(), DateUtils.format24_1);
        String atEndTime = DateUtils.longToString1(activityInfo.getActivityEndTime(), DateUtils.format24_1);
        tvSignStartTime.setText(signStartTime);
        tvSignEndTime.setText(signEndTime);
        tvAtStartTime.setText(atStartTime);
        tvAtEndTime.setText(atEndTime);
        starRegisterTime = AppUtils.timeToLong(signStartTime, Config.TIME_PATTERN_1);
        endRegisterTime = AppUtils.timeToLong(signEndTime, Config.TIME_PATTERN_1);
        startActivityTime = AppUtils.timeToLong(atStartTime, Config.TIME_PATTERN_1);
        endActivityTime = AppUtils.timeToLong(atEndTime, Config.TIME_PATTERN_1);

        tvPeopleCount.setText(activityInfo.getLimitPeople() + getResString(R.string.people_1));
        tvContactPhone.setText(activityInfo.getContactInfor());
        tvContact.setText(activityInfo.getContactPerson());

        peopleCount = activityInfo.getLimitPeople();

        // A route id of null or 0 or less is treated as no route, so the route card and close
        // button stay hidden.
        if (activityInfo.getRouteId() != null && activityInfo.getRouteId()>0) {
            // In edit mode the label shows "#" plus the numeric route id, while a newly picked
            // route shows its route number instead.
            tvLinkRoute.setText("#" + activityInfo.getRouteId());
            ivArrowRoute.setVisibility(View.GONE);
            ivCloseRoute.setVisibility(View.VISIBLE);
            viewRoute.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.GONE);
            viewLine1.setVisibility(View.VISIBLE);

            GlideUtils.loadImageUrl(ivRoute, activityInfo.getRouteCover());

            UnitBean unitBean1 = UnitConversionUtil.distanceSetting(activityInfo.getRouteDis());
            tvDistance.setText(unitBean1.getValue());
            tvDistanceUnit.setText(unitBean1.getUnit());

            UnitBean unitBean2 = UnitConversionUtil.altitudeSetting1(activityInfo.getRouteAscent());
            tvAscent.setText(unitBean2.getValue());
            tvAscentUnit.setText(unitBean2.getUnit());

            // The stored slope is divided by 100 and kept to one decimal place, so a stored value
            // of 450 is shown as 4.5 before the "%" unit.
            double value = activityInfo.getRouteAvgUpSlope();
            tvAvgSlope.setText(String.valueOf(BigDecimalUtils.div(value, 100.0, 1)));
            tvAvgSlopeUnit.setText("%");
            tvRouteName.setText(activityInfo.getRouteName());
        }
        if(!TextUtils.isEmpty(activityInfo.getCollectionAddress())){
            tvAddress.setText(activityInfo.getCollectionAddress());
            tvAddressHint.setVisibility(View.GONE);
            tvAddress.setVisibility(View.VISIBLE);
        }

        // This replaces the field with the server's list itself. Later adds, removes and edits
        // then change that list, and it is what the request sends.
        if(activityInfo.getTeamActivityAwardList()!=null){
            awardInfoList = activityInfo.getTeamActivityAwardList();
            awardAdapter.setList(awardInfoList);
        }
        if(activityInfo.getActivityLabel()!=null){
            // The saved labels are one comma-separated string. Each piece whose text equals a
            // preset's content marks that preset as selected.
            String[] labels = activityInfo.getActivityLabel().split(",");
            for(String label:labels){
                for (int i = 0; i < labelInfoList.size(); i++) {
                    if(label.equals(labelInfoList.get(i).getContent())){
                        labelAdapter.getSelInfoList().add(labelInfoList.get(i));
                    }
                }
            }
            // Pieces that matched no selected preset are the custom labels. They are recreated as
            // new entries appended to the label list and selected. For example, "A,B" where only A
            // is a preset selects the preset A and adds B as a new selected entry.
            List<LabelInfo> labelInfoList1 = new ArrayList<>();
            for (String label:labels) {
                boolean isMatch = false;
                for (int i = 0; i < labelAdapter.getSelInfoList().size(); i++) {
                    if(label.equals(labelAdapter.getSelInfoList().get(i).getContent())){
                        isMatch = true;
                        break;
                    }
                }
                if(!isMatch){
                    LabelInfo info1 = new LabelInfo();
                    info1.setContent(label);
                    labelInfoList1.add(info1);
                }
            }
            if(labelInfoList1.size()>0){
                for (LabelInfo info:labelInfoList1) {
                    labelInfoList.add(info);
                    labelAdapter.getSelInfoList().add(info);
                }
            }
            // The add-custom entry goes in only after the restored custom labels, so it remains
            // the last item, as showCustomLabelDialog's insert position requires.
            if(isEdit){
                addLabelInfo(-1, "");
            }
            labelAdapter.notifyDataSetChanged();
        }
        tvWechat.setText(activityInfo.getWeChat());
        setPostState();
    }

    /**
     * Appends a plain label entry to the end of labelInfoList; the adapter shows it only after a
     * later notify or at creation.
     */
    private void addLabelInfo(int id, String content) {
        LabelInfo labelInfo = new LabelInfo();
        labelInfo.setId(id);
        labelInfo.setContent(content);
        labelInfoList.add(labelInfo);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps for every view registered in onCreate; the title bar's back button is
        // handled separately.
        switch (v.getId()) {
            // The route screen is started with a plain startActivity. The chosen route comes back
            // through selectLinkRoteEvent rather than an activity result.
            case R.id.view_link_route: {
                if (isFastClick()) return;
                Intent intent = new Intent(this, RouteManageActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            break;
            // The number passed to setDateTime picks which of the four time fields the chosen date
            // updates and which ordering checks apply.
            case R.id.tv_sign_start_time: {
                setDateTime(tvSignStartTime, 1);
            }
            break;
            case R.id.tv_sign_end_time: {
                setDateTime(tvSignEndTime, 2);
            }
            break;
            case R.id.tv_at_start_time: {
                setDateTime(tvAtStartTime, 3);
            }
            break;
            case R.id.tv_at_end_time: {
                setDateTime(tvAtEndTime, 4);
            }
            break;
            case R.id.view_count: {
                showPeopleCountDialog();
            }
            break;
            case R.id.view_contact: {
                showContactDialog();
            }
            break;
            case R.id.view_contact_phone: {
                showContactPhoneDialog();
            }
            break;
            // The Google Play build, and non-Chinese non-Play builds, open the MapBox picker. Only
            // a Chinese non-Play build opens SelectAddressActivity. All three get the current
            // coordinates under the "lat" and "lng" keys and return through launcherSelAddress.
            case R.id.view_meeting_address: {//集合地点
                if (isFastClick()) {
                    return;
                }
                if (Constant.isGooglePlay) {//谷歌版用国外的SDK
                    Intent intent = new Intent(this, SelectAddressMapBoxActivity.class);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lon);
                    launcherSelAddress.launch(intent);
                } else {
                    if (Constant.isChinese) {
                        Intent intent = new Intent(this, SelectAddressActivity.class);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lon);
                        launcherSelAddress.launch(intent);
                    } else {
                        Intent intent = new Intent(this, SelectAddressMapBoxActivity.class);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lon);
                        launcherSelAddress.launch(intent);
                    }
                }

            }
            break;
            // Resets the route row to its empty look and clears routeId, so the next post sends no
            // route.
            case R.id.iv_close_route: {
                ivArrowRoute.setVisibility(View.VISIBLE);
                ivCloseRoute.setVisibility(View.GONE);
                viewRoute.setVisibility(View.GONE);
                viewLine.setVisibility(View.VISIBLE);
                viewLine1.setVisibility(View.GONE);
                tvLinkRoute.setText(getResString(R.string.link_route_tip));
                tvLinkRoute.setTextColor(getResColor(R.color.color_C2C0C0));
                routeId = null;
            }
            break;
            case R.id.iv_sel_statement: {
                if (isSelStatement) {
                    isSelStatement = false;
                    ivSelStatement.setImageResource(R.drawable.ic_check_normal);
                } else {
                    isSelStatement = true;
                    ivSelStatement.setImageResource(R.drawable.ic_check_select);
                }
            }
            break;
            case R.id.view_cover: {
                showSelectDialog();
            }
            break;
            // A post with the statement unchecked goes through the privacy dialog first. When
            // checked, it posts directly.
            case R.id.tv_post: {
                if(isSelStatement){
                    postData();
                }else {
                    showPrivacyDialog();
                }
            }
            break;
            // Adds a blank award row. Its name, count and probability are filled later through the
            // row's own dialogs.
            case R.id.view_add_award: {
                AwardInfo awardInfo = new AwardInfo();
                awardInfoList.add(awardInfo);
                awardAdapter.setList(awardInfoList);
                break;
            }
            case R.id.view_name: {
                // Opens the keyboard for the field and puts the cursor after the last character.
                showSoftInput(etName);
                etName.setSelection(etName.getText().toString().length());
                break;
            }
            case R.id.view_desc: {
                showSoftInput(etDesc);
                etDesc.setSelection(etDesc.getText().toString().length());
                break;
            }
            case R.id.view_wechat:{
                showWeChatDialog();
                break;
            }
        }
    }

    private void showPrivacyDialog() {
        // A new dialog is built on every call. Confirming posts once but leaves isSelStatement
        // unchanged, so the next post shows the dialog again.
        privacyDialog = new PrivacyDialog(this, getResString(R.string.privacy_activity));
        privacyDialog.setCallBack(new PrivacyDialog.CallBack() {
            @Override
            public void onPrivacyClick() {

            }

            @Override
            public void onConfirm() {
                postData();
            }
        });
        privacyDialog.show();
    }

    private void postData() {
        // Checks the same required fields as setPostState and returns without any message if one
        // is missing, so a post only starts when the button's enabled rule holds.
        String name = etName.getText().toString();
        String address = tvAddress.getText().toString();
        String contact = tvContact.getText().toString();
        String phone = tvContactPhone.getText().toString();
        String signStartTime = tvSignStartTime.getText().toString();
        String signEndTime = tvSignEndTime.getText().toString();
        String atStartTime = tvAtStartTime.getText().toString();
        String atEndTime = tvAtEndTime.getText().toString();

        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (TextUtils.isEmpty(signStartTime)) {
            return;
        }
        if (TextUtils.isEmpty(signEndTime)) {
            return;
        }
        if (TextUtils.isEmpty(atStartTime)) {
            return;
        }
        if (TextUtils.isEmpty(atEndTime)) {
            return;
        }
        if (peopleCount <= 0) {
            return;
        }
        // The loading dialog shown here is hidden by whichever later step ends the chain: an
        // upload failure or either server callback.
        showNoCancelLoadingDialog();
        uploadCoverToOss();
    }

    private void showSelectDialog() {
        // Camera and album both open the same photo activity, which differs only in the
        // TakePhoto_type of 1 or 2. Both fixed dimensions are passed as extras, and the result
        // arrives through launcherTakePic.
        selectImageDialog = new SelectImageDialogBase(this);
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                intent.putExtra("width", 1920);//设置为固定分辨率
                intent.putExtra("height", 1080);
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                intent.putExtra("width", 1920);
                intent.putExtra("height", 1080);
                launcherTakePic.launch(intent);
            }
        });
        selectImageDialog.show();
    }

    /**
     * @param tv_time
     * @param type    1：报名开始时间；2：报名结束时间；3：活动开始时间；4：活动结束时间
     */
    private void setDateTime(TextView tv_time, int type) {
        // Hides the keyboard first so it does not cover the picker.
        hideSoftInput();
        String time = tv_time.getText().toString();
        // 31536000000 ms is 365 × 24 × 3600 × 1000, so the picker's range runs from now to 365
        // days ahead and past times cannot be chosen.
        long endTime = System.currentTimeMillis() + 31536000000L;//一年后
        long nowTime = System.currentTimeMillis();

        long defaultTime;
        // An empty field, or one still showing the start or end placeholder text, opens the wheel
        // at the current time. Otherwise the wheel opens at the time already shown.
        if (TextUtils.isEmpty(time)
                || time.equals(getResString(R.string.start_time))
                || time.equals(getResString(R.string.end_time))) {
            defaultTime = System.currentTimeMillis();
        } else {
            defaultTime = AppUtils.timeToLong(time, Config.TIME_PATTERN_1);
        }
        dateDialog(defaultTime, nowTime, endTime, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date is formatted with the same pattern that setDateTime and updateUi
                // parse back, so the text and the stored long match.
                SimpleDateFormat format = new SimpleDateFormat(Config.TIME_PATTERN_1, Locale.getDefault());
                String dateTimeString = format.format(date);
                switch (type) {
                    case 1: {//报名开始时间
                        // A value of 0 in a time field means it is not chosen yet, so that check
                        // is skipped. These fields are set inside this listener, and updateUi
                        // fills them from the saved dates in edit mode.
                        if (endRegisterTime != 0 && DateUtils.dateToLong(date) > endRegisterTime) {
                            CustomToast.show(getContext(), getResString(R.string.sel_time_tip_1));
                        } else {
                            starRegisterTime = DateUtils.dateToLong(date);
                            tv_time.setText(dateTimeString);
                            setPostState();
                            // The picker is dismissed only after a time is accepted. A rejected
                            // time shows a toast and leaves the wheel open for another try.
                            mTimePickerView.dismiss();
                        }
                    }
                    break;
                    case 2: {//报名结束时间
                        // starRegisterTime is 0 until a sign-up start is chosen or loaded for
                        // editing, so at first any end time passes this check.
                        if (DateUtils.dateToLong(date) < starRegisterTime) {
                            CustomToast.show(getContext(), getResString(R.string.sel_time_tip_1));
                        } else {
                            endRegisterTime = DateUtils.dateToLong(date);
                            tv_time.setText(dateTimeString);
                            setPostState();
                            mTimePickerView.dismiss();
                        }
                    }
                    break;
                    case 3: {//活动开始时间
                        // An activity start must not come before the sign-up end and, once an
                        // activity end exists, must not come after it. Both failures show the same
                        // tip.
                        if (DateUtils.dateToLong(date) < endRegisterTime) {
                            CustomToast.show(getContext(), getResString(R.string.sel_time_tip_2));
                        } else if (endActivityTime != 0 && DateUtils.dateToLong(date) > endActivityTime) {
                            CustomToast.show(getContext(), getResString(R.string.sel_time_tip_2));
                        } else {
                            startActivityTime = DateUtils.dateToLong(date);
                            tv_time.setText(dateTimeString);
                            setPostState();
                            mTimePickerView.dismiss();
                        }
                    }
                    break;
                    case 4: {//活动结束时间
                        // The sign-up end is checked before the activity start, so when both
                        // checks fail the sign-up tip wins. For example, with sign-up ending at
                        // 10:00 and the activity starting at 12:00, picking 9:00 shows tip 4, and
                        // picking 11:00 shows tip 3.
                        if (DateUtils.dateToLong(date) < endRegisterTime) {
                            CustomToast.show(getContext(), getResString(R.string.sel_time_tip_4));
                        } else if (DateUtils.dateToLong(date) < startActivityTime) {
                            CustomToast.show(getContext(), getResString(R.string.sel_time_tip_3));
                        } else {
                            endActivityTime = DateUtils.dateToLong(date);
                            tv_time.setText(dateTimeString);
                            setPostState();
                            mTimePickerView.dismiss();
                        }
                    }
                    break;
                }
            }
        });
    }

    private void showCustomLabelDialog() {
        // Focus is cleared from both edit texts before each input dialog opens. This is repeated
        // in every dialog method below.
        etDesc.clearFocus();
        etName.clearFocus();
        customInputDialog = new CustomInputDialog(TeamAtPostActivity.this);
        // Custom label text is capped at 20 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        customInputDialog.getEtContent().setFilters(filters);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                LabelInfo info = new LabelInfo();
                // The id is the list size before the insert. With six presets plus the add entry,
                // the first custom label gets id 7.
                info.setId(labelInfoList.size());
                info.setContent(content);

                // Inserting at size minus 1 puts the new label just before the add-custom entry,
                // which keeps that entry last.
                labelInfoList.add(labelInfoList.size() - 1, info);

                // A new custom label is selected automatically only while fewer than three labels
                // are selected. Otherwise it is added unselected.
                if (labelAdapter.getSelInfoList().size() < maxLabelCount) {
                    labelAdapter.getSelInfoList().add(info);
                }
                labelAdapter.notifyDataSetChanged();

            }
        });
        customInputDialog.show();
    }

    private void showPeopleCountDialog() {
        etDesc.clearFocus();
        etName.clearFocus();
        customInputDialog = new CustomInputDialog(TeamAtPostActivity.this);
        // An existing count is prefilled only when positive, so the first open starts empty.
        if (peopleCount > 0) {
            customInputDialog.setContent(String.valueOf(peopleCount));
        }
        customInputDialog.getTvTitle().setText(getResString(R.string.activity_people_count));
        // The number keyboard and four-character cap limit input to at most 9999, which always
        // fits in the int parse below.
        InputFilter[] filters = {new InputFilter.LengthFilter(4)};
        customInputDialog.getEtContent().setFilters(filters);
        customInputDialog.getEtContent().setInputType(InputType.TYPE_CLASS_NUMBER);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                // Entering "0" is accepted and shown, but setPostState treats 0 as missing and
                // keeps posting disabled.
                peopleCount = Integer.parseInt(content);
                tvPeopleCount.setText(content + getResString(R.string.people_1));
                setPostState();
            }
        });
        customInputDialog.show();
    }

    private void showContactDialog() {
        etDesc.clearFocus();
        etName.clearFocus();
        customInputDialog = new CustomInputDialog(TeamAtPostActivity.this);
        customInputDialog.setContent(tvContact.getText().toString());
        customInputDialog.getTvTitle().setText(getResString(R.string.contact));
        // Contact names are capped at 25 characters. An empty confirm is ignored and the dialog
        // stays open.
        InputFilter[] filters = {new InputFilter.LengthFilter(25)};
        customInputDialog.getEtContent().setFilters(filters);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                tvContact.setText(content);
                setPostState();
            }
        });
        customInputDialog.show();
    }

    private void showContactPhoneDialog() {
        etDesc.clearFocus();
        etName.clearFocus();
        customInputDialog = new CustomInputDialog(TeamAtPostActivity.this);
        customInputDialog.setContent(tvContactPhone.getText().toString());
        customInputDialog.getTvTitle().setText(getResString(R.string.contact_phone));
        customInputDialog.getEtContent().setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        customInputDialog.getEtContent().setFilters(filters);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = customInputDialog.getEtContent().getText().toString();
                // Unlike the other dialogs, an empty phone shows a toast and keeps the dialog
                // open.
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.account_err);
                    return;
                }
                customInputDialog.dismiss();
                tvContactPhone.setText(content);
                setPostState();
            }
        });
        customInputDialog.show();
    }

    private void showWeChatDialog() {
        etDesc.clearFocus();
        etName.clearFocus();
        customInputDialog = new CustomInputDialog(TeamAtPostActivity.this);
        customInputDialog.setContent(tvWechat.getText().toString());
        customInputDialog.getTvTitle().setText(getResString(R.string.wechat_id));
        // The length filter runs first, then the character filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(20), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Any inserted chunk containing a character other than ASCII letters, digits, "-"
                // or "_" is dropped whole, so pasting "ab c" inserts nothing. A deletion passes an
                // empty source, which fails the "+" pattern, and returning "" for it is the same
                // as the deletion itself.
                if (source != null && !source.toString().matches("[-_a-zA-Z0-9]+")) {
                    return "";
                } else {
                    return null;
                }
            }
        }};
        customInputDialog.getEtContent().setFilters(filters);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                customInputDialog.dismiss();
                tvWechat.setText(id);
                setPostState();
            }
        });
        customInputDialog.show();
    }

    /**
     * Builds a new picker on each call and stores it in mTimePickerView, which the finish, cancel
     * and onDestroy code all reach through that field.
     */
    private void dateDialog(long setTime, long startTime, long endTime, OnTimeSelectListener listener) {
        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(setTime);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);

        mTimePickerView = new TimePickerBuilder(this, listener)
                .setLayoutRes(R.layout.picker_at_time, v -> {
                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                    TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
                    TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                    tvFinish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTimePickerView.returnData();
                        }
                    });
                    // The header shows the time the wheel opened at.
                    tvTitle.setText(AppUtils.timeToString(setTime, Config.TIME_PATTERN_1));
                    tvCancel.setOnClickListener(v1 -> mTimePickerView.dismiss());

                })
                .setLabel("", "", "", "", "", "")
                .setType(new boolean[]{true, true, true, true, true, false})//显示年月日时分
                .setContentTextSize(18)
                .setBgColor(getResColor(R.color.transparent))
                .setDividerColor(getResColor(R.color.transparent))
                .setTextColorCenter(getResColor(R.color.black_3))
                .setOutSideCancelable(false)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .setDate(selectCalendar)
                .setRangDate(startCalendar, endCalendar)
                .isDialog(false)//设置是否显示为对话框样式
                .setGravity(Gravity.CENTER)
                .build();
        mTimePickerView.show();
    }

    private void showAwardNameDialog(int position) {
        etDesc.clearFocus();
        etName.clearFocus();
        customInputDialog = new CustomInputDialog(TeamAtPostActivity.this);
        customInputDialog.getTvTitle().setText(getResString(R.string.add_award_hint));
        // Award names are capped at 11 characters. The position comes from the adapter, which is
        // fed awardInfoList, so it indexes the same row.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        customInputDialog.getEtContent().setFilters(filters);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                awardInfoList.get(position).setAwardName(content);
                awardAdapter.setList(awardInfoList);
            }
        });
        customInputDialog.show();
    }

    private void showAwardCountDialog(int position) {
        etDesc.clearFocus();
        etName.clearFocus();
        customInputDialog = new CustomInputDialog(TeamAtPostActivity.this);
        customInputDialog.getTvTitle().setText(getResString(R.string.input_num));
        customInputDialog.getEtContent().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The number keyboard and four-character cap keep the count at 9999 or less for the int
        // parse.
        InputFilter[] filters = {new InputFilter.LengthFilter(4)};
        customInputDialog.getEtContent().setFilters(filters);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                awardInfoList.get(position).setAwardNum(Integer.parseInt(content));
                awardAdapter.setList(awardInfoList);
            }
        });
        customInputDialog.show();
    }

    private void showAwardProbabilityDialog(int position) {
        etDesc.clearFocus();
        etName.clearFocus();
        customInputDialog = new CustomInputDialog(TeamAtPostActivity.this);
        customInputDialog.getTvTitle().setText(getResString(R.string.input_num));
        customInputDialog.getEtContent().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The probability cap is three characters, so the parse yields at most 999. No other range
        // check is applied here.
        InputFilter[] filters = {new InputFilter.LengthFilter(3)};
        customInputDialog.getEtContent().setFilters(filters);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                awardInfoList.get(position).setProbability(Integer.parseInt(content));
                awardAdapter.setList(awardInfoList);
            }
        });
        customInputDialog.show();
    }

    private void uploadCoverToOss() {
        // With no new local cover, the server call goes ahead directly: an edit keeps the existing
        // cover URL, and a create sends an empty cover.
        if(TextUtils.isEmpty(cover)){
            if(isEdit){
                uploadToServer(serverCover);
            }else {
                uploadToServer("");
            }
        }else {
            File coverFile = new File(cover);
            // The object key is "team/", the user id, the current yyyyMMdd date and the local file
            // name, joined by slashes. For user 42 and file a.jpg, that gives
            // "team/42/<yyyyMMdd>/a.jpg".
            String objectName = "team" + "/" + getUserId_2() + "/" + DateUtils.dateToString(new Date(), "yyyyMMdd") + "/" + coverFile.getName();

            UploadOssHelper uploadOssHelper = new UploadOssHelper();
            uploadOssHelper.uploadData(coverFile.getAbsolutePath(), objectName, new UploadOssHelper.CallBack() {
                @Override
                public void onSuccess(String url) {
                    // The uploaded file's URL becomes the cover in the request. On failure the
                    // chain stops after hiding the loading dialog and showing a toast.
                    uploadToServer(url);
                }

                @Override
                public void onFail() {
                    hideLoadingDialog();
                    showToast(R.string.save_failed);
                }
            });
        }

    }

    private void uploadToServer(String url) {
        CreateActivityRequest request = new CreateActivityRequest();

        request.setCover(url);//成功回调封面地址
        request.setActivityName(etName.getText().toString());
        request.setActivityDesc(etDesc.getText().toString());
        // Selected labels are joined with commas and the trailing one removed, so "A" and "B"
        // become "A,B", the same form updateUi splits. With nothing selected, no label is set on
        // the request.
        if (labelAdapter.getSelInfoList().size() > 0) {
            StringBuilder labels = new StringBuilder();
            for (LabelInfo info : labelAdapter.getSelInfoList()) {
                labels.append(info.getContent()).append(",");
            }
            labels.deleteCharAt(labels.length() - 1);//去掉最后一个,
            request.setActivityLabel(labels.toString());
        }
        // The times are sent as the displayed text, not as the stored longs.
        request.setRegistStartTime(tvSignStartTime.getText().toString());
        request.setRegistEndTime(tvSignEndTime.getText().toString());
        request.setActivityStartTime(tvAtStartTime.getText().toString());
        request.setActivityEndTime(tvAtEndTime.getText().toString());
        request.setLimitPeople(peopleCount);
        request.setRouteId(routeId);
        // The single chosen address is sent both as the activity address and as the collection
        // address.
        request.setActivityAddress(tvAddress.getText().toString());
        request.setActivityCity(city);
        request.setCollectionAddress(tvAddress.getText().toString());//同活动地址
        request.setPublicStatus("0");
        // The award flag is 1 when any award row exists, including rows left blank, and 0
        // otherwise.
        if (awardInfoList == null || awardInfoList.size() == 0) {
            request.setAward(0);
        } else {
            request.setAward(1);
        }
        request.setContactPerson(tvContact.getText().toString());
        request.setContactInfor(tvContactPhone.getText().toString());
        request.setSession(getSession());
        request.setTeamId(teamId);
        request.setTeamActivityAwardList(awardInfoList);
        request.setLat(lat);
        request.setLon(lon);
        request.setTimeZone(DateUtils.getTimeZone());
        request.setWeChat(tvWechat.getText().toString());
        // Edit mode adds the activity id and calls the update endpoint; otherwise the create
        // endpoint is called. Both share the same success and failure handling.
        if (isEdit) {
            request.setId(activity_id);
            RetrofitUtils.getApiUrl().updateTeamActivity(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
                @Override
                public void onSuccess(Object o) {
                    hideLoadingDialog();
                    // On success, an UpdateActivityEvent is posted before finishing, so
                    // subscribers can refresh. On failure only the loading dialog is hidden, and
                    // the form stays as it was.
                    EventBus.getDefault().post(new UpdateActivityEvent());
                    finish();
                }

                @Override
                public void onFailure(int errorCode, int errorMessageId) {
                    hideLoadingDialog();
                }
            });
        } else {
            RetrofitUtils.getApiUrl().createTeamActivity(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
                @Override
                public void onSuccess(Object o) {
                    hideLoadingDialog();
                    EventBus.getDefault().post(new UpdateActivityEvent());
                    finish();
                }

                @Override
                public void onFailure(int errorCode, int errorMessageId) {
                    hideLoadingDialog();
                }
            });
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewCover = findViewById(R.id.view_cover);
        tvSignStartTime = findViewById(R.id.tv_sign_start_time);
        tvSignEndTime = findViewById(R.id.tv_sign_end_time);
        tvAtStartTime = findViewById(R.id.tv_at_start_time);
        tvAtEndTime = findViewById(R.id.tv_at_end_time);
        viewCount = findViewById(R.id.view_count);
        viewLinkRoute = findViewById(R.id.view_link_route);
        ivSelStatement = findViewById(R.id.iv_sel_statement);
        tvStatement = findViewById(R.id.tv_statement);
        tvPost = findViewById(R.id.tv_post);
        tvPeopleCount = findViewById(R.id.tv_people_count);
        viewContact = findViewById(R.id.view_contact);
        tvContact = findViewById(R.id.tv_contact);
        viewContactPhone = findViewById(R.id.view_contact_phone);
        tvContactPhone = findViewById(R.id.tv_contact_phone);
        ivCover = findViewById(R.id.iv_cover);
        viewMeetingAddress = findViewById(R.id.view_meeting_address);
        tvAddress = findViewById(R.id.tv_address);
        tvAddressHint = findViewById(R.id.tv_address_hint);
        tvLinkRoute = findViewById(R.id.tv_link_route);
        ivArrowRoute = findViewById(R.id.iv_arrow_route);
        ivCloseRoute = findViewById(R.id.iv_close_route);
        ivRoute = findViewById(R.id.iv_route);

        viewLine = findViewById(R.id.view_line);
        viewLine1 = findViewById(R.id.view_line_1);

        etName = findViewById(R.id.et_name);
        etDesc = findViewById(R.id.et_desc);
        rvLabel = findViewById(R.id.rv_label);
        tvNameCount = findViewById(R.id.tv_name_count);
        tvDescCount = findViewById(R.id.tv_desc_count);
        rvAward = findViewById(R.id.rv_award);
        viewAddAward = findViewById(R.id.view_add_award);
        viewRoute = findViewById(R.id.view_route);
        tvDistance = findViewById(R.id.tv_distance);
        tvDistanceUnit = findViewById(R.id.tv_distance_unit);
        tvAscent = findViewById(R.id.tv_ascent);
        tvAscentUnit = findViewById(R.id.tv_ascent_unit);
        tvAvgSlope = findViewById(R.id.tv_avg_slope);
        tvAvgSlopeUnit = findViewById(R.id.tv_avg_slope_unit);
        viewName = findViewById(R.id.view_name);
        viewDesc = findViewById(R.id.view_desc);
        viewBottom = findViewById(R.id.view_bottom);
        tvRouteName = findViewById(R.id.tv_route_name);
        viewHead = findViewById(R.id.view_head);
        ivAdd = findViewById(R.id.iv_add);
        viewWechat = findViewById(R.id.view_wechat);
        tvWechat = findViewById(R.id.tv_wechat);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, meaning no view consumed them, hide the keyboard.
        hideSoftInput();
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The system back key opens the exit confirmation instead of closing the screen right
        // away.
        showExitDialog();
    }

    private void showExitDialog() {
        // Only the confirm button is wired here, and it closes the dialog and the screen.
        commonTipDialog = new CommonTipDialog(this, getResString(R.string.at_exit_tip));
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

    private void setPostState() {
        // The button is disabled first, and each missing required field returns early, so it ends
        // up enabled only when every check below passes. The cover, description, labels, route,
        // awards and WeChat id are not required.
        tvPost.setEnabled(false);
        tvPost.setBackgroundResource(R.drawable.shape_main_unable);

        String name = etName.getText().toString();
        String address = tvAddress.getText().toString();
        String contact = tvContact.getText().toString();
        String phone = tvContactPhone.getText().toString();
        String signStartTime = tvSignStartTime.getText().toString();
        String signEndTime = tvSignEndTime.getText().toString();
        String atStartTime = tvAtStartTime.getText().toString();
        String atEndTime = tvAtEndTime.getText().toString();

        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (TextUtils.isEmpty(signStartTime)) {
            return;
        }
        if (TextUtils.isEmpty(signEndTime)) {
            return;
        }
        if (TextUtils.isEmpty(atStartTime)) {
            return;
        }
        if (TextUtils.isEmpty(atEndTime)) {
            return;
        }
        // A people count of 0 or less blocks posting even when every text field is filled.
        if (peopleCount <= 0) {
            return;
        }
        tvPost.setEnabled(true);
        tvPost.setBackgroundResource(R.drawable.shape_main_40);
    }

    /**
     * 选择了关联路线
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectLinkRoteEvent(SelectLinkRoteEvent event) {
        // A chosen route arrives here on the main thread. Its id becomes routeId, and the route
        // card is filled the same way updateUi does, but labelled with the route number.
        if (event == null) {
            return;
        }

        routeId = event.getRouteListInfo().getId();
        String routeNo = event.getRouteListInfo().getRouteNo();
        String cover = event.getRouteListInfo().getCover();
        int ascent = event.getRouteListInfo().getAscent();
        double avgSlope = event.getRouteListInfo().getAvgUpSlope();
        double distance = event.getRouteListInfo().getDistance();
        String name = event.getRouteListInfo().getName();

        tvLinkRoute.setText("#" + routeNo);
        ivArrowRoute.setVisibility(View.GONE);
        ivCloseRoute.setVisibility(View.VISIBLE);
        viewRoute.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.GONE);
        viewLine1.setVisibility(View.VISIBLE);

        GlideUtils.loadImageUrl(ivRoute, cover);

        UnitBean unitBean1 = UnitConversionUtil.distanceSetting(distance);
        tvDistance.setText(unitBean1.getValue());
        tvDistanceUnit.setText(unitBean1.getUnit());

        UnitBean unitBean2 = UnitConversionUtil.altitudeSetting1(ascent);
        tvAscent.setText(unitBean2.getValue());
        tvAscentUnit.setText(unitBean2.getUnit());

        double value = avgSlope;
        // As in updateUi, the slope is divided by 100 and kept to one decimal before the "%" unit
        // is shown.
        tvAvgSlope.setText(String.valueOf(BigDecimalUtils.div(value, 100.0, 1)));
        tvAvgSlopeUnit.setText("%");
        tvRouteName.setText(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dialog field is null until its dialog has been opened at least once, and each is
        // passed to closeDialogSafety as it stands.
        closeDialogSafety(customInputDialog);
        closeDialogSafety(selectImageDialog);
        closeDialogSafety(commonTipDialog);
        closeDialogSafety(privacyDialog);
        // The picker is dismissed only when one was built and is still showing.
        if(mTimePickerView!=null && mTimePickerView.isShowing()){
            mTimePickerView.dismiss();
        }
        // This pairs with the registration in onCreate, so route events stop reaching this screen
        // once it is destroyed.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
