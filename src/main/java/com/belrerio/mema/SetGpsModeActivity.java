/*
 * Lets the user pick the device's satellite positioning mode from a list and sends the choice over
 * BLE. The options depend on the LocTypeSetting held by deviceViewModel. If it is missing, or its
 * supportType is neither 1 nor 2, three legacy modes with codes 0, 3 and 7 are listed; otherwise
 * five modes with codes 1, 0, 8, 5 and 9 are listed. A tap moves the highlight and, if a setting
 * exists, writes the mode into it and passes it to BleClient.setLocType. A device status change
 * closes the screen unless Bluetooth is on and the status is 2.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.GpsModeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.GpsModeInfo;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.LocTypeSetting;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetGpsModeActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private GpsModeAdapter gpsModeAdapter;
    private List<GpsModeInfo> gpsModeInfoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gps_mode);


        initView();
        ctvTitle.setBackClick(this);

        // selectMode is -1 when the caller passes none, and -1 matches no code added below.
        int selectMode = getIntent().getIntExtra("selectMode", -1);
        gpsModeInfoList = new ArrayList<>();
        LocTypeSetting locTypeSetting = deviceViewModel.getLocTypeSetting().getValue();
        // Example: a null setting or a supportType of 3 gives the legacy list; a supportType of 1
        // or 2 gives the five-entry list.
        if (locTypeSetting == null || locTypeSetting.getSupportType() == null
                || (locTypeSetting.getSupportType() != 1 && locTypeSetting.getSupportType() != 2)) {
            //老的gps模式
            addMode(MODE_BEIDOU, "GPS+BEIDOU", getResString(R.string.gps_mode_country_2));
            // Only the labels vary by locale. Chinese gets a different country text for Galileo
            // and Russian gets the Cyrillic GLONASS name, while the mode codes stay the same.
            if (AppUtils.isChinese()) {
                addMode(MODE_GALLEO, "GPS+GALILEO", getResString(R.string.gps_mode_country_6));
            } else {
                addMode(MODE_GALLEO, "GPS+GALILEO", getResString(R.string.gps_mode_country_1));
            }

            if (AppUtils.isRu()) {
                addMode(MODE_GLONASS, "GPS+ГЛОНАСС", getResString(R.string.gps_mode_country_4));
            } else {
                addMode(MODE_GLONASS, "GPS+GLONASS", getResString(R.string.gps_mode_country_4));
            }

        } else {
            // Entries appear in the order 1, 0, 8, 5, 9. Code 0 is also the legacy BEIDOU code.
            addMode(1, getResString(R.string.gps_mode_1), getResString(R.string.gps_mode_country_1));
            addMode(0, getResString(R.string.gps_mode_2), getResString(R.string.gps_mode_country_2));
            addMode(8, getResString(R.string.gps_mode_3), getResString(R.string.gps_mode_country_3));
            addMode(5, getResString(R.string.gps_mode_4), getResString(R.string.gps_mode_country_4));
            addMode(9, getResString(R.string.gps_mode_5), getResString(R.string.gps_mode_country_5));
        }

        gpsModeAdapter = new GpsModeAdapter(gpsModeInfoList);

        gpsModeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Selection is tracked by mode code, not by position, so the whole list is redrawn
                // to move the highlight.
                gpsModeAdapter.setSelectMode(gpsModeAdapter.getItem(position).getMode());
                gpsModeAdapter.notifyDataSetChanged();

                // The setting is read again at tap time. When it is null, the highlight still
                // moves but nothing is sent to the device.
                LocTypeSetting locTypeSetting = deviceViewModel.getLocTypeSetting().getValue();
                if (locTypeSetting != null) {
                    // setMode changes the object returned by LiveData.getValue() in place, and
                    // then the whole setting is sent.
                    locTypeSetting.setMode(gpsModeAdapter.getItem(position).getMode());
                    BleClient.setLocType(locTypeSetting);
                }
            }
        });

        gpsModeAdapter.setSelectMode(selectMode);

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(gpsModeAdapter);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Legacy mode codes, used only when the setting reports no supportType of 1 or 2.
     */
    private static final int MODE_BEIDOU = 0;//北斗+gps
    private static final int MODE_GLONASS = 7;//GLONASS(格洛纳斯)
    private static final int MODE_GALLEO = 3;//GALLEO(伽利略)


    /**
     * Appends one option to gpsModeInfoList, which must already exist. Entries are shown in call
     * order.
     */
    private void addMode(int mode, String name, String country) {
        GpsModeInfo modeInfo = new GpsModeInfo();
        modeInfo.setMode(mode);
        modeInfo.setName(name);
        modeInfo.setCountry(country);
        gpsModeInfoList.add(modeInfo);
    }


    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        if (isBlueEnable() && DeviceController.getInstance().getDeviceStatus() == 2) {
            return;
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
