/*
 * Bottom sheet for a chosen map point that shows road text, coordinates and altitude, and offers
 * three actions (set A, set B, add point) forwarded to a CallBack. The setters fill in the fields
 * and work before or after show(). The action taps never dismiss the dialog, so the caller decides
 * when to close it; the close icon, back and outside touches do dismiss it.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.Objects;

public class SetPointDialog extends Dialog {

    private ImageView ivClose;
    private TextView tvRoad, tvLat,tvAltitudeUnit;
    private EditText etAltitude;
    private LinearLayout viewSetA, viewSetB, viewAddPoint;
    /**
     * May be null; each action tap checks it and does nothing when it is unset.
     */
    private CallBack callBack;

    public SetPointDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_set_point);
        initView();
        // Altitude is display-only: disabling the EditText stops the user from editing the
        // converted value.
        etAltitude.setEnabled(false);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        viewSetA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != callBack) {
                    callBack.onSetA();
                }
            }
        });
        viewSetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != callBack) {
                    callBack.onSetB();
                }
            }
        });
        viewAddPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != callBack) {
                    callBack.onSetPoi();
                }
            }
        });
        setCanceledOnTouchOutside(true);
        setCancelable(true);

    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show() so that, on each showing, the window is pinned to the bottom
        // at full width and content height, with decor padding removed.
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getWindow()).getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    private void initView() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvRoad = (TextView) findViewById(R.id.tv_road);
        tvLat = (TextView) findViewById(R.id.tv_lat);
        etAltitude = (EditText) findViewById(R.id.et_altitude);
        tvAltitudeUnit = (TextView) findViewById(R.id.tv_altitude_unit);
        viewSetA = (LinearLayout) findViewById(R.id.view_set_a);
        viewSetB = (LinearLayout) findViewById(R.id.view_set_b);
        viewAddPoint = (LinearLayout) findViewById(R.id.view_add_point);
    }

    public void setAltitudeInfo(double altitude) {
        // UnitConversionUtil converts the raw altitude and returns the display value and its unit
        // together, so the number and the unit label stay in step.
        UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitude);
        etAltitude.setText(unitBean.getValue());
        tvAltitudeUnit.setText(unitBean.getUnit());
    }

    public void setRoadInfo(String roadInfo) {
        tvRoad.setText(roadInfo);
    }

    public void setLatlngInfo(double lat, double lng) {
        // Joins the raw doubles with fixed suffixes and two spaces; for example, 22.5 and 113.9
        // give "22.5°N  113.9°E".
        String latlng = lat + "°N" + "  " + lng + "°E";
        tvLat.setText(latlng);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * One method per action row: onSetA, onSetB, and onSetPoi for the add-point row.
     */
    public interface CallBack {
        void onSetA();

        void onSetB();

        void onSetPoi();
    }

}
