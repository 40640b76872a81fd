/*
 * Binds each MotionInfoEntity to a pre-inflated item_fit_merge row and lets the user tick rows
 * with a checkbox. Each row shows the motion type icon and name (or a custom name), a date, the
 * distance, the active time, the average speed and an optional route image. Ticked entities are
 * kept in a SparseArray keyed by adapter position. The same array restores checkbox state when a
 * holder is rebound, and it is handed out live through getSelectList. Every tick or untick also
 * notifies the optional onClickCallBack.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.recyler.PreInflateHelper;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class FitMergeAdapter  extends BaseQuickAdapter<MotionInfoEntity,BaseViewHolder> {

    /**
     * An entry exists only while that row is ticked; the key is the item's position from
     * getItemPosition at click time.
     */
    private final SparseArray<MotionInfoEntity> selectList;


    private onClickCallBack callBack;

    private  final Context context;
    public FitMergeAdapter(Context activity, RecyclerView recyclerView) {
        super(R.layout.item_fit_merge);
        this.context = activity;
        // Pre-inflates the row layout so that onCreateDefViewHolder can take a ready view instead
        // of inflating one per holder.
        PreInflateHelper.getInstance().preload(recyclerView,R.layout.item_fit_merge);
        selectList=new SparseArray<>();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(PreInflateHelper.getInstance().getView(parent,R.layout.item_fit_merge));
    }

    @Override
    protected void convert(BaseViewHolder helper, MotionInfoEntity rowsBean) {
        TextView tv_time =  helper.getView(R.id.tv_time);
        TextView tv_date = helper.getView(R.id.tv_date);
        ImageView iv_item_type =  helper.getView(R.id.iv_item_type);
        TextView tv_distance =  helper.getView(R.id.tv_distance);
        TextView tv_item_speed =  helper.getView(R.id.tv_item_speed);
        TextView tv_title =  helper.getView(R.id.tv_title);
        ImageView iv_route =  helper.getView(R.id.iv_route);
        TextView tv_distance_unit =  helper.getView(R.id.tv_distance_unit);
        TextView tv_speed_unit =  helper.getView(R.id.tv_speed_unit);

        iv_item_type.setImageDrawable(ContextCompat.getDrawable(context, AppUtils.getMotionTypeIcon(rowsBean.getMotionType())));
        tv_title.setText(context.getResources().getString(AppUtils.getMotionTypeName(rowsBean.getMotionType())));
        // A non-empty custom motion name replaces the type name set just above; a null or empty
        // name keeps the type name.
        if(rowsBean.getMotionName()!=null && !rowsBean.getMotionName().isEmpty()){
            tv_title.setText(rowsBean.getMotionName());
        }
        // Only a timeType of exactly "0" uses timeToString with TIME_PATTERN_1; any other value,
        // including null, goes to zeroTimeToString with TIME_PATTERN_2.
        if("0".equals(rowsBean.getTimeType())){
            tv_date.setText(AppUtils.timeToString(rowsBean.getMotionDate(), Config.TIME_PATTERN_1));
        }else {
            String currTime = AppUtils.zeroTimeToString(rowsBean.getMotionDate(), Config.TIME_PATTERN_2);
            tv_date.setText(currTime);
        }
        UnitBean unitBean = UnitConversionUtil.distanceSetting(rowsBean.getDistance());
        tv_distance.setText(unitBean.getValue());
        tv_distance_unit.setText(unitBean.getUnit());

        tv_time.setText(UnitConversionUtil.timeToHMS(rowsBean.getActiveTime()));

        UnitBean
                unitBean2 = UnitConversionUtil.speedSetting(rowsBean.getAvgSpeed() / 10.0);
        tv_item_speed.setText(unitBean2.getValue());
        tv_speed_unit.setText(unitBean2.getUnit());

        // Visibility is set on both branches because a recycled holder may still carry the state
        // of its previous item.
        if(rowsBean.getRouteImg()!=null && !rowsBean.getRouteImg().isEmpty()){
            iv_route.setVisibility(View.VISIBLE);
            GlideUtils.loadImageUrl(iv_route,rowsBean.getRouteImg());
        }else {
            iv_route.setVisibility(View.GONE);
        }
        CheckBox view= helper.getView(R.id.cb_sel);
        // The listener is replaced on every bind so it captures this row's entity; isChecked
        // already reflects the toggle caused by the click.
        view.setOnClickListener(v -> {
            if(view.isChecked()){
                selectList.put(getItemPosition(rowsBean),rowsBean);
            }else {
                selectList.remove(getItemPosition(rowsBean));
            }
            if(callBack!=null){
                callBack.onSelect(rowsBean);
            }
        });
        // Checkbox state is rebuilt from selectList on each bind because holders are reused.
        // setChecked does not fire the click listener, so this does not change the selection.
        if(selectList.get(getItemPosition(rowsBean),null)==null){
            view.setChecked(false);
        }else {
            view.setChecked(true);
        }
    }

    /**
     * Returns the adapter's own array, so callers read the current selection and any change they
     * make affects later binds.
     */
    public SparseArray<MotionInfoEntity> getSelectList() {
        return selectList;
    }

    public void setonClickCallBack(onClickCallBack call){
        this.callBack=call;
    }

    public interface onClickCallBack{
        void onSelect(MotionInfoEntity data);
    }

}
