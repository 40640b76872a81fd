/*
 * Bottom sheet for choosing a signed integer altitude with three wheels: a sign, a hundreds count
 * and a two-digit remainder. The constructor fills the wheel lists for the user's metric or
 * imperial unit, splits the starting value across the wheels and posts the selections. The wheel
 * listeners then swap the remainder list, so the largest hundreds value only allows remainders up
 * to that unit's limit. Confirm rebuilds the number and hands it to AltitudeDialogListener. The
 * phone-altitude row passes on the location's altitude instead, or notifies PermissionListener
 * while none is known.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class AltitudeDialog extends BaseBottomDialog {

    private final Context mContext;

    /**
     * 确认
     */
    private TextView tvAltitudeConfirm;
    /**
     * 取消
     */
    private TextView tvCancel;
    /**
     * 使用手机海拔
     */
    private TextView tvPhoneAltitude;
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 海拔1
     */
    private WheelPicker mWpItem1;
    /**
     * 海拔2
     */
    private WheelPicker mWpItem2;
    /**
     * 海拔3
     */
    private WheelPicker mWpItem3;

    private AltitudeDialogListener mAltitudeDialogListener;
    /**
     * 使用手机海拔 view
     */
    private LinearLayout viewUserAltitude;

    /**
     * Sign wheel entries: position 0 is "+" and position 1 is "-", and every branch treats
     * position 1 as negative.
     */
    private final List<String> mItemList = new ArrayList<>();

    /**
     * Hundreds choices for positive values (metric 0–55, feet 0–180). In every list here the entry
     * at index i reads as the number i, so a hundreds count doubles as a wheel position.
     */
    private final List<String> positiveItem1List = new ArrayList<>();
    /**
     * Full 00–99 remainder list, used below the top hundreds value.
     */
    private final List<String> positiveItem2List = new ArrayList<>();
    /**
     * Capped remainder list, used only when the positive hundreds wheel sits on its last entry.
     */
    private final List<String> positiveMaxItem2List = new ArrayList<>();

    /**
     * Negative counterparts: item1List holds the hundreds, item2List the full remainders, and
     * item3List the capped remainders for the deepest hundreds value.
     */
    private final List<String> item1List = new ArrayList<>();
    private final List<String> item2List = new ArrayList<>();
    private final List<String> item3List = new ArrayList<>();


    public AltitudeDialog(Context context, int currentValue) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_altitude);
        initView();
        tvCancel.setOnClickListener(v -> dismiss());
        // Must run after initView because it sets the title text, and before any wheel receives
        // data.
        initData();
        mWpItem1.setData(mItemList);

        int wpItem1Index;
        int wpItem2Index;
        int wpItem3Index;

        // Trace for metric -350: sign index 1, magnitude 350, hundreds 3, remainder 50. Since 3 is
        // not item1List's last index (4), the remainder wheel shows the full 00–99 list and
        // selects 50.
        if (currentValue < 0) {
            wpItem1Index = 1;
            currentValue = currentValue * -1;

            wpItem2Index = currentValue / 100;
            wpItem3Index = currentValue - (wpItem2Index * 100);

            mWpItem2.setData(item1List);
            if (wpItem2Index == item1List.size() - 1) {
                mWpItem3.setData(item3List);
            } else {
                mWpItem3.setData(item2List);
            }

        } else {

            wpItem1Index = 0;
            wpItem2Index = currentValue / 100;
            wpItem3Index = currentValue - (wpItem2Index * 100);

            mWpItem2.setData(positiveItem1List);

            // In metric the last positive hundreds index is 55, where only "00" remains, so 5500
            // is the top value. In feet it is 180 with remainders up to 45, giving 18045.
            if (wpItem2Index == positiveItem1List.size() - 1) {
                mWpItem3.setData(positiveMaxItem2List);
            } else {
                mWpItem3.setData(positiveItem2List);
            }
        }

        // Selections are posted to each view's queue, so they apply after the current setup has
        // finished rather than during it.
        mWpItem1.post(() -> mWpItem1.setSelectedItemPosition(wpItem1Index));
        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(wpItem2Index));
        mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(wpItem3Index));

        initListener();

        // Labels the phone row with the converted altitude only if the location helper already has
        // a value; otherwise the layout's text stays.
        Double altitudeReal = LocationHelper.getInstance().getAltitude();

        if (altitudeReal != null) {
            Log.e("AltitudeDialog", "altitudeReal==" + altitudeReal);
            UnitBean unit = UnitConversionUtil.altitudeSetting1(altitudeReal);
            String usePhoneAltitude = context.getString(R.string.use_phone_altitude) + "(" + unit.getValue() + unit.getUnit() + ")";
            tvPhoneAltitude.setText(usePhoneAltitude);
        }
    }


    private void initListener() {

        // With no altitude known, the tap only notifies permissionListener and the dialog stays
        // open. Otherwise the converted value is parsed to an int, passed to the listener, and the
        // dialog closes.
        tvPhoneAltitude.setOnClickListener(v -> {
            Double altitudeReal = LocationHelper.getInstance().getAltitude();
            if (altitudeReal == null) {
                if (permissionListener != null) {
                    permissionListener.onGetPermission();
                }
                return;
            }
            Log.e("AltitudeDialog", "altitudeReal==" + altitudeReal);
            UnitBean unitBean = UnitConversionUtil.altitudeSetting1(altitudeReal);
            int newAltitude = Integer.parseInt(unitBean.getValue());
            mAltitudeDialogListener.confirmListener(newAltitude);
            dismiss();
        });

        tvAltitudeConfirm.setOnClickListener(v -> {

            if (mAltitudeDialogListener != null) {
                // Reads the displayed strings, not positions. For example, "3" and "50" give 350,
                // which is negated to -350 when the sign wheel is on "-". Dismiss runs even with
                // no listener set.
                String item2 = (String) mWpItem2.getData().get(mWpItem2.getCurrentItemPosition());
                String item3 = (String) mWpItem3.getData().get(mWpItem3.getCurrentItemPosition());
                int newAltitude = Integer.parseInt(item2) * 100 + Integer.parseInt(item3);
                if (mWpItem1.getCurrentItemPosition() == 1) {
                    newAltitude = newAltitude * -1;
                }
                mAltitudeDialogListener.confirmListener(newAltitude);
            }
            dismiss();
        });

        // Changing the sign swaps the hundreds list. A hundreds position at or past the new list's
        // last index is moved to that last index, and the remainder wheel then gets the capped
        // list. Example in feet: switching to "-" while on 150 moves hundreds to 13 and the
        // remainders to 00–12.
        mWpItem1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {

                if (position == 1) {
                    mWpItem2.setData(item1List);

                    if (mWpItem2.getCurrentItemPosition() >= item1List.size() - 1) {
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(item1List.size() - 1));

                        mWpItem3.setData(item3List);
                        // The old remainder position may not fit the shorter capped list, so it is
                        // pulled back to that list's last entry.
                        if (mWpItem3.getCurrentItemPosition() >= item3List.size()) {
                            mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(item3List.size() - 1));
                        }
                    } else {
                        mWpItem3.setData(item2List);
                        if (mWpItem3.getCurrentItemPosition() >= item2List.size()) {
                            mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(item2List.size() - 1));
                        }
                    }

                } else {
                    mWpItem2.setData(positiveItem1List);

                    if (mWpItem2.getCurrentItemPosition() >= positiveItem1List.size() - 1) {
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(positiveItem1List.size()
                                - 1));

                        mWpItem3.setData(positiveMaxItem2List);
                        if (mWpItem3.getCurrentItemPosition() >= positiveMaxItem2List.size()) {
                            mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(positiveMaxItem2List.size()
                                    - 1));
                        }
                    } else {
                        mWpItem3.setData(positiveItem2List);
                        if (mWpItem3.getCurrentItemPosition() >= positiveItem2List.size()) {
                            mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(positiveItem2List.size()
                                    - 1));
                        }
                    }
                }

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });

        // When the hundreds wheel lands on its last entry for the current sign, the remainder
        // wheel is limited to the capped list (only "00" in metric). A remainder position at or
        // past the last index is reset to that last entry. Any other hundreds value restores the
        // full 00–99 list.
        mWpItem2.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {

                if (mWpItem1.getCurrentItemPosition() == 1) {

                    if (position >= item1List.size() - 1) {
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(item1List.size() - 1));

                        mWpItem3.setData(item3List);
                        if (mWpItem3.getCurrentItemPosition() >= item3List.size() - 1) {
                            mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(item3List.size() - 1));
                        }
                    } else {
                        mWpItem3.setData(item2List);
                        if (mWpItem3.getCurrentItemPosition() >= item2List.size() - 1) {
                            mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(item2List.size() - 1));
                        }
                    }
                } else {
                    if (position >= positiveItem1List.size() - 1) {
                        mWpItem2.post(() -> mWpItem2.setSelectedItemPosition(positiveItem1List.size()
                                - 1));

                        mWpItem3.setData(positiveMaxItem2List);
                        if (mWpItem3.getCurrentItemPosition() >= positiveMaxItem2List.size() - 1) {
                            mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(positiveMaxItem2List.size()
                                    - 1));
                        }
                    } else {
                        mWpItem3.setData(positiveItem2List);
                        if (mWpItem3.getCurrentItemPosition() >= positiveItem2List.size() - 1) {
                            mWpItem3.post(() -> mWpItem3.setSelectedItemPosition(positiveItem2List.size()
                                    - 1));
                        }
                    }
                }

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Remainders are zero-padded to two digits so they read as the tail of the number, while
     * parseInt on confirm still reads "05" as 5.
     */
    private void initData() {

        mItemList.add("+");
        mItemList.add("-");

        // Metric range: negative hundreds 0–4 capped at "00" give a floor of -400, and positive
        // hundreds 0–55 capped at "00" give a top of 5500.
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {

            String title = mContext.getString(R.string.altitude_setting) + "(" + mContext.getString(R.string.unit_m) + ")";
            tvTitle.setText(title);

            item1List.add("0");
            item1List.add("1");
            item1List.add("2");
            item1List.add("3");
            item1List.add("4");
            for (int i = 0; i <= 55; i++) {
                positiveItem1List.add(String.valueOf(i));
            }

            for (int i = 0; i <= 99; i++) {
                if (i < 10) {
                    positiveItem2List.add("0" + i);
                    item2List.add("0" + i);
                } else {
                    positiveItem2List.add(String.valueOf(i));
                    item2List.add(String.valueOf(i));
                }

            }
            positiveMaxItem2List.add("00");
            item3List.add("00");
        } else {
            String title = mContext.getString(R.string.altitude_setting) + "(" + mContext.getString(R.string.unit_feet) + ")";
            tvTitle.setText(title);
            for (int i = 0; i <= 13; i++) {
                item1List.add(String.valueOf(i));
            }
            for (int i = 0; i <= 180; i++) {
                positiveItem1List.add(String.valueOf(i));
            }

            for (int i = 0; i <= 99; i++) {
                if (i < 10) {
                    item2List.add("0" + i);
                    item3List.add("0" + i);
                    positiveItem2List.add("0" + i);
                    positiveMaxItem2List.add("0" + i);
                } else {
                    if (i <= 12) {
                        item3List.add(String.valueOf(i));
                    }
                    if (i <= 45) {
                        positiveMaxItem2List.add(String.valueOf(i));
                    }
                    item2List.add(String.valueOf(i));
                    positiveItem2List.add(String.valueOf(i));
                }

            }
        }

    }

    /**
     * Hides the phone-altitude row and replaces the altitude-setting title with the plain altitude
     * title, keeping the unit suffix. It overrides the title set by initData, so call it after
     * construction.
     */
    public void setUserAltitudeGone() {
        viewUserAltitude.setVisibility(View.GONE);
        if (UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value) {
            String title = mContext.getString(R.string.altitude) + "(" + mContext.getString(R.string.unit_m) + ")";
            tvTitle.setText(title);
        } else {
            String title = mContext.getString(R.string.altitude) + "(" + mContext.getString(R.string.unit_feet) + ")";
            tvTitle.setText(title);
        }
    }

    private void initView() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvAltitudeConfirm = (TextView) findViewById(R.id.tv_altitude_confirm);
        tvPhoneAltitude = (TextView) findViewById(R.id.tv_phone_altitude);
        mWpItem1 = (WheelPicker) findViewById(R.id.wp_altitude_item1);
        mWpItem2 = (WheelPicker) findViewById(R.id.wp_altitude_item2);
        mWpItem3 = (WheelPicker) findViewById(R.id.wp_altitude_item3);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        viewUserAltitude = (LinearLayout) findViewById(R.id.view_user_altitude);
    }

    public TextView getTvPhoneAltitude() {
        return tvPhoneAltitude;
    }


    /**
     * Receives the chosen altitude as a signed integer, either rebuilt from the wheels or taken
     * from the phone's converted value.
     */
    public interface AltitudeDialogListener {

        void confirmListener(int altitude);
    }

    public void setAltitudeDialogListener(AltitudeDialogListener altitudeDialogListener) {
        this.mAltitudeDialogListener = altitudeDialogListener;
    }

    /**
     * Invoked when the phone-altitude row is tapped but no altitude is available yet, so the host
     * can react, for example by requesting location access.
     */
    public interface PermissionListener {
        void onGetPermission();
    }


    private PermissionListener permissionListener;

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Rebuilds the phone-altitude label the same way the constructor does, for use once an
     * altitude becomes available. While the location helper still returns null, the label is left
     * unchanged.
     */
    public void setPhoneAltitude() {

        Double altitudeReal = LocationHelper.getInstance().getAltitude();
        if (altitudeReal != null) {
            Log.e("AltitudeDialog", "altitudeReal==" + altitudeReal);
            UnitBean unit = UnitConversionUtil.altitudeSetting1(altitudeReal);
            String usePhoneAltitude = getContext().getString(R.string.use_phone_altitude) + "(" + unit.getValue() + unit.getUnit() + ")";
            tvPhoneAltitude.setText(usePhoneAltitude);
        }
    }
}
