/*
 * Bottom sheet for creating or editing a marked map point: its name, type, altitude, road and a
 * strip of pictures. The host fills it through setTypeInfo, setAltitudeInfo, setRoadInfo,
 * setEditInfo and addPic. User actions come back through CallBack: onSelectType when the type row
 * is tapped, onSave with the validated name and altitude, and onDel. The name switches between a
 * read-only label with an edit icon and an EditText, while altitude changes go through a nested
 * AltitudeDialog. Saving does not close the sheet.
 */
package com.belrerio.mema.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.PointImageActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.PoiPicAdapter;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.CenterImageSpan;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.KeyboardUtil;
import com.belrerio.mema.utils.ToastUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.Objects;

public class EditMarkPoiDialog extends Dialog implements View.OnClickListener {
    private LinearLayout viewType, viewDelete, viewEditName, viewEditAltitude;
    private TextView
            tvCancel
            ,tvSave
            ,tvType
            ,tvLat
            ,tvName
            ,tvAltitudeUnit
            ,tvRoad;
   /**
    * This field is kept disabled, so altitude cannot be typed into it directly. Its text is the
    * source for getAltitude, for save, and for the AltitudeDialog's starting value.
    */
   public TextView etAltitude ;
    private RelativeLayout viewAdd;
    private RecyclerView rvContent;
    private ImageView ivType, ivEditAltitude, ivEditName;
    private EditText etName;
    private Context context;

    private PoiPicAdapter poiPicAdapter;
    /**
     * Image paths shown in the picture strip, in display order; the adapter is reset from this
     * list after each add or delete.
     */
    private ArrayList<String> picList;
    /**
     * Type passed to onSave; it is set by setTypeInfo or setEditInfo and stays null until one of
     * them runs.
     */
    private PointTypeEntity pointTypeEntity;
    private MarkPointInfo markPointInfo;
    private CallBack callBack;
    private AltitudeDialog altitudeDialog;
    private LinearLayout viewOp;
    public View ivClose;
    private View viewLine1,viewLine2;

    /**
     * Each use of these hooks is guarded by a null check on callBack, so type selection, save and
     * delete do nothing until setCallBack runs.
     */
    public interface CallBack{
        void onSave(String name,String altitude,PointTypeEntity pointTypeEntity);
        void onSelectType();
        void onDel();
    }

