/*
 * Binds CompetitionRank rows of a leaderboard: a rank shown as a medal or a number, the name,
 * avatar and flag, and one or two data columns. The types set through setDataTypeOne and
 * setDataTypeTwo decide how many columns show and how each value is formatted. Both types apply to
 * every row and only take effect on rows bound after they are set.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.CompetitionRank;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

public class CompetitionRankAdapter extends BaseQuickAdapter<CompetitionRank,BaseViewHolder> {
    /**
     * Right padding in pixels for the data columns: padding30 when one column shows, padding25 on
     * each column when two show.
     */
    private int padding30,padding25;
    /**
     * Nullable data types. A type of 1 formats with timeToHMS and no unit, 2 with
     * rankDistanceSetting, and any other non-null value with altitudeSetting; the last two each
     * give a value and a unit.
     */
    private Integer dataTypeOne,dataTypeTwo;
    public CompetitionRankAdapter(int mPadding30, int mPadding25) {
        super(R.layout.item_competition_rank);
        this.padding30 = mPadding30;
        this.padding25 = mPadding25;
    }

    @Override
    protected void convert(BaseViewHolder helper, CompetitionRank item) {
        LinearLayout llData1 = helper.getView(R.id.view_data_1);
        TextView tvData1Value= helper.getView(R.id.tv_value_1);
        TextView tvData1Unit= helper.getView(R.id.tv_unit_1);

        LinearLayout llData2 = helper.getView(R.id.view_data_2);
        TextView tvData2Value= helper.getView(R.id.tv_value_2);
        TextView tvData2Unit= helper.getView(R.id.tv_unit_2);


        ImageView ivRank= helper.getView(R.id.iv_no);
        TextView tvRank= helper.getView(R.id.tv_no);

        UnitBean unitBean;

        // A null or 0 second type gives a single column: dataOne is shown in the second container
        // and the first is hidden. If dataTypeOne is also null, no value text is set.
        if (dataTypeTwo==null||dataTypeTwo==0){
            llData2.setVisibility(View.VISIBLE);
            llData1.setVisibility(View.GONE);
            llData2.setPadding(0,0,padding30,0);

            if (dataTypeOne!=null){
                if (dataTypeOne==1){
                    tvData2Value.setText(UnitConversionUtil.timeToHMS(item.getDataOne()));
                    tvData2Unit.setText("");
                }else if (dataTypeOne==2){
                    unitBean = UnitConversionUtil.rankDistanceSetting(item.getDataOne());
                    tvData2Value.setText(unitBean.getValue());
                    tvData2Unit.setText(unitBean.getUnit());
                }else {
                    unitBean = UnitConversionUtil.altitudeSetting(item.getDataOne());
                    tvData2Value.setText(unitBean.getValue());
                    tvData2Unit.setText(unitBean.getUnit());
                }
            }
        }
        else {
            // With a second type both columns show, dataOne in the first and dataTwo in the
            // second; dataTypeTwo is known to be non-null here, so the comparisons below unbox it
            // directly.
            llData1.setVisibility(View.VISIBLE);
            llData2.setVisibility(View.VISIBLE);
            llData1.setPadding(0,0,padding25,0);
            llData2.setPadding(0,0,padding25,0);

            if (dataTypeOne!=null){
                if (dataTypeOne==1){
                    tvData1Value.setText(UnitConversionUtil.timeToHMS(item.getDataOne()));
                    tvData1Unit.setText("");
                }else if (dataTypeOne==2){
                    unitBean = UnitConversionUtil.rankDistanceSetting(item.getDataOne());
                    tvData1Value.setText(unitBean.getValue());
                    tvData1Unit.setText(unitBean.getUnit());
                }
                else {
                    unitBean = UnitConversionUtil.altitudeSetting(item.getDataOne());
                    tvData1Value.setText(unitBean.getValue());
                    tvData1Unit.setText(unitBean.getUnit());
                }
            }
            if (dataTypeTwo ==1){
                tvData2Value.setText(UnitConversionUtil.timeToHMS(item.getDataTwo()));
                tvData2Unit.setText("");
            }else if (dataTypeTwo ==2){
                unitBean = UnitConversionUtil.rankDistanceSetting(item.getDataTwo());
                tvData2Value.setText(unitBean.getValue());
                tvData2Unit.setText(unitBean.getUnit());
            }
            else {
                unitBean = UnitConversionUtil.altitudeSetting(item.getDataTwo());
                tvData2Value.setText(unitBean.getValue());
                tvData2Unit.setText(unitBean.getUnit());
            }
        }


        // Rank 0 shows -- as text, ranks 1 to 3 replace the text with a medal drawable, and any
        // other rank, such as 12, shows its number.
        if (item.getRank()==0){
            tvRank.setVisibility(View.VISIBLE);
            ivRank.setVisibility(View.GONE);
            tvRank.setText("--");
        }

        else if (item.getRank()==1){
            tvRank.setVisibility(View.GONE);
            ivRank.setVisibility(View.VISIBLE);
            ivRank.setImageResource(R.drawable.ic_rank_competition_1);
        }
        else if (item.getRank()==2){
            tvRank.setVisibility(View.GONE);
            ivRank.setVisibility(View.VISIBLE);
            ivRank.setImageResource(R.drawable.ic_rank_competition_2);
        }
        else if (item.getRank()==3){
            tvRank.setVisibility(View.GONE);
            ivRank.setVisibility(View.VISIBLE);
            ivRank.setImageResource(R.drawable.ic_rank_competition_3);
        }
        else {
            tvRank.setVisibility(View.VISIBLE);
            ivRank.setVisibility(View.GONE);
            tvRank.setText(String.valueOf(item.getRank()));
        }
        helper.setText(R.id.tv_name,item.getNickName());

        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        GlideUtils.loadImgAvatarUrl(getContext(),ivAvatar,item.getHeaderUrl());
        ImageView ivFlag= helper.getView(R.id.iv_national_flag);
        GlideUtils.loadImgByUrl(getContext(),ivFlag,item.getNationalFlag());


    }

    /**
     * Sets the type of dataOne; like setDataTypeTwo, it does not rebind rows already shown.
     */
    public void setDataTypeOne(Integer dataType) {
        this.dataTypeOne = dataType;
    }

    public void setDataTypeTwo(Integer dataType) {
        this.dataTypeTwo = dataType;
    }

}
