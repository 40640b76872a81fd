/*
 * Keeps the route details in fields next to the views that show them. Each setter stores a value
 * and refreshes its label; the getters return the stored values, except name and state, which are
 * read from the views. The constructor sets defaults: ride route, first riding type and bike,
 * private. The host calls the setters afterwards to load an existing route. Riding type and bike
 * open a fresh SingleDialog per tap, whose choice comes back through the same setters. Save and
 * route type go to the host through OnClickCallback.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Name and details of a route before it is saved: name, route type (2 ride, 1 drive; tapping it
 * asks the host to change it), riding type and suitable bike (zero-based indexes into the lists
 * below), address and state (0 private, 1 public). Save keeps the dialog open; the host reads the
 * values back and closes it once the route is stored.
 */
public class SaveRouteDialog extends BaseBottomDialog {

    private final EditText etRouteName;
    private final TextView tvRouteType;
    private final TextView tvRidingType;
    private final TextView tvBikeRecommend;
    private final TextView tvAddress;
    private final RadioGroup rgState;
    private final List<String> ridingTypes;
    private final List<String> bikeTypes;
    /**
     * setRouteType shows 2 as a ride route and any other value as a drive route, while storing the
     * value unchanged.
     */
    private int routeType;
    private int ridingType;
    private int bikeRecommend;
    /**
     * Stays null until setAddress is called, and getAddress then returns null.
     */
    private String address;
    /**
     * Recreated on every tap so each picker opens at the current index; the field keeps only the
     * latest instance, for the getters.
     */
    private SingleDialog rideTypeDialog;
    private SingleDialog recommendDialog;
    private OnClickCallback onClickCallback;

    public SaveRouteDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_save_route);
        etRouteName = findViewById(R.id.et_route_name);
        tvRouteType = findViewById(R.id.tv_route_type);
        tvRidingType = findViewById(R.id.tv_riding_type);
        tvBikeRecommend = findViewById(R.id.tv_bike_recommend);
        tvAddress = findViewById(R.id.tv_address);
        rgState = findViewById(R.id.rg_state);
        // ridingType and bikeRecommend store indexes into these lists, so the array order decides
        // what each saved number means.
        ridingTypes = Arrays.asList(context.getResources().getStringArray(R.array.views_riding_types));
        bikeTypes = Arrays.asList(context.getResources().getStringArray(R.array.views_bike_types));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            // The trimmed name is checked, so a name of only spaces counts as empty and saving
            // stops at the toast.
            if (TextUtils.isEmpty(getRouteName())) {
                ToastUtils.show(context.getString(R.string.name_not_null));
                return;
            }
            if (onClickCallback != null) {
                // Only name and state reach the callback; the host reads type, riding type, bike
                // and address through the getters and closes the dialog itself.
                onClickCallback.onSave(getRouteName(), getRouteState());
            }
        });
        tvRouteType.setOnClickListener(v -> {
            if (onClickCallback != null) {
                // The dialog does not switch the type; the host decides and calls setRouteType.
                onClickCallback.onChangeType();
            }
        });
        tvRidingType.setOnClickListener(v -> {
            rideTypeDialog = new SingleDialog(context, ridingTypes, context.getString(R.string.views_riding_type), ridingType);
            // The picker's position goes through setRidingType, which bounds-checks it and updates
            // the label.
            rideTypeDialog.setSelectClickListener((item, pos) -> setRidingType(pos));
            rideTypeDialog.show();
        });
        tvBikeRecommend.setOnClickListener(v -> {
            recommendDialog = new SingleDialog(context, bikeTypes, context.getString(R.string.views_bike_recommend), bikeRecommend);
            recommendDialog.setSelectClickListener((item, pos) -> setBikeRecommend(pos));
            recommendDialog.show();
        });
        // Defaults run only after the views and lists are bound, since every setter uses both.
        setRouteType(2);
        setRidingType(0);
        setBikeRecommend(0);
        setRouteState(0);
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public void setRouteName(String name) {
        etRouteName.setText(name);
        // Puts the cursor after the last character so typing continues the name.
        etRouteName.setSelection(etRouteName.length());
    }

    public void setRouteNameEmpty() {
        // Clears only the text; a field disabled by setNoSelf stays disabled.
        etRouteName.setText("");
    }

    public String getRouteName() {
        return etRouteName.getText().toString().trim();
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
        String type = getContext().getString(routeType == 2 ? R.string.ride_route : R.string.drive_route);
        tvRouteType.setText(getContext().getString(R.string.type) + ": " + type);
    }

    public int getRouteType() {
        return routeType;
    }

    /**
     * An index outside the list (a route stored without a type) falls back to the first entry.
     */
    public void setRidingType(int index) {
        // With four riding types, for example, -1 or 4 become 0 and 2 stays 2.
        ridingType = index >= 0 && index < ridingTypes.size() ? index : 0;
        tvRidingType.setText(getContext().getString(R.string.views_riding_type) + ": " + ridingTypes.get(ridingType));
    }

    public int getRidingType() {
        return ridingType;
    }

    public void setBikeRecommend(int index) {
        // Same bounds rule as setRidingType, against the bike list.
        bikeRecommend = index >= 0 && index < bikeTypes.size() ? index : 0;
        tvBikeRecommend.setText(getContext().getString(R.string.views_bike_recommend) + ": " + bikeTypes.get(bikeRecommend));
    }

    public int getBikeRecommend() {
        return bikeRecommend;
    }

    public void setAddress(String address) {
        this.address = address;
        // A null address is stored as null but shown as an empty value after the label.
        tvAddress.setText(getContext().getString(R.string.address) + ": " + (address == null ? "" : address));
    }

    public String getAddress() {
        return address;
    }

    public void setRouteState(int state) {
        // Any value other than 1 checks private, so reading the state back always gives 0 or 1.
        rgState.check(state == 1 ? R.id.rb_public : R.id.rb_private);
    }

    public int getRouteState() {
        // Read from the radio group, so it follows the user's latest choice; it is 0 unless the
        // public button is checked.
        return rgState.getCheckedRadioButtonId() == R.id.rb_public ? 1 : 0;
    }

    /**
     * Someone else's route: the name is shown but cannot be changed and the state is not offered.
     */
    public void setNoSelf(String name) {
        setRouteName(name);
        // The hidden group keeps its checked button, so getRouteState still returns the last state
        // set.
        etRouteName.setEnabled(false);
        rgState.setVisibility(View.GONE);
    }

    /**
     * Null until the riding type row has been tapped once.
     */
    public SingleDialog getRideTypeDialog() {
        return rideTypeDialog;
    }

    /**
     * Null until the bike row has been tapped once.
     */
    public SingleDialog getRecommendDialog() {
        return recommendDialog;
    }

    public interface OnClickCallback {
        void onSave(String name, int state);

        void onChangeType();
    }
}