    public EditMarkPoiDialog(Context context, MarkPointInfo markPointInfo) {
        super(context, R.style.dialog_style);
        this.context= context;
        setContentView(R.layout.dialog_edit_mark_poi);
        initView();
        // These settings are overridden at the end of the constructor, which makes the sheet
        // cancelable by back and by an outside touch.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tvCancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        picList = new ArrayList<>();
        // markPointInfo receives this list while it is still empty; addPic and the delete icon
        // change picList afterwards.
        markPointInfo.setPicList(picList);
        this.markPointInfo = markPointInfo;
        poiPicAdapter = new PoiPicAdapter(R.layout.item_poi_pic);
        // Registers the delete icon inside each item, so its taps reach the child click listener
        // rather than the item click.
        poiPicAdapter.addChildClickViewIds(R.id.iv_delete);
        poiPicAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.iv_delete) {
                    // After a removal the add button is shown again, undoing the hide that addPic
                    // applies at three pictures.
                    picList.remove(position);
                    poiPicAdapter.setList(picList);
                    viewAdd.setVisibility(View.VISIBLE);
                }
            }
        });
        poiPicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Opens PointImageActivity with the whole path list and the tapped index, titled
                // with the type's raw, unsplit points name.
                Intent intent = new Intent(context, PointImageActivity.class);
                intent.putExtra("title", markPointInfo.getPointTypeEntity().getPointsName());
                intent.putStringArrayListExtra("imageList", picList);
                intent.putExtra("index", position);
                context.startActivity(intent);
            }
        });
        ivClose.setOnClickListener(this);
        viewEditName.setOnClickListener(this);
        viewEditAltitude.setOnClickListener(this);
        viewType.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        viewDelete.setOnClickListener(this);

        rvContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvContent.setAdapter(poiPicAdapter);
        etAltitude.setEnabled(false);
        // The sheet starts in display mode: the name shows as a label, and the EditText is hidden
        // and disabled.
        setMarkName(markPointInfo.getName());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getWindow()).getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(layoutParams);
    }

    private void initView() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvSave = findViewById(R.id.tv_save);
        tvLat = findViewById(R.id.tv_lat);
        viewType = findViewById(R.id.view_type);
        ivType = findViewById(R.id.iv_type);
        tvType = findViewById(R.id.tv_type);
        etAltitude = findViewById(R.id.et_altitude);
        tvRoad = findViewById(R.id.tv_road);
        tvName = findViewById(R.id.tv_name);
        rvContent = findViewById(R.id.rv_content);
        viewAdd = findViewById(R.id.view_add);
        tvAltitudeUnit = findViewById(R.id.tv_altitude_unit);
        ivEditAltitude = findViewById(R.id.iv_edit_altitude);
        ivEditName = findViewById(R.id.iv_edit_name);
        etName = findViewById(R.id.et_name);
        viewOp = findViewById(R.id.view_op);
        ivClose = findViewById(R.id.iv_close);
        viewDelete = findViewById(R.id.view_delete);
        viewLine1 = findViewById(R.id.view_line_1);
        viewLine2 = findViewById(R.id.view_line_2);

        viewEditName = findViewById(R.id.view_edit_name);
        viewEditAltitude = findViewById(R.id.view_edit_altitude);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Before handing off to type selection, the current EditText text is committed to the
            // label. The operation bar then replaces the close icon, and the keyboard is hidden.
            case R.id.view_type:
                if (callBack!=null){
                    setMarkName(etName.getText().toString());
                    viewOp.setVisibility(View.VISIBLE);
                    ivClose.setVisibility(View.INVISIBLE);
                    KeyboardUtil.hideSoftInput(etName);
                    callBack.onSelectType();
                }
                break;
            case R.id.iv_close:
                KeyboardUtil.hideSoftInput(etName);
                dismiss();
                break;
            case R.id.view_edit_altitude:
                // Debounced so that a quick double tap cannot open two altitude dialogs.
                if (ClickUtil.isFastClick()) {
                    break;
                }
                setMarkName(etName.getText().toString());
                viewOp.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.INVISIBLE);
                KeyboardUtil.hideSoftInput(etName);
                showAltitudeDialog();
                break;
            case R.id.view_edit_name:
                // Switches to name-editing mode. The label and its edit row are hidden, and the
                // EditText is shown enabled with the cursor after its last character. The keyboard
                // then opens, and the altitude field stays disabled.
                ivEditAltitude.setVisibility(View.VISIBLE);
                etAltitude.setEnabled(false);

                viewOp.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.INVISIBLE);

                ivEditName.setVisibility(View.INVISIBLE);
                tvName.setVisibility(View.INVISIBLE);
                viewEditName.setVisibility(View.INVISIBLE);

                etName.setVisibility(View.VISIBLE);
                etName.setEnabled(true);
                etName.setSelection(etName.getText().toString().length());
                KeyboardUtil.showSoftInput(context, etName);
                break;
            case R.id.tv_cancel:
                KeyboardUtil.hideSoftInput(etName);
                dismiss();
                break;
            case R.id.tv_save:
                if (callBack!=null){
                    String name = etName.getText().toString();
                    String altitude = etAltitude.getText().toString().trim();
                    // An empty name or altitude shows a toast and returns, leaving the sheet open.
                    // Only the altitude is trimmed, so a name made only of spaces passes.
                    if (TextUtils.isEmpty(name)){
                        ToastUtils.show(context.getResources().getString(R.string.name_not_null));
                        return;
                    }
                    if (TextUtils.isEmpty(altitude)){
                        ToastUtils.show(context.getResources().getString(R.string.altitude_not_null));
                        return;
                    }
                    KeyboardUtil.hideSoftInput(etName);
                    // The sheet stays open after onSave; closing it is left to the host.
                    callBack.onSave(name, altitude, pointTypeEntity);
                }
                break;
            case R.id.view_delete:
                if (callBack!=null){
                    KeyboardUtil.hideSoftInput(etName);
                    callBack.onDel();
                }
                break;
            default:
                break;
        }
    }

    public void addPic(String imagePath) {
        picList.add(imagePath);
        poiPicAdapter.setList(picList);
        // At three or more pictures the add button is hidden; addPic itself does not check the
        // count.
        if (picList.size() >= 3) {
            viewAdd.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void dismiss() {
        // Forcing the soft input hidden before dismissing keeps the keyboard from staying up after
        // the sheet closes.
        if(getWindow() != null){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        super.dismiss();
    }

    public void setTypeInfo(PointTypeEntity pointTypeEntity){
        GlideUtils.loadImageUrl(ivType, pointTypeEntity.getPointsTypeUrl());
        // The points name holds comma-separated labels, with the Chinese one first. For "A,B", the
        // label is "A" when Constant.isChinese is set and "B" otherwise; a name without a comma
        // leaves the non-Chinese label empty.
        String [] names=pointTypeEntity.getPointsName().split(",");
        if (Constant.isChinese){
            if (names.length>0){tvType.setText(names[0]);}else {tvType.setText("");}
        }else {
            if (names.length>1){tvType.setText(names[1]);}else {tvType.setText("");}
        }
        this.pointTypeEntity = pointTypeEntity;
    }

    public void setAltitudeInfo(double altitude){
        // The converted value must be integer text, because it is also parsed into markPointInfo's
        // altitude; a decimal string would throw NumberFormatException.
        UnitBean unitBean = UnitConversionUtil.altitudeSetting(altitude);
        etAltitude.setText(unitBean.getValue());
        tvAltitudeUnit.setText(unitBean.getUnit());
        markPointInfo.setAltitude(Integer.parseInt(unitBean.getValue()));
    }

    public void setRoadInfo(String road) {
        tvRoad.setText(road);
        markPointInfo.setRoad(road);
    }

    public void setEditInfo(MarkPointInfo markPointInfo) {
        // Puts the sheet in edit-existing mode: the close icon, delete row and separators are
        // shown, and the operation bar is hidden.
        viewOp.setVisibility(View.GONE);
        ivClose.setVisibility(View.VISIBLE);
        viewDelete.setVisibility(View.VISIBLE);
        viewLine1.setVisibility(View.VISIBLE);
        viewLine2.setVisibility(View.VISIBLE);
        setMarkName(markPointInfo.getName());
        tvRoad.setText(markPointInfo.getRoad());
        // The stored altitude is shown as it is, next to the current altitude unit label.
        etAltitude.setText(String.valueOf(markPointInfo.getAltitude()));
        tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
        GlideUtils.loadImageUrl(ivType, markPointInfo.getPointTypeEntity().getPointsTypeUrl());
        String [] names=markPointInfo.getPointTypeEntity().getPointsName().split(",");
        if (Constant.isChinese){
            if (names.length>0){tvType.setText(names[0]);}else {tvType.setText("");}
        }else {
            if (names.length>1){tvType.setText(names[1]);}else {tvType.setText("");}
        }
        // Keeps the entity so that a save without picking a new type returns the current one.
        pointTypeEntity = markPointInfo.getPointTypeEntity();
    }

    private void showAltitudeDialog() {
        // The nested dialog starts from the field's integer value, or 0 when the field is empty;
        // non-integer text would throw.
        int value = 0;
        if (!TextUtils.isEmpty(etAltitude.getText().toString())) {
            value = Integer.parseInt(etAltitude.getText().toString());
        }
        altitudeDialog = new AltitudeDialog(context, value);
        altitudeDialog.setUserAltitudeGone();
        altitudeDialog.setAltitudeDialogListener(new AltitudeDialog.AltitudeDialogListener() {

            @Override
            public void confirmListener(int value) {
                // The confirmed value replaces the field text, and the unit label is refreshed to
                // the current altitude unit.
                etAltitude.setText(String.valueOf(value));
                tvAltitudeUnit.setText(UnitConversionUtil.getAltitudeUnit());
            }
        });
        altitudeDialog.show();
    }

    /**
     * Read-only mode: the name, type and altitude rows stop responding, and the delete row is
     * removed and disabled.
     */
    public void setNotSelf() {
        viewEditName.setEnabled(false);
        viewType.setEnabled(false);
        viewEditAltitude.setEnabled(false);
        viewDelete.setVisibility(View.GONE);
        viewDelete.setEnabled(false);
    }

    /**
     * Returns 0 for an empty field; otherwise the text must parse as an int.
     */
    public int getAltitude() {
        if (TextUtils.isEmpty(etAltitude.getText().toString())) {
            return 0;
        }

        return Integer.parseInt(etAltitude.getText().toString());
    }

    public void setMarkName(String name) {
        etName.setText(name);
        etName.setVisibility(View.INVISIBLE);
        // Three spaces are appended so that the first one, right after the name, can carry the
        // edit icon. For "Cafe" the text becomes "Cafe   ", and the image span covers index 4
        // only.
        String str = name + "   ";
        SpannableString spannableString = new SpannableString(str);
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_edit);
        // If the icon fails to decode, the label keeps whatever text it had before.
        if (bitmap != null) {
            spannableString.setSpan(new CenterImageSpan(context, bitmap, -1000),
                    name.length(), name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvName.setText(spannableString);
        }
        // Returns to display mode: the label and its row are visible, the edit icon is hidden, and
        // the EditText is hidden and disabled.
        tvName.setVisibility(View.VISIBLE);
        viewEditName.setVisibility(View.VISIBLE);
        ivEditName.setVisibility(View.INVISIBLE);
        etName.setEnabled(false);


    }

    /**
     * Null until the altitude row has been tapped at least once; each later tap replaces it with a
     * new instance.
     */
    public AltitudeDialog getAltitudeDialog() {
        return altitudeDialog;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
