/*
 * Shows a list of eight cycling sport modes for a connected device, and lets the user pick one or
 * open that mode's page-management screen. Each tap marks the mode in the adapter and sends it
 * through BleClient.setSportMode. The sport-mode value in deviceViewModel also drives the marked
 * mode, both when the screen opens and on later changes. The "mac" and "productNo" intent extras
 * are forwarded to the next screen, and productNo chooses both the row layout and which screen
 * opens. The activity registers on EventBus and closes itself when Bluetooth is off or the device
 * status is not 2, and it shows a one-time guide overlay.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.adapter.SportsPageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SportsPage;
import com.belrerio.mema.ble.BleClient;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.bean.SportModeSetting;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.DevStatusChangeEvent;
import com.belrerio.mema.guide.MyRectLightShape;
import com.belrerio.mema.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.OvalLightShape;

public class SportsPageActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private List<SportsPage> sportsPageList;

    private SportsPageAdapter sportsPageAdapter;
    /**
     * Read from the intent extras in onCreate and passed unchanged to L3PageManageActivity or
     * L2PageManageActivity.
     */
    private String mac;
    private String productNo;
    private HighLight mHightLight;
    private View viewGuid1;
    private View viewGuideMode;
    private MediumBoldTextView tvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_page);
        initView();
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClick(this);
        sportsPageList = new ArrayList<>();
        // This four-product check is repeated in the click handler, so the row layout and the
        // screen that opens always come from the same rule. Changing one check without the other
        // would pair a layout with the wrong screen.
        if (DeviceHelper.isL3Device(productNo) || DeviceHelper.isL4Device(productNo) || DeviceHelper.isS1Device(productNo)||DeviceHelper.isM22Device(productNo)) {
            sportsPageAdapter = new SportsPageAdapter(R.layout.item_sports_page_l3);
        } else {
            sportsPageAdapter = new SportsPageAdapter(R.layout.item_sports_page);
        }
        // Only taps on these two child ids reach onItemChildClick; other views in a row are not
        // routed here.
        sportsPageAdapter.addChildClickViewIds(R.id.iv_config, R.id.view_item);
        sportsPageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId()==R.id.iv_config){
                    // Only the config-icon branch is debounced; a plain row tap sends the mode
                    // every time.
                    if (!isFastClick()) {
                        // The mode is marked and sent before the screen starts, and the same mode
                        // goes along as the "mode" extra.
                        sportsPageAdapter.setSelMode(sportsPageAdapter.getItem(position).getMode());
                        SportModeSetting sportModeSetting = new SportModeSetting();
                        sportModeSetting.setMode(sportsPageAdapter.getItem(position).getMode());
                        BleClient.setSportMode(sportModeSetting);
                        if (DeviceHelper.isL3Device(productNo) || DeviceHelper.isL4Device(productNo) || DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)) {
                            Intent intent = new Intent(getContext(), L3PageManageActivity.class);
                            intent.putExtra("mode", sportsPageAdapter.getItem(position).getMode());
                            intent.putExtra("mac", mac);
                            intent.putExtra("productNo", productNo);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getContext(), L2PageManageActivity.class);
                            intent.putExtra("mode", sportsPageAdapter.getItem(position).getMode());
                            intent.putExtra("mac", mac);
                            intent.putExtra("productNo", productNo);
                            startActivity(intent);
                        }
                    }
                }else if (view.getId()==R.id.view_item){
                    sportsPageAdapter.setSelMode(sportsPageAdapter.getItem(position).getMode());
                    SportModeSetting sportModeSetting = new SportModeSetting();
                    sportModeSetting.setMode(sportsPageAdapter.getItem(position).getMode());
                    BleClient.setSportMode(sportModeSetting);

                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(sportsPageAdapter);
        // The call order sets the display order, and mode numbers are not in row order. For
        // example, position 1 is gravel with mode 7. For this reason the click handlers read
        // getMode() from the item and never use the position as the mode.
        addData(1, R.string.cycling_outdoor, R.drawable.ic_sports_road);
        addData(7, R.string.cycling_gravel, R.drawable.ic_sports_gravel);
        addData(2, R.string.cycling_mountain, R.drawable.ic_sports_mountain);
        addData(0, R.string.cycling_ebike, R.drawable.ic_sports_e_bike);
        addData(5, R.string.cycling_indoor, R.drawable.ic_sports_indoor);
        addData(3, R.string.cycling_commuter, R.drawable.ic_sports_commuting);
        addData(4, R.string.cycling_tour, R.drawable.ic_sports_tour);
        addData(6, R.string.cycling_competition, R.drawable.ic_sports_competition);
        sportsPageAdapter.setList(sportsPageList);
        // A null value means no mode is known yet, so nothing is marked until the observer below
        // receives one.
        SportModeSetting value = deviceViewModel.getSportMode().getValue();
        if (value!=null){
            sportsPageAdapter.setSelMode(value.getMode());
        }
        deviceViewModel.getSportMode().observe(this, new Observer<SportModeSetting>() {
            @Override
            public void onChanged(SportModeSetting sportModeSetting) {
                if (sportModeSetting!=null){
                    sportsPageAdapter.setSelMode(sportModeSetting.getMode());
                }
            }
        });
        // The guide flag is saved before the guide is shown, so guide 17 appears at most once per
        // user, even if the screen closes mid-guide.
        if (DbUtils.needGuide(Constant.comm_user_id, 17)) {
            DbUtils.saveGuide(Constant.comm_user_id, 17);
            showGuideView();
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The guard avoids registering twice; the matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Builds one row from a mode number, a string resource resolved to text and an icon resource,
     * then appends it. It must run before setList for the row to appear.
     */
    private void addData(int mode, int nameRes, int iconRes) {
        SportsPage sportsPage = new SportsPage();
        sportsPage.setMode(mode);
        sportsPage.setName(getResString(nameRes));
        sportsPage.setRes(iconRes);
        sportsPageList.add(sportsPage);
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        viewGuid1 = (View) findViewById(R.id.view_guid_1);
        viewGuideMode = (View) findViewById(R.id.view_guide_mode);
        tvTip = (MediumBoldTextView) findViewById(R.id.tv_tip);
    }

    /**
     * Delivered on the main thread; any status change that leaves Bluetooth off or the device not
     * connected closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void devStatusChangeEvent(DevStatusChangeEvent event) {
        // status 2: device connected
        if (!isBlueEnable() || DeviceController.getInstance().getDeviceStatus() != 2) {
            finish();
        }
    }
    /**
     * Sets up a two-step guide that is built in the layout callback, after the target views are
     * laid out. The mode area is highlighted first with a rounded rectangle, then viewGuid1 with
     * an oval; each click calls next(). Because autoRemove is false, onDestroy removes it.
     */
    private void showGuideView() {
        mHightLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .enableNext()
                .setClickCallback(() -> {
                    mHightLight.next();
                })
                .setOnLayoutCallback(() -> {
                    mHightLight
                            .addHighLight(viewGuideMode, R.layout.guide_sport_mode, new OnBottomPosCallback(), new MyRectLightShape(0, 0, 0, dipToPx(10), dipToPx(10)))
                            .addHighLight(viewGuid1, R.layout.guide_page_setting, new OnBottomPosCallback(0), new OvalLightShape(0, 0));
                    mHightLight.show();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the guide was never shown.
        if (mHightLight != null) {
            mHightLight.remove();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
