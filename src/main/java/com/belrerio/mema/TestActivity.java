/*
 * Scans for nearby Bluetooth LE devices named "L2", lists them, and connects to one when its row
 * is tapped. A search starts on creation and from the title's right icon, which accepts at most
 * one tap per 5 seconds; both go through the base class's checkBleAndLocPer. The
 * onGetBleAndLocSuccess override runs checkBleStatus, which scans for up to 10 seconds if
 * Bluetooth is on and otherwise asks the system to enable it. Each matching result is merged into
 * testDevInfoList by MAC, sorted and handed to the adapter. Connections go through one
 * TestBleManager per MAC, and each is cleared on destroy.
 */
package com.belrerio.mema;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.belrerio.mema.adapter.TestDevAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.TestDevInfo;
import com.belrerio.mema.ble.TestBleManager;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;

    private TestDevAdapter testDevAdapter;

    private List<TestDevInfo> testDevInfoList;
    /**
     * Keyed by MAC, so repeated taps on the same device reuse one manager.
     */
    private Map<String, TestBleManager> testBleManagerList;
    /**
     * The enable-Bluetooth result is ignored, so after the user turns Bluetooth on, scanning
     * starts only on a later search.
     */
    private final ActivityResultLauncher<Intent> launcherBle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {

            });

    /**
     * Time of the last accepted search tap in milliseconds. It starts at 0, so the first tap
     * always passes.
     */
    private long clickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();

        testBleManagerList = new HashMap<>();

        ctvTitle.setBackClick(this);
        ctvTitle.setRightDraw(R.drawable.ic_test_search_dev);
        ctvTitle.setRightVisible();
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap at t is accepted; a tap at t+3000 shows the busy toast; a tap at t+5000 is
                // accepted and resets the window.
                if (System.currentTimeMillis() - clickTime >= 5000L) {
                    clickTime = System.currentTimeMillis();
                    checkBleAndLocPer(true);
                } else {
                    showToast(R.string.click_too_busy);
                }
            }
        });


        testDevInfoList = new ArrayList<>();
        testDevAdapter = new TestDevAdapter(R.layout.item_test_dev, testDevInfoList);
        testDevAdapter.addChildClickViewIds(R.id.tv_progress);
        testDevAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                TestDevInfo testDevInfo = testDevAdapter.getItem(position);
                connectDev(testDevInfo.getMac());
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new ItemDecorationPowerful(1, Color.GRAY, AppUtils.dipToPx(this, 1)));
        rvContent.setAdapter(testDevAdapter);
        checkBleAndLocPer(true);

        testDevInfoList.clear();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @Override
    public void onGetBleAndLocSuccess() {
        checkBleStatus();
    }

    
    private void checkBleStatus() {
        if(isBlueEnable()){
            scanDevice();
        }else{
            try {
                // Any exception thrown while launching the enable request is printed, and no scan
                // starts.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                launcherBle.launch(enableBtIntent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void scanDevice() {
        // Scan results are only listed, not connected automatically; the scan stops after 10000
        // ms.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)
                .setScanTimeOut(10000)
                .build();

        BleManager.getInstance().initScanRule(scanRuleConfig);


        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                logMsg("onScanFinished");
                // Stops the spinning icon started in onScanStarted once the scan ends.
                ctvTitle.getIvCommonRight().clearAnimation();
            }

            @Override
            public void onScanStarted(boolean success) {
                logMsg("onScanStarted");
                Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                ctvTitle.getIvCommonRight().startAnimation(operatingAnim);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                logMsg("onScanning");
                // 处理搜索到的设备
                if (bleDevice.getName() != null && bleDevice.getName().equals("L2")) {
                    // Only devices whose name is exactly "L2" get here; nameless devices are
                    // skipped.
                    addDev(bleDevice.getName(), bleDevice.getMac(), bleDevice.getRssi());
                }
            }
        });
    }
    
    
    /**
     * Walks the whole list and updates the RSSI of every entry with this MAC. An unknown MAC is
     * appended as a new entry. The list is then sorted by TestDevInfo's natural ordering and
     * handed back to the adapter, so rows can move between scan results.
     */
    private void addDev(String name, String mac, int rssi){
        boolean contains = false;
        for (TestDevInfo testDevInfo : testDevInfoList) {
            if(testDevInfo.getMac().equals(mac)){
                testDevInfo.setRssi(rssi);
                contains = true;
            }
        }

        if(!contains) {
            TestDevInfo testDevInfo = new TestDevInfo();
            testDevInfo.setName(name);
            testDevInfo.setMac(mac);
            testDevInfo.setRssi(rssi);
            testDevInfoList.add(testDevInfo);
        }
        Collections.sort(testDevInfoList);
        testDevAdapter.setList(testDevInfoList);
    }


    private void connectDev(String mac){
        // On first use of a MAC a manager is created and stored; later taps find it here.
        TestBleManager testBleManager = testBleManagerList.get(mac);
        if(testBleManager == null){
            testBleManager = new TestBleManager(getContext());
            testBleManagerList.put(mac, testBleManager);
        }
        // Replaces the callback on every tap with empty handlers, so connection and progress
        // reports have no effect on this screen.
        testBleManager.setCallBack(new TestBleManager.CallBack() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onProgress(int progress) {

            }
        });
        // Connects through the manager for the tapped row's MAC.
        testBleManager.connectDev(mac);
    }


    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }

    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every stored manager before emptying the map.
        if(testBleManagerList != null){
            for(Map.Entry<String, TestBleManager> entry : testBleManagerList.entrySet()){
                entry.getValue().clear();
            }
            testBleManagerList.clear();
        }
    }
}
