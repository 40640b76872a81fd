/*
 * Collects the details of a team activity on a form screen and saves them as one TeamAtInfoEntity.
 * Pickers, input dialogs and screens launched for a result each write their outcome into a view's
 * text or into the shared teamAtInfoEntity field. Times, route and cover go into the entity as
 * soon as they are chosen. Labels, name, description, people count, address and contacts are read
 * from the views only when the post button is pressed. Posting needs the statement to be ticked
 * and the count to parse as an integer; it then saves through DbUtils, posts an
 * UpdateActivityEvent on the default EventBus and finishes.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.TeamAtInfoEntity;
import com.belrerio.mema.dialog.CustomInputDialog;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.eventbus.UpdateActivityEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * One onClick method serves every clickable row of the form; it tells the rows apart by switching
 * on the view id, so each new row needs both a listener in onCreate and a case in onClick.
 */
public class PostTeamActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleView ctvTitle;
    private CheckBox cbLabel1;
    private CheckBox cbLabel2;
    private CheckBox cbLabel3;
    private CheckBox cbLabel4;
    private CheckBox cbLabel5;
    private RelativeLayout viewLabelCustom;
    private TextView tvSignStartTime;
    private TextView tvSignEndTime;
    private TextView tvAtStartTime;
    private TextView tvAtEndTime;
    private LinearLayout viewCount;
    private LinearLayout viewLinkRoute;
    private ImageView ivSelStatement;
    private TextView tvStatement;
    private TextView tvPost;
    private TextView tvPeopleCount;
    private LinearLayout viewContact;
    private TextView tvContact;
    private LinearLayout viewContactPhone;
    private TextView tvContactPhone;
    private RoundedImageView ivCover;
    private LinearLayout viewCover;
    private LinearLayout viewMeetingAddress;
    private TextView tvAddress;
    private TextView tvAddressHint;
    private TextView tvLinkRoute;
    private ImageView ivArrowRoute;
    private ImageView ivCloseRoute;
    private RoundedImageView ivRoute;
    private View viewLine;
    private View viewLine1;
    private EditText etName;
    private EditText etDesc;

    private TimePickerView mTimePickerView;
    /**
     * Starts false and is flipped only by the statement icon; while it is false the post button
     * does nothing.
     */
    private boolean isSelStatement;
    /**
     * Holds at most one custom label: each confirmed entry in the label dialog replaces the
     * previous one, and it stays null until the first entry.
     */
    private String customLabel;
    /**
     * Shared by the label, people count, contact and phone dialogs; each show method replaces the
     * reference, so onDestroy sees only the dialog created last.
     */
    private CustomInputDialog customInputDialog;
    private SelectImageDialogBase selectImageDialog;
    /**
     * Created with the activity and filled in piece by piece by the callbacks below, then saved
     * whole on post; fields never chosen keep whatever the entity starts with.
     */
    private TeamAtInfoEntity teamAtInfoEntity = new TeamAtInfoEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarWhite();
        setContentView(R.layout.activity_post_team);
        initView();
        // A missing "id" extra gives team id 0, which is stored without further checks.
        long teamId = getIntent().getLongExtra("id", 0);
        teamAtInfoEntity.setTeamId(teamId);
        // Every row is routed to this class's onClick; initView must already have run or these
        // fields would still be null.
        ctvTitle.setBackClick(this);
        viewLabelCustom.setOnClickListener(this);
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
        // The statement text comes from the layout and is rebuilt as a spannable so part of it can
        // be styled.
        String string = tvStatement.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(string);
        // The span only changes drawing: main_color text and no underline; its click handler does
        // nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResColor(R.color.main_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {

            }
        };
        // The span covers from the first 《 to the end of the text, so the layout text must contain
        // 《; without it indexOf gives -1 and setSpan rejects a negative start.
        int start = string.indexOf("《");
        builder.setSpan(clickableSpan, start, string.length(), 0);
        // Clickable spans receive touches only when the TextView uses LinkMovementMethod.
        tvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        tvStatement.setText(builder, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_label_custom://自定义标签
                showCustomLabelDialog();
                break;
            case R.id.tv_post://发布活动
                // Without the statement ticked the post is dropped with no feedback.
                if (!isSelStatement) {
                    return;
                }
                // Labels are gathered in a fixed order, boxes 1 to 5 and then the custom label;
                // for example boxes 2 and 4 plus custom "X" give the strings for label_type_2,
                // label_type_4 and "X", which GsonUtils turns into one JSON array string.
                List<String> labels = new ArrayList<>();
                if (cbLabel1.isChecked()) {
                    labels.add(getResString(R.string.label_type_1));
                }
                if (cbLabel2.isChecked()) {
                    labels.add(getResString(R.string.label_type_2));
                }
                if (cbLabel3.isChecked()) {
                    labels.add(getResString(R.string.label_type_3));
                }
                if (cbLabel4.isChecked()) {
                    labels.add(getResString(R.string.label_type_4));
                }
                if (cbLabel5.isChecked()) {
                    labels.add(getResString(R.string.label_type_5));
                }
                if (!TextUtils.isEmpty(customLabel)) {
                    labels.add(customLabel);
                }
                String label = GsonUtils.beanToJson(labels);
                String name = etName.getText().toString();
                String desc = etDesc.getText().toString();
                // The count is read back from the text the count dialog wrote, not from a separate
                // field.
                String count = tvPeopleCount.getText().toString();
                int peopleCount;
                // Any text that is not an int, such as text never set by the dialog or digits past
                // the int range like 3000000000, throws here and the post stops silently.
                try {
                    peopleCount = Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    return;
                }
                String meetingAddress = tvAddress.getText().toString();
                String contact = tvContact.getText().toString();
                String contactPhone = tvContactPhone.getText().toString();

                // Only these fields are copied at post time; the four times, the route and the
                // cover were put into the entity earlier by their own callbacks.
                teamAtInfoEntity.setLabel(label);
                teamAtInfoEntity.setName(name);
                teamAtInfoEntity.setDesc(desc);
                teamAtInfoEntity.setCount(peopleCount);
                teamAtInfoEntity.setMeetingAddress(meetingAddress);
                teamAtInfoEntity.setContact(contact);
                teamAtInfoEntity.setContactPhone(contactPhone);

                // The save call comes before the event is posted, and the screen closes last.
                DbUtils.saveTeamAtInfo(teamAtInfoEntity);
                EventBus.getDefault().post(new UpdateActivityEvent());
                finish();
                break;
            case R.id.tv_sign_start_time://报名开始时间
                // The second argument picks which time field of the entity the picker callback
                // sets: 1 and 2 are the sign-up start and end, 3 and 4 the activity start and end.
                setDateTime(tvSignStartTime, 1);
                break;
            case R.id.tv_sign_end_time://报名结束时间
                setDateTime(tvSignEndTime, 2);
                break;
            case R.id.tv_at_start_time://活动开始时间
                setDateTime(tvAtStartTime, 3);
                break;
            case R.id.tv_at_end_time://活动结束时间
                setDateTime(tvAtEndTime, 4);
                break;
            case R.id.view_count://需求人数
                showPeopleCountDialog();
                break;
            case R.id.view_link_route://关联线路
                // Returns without launching when BaseActivity's isFastClick reports true.
                if (isFastClick()) {
                    return;
                }
                // The chosen route comes back through launcherSelLinkRoute, not through this
                // method.
                Intent intent = new Intent(this, SelectLinkRouteActivity.class);
                launcherSelLinkRoute.launch(intent);
                break;
            case R.id.iv_close_route://关闭额关联线路
                // Puts the route row back to its unselected look, the reverse of what
                // launcherSelLinkRoute's callback shows.
                ivArrowRoute.setVisibility(View.VISIBLE);
                ivCloseRoute.setVisibility(View.GONE);
                ivRoute.setVisibility(View.GONE);
                viewLine.setVisibility(View.VISIBLE);
                viewLine1.setVisibility(View.GONE);
                tvLinkRoute.setText(getResString(R.string.link_route_tip));
                tvLinkRoute.setTextColor(getResColor(R.color.color_C2C0C0));
                break;
            case R.id.iv_sel_statement://选择声明
                // The flag and the icon are changed together so the icon always matches what the
                // post check will see.
                if (isSelStatement) {
                    isSelStatement = false;
                    ivSelStatement.setImageResource(R.drawable.ic_check_normal);
                } else {
                    isSelStatement = true;
                    ivSelStatement.setImageResource(R.drawable.ic_check_select);
                }
                break;
            case R.id.view_contact://联系人
                showContactDialog();
                break;
            case R.id.view_contact_phone://联系人手机
                showContactPhoneDialog();
                break;
            case R.id.view_cover://上传封面
                showSelectDialog();
                break;
            case R.id.view_meeting_address://集合地点
                if (isFastClick()) {
                    return;
                }
                // Reuses the intent variable declared in the route case, since all cases of one
                // switch share a scope.
                intent = new Intent(this, SelectAtAddressActivity.class);
                launcherSelAddress.launch(intent);
                break;
        }
    }

    /**
     * Launchers are registered as field initialisers so registration happens before the activity
     * starts, which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> launcherSelAddress = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK with an intent counts; the "content" extra replaces the hint,
                    // and a cancelled pick leaves the row unchanged.
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() != null) {
                            String address = result.getData().getStringExtra("content");
                            tvAddress.setText(address);
                            tvAddressHint.setVisibility(View.GONE);
                            tvAddress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

    /**
     * Receives the chosen route from SelectLinkRouteActivity; a missing "routeId" extra becomes 0.
     */
    private final ActivityResultLauncher<Intent> launcherSelLinkRoute = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() != null) {
                            int routeId = result.getData().getIntExtra("routeId", 0);
                            String routeNo = result.getData().getStringExtra("routeNo");
                            String routePic = result.getData().getStringExtra("routePic");

                            // Switches the row to its selected look: the route number in a darker
                            // colour, close icon and route image shown, arrow hidden, and the
                            // second divider in place of the first.
                            tvLinkRoute.setText(routeNo);
                            tvLinkRoute.setTextColor(getResColor(R.color.color_656363));
                            ivArrowRoute.setVisibility(View.GONE);
                            ivCloseRoute.setVisibility(View.VISIBLE);
                            ivRoute.setVisibility(View.VISIBLE);
                            viewLine.setVisibility(View.GONE);
                            viewLine1.setVisibility(View.VISIBLE);
                            GlideUtils.loadImageUrl(ivRoute, routePic);

                            // The route is stored in the entity at once, since the post handler
                            // does not read it from the views.
                            teamAtInfoEntity.setRouteId(routeId);
                            teamAtInfoEntity.setRouteNo(routeNo);
                            teamAtInfoEntity.setRoutePic(routePic);
                        }
                    }
                }
            });

    /**
     * Both choices open SysTakePhotoActivity and differ only in the "TakePhoto_type" extra, 1 for
     * taking a picture and 2 for the album; the result comes back through launcherTakePic.
     */
    private void showSelectDialog() {
        selectImageDialog = new SelectImageDialogBase(this);
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                launcherTakePic.launch(intent);
            }
        });
        selectImageDialog.show();
    }

    /**
     * A RESULT_OK result with a non-null "TakePhotosActivity_image" string shows that image in the
     * cover view through GlideUtils and stores the same string as the entity's cover.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() != null) {
                            String image = result.getData().getStringExtra("TakePhotosActivity_image");
                            if (image != null) {
                                GlideUtils.loadImageUrl(ivCover, image);
                                teamAtInfoEntity.setCover(image);
                            }
                        }
                    }
                }
            });

    /**
     * Opens the time picker for one of the four time rows, limited to the span from now to one
     * year ahead.
     */
    private void setDateTime(TextView tv_time, final int type) {
        final String strTime = tv_time.getText().toString();
        // 365 * 24 * 60 * 60 is 31,536,000 in int; the 1000L turns the product into the long
        // 31,536,000,000 ms, which would overflow in int arithmetic.
        long afterDate = System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L;
        long startTime = System.currentTimeMillis();
        long time;
        // Empty text or either placeholder string means nothing was picked yet, so the picker
        // opens at now.
        if (TextUtils.isEmpty(strTime) || strTime.equals(getResString(R.string.start_time)) || strTime.equals(getResString(R.string.end_time))) {
            time = System.currentTimeMillis();
        } else {
            // Earlier picks are parsed back with the same pattern they were formatted with.
            time = AppUtils.timeToLong(strTime, Config.TIME_PATTERN_1);
            // A stored time that is already past is raised to now so the initial date stays inside
            // the allowed range.
            if (time < startTime) {
                time = startTime;
            }
        }
        // The first argument is the time to show first; the second and third bound the range.
        dateDialog(time, startTime, afterDate, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formatting with TIME_PATTERN_1 keeps the shown text parseable by the timeToLong
                // call above when the row is tapped again.
                SimpleDateFormat dateFormat = new SimpleDateFormat(Config.TIME_PATTERN_1, Locale.getDefault());
                String time = dateFormat.format(date);
                tv_time.setText(time);
                switch (type) {
                    case 1:
                        teamAtInfoEntity.setStartSignUpTime(time);
                        break;
                    case 2:
                        teamAtInfoEntity.setEndSignUpTime(time);
                        break;
                    case 3:
                        teamAtInfoEntity.setStartActivityTime(time);
                        break;
                    case 4:
                        teamAtInfoEntity.setEndActivityTime(time);
                        break;
                }
            }
        });
    }

    /**
     * Confirming with empty input keeps the dialog open; a non-empty entry becomes the custom
     * label, but no view shows it.
     */
    private void showCustomLabelDialog() {
        customInputDialog = new CustomInputDialog(this);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputLabel = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(inputLabel)) {
                    return;
                }
                customLabel = inputLabel;
                customInputDialog.dismiss();
            }
        });
        customInputDialog.show();
    }

    /**
     * Number-only input; empty input keeps the dialog open, and any other entry is shown in the
     * count row in a darker colour and parsed only on post.
     */
    private void showPeopleCountDialog() {
        customInputDialog = new CustomInputDialog(this);
        customInputDialog.getTvTitle().setText(getResString(R.string.activity_people_count));
        customInputDialog.getEtContent().setInputType(InputType.TYPE_CLASS_NUMBER);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                tvPeopleCount.setText(content);
                tvPeopleCount.setTextColor(getResColor(R.color.color_656363));
            }
        });
        customInputDialog.show();
    }

    /**
     * Free-text input; empty input keeps the dialog open, and the entry is shown in the contact
     * row and read from there on post.
     */
    private void showContactDialog() {
        customInputDialog = new CustomInputDialog(this);
        customInputDialog.getTvTitle().setText(getResString(R.string.contact));
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                tvContact.setText(content);
                tvContact.setTextColor(getResColor(R.color.color_656363));
            }
        });
        customInputDialog.show();
    }

    /**
     * Number-only input with no length or format check; the entry is shown in the phone row and
     * read from there on post.
     */
    private void showContactPhoneDialog() {
        customInputDialog = new CustomInputDialog(this);
        customInputDialog.getTvTitle().setText(getResString(R.string.contact_phone));
        customInputDialog.getEtContent().setInputType(InputType.TYPE_CLASS_NUMBER);
        customInputDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = customInputDialog.getEtContent().getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                customInputDialog.dismiss();
                tvContactPhone.setText(content);
                tvContactPhone.setTextColor(getResColor(R.color.color_656363));
            }
        });
        customInputDialog.show();
    }

    /**
     * 时间选择器
     */
    private void dateDialog(long afterDate, long startDate, long endDate, OnTimeSelectListener timeSelectListener) {
        // The picker takes Calendars, so the three millisecond values are converted here: the
        // initial selection and the lower and upper bounds.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(afterDate);
        Calendar startDate1 = Calendar.getInstance();
        startDate1.setTimeInMillis(startDate);
        Calendar endDate1 = Calendar.getInstance();
        endDate1.setTimeInMillis(endDate);
        // The finish and cancel lambdas run only on a click, after build has returned and
        // mTimePickerView has been assigned.
        mTimePickerView = new TimePickerBuilder(this, timeSelectListener)
                .setLayoutRes(R.layout.picker_at_time, v -> {
                    TextView tv_cancel = v.findViewById(R.id.tv_cancel);
                    TextView tv_title = v.findViewById(R.id.tv_title);
                    TextView tv_finish = v.findViewById(R.id.tv_finish);
                    // Finish dismisses the picker and then calls returnData, which passes the
                    // selected date to the listener given to the builder.
                    tv_finish.setOnClickListener(v1 -> {
                        mTimePickerView.dismiss();
                        mTimePickerView.returnData();
                    });
                    tv_title.setText(getResString(R.string.time));
                    tv_cancel.setOnClickListener(v1 -> mTimePickerView.dismiss());
                })
                .setLabel("", "", "", "", "", "")
                .setType(new boolean[]{true, true, true, true, true, false})
                .setContentTextSize(18)
                .setBgColor(getResColor(R.color.white))
                .setDividerColor(getResColor(R.color.line_colors))
                .setTextColorCenter(getResColor(R.color.black_3))
                .setOutSideCancelable(true)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2f)
                .setDate(selectedDate)
                .setRangDate(startDate1, endDate1)
                .isDialog(false)
                .setGravity(Gravity.CENTER)
                .build();
        // Each call builds a new picker and replaces the previous reference, which onDestroy then
        // dismisses if it is still showing.
        mTimePickerView.show();
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout; onCreate
     * calls it before attaching any listener.
     */
    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        viewCover = (LinearLayout) findViewById(R.id.view_cover);
        cbLabel1 = (CheckBox) findViewById(R.id.cb_label_1);
        cbLabel2 = (CheckBox) findViewById(R.id.cb_label_2);
        cbLabel3 = (CheckBox) findViewById(R.id.cb_label_3);
        cbLabel4 = (CheckBox) findViewById(R.id.cb_label_4);
        cbLabel5 = (CheckBox) findViewById(R.id.cb_label_5);
        viewLabelCustom = (RelativeLayout) findViewById(R.id.view_label_custom);
        tvSignStartTime = (TextView) findViewById(R.id.tv_sign_start_time);
        tvSignEndTime = (TextView) findViewById(R.id.tv_sign_end_time);
        tvAtStartTime = (TextView) findViewById(R.id.tv_at_start_time);
        tvAtEndTime = (TextView) findViewById(R.id.tv_at_end_time);
        viewCount = (LinearLayout) findViewById(R.id.view_count);
        viewLinkRoute = (LinearLayout) findViewById(R.id.view_link_route);
        ivSelStatement = (ImageView) findViewById(R.id.iv_sel_statement);
        tvStatement = (TextView) findViewById(R.id.tv_statement);
        tvPost = (TextView) findViewById(R.id.tv_post);
        tvPeopleCount = (TextView) findViewById(R.id.tv_people_count);
        viewContact = (LinearLayout) findViewById(R.id.view_contact);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        viewContactPhone = (LinearLayout) findViewById(R.id.view_contact_phone);
        tvContactPhone = (TextView) findViewById(R.id.tv_contact_phone);
        ivCover = (RoundedImageView) findViewById(R.id.iv_cover);
        viewMeetingAddress = (LinearLayout) findViewById(R.id.view_meeting_address);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddressHint = (TextView) findViewById(R.id.tv_address_hint);
        tvLinkRoute = (TextView) findViewById(R.id.tv_link_route);
        ivArrowRoute = (ImageView) findViewById(R.id.iv_arrow_route);
        ivCloseRoute = (ImageView) findViewById(R.id.iv_close_route);
        ivRoute = (RoundedImageView) findViewById(R.id.iv_route);
        viewLine = findViewById(R.id.view_line);
        viewLine1 = findViewById(R.id.view_line_1);
        etName = (EditText) findViewById(R.id.et_name);
        etDesc = (EditText) findViewById(R.id.et_desc);
    }

    /**
     * The two dialog fields may still be null if their dialogs never opened; both are handed to
     * BaseActivity's closeDialogSafety.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(customInputDialog);
        closeDialogSafety(selectImageDialog);
        // The picker is dismissed only if one was built and is still showing.
        if (mTimePickerView != null && mTimePickerView.isShowing()) {
            mTimePickerView.dismiss();
        }
    }
}
