/*
 * Collects route filter criteria in a bottom sheet (distance and slope ranges, two route-type
 * checkboxes and a sort order) and hands them to a listener on confirm. The constructor's pos
 * selects the default sort, both when the sheet is built and after a reset. Confirm parses the
 * four text fields, rejects an inverted range with a toast and cleared fields while the sheet
 * stays open, and folds the checkboxes into one routeType code. It then dismisses the sheet and
 * calls onConfirm. Reset restores the defaults, dismisses the sheet and calls onReset. The fields
 * keep the last confirmed or reset values between shows.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.utils.ToastUtils;

public class RouteFilterDialog extends BaseBottomDialog {

    private ImageView ivClose;

    private EditText etDistanceMin, etDistanceMax, etSlopeMin, etSlopeMax;

    /**
     * These are boxed so that null can mean no bound was entered. Reset stores 0 instead, but
     * confirm always overwrites all four from the text fields.
     */
    private Integer minDistance, maxDistance, maxSlope, minSlope;
    /**
     * 0 when neither or both checkboxes are checked, 2 when only cbRouteType1 is checked, and 1
     * when only cbRouteType2 is checked.
     */
    private int routeType;
    /**
     * Mirrors the radio group: 1 for rbSort1 and 2 for rbSort2.
     */
    private int sort;
    private RadioGroup rgSort;
    private RadioButton rbSort1, rbSort2;
    private MediumBoldTextView tvReset, tvConfirm;
    private CheckBox cbRouteType1, cbRouteType2;

    public RouteFilterDialog(Context context, int pos) {
        super(context);
        setContentView(R.layout.dialog_route_filter);
        initView();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // For example, pos 3 checks rbSort1 and sets sort to 1, while pos 0 checks rbSort2 and
        // sets sort to 2. sort is assigned directly because the change listener is not registered
        // until after this.
        if (pos == 2 || pos == 3) {
            rbSort1.setChecked(true);
            sort = 1;
        } else {
            rbSort2.setChecked(true);
            sort = 2;
        }
        // Keeps sort in step with the radio group; a checked id other than the two buttons leaves
        // sort unchanged.
        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_sort_1:
                        sort = 1;
                        break;
                    case R.id.rb_sort_2:
                        sort = 2;
                        break;
                }
            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed first; the cleared controls become visible the next time
                // it is shown.
                dismiss();
                // onReset receives none of these zeros; the caller only learns that a reset
                // happened.
                minDistance = 0;
                maxDistance = 0;
                minSlope = 0;
                maxSlope = 0;
                routeType = 0;
                if (pos == 2 || pos == 3) {
                    rbSort1.setChecked(true);
                    sort = 1;
                } else {
                    rbSort2.setChecked(true);
                    sort = 2;
                }
                cbRouteType1.setChecked(false);
                cbRouteType2.setChecked(false);
                etDistanceMin.setText("");
                etDistanceMax.setText("");
                etSlopeMax.setText("");
                etSlopeMin.setText("");
                if (onClickListener != null) {
                    onClickListener.onReset();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field becomes null, meaning no bound. Integer.parseInt accepts only
                // whole numbers within int range, and any other text throws from this handler.
                if (!TextUtils.isEmpty(etDistanceMin.getText().toString())) {
                    minDistance = Integer.parseInt(etDistanceMin.getText().toString());
                } else {
                    minDistance = null;
                }
                if (!TextUtils.isEmpty(etDistanceMax.getText().toString())) {
                    maxDistance = Integer.parseInt(etDistanceMax.getText().toString());
                } else {
                    maxDistance = null;
                }
                if (!TextUtils.isEmpty(etSlopeMin.getText().toString())) {
                    minSlope = Integer.parseInt(etSlopeMin.getText().toString());
                } else {
                    minSlope = null;
                }
                if (!TextUtils.isEmpty(etSlopeMax.getText().toString())) {
                    maxSlope = Integer.parseInt(etSlopeMax.getText().toString());
                } else {
                    maxSlope = null;
                }
                // Example: min 10 and max 5 shows the distance toast, clears both distance fields
                // and returns, so the sheet stays open and the listener is not called. Equal
                // values pass.
                if (minDistance != null && maxDistance != null && minDistance > maxDistance) {
                    ToastUtils.show(context.getResources().getString(R.string.distance_not));
                    etDistanceMin.setText("");
                    etDistanceMax.setText("");
                    return;
                }
                // This runs after the distance check, so at most one toast appears per tap.
                if (minSlope != null && maxSlope != null && minSlope > maxSlope) {
                    ToastUtils.show(context.getResources().getString(R.string.slope_not));
                    etSlopeMax.setText("");
                    etSlopeMin.setText("");
                    return;
                }
                // Example trace: only box 1 checked gives 2, only box 2 gives 1, and both checked
                // gives 1 and is then reset to 0. Neither checked stays 0.
                routeType = 0;
                if (cbRouteType1.isChecked()) {
                    routeType = 2;
                }
                if (cbRouteType2.isChecked()) {
                    routeType = 1;
                }
                if (cbRouteType1.isChecked() && cbRouteType2.isChecked()) {
                    routeType = 0;

                }
                dismiss();
                // A null bound passes through as null. A typed 5 arrives as 5000, while slopes are
                // passed exactly as typed.
                if (onClickListener != null) {
                    // distances are entered in km and passed on in metres
                    onClickListener.onConfirm(minDistance == null ? null : minDistance * 1000, maxDistance == null ? null : maxDistance * 1000, minSlope, maxSlope, routeType, sort);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }


    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        etDistanceMin = findViewById(R.id.et_distance_min);
        etDistanceMax = findViewById(R.id.et_distance_max);
        etSlopeMin = findViewById(R.id.et_slope_min);
        etSlopeMax = findViewById(R.id.et_slope_max);
        rgSort = findViewById(R.id.rg_sort);
        rbSort1 = findViewById(R.id.rb_sort_1);
        rbSort2 = findViewById(R.id.rb_sort_2);
        tvReset = findViewById(R.id.tv_reset);
        tvConfirm = findViewById(R.id.tv_confirm);
        cbRouteType1 = findViewById(R.id.cb_route_type_1);
        cbRouteType2 = findViewById(R.id.cb_route_type_2);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private OnClickListener onClickListener;

    public interface OnClickListener {

        void onReset();

        /**
         * Null bounds mean unset, routeType is 0, 1 or 2 as computed above, and sort is 1 or 2.
         */
        void onConfirm( Integer minDistance,Integer maxDistance,  Integer minSlope,  Integer maxSlope, int routeType, int sort);
    }

}
