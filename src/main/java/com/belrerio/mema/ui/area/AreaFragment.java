/*
 * Lists the areas of one city beside a letter index bar and posts a ChooseAreaEvent with the
 * tapped area's id and name. onFragmentFirstVisible builds the adapter over an empty list and
 * wires the click and letter callbacks. Each time the fragment becomes visible,
 * onFragmentVisibleChange reloads the areas for cityId, sorts them by initial, and refills the
 * adapter and bar, so setCityId must be called before the fragment is shown.
 */
package com.belrerio.mema.ui.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.AreaAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.AToZBarView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AreaEntity;
import com.belrerio.mema.eventbus.ChooseAreaEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AreaFragment extends BaseFragment {

    private AToZBarView aBarView;

    private RecyclerView rvContent;

    private AreaAdapter areaAdapter;

    private List<AreaEntity> areaEntityList;

    private long cityId;
    /**
     * Id of the highlighted area, with -1 meaning none; written by setSelectId and by each tap,
     * and reapplied on every visibility change.
     */
    private int selectId = -1;

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    /**
     * Clears only the adapter's highlight; the selectId field keeps its value, so the next
     * visibility change highlights that area again.
     */
    public void clearSelPos() {
        if (areaAdapter != null) {
            areaAdapter.setSelectId(-1);
            areaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Before the adapter exists the id is only stored, and onFragmentFirstVisible passes it on
     * when it builds the adapter.
     */
    public void setSelectId(int selectId) {
        this.selectId = selectId;
        if (areaAdapter != null) {
            areaAdapter.setSelectId(selectId);
        }
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        areaEntityList = new ArrayList<>();
        areaAdapter = new AreaAdapter(R.layout.item_choose_area, areaEntityList);
        areaAdapter.setSelectId(selectId);
        areaAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Keeping the tapped id in the field lets the next visibility refresh keep this area
            // highlighted.
            selectId = areaAdapter.getItem(position).getId().intValue();
            areaAdapter.setSelectId(selectId);
            areaAdapter.notifyDataSetChanged();
            ChooseAreaEvent chooseAreaEvent = new ChooseAreaEvent();
            chooseAreaEvent.setId(selectId);
            chooseAreaEvent.setName(areaAdapter.getItem(position).getCountyName());
            EventBus.getDefault().post(chooseAreaEvent);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(areaAdapter);

        // Reads the areaEntityList field, replaced on each visibility change, and scrolls to the
        // first area whose getFirst() equals the tapped letter (the top when none does).
        aBarView.setAToZBarViewCallback(s -> {
            if (null != areaEntityList) {
                int positionForSection = 0;
                for (int i = 0; i < areaEntityList.size(); i++) {
                    if (areaEntityList.get(i).getFirst().equals(s)) {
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

        View view = inflater.inflate(R.layout.fm_area, container, false);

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
            logMsg("selectId==" + selectId);
            // Relies on onFragmentFirstVisible having run first, because areaAdapter is created
            // there.
            areaAdapter.setSelectId(selectId);
            areaEntityList = DbUtils.queryArea(cityId);
            // Orders by the first byte of each initial in the platform default charset: for
            // example, "B" (66) minus "D" (68) gives -2, so B sorts first. The sort is stable, so
            // areas that share an initial keep their query order, and the letter callback's first
            // match is the start of that group.
            Collections.sort(areaEntityList, new Comparator<AreaEntity>() {
                @Override
                public int compare(AreaEntity o1, AreaEntity o2) {
                    return o1.getFirst().getBytes()[0] - o2.getFirst().getBytes()[0];
                }
            });
            areaAdapter.setList(areaEntityList);

            // The bar is emptied first because it is refilled on every visibility change; one
            // entry is then added per area, in sorted order.
            aBarView.clearData();
            for (AreaEntity areaEntity : areaEntityList) {
                aBarView.addData(areaEntity.getFirst());
            }
            aBarView.postInvalidate();
        }
    }


}
