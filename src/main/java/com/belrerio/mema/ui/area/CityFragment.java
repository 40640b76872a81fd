/*
 * Lists the cities of one province beside a letter index bar and posts a ChooseCityEvent with the
 * tapped city's name and id. onFragmentFirstVisible creates the adapter and wires the click and
 * letter callbacks once. On each visibility, onFragmentVisibleChange reloads the cities for
 * provinceId, sorts them by initial, and refills the adapter and bar, so setProvinceId must be
 * called before the fragment is shown.
 */
package com.belrerio.mema.ui.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.CityAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.AToZBarView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.CityEntity;
import com.belrerio.mema.eventbus.ChooseCityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityFragment extends BaseFragment {
    private AToZBarView aBarView;

    private RecyclerView rvContent;

    private CityAdapter cityAdapter;

    private List<CityEntity> cityEntityList;

    private long provinceId;

    /**
     * Initial highlight, with -1 meaning none; it is read only when onFragmentFirstVisible builds
     * the adapter.
     */
    private int selectId = -1;

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    public void clearSelPos() {
        if (cityAdapter != null) {
            cityAdapter.setSelectId(-1);
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the id; once the adapter has been built, a new value here no longer reaches it.
     */
    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        cityEntityList = new ArrayList<>();
        cityAdapter = new CityAdapter(R.layout.item_choose_area, cityEntityList);
        cityAdapter.setSelectId(selectId);
        cityAdapter.setOnItemClickListener((adapter, view, position) -> {
            //更新状态选中状态
            cityAdapter.setSelectId(cityAdapter.getItem(position).getId().intValue());
            cityAdapter.notifyDataSetChanged();

            ChooseCityEvent chooseCityEvent = new ChooseCityEvent();
            chooseCityEvent.setName(cityAdapter.getItem(position).getCityName());
            chooseCityEvent.setCityId(cityAdapter.getItem(position).getId().intValue());
            EventBus.getDefault().post(chooseCityEvent);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(cityAdapter);


        // Scrolls to the first city whose initial equals the tapped letter, or to the top when
        // none matches. The callback reads the field, so it follows the latest reload.
        aBarView.setAToZBarViewCallback(s -> {
            if (null != cityEntityList) {
                int positionForSection = 0;
                for (int i = 0; i < cityEntityList.size(); i++) {
                    if (cityEntityList.get(i).getFirst().equals(s)) {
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

        View view = inflater.inflate(R.layout.fm_city, container, false);

        initView(view);

        return view;
    }


    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);

        aBarView = view.findViewById(R.id.a_bar_view);

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            cityEntityList = DbUtils.queryCity(provinceId);
            // Uses the same first-byte ordering as the area list: "A" (65) against "C" (67) gives
            // -2. The stable sort keeps cities with the same initial in query order.
            Collections.sort(cityEntityList, new Comparator<CityEntity>() {
                @Override
                public int compare(CityEntity o1, CityEntity o2) {
                    return o1.getFirst().getBytes()[0] - o2.getFirst().getBytes()[0];
                }
            });

            cityAdapter.setList(cityEntityList);

            // The bar is cleared before refilling because this runs on every visibility change.
            // One entry is then added per city, in sorted order.
            aBarView.clearData();
            for (CityEntity areaEntity : cityEntityList) {
                aBarView.addData(areaEntity.getFirst());
            }
            aBarView.postInvalidate();
        }

    }


}
