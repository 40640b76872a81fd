/*
 * Shows every province, loaded once from DbUtils and sorted by initial, beside a letter index bar,
 * and posts a ChooseProvinceEvent with the tapped province's name and id. All setup happens in
 * onFragmentFirstVisible, which needs the views found in onCreateView. There is no reload on later
 * visibility changes.
 */
package com.belrerio.mema.ui.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.ProvinceAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.AToZBarView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.ProvinceEntity;
import com.belrerio.mema.eventbus.ChooseProvinceEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProvinceFragment extends BaseFragment {

    private AToZBarView aBarView;

    private RecyclerView rvContent;

    private ProvinceAdapter provinceAdapter;

    private List<ProvinceEntity> provinceEntityList;
    /**
     * Highlighted province id, with -1 for none; set by setSelectId before the adapter is built
     * and by each tap.
     */
    private int selectId = -1;

    /**
     * Takes effect only if called before onFragmentFirstVisible, which copies the value into the
     * adapter.
     */
    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        provinceEntityList = DbUtils.queryProvince();
        // Orders by the first byte of each initial, so "G" (71) comes before "H" (72). Ties keep
        // query order because the sort is stable.
        Collections.sort(provinceEntityList, new Comparator<ProvinceEntity>() {
            @Override
            public int compare(ProvinceEntity o1, ProvinceEntity o2) {
                return o1.getFirst().getBytes()[0] - o2.getFirst().getBytes()[0];
            }
        });
        provinceAdapter = new ProvinceAdapter(R.layout.item_choose_area, provinceEntityList);
        provinceAdapter.setSelectId(selectId);
        provinceAdapter.setOnItemClickListener((adapter, view, position) -> {
            selectId = provinceAdapter.getItem(position).getId().intValue();
            provinceAdapter.setSelectId(selectId);
            provinceAdapter.notifyDataSetChanged();
            ChooseProvinceEvent chooseProvinceEvent = new ChooseProvinceEvent();
            chooseProvinceEvent.setName(provinceAdapter.getItem(position).getProvName());
            chooseProvinceEvent.setProvinceId(selectId);
            EventBus.getDefault().post(chooseProvinceEvent);
        });

        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(provinceAdapter);
        // The bar is filled once, with one entry per province in sorted order, matching the list
        // the letter callback searches.
        for (ProvinceEntity provinceEntity : provinceEntityList) {
            aBarView.addData(provinceEntity.getFirst());
        }
        aBarView.postInvalidate();
        // The first province with the tapped initial is the start of its group in the sorted list;
        // with no match, the list scrolls to the top.
        aBarView.setAToZBarViewCallback(s -> {
            if (null != provinceEntityList) {
                int positionForSection = 0;
                for (int i = 0; i < provinceEntityList.size(); i++) {
                    if (provinceEntityList.get(i).getFirst().equals(s)) {
                        positionForSection = i;
                        break;
                    }
                }
                rvContent.scrollToPosition(positionForSection);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fm_province, container, false);

        initView(view);

        return view;
    }


    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);

        aBarView = view.findViewById(R.id.a_bar_view);

    }


}
