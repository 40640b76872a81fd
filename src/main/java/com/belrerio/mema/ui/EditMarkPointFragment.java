/*
 * Shows a read-only detail card for one marked map point: the road, altitude with its unit, type
 * icon and localized type name, the name, and the distance from the current location when it is
 * known. The owner must pass the point through setMarkPointInfo before the fragment first becomes
 * visible, because onFragmentFirstVisible fills the views with setEditInfo and then setNotSelf,
 * and both read that field. setNotSelf runs second and overrides several visibilities set by
 * setEditInfo, hiding the delete row and edit icons and disabling the name, type and altitude
 * rows. Closing goes through dismiss, which reports to the CallBack.
 */
package com.belrerio.mema.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.CenterImageSpan;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.KeyboardUtil;
import com.belrerio.mema.utils.LocationHelper;
import com.belrerio.mema.utils.MapUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class EditMarkPointFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout viewOp;
    private TextView tvCancel, tvSave;
    private RelativeLayout ivClose;
    private EditText etName;
    private TextView tvName;
    private LinearLayout viewType,viewEditName;
    private ImageView ivType, ivEditName,ivArrowType;
    private TextView tvType;
    private TextView tvRoad, tvLat;
    private TextView tvDistance;
    private LinearLayout viewEditAltitude,viewDistance;
    private TextView etAltitude;
    private TextView tvAltitudeUnit;
    private ImageView ivEditAltitude;
    private RecyclerView rvContent;
    private RelativeLayout viewAdd;
    private View viewLine1;
    private LinearLayout viewDelete;
    private View viewLine2;
    private LinearLayout viewRoot;
    private View viewPadding;
    /**
     * Point shown by this card; it is null until setMarkPointInfo is called.
     */
    private MarkPointInfo markPointInfo;
    /**
     * Receives close notifications from dismiss; it may stay null, and then closing only hides the
     * keyboard.
     */
    private CallBack callBack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both layouts must contain every id read in initView, since the same binding code runs
        // for either one.
        if (Constant.isChinese) {
            view = inflater.inflate(R.layout.fm_edit_mark_point, container, false);
        }  else {
            view = inflater.inflate(R.layout.fm_edit_mark_point_en, container, false);
        }
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        tvCancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        viewEditName.setOnClickListener(this);
        viewEditAltitude.setOnClickListener(this);
        viewType.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        viewDelete.setOnClickListener(this);

        // Altitude is shown as text only; it is disabled here, and its row is disabled again in
        // setNotSelf.
        etAltitude.setEnabled(false);


        viewRoot.setOnClickListener(this);
        KeyboardUtil.hideSoftInput(etName);
        // Order matters: setEditInfo shows the delete row and second divider, and setNotSelf,
        // called right after, hides them again and replaces the name text.
        setEditInfo(markPointInfo);

        setNotSelf();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
    }

    public void setMarkPointInfo(MarkPointInfo markPointInfo) {
        this.markPointInfo = markPointInfo;
    }

    /**
     * Fills the views from the given point; the point, its type entity and the type name string
     * are all dereferenced, so none of them may be null.
     */
    public void setEditInfo(MarkPointInfo markPointInfo1) {
        viewOp.setVisibility(View.GONE);
        ivClose.setVisibility(View.VISIBLE);
        viewDelete.setVisibility(View.VISIBLE);
        viewLine1.setVisibility(View.VISIBLE);
        viewLine2.setVisibility(View.VISIBLE);
        tvRoad.setText(markPointInfo1.getRoad());
        etAltitude.setText(String.valueOf(markPointInfo1.getAltitude()));
        tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
        GlideUtils.loadImageUrl(ivType, markPointInfo1.getPointTypeEntity().getPointsTypeUrl());
        // The type name holds localized variants separated by commas, index 0 for Chinese and 1
        // for English; for "X,Y" Chinese shows X and English shows Y, while a value with no comma
        // leaves the English label empty.
        String[] split = markPointInfo1.getPointTypeEntity().getPointsName().split(",");
        if (Constant.isChinese) {
            //0 中文 1 英文
            if (split.length > 0) {
                tvType.setText(split[0]);
            } else {
                tvType.setText("");
            }
        } else {
            if (split.length > 1) {
                tvType.setText(split[1]);
            } else {
                tvType.setText("");
            }
        }
        setMarkName(markPointInfo1.getName());
        // The distance row appears only when both current-location coordinates are known;
        // otherwise it is hidden so no old value shows.
        if (LocationHelper.getInstance().getLongitude1() != null && LocationHelper.getInstance().getLatitude1() != null) {
            viewDistance.setVisibility(View.VISIBLE);
            UnitBean unitBean = UnitConversionUtil.distanceSetting(MapUtils.getDistance(markPointInfo1.getLng(), markPointInfo1.getLat(), LocationHelper.getInstance().getLongitude1(), LocationHelper.getInstance().getLatitude1()));
            // Value and unit are joined with no separator; UnitConversionUtil converts the raw
            // distance and chooses the unit.
            tvDistance.setText(unitBean.getValue() + unitBean.getUnit());
        } else {
            viewDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the card into view-only mode: the name, type and altitude rows stop reacting, their
     * edit icons and the type arrow are hidden, and the delete row is removed.
     */
    public void setNotSelf() {
        viewEditName.setEnabled(false);
        viewType.setEnabled(false);
        viewEditAltitude.setEnabled(false);
        viewDelete.setVisibility(View.GONE);
        viewDelete.setEnabled(false);
        ivEditAltitude.setVisibility(View.INVISIBLE);
        ivEditName.setVisibility(View.INVISIBLE);
        etName.setVisibility(View.INVISIBLE);
        viewLine1.setVisibility(View.VISIBLE);
        viewLine2.setVisibility(View.INVISIBLE);

        // Because this runs after setEditInfo, it replaces the icon-decorated text that
        // setMarkName put in tvName with the plain name.
        tvName.setText(markPointInfo.getName());
        ivArrowType.setVisibility(View.INVISIBLE);
    }

    private void initView(View view) {
        viewOp = (LinearLayout) view.findViewById(R.id.view_op);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        ivClose = (RelativeLayout) view.findViewById(R.id.iv_close);
        etName = view.findViewById(R.id.et_name);
        viewEditName = view.findViewById(R.id.view_edit_name);
        tvName = view.findViewById(R.id.tv_name);
        ivEditName = view.findViewById(R.id.iv_edit_name);
        viewType = (LinearLayout) view.findViewById(R.id.view_type);
        ivType = (ImageView) view.findViewById(R.id.iv_type);
        tvType = (TextView) view.findViewById(R.id.tv_type);
        tvRoad = (TextView) view.findViewById(R.id.tv_road);
        tvLat = (TextView) view.findViewById(R.id.tv_lat);
        viewEditAltitude = (LinearLayout) view.findViewById(R.id.view_edit_altitude);
        etAltitude = (TextView) view.findViewById(R.id.et_altitude);
        tvAltitudeUnit = (TextView) view.findViewById(R.id.tv_altitude_unit);
        ivEditAltitude = (ImageView) view.findViewById(R.id.iv_edit_altitude);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        viewAdd = (RelativeLayout) view.findViewById(R.id.view_add);
        viewLine1 = (View) view.findViewById(R.id.view_line_1);
        viewDelete = (LinearLayout) view.findViewById(R.id.view_delete);
        viewLine2 = (View) view.findViewById(R.id.view_line_2);
        viewRoot = (LinearLayout) view.findViewById(R.id.view_root);
        viewPadding = view.findViewById(R.id.view_padding);
        ivArrowType = view.findViewById(R.id.iv_arrow_type);
        viewDistance = view.findViewById(R.id.view_distance);
        tvDistance = view.findViewById(R.id.tv_distance);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text and the close button lead to dismiss; clicks from the other
        // registered views match no case and do nothing.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Hides the keyboard first so it does not stay on screen after closing, then notifies the
     * callback; this method does not remove the fragment itself.
     */
    public void dismiss() {
        KeyboardUtil.hideSoftInput(etName);
        if (callBack != null) {
            callBack.onClose();
        }
    }

    /**
     * Puts the name in the hidden EditText and shows it in tvName with an edit icon placed after
     * it.
     */
    public void setMarkName(String markName) {
        etName.setText(markName);
        etName.setVisibility(View.INVISIBLE);
        // The two trailing spaces give the span a character to cover; for "Peak" the text is "Peak
        // " and the span covers index 4 to 5, the first added space, so one space follows the
        // icon.
        SpannableString spannableString = new SpannableString(markName + "  ");
        Bitmap d = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_edit);
        // If the drawable cannot be decoded, tvName keeps whatever text it had before.
        if (d != null) {
            CenterImageSpan span = new CenterImageSpan(context, d, -1000);
            spannableString.setSpan(span, markName.length(), markName.length() + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            tvName.setText(spannableString);
        }
        tvName.setVisibility(View.VISIBLE);
        viewEditName.setVisibility(View.VISIBLE);
        ivEditName.setVisibility(View.INVISIBLE);
        // The EditText stays disabled and invisible, so the name cannot be typed into from this
        // card.
        etName.setEnabled(false);
    }

    /**
     * Implemented by the owner to learn when the user closed the card through cancel or the close
     * button.
     */
    public interface CallBack {
        void onClose();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
