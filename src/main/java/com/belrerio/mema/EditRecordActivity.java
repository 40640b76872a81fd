/*
 * Lets the user edit a motion record's name, free-text remark and type, then saves them to the
 * server. onCreate reads the motion id, type and merge flag from the intent and wires the
 * listeners, then getContent loads the current name and remark into the fields and records the
 * shown title in oldTitle as the baseline. The type dialog rewrites motionType and the type label,
 * and title edits recolor the confirm button. Confirm sends one update request; on success it
 * posts an UpdateRecordEvent and finishes, and every destruction of the screen posts an
 * UpdateHideLineEvent.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.entity.MotionDetailEntity;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.eventbus.UpdateHideLineEvent;
import com.belrerio.mema.eventbus.UpdateRecordEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.QueryMotionInfoRequest;
import com.belrerio.mema.network.bean.request.UpdateMotionRequest;
import com.belrerio.mema.network.bean.response.MotionRemarkResponse;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra "motionId", 0 when absent; sent in both the query and the update request and
     * copied into the posted event.
     */
    private long mMotionId;
    /**
     * Starts from the intent extra (1 when absent) and is replaced by the dialog choice, using the
     * numeric codes mapped in showMotionTypeDialog.
     */
    private int motionType;
    private MotionDetailEntity motionDetailEntity;
    private String title = "";
    /**
     * Title text as shown right after loading, compared at confirm time to decide whether the
     * typed title replaces the loaded name; stays null if the load never succeeds.
     */
    private String oldTitle;
    private String content = "";
    /**
     * Not used for any decision here, only passed back in UpdateRecordEvent.
     */
    private boolean isMerge = false;

    private CommonTitleView ctvDescription;
    private EditText tvDescriptionTitle;
    private EditText etDescriptionContent;
    private TextView tvDescriptionNumber;
    private LinearLayout llDescriptionType;
    private TextView tvType;
    private TextView tvDescriptionConfirm;
    private LinearLayout viewSetHide;
    private ToggleButton tbHide;
    private TextView tvHide;
    private SeekBar sbDistance;

    /**
     * Character count of the remark field, shown with the edit_length suffix in
     * tvDescriptionNumber.
     */
    private int textLength;
    private SingleDialog singleDialog;
    private List<String> motionTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_record);
        initView();
        motionTypeList = new ArrayList<>();
        ctvDescription.setBackClick(this);


        mMotionId = getIntent().getLongExtra("motionId", 0);
        motionType = getIntent().getIntExtra("motionType", 1);
        isMerge = getIntent().getBooleanExtra("isMerge", false);

        // showMotionTypeDialog preselects by comparing this label text with the record_type_all
        // entries, so the dialog only highlights the current type when the label matches one of
        // them.
        tvType.setText(getResString(AppUtils.getMotionTypeName(motionType)));

        textLength = 0;

        tvDescriptionConfirm.setOnClickListener(this);

        // Runs before any text is loaded, so the button starts with the empty-title color.
        updateConfirm();

        tvDescriptionTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the color changes; the button stays clickable and changeDescription checks
                // the title again.
                updateConfirm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etDescriptionContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Raw length including spaces, so "ab " shows 3.
                textLength = charSequence.length();
                tvDescriptionNumber.setText(textLength + getResString(R.string.edit_length));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The position of each entry in record_type_all is the position the dialog reports, which
        // is used to set the label.
        String[] motionList = getResources().getStringArray(R.array.record_type_all);
        Collections.addAll(motionTypeList, motionList);
        llDescriptionType.setOnClickListener(v -> showMotionTypeDialog());

        // Sent after both watchers are attached, so filling the fields on success also updates the
        // color and counter through them.
        getContent();
        setApplyStatusBars(ctvDescription);
        setApplyNavigationBars();
    }

    /**
     * Index stays 0 when no entry matches the current label, so the first entry is preselected.
     */
    private void showMotionTypeDialog() {
        int index = 0;
        for (int i = 0; i < motionTypeList.size(); i++) {
            if (motionTypeList.get(i).equals(tvType.getText().toString())) {
                index = i;
                break;
            }
        }
        singleDialog = new SingleDialog(this, motionTypeList, getResString(R.string.type), index);
        // Maps the chosen label back to a type code by comparing it with localized strings: gravel
        // gives 8, tour 6, and any label not listed gives 1.
        singleDialog.setSelectClickListener(((item, position) -> {
            if (item.equals(getResString(R.string.cycling_outdoor))) {
                motionType = 1;
            } else if (item.equals(getResString(R.string.cycling_mountain))) {
                motionType = 2;
            } else if (item.equals(getResString(R.string.cycling_indoor))) {
                motionType = 3;
            } else if (item.equals(getResString(R.string.cycling_ebike))) {
                motionType = 4;
            } else if (item.equals(getResString(R.string.cycling_competition))) {
                motionType = 7;
            } else if (item.equals(getResString(R.string.cycling_commuter))) {
                motionType = 5;
            } else if (item.equals(getResString(R.string.cycling_tour))) {
                motionType = 6;
            }else if (item.equals(getResString(R.string.cycling_gravel))) {
                motionType = 8;
            }else {
                motionType = 1;
            }
            updateConfirm();
            tvType.setText(motionTypeList.get(position));
        }));
        singleDialog.show();

        // Insets are applied again after the dialog is shown.
        setApplyStatusBars(ctvDescription);
        setApplyNavigationBars();
    }

    /**
     * 获取详情
     */
    private void getContent() {
        // Hidden again in both the success and the failure callback.
        showLoadingDialog();
        QueryMotionInfoRequest queryMotionInfoRequest = new QueryMotionInfoRequest();
        queryMotionInfoRequest.setMotionId(mMotionId);
        queryMotionInfoRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().selectMotionRemarks(queryMotionInfoRequest).compose(observableToMain())
                .subscribe(new MyObserver<MotionRemarkResponse>() {
                    @Override
                    public void onSuccess(MotionRemarkResponse motionDetailResponse) {
                        title = motionDetailResponse.getMotionName();
                        content = motionDetailResponse.getMotionRecord();
                        etDescriptionContent.setText(content);
                        if (TextUtils.isEmpty(content)) {
                            content = "";
                        }
                        // Without a saved name, the motion type is shown as the title
                        if (TextUtils.isEmpty(title)) {
                            tvDescriptionTitle.setText(tvType.getText().toString());
                        } else {
                            tvDescriptionTitle.setText(title);
                        }
                        // Taken after the fallback, so an empty server name makes oldTitle the
                        // type label; if the user leaves it unchanged, changeDescription keeps
                        // title empty and sends "" as the name.
                        oldTitle = tvDescriptionTitle.getText().toString();
                        // Uses the normalized content, so a null remark shows a count of 0.
                        textLength = content.length();
                        tvDescriptionNumber.setText(textLength + getResString(R.string.edit_length));
                        hideLoadingDialog();

                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        // On failure oldTitle stays null, so any title typed later is sent as the
                        // new name.
                        hideLoadingDialog();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Only the confirm view is routed here; the back click is given to the title view in
        // onCreate.
        if (v.getId() == R.id.tv_description_confirm) {
            changeDescription();
        }
    }

    private void updateConfirm() {
        // Checks the untrimmed text, while changeDescription trims: a title of only spaces turns
        // the button active but is rejected with a toast.
        if (TextUtils.isEmpty(tvDescriptionTitle.getText().toString())) {
            tvDescriptionConfirm.setTextColor(getResColor(R.color.black_9));
        } else {
            tvDescriptionConfirm.setTextColor(getResColor(R.color.main_color));
        }
    }

    /**
     * 修改备注
     */
    private void changeDescription() {
        if (TextUtils.isEmpty(tvDescriptionTitle.getText().toString().trim())) {
            showToast(R.string.not_null);
            return;
        }
        showLoadingDialog();
        UpdateMotionRequest updateMotionRequest = new UpdateMotionRequest();
        updateMotionRequest.setId(mMotionId);
        updateMotionRequest.setMotionType(motionType);
        updateMotionRequest.setSession(getSession());
        // The remark is sent untrimmed; only the local copy stored on success is trimmed.
        updateMotionRequest.setMotionRecord(etDescriptionContent.getText().toString());

        // An unchanged title keeps the name loaded from the server
        if (TextUtils.isEmpty(oldTitle)) {
            title = tvDescriptionTitle.getText().toString();
        } else if (!oldTitle.equals(tvDescriptionTitle.getText().toString())) {
            title = tvDescriptionTitle.getText().toString();
        }
        // Normalizes a null name loaded from the server to "".
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        updateMotionRequest.setMotionName(title);

        RetrofitUtils.getApiUrl().updateMotion(updateMotionRequest).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        content = etDescriptionContent.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            content = "";
                        }
                        updateConfirm();
                        hideLoadingDialog();

                        // Carries the id, the name actually sent, the chosen type and the merge
                        // flag from the intent to subscribers.
                        UpdateRecordEvent updateRecordEvent = new UpdateRecordEvent();
                        updateRecordEvent.setMotionId(mMotionId);
                        updateRecordEvent.setMotionName(title);
                        updateRecordEvent.setMotionType(motionType);
                        updateRecordEvent.setMerge(isMerge);

                        // Posted before finish so subscribers get it while this screen is still
                        // closing.
                        EventBus.getDefault().post(updateRecordEvent);

                        finish();
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        // msg is an int here, passed on to showToast as is.
                        showToast(msg);
                    }
                });

    }

    private void initView() {
        ctvDescription = findViewById(R.id.ctv_description);
        tvDescriptionTitle = findViewById(R.id.tv_description_title);
        etDescriptionContent = findViewById(R.id.et_description_content);
        tvDescriptionNumber = findViewById(R.id.tv_description_number);
        llDescriptionType = findViewById(R.id.ll_description_type);
        tvType = findViewById(R.id.tv_type);
        tvDescriptionConfirm = findViewById(R.id.tv_description_confirm);
        viewSetHide = findViewById(R.id.view_set_hide);
        tbHide = findViewById(R.id.tb_hide);
        tvHide = findViewById(R.id.tv_hide);
        sbDistance = findViewById(R.id.sb_distance);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, including taps on the input fields, first hides the soft keyboard and then
        // dispatches normally.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // singleDialog is null when the type dialog was never opened.
        closeDialogSafety(singleDialog);
        // Posted on every destruction, whether or not the record was saved.
        EventBus.getDefault().post(new UpdateHideLineEvent());
    }
}
