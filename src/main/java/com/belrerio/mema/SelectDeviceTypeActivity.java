/*
 * Shows a list of device entries; tapping one opens SearchDeviceActivity with a fixed "productNo"
 * string for that entry. The screen stays on the back stack under the search screen. It subscribes
 * to the default EventBus so that a ConnectFinishEvent or ConnectB1Event, posted from elsewhere,
 * closes it. Registration happens at the end of onCreate and is undone in onDestroy, so events are
 * only received while the activity exists.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.ConnectB1Event;
import com.belrerio.mema.eventbus.ConnectFinishEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity itself is the click listener for the title's back action and for every device row,
 * so each tap is routed through the single onClick switch.
 */
public class SelectDeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;

    /**
     * One clickable row per selectable device; each is bound by id in initView and mapped to a
     * product number in onClick.
     */
    private LinearLayout viewDevL1;
    private LinearLayout viewDevL2;
    private LinearLayout viewDevL3;
    private LinearLayout viewDevL4;
    private LinearLayout viewDevM1;
    private LinearLayout viewDevM2;
    private LinearLayout viewDevM4;
    private LinearLayout viewDevE1;
    private LinearLayout viewDevM22;
    private LinearLayout viewDevB1;
    private LinearLayout viewDevB2;
    private LinearLayout viewDevS1;
    private LinearLayout viewDevS2;
    private TextView tvB2Title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because findViewById searches the current
        // content view and would return null otherwise.
        setContentView(R.layout.activity_select_device_type);

        // Must run before the listener calls below; otherwise the fields are still null and
        // setOnClickListener throws a NullPointerException.
        initView();

        ctvTitle.setBackClick(this);

        viewDevL1.setOnClickListener(this);
        viewDevL2.setOnClickListener(this);
        viewDevL3.setOnClickListener(this);
        viewDevL4.setOnClickListener(this);

        viewDevM1.setOnClickListener(this);
        viewDevM2.setOnClickListener(this);
        viewDevM4.setOnClickListener(this);
        viewDevE1.setOnClickListener(this);
        viewDevM22.setOnClickListener(this);
        viewDevB1.setOnClickListener(this);
        viewDevB2.setOnClickListener(this);
        viewDevS1.setOnClickListener(this);
        viewDevS2.setOnClickListener(this);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus.register throws if the same subscriber is already registered, so the guard
        // keeps a repeated call from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Caches the title view, every device row and tvB2Title from the inflated layout into fields.
     */
    private void initView(){

        ctvTitle = findViewById(R.id.ctv_title);

        viewDevL1 = findViewById(R.id.view_dev_l1);
        viewDevL2 = findViewById(R.id.view_dev_l2);
        viewDevL3 = findViewById(R.id.view_dev_l3);
        viewDevL4 = findViewById(R.id.view_dev_l4);

        viewDevM1 = findViewById(R.id.view_dev_m1);
        viewDevM2 = findViewById(R.id.view_dev_m2);
        viewDevM4 = findViewById(R.id.view_dev_m4);
        viewDevE1 = findViewById(R.id.view_dev_e1);
        viewDevM22 = findViewById(R.id.view_dev_m22);
        viewDevB1 = findViewById(R.id.view_dev_b1);
        viewDevB2 = findViewById(R.id.view_dev_b2);
        tvB2Title = findViewById(R.id.tv_b2_title);

        viewDevS1 = findViewById(R.id.view_dev_s1);
        viewDevS2 = findViewById(R.id.view_dev_s2);
    }

    /**
     * Runs on the main thread even if the event is posted from a background thread, so finish() is
     * always called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectFinishEvent(ConnectFinishEvent event) {
        finish();
    }

    /**
     * Handled the same way as ConnectFinishEvent: the event's contents are ignored and the screen
     * simply closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectB1Event(ConnectB1Event event) {
        finish();
    }


    @Override
    public void onClick(View v) {
        // Any id not matched below, such as the title's back view if its id differs, falls out of
        // the switch and does nothing.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.view_dev_l1:
                // When isFastClick() is true the tap is dropped before an Intent is built, so a
                // quick double tap does not stack two search screens.
                if (isFastClick()) {
                    return;
                }
                Intent intent0 = new Intent(getContext(), SearchDeviceActivity.class);
                // The search screen reads the "productNo" extra to know which device to look for;
                // tapping view_dev_l1 sends "10401".
                intent0.putExtra("productNo", "10401");
                startActivity(intent0);
                break;
            case R.id.view_dev_l2:
                if (isFastClick()) {
                    return;
                }
                Intent intent1 = new Intent(getContext(), SearchDeviceActivity.class);
                intent1.putExtra("productNo", "10402");
                startActivity(intent1);
                break;
            case R.id.view_dev_l3:
                if (isFastClick()) {
                    return;
                }
                Intent intent2 = new Intent(getContext(), SearchDeviceActivity.class);
                intent2.putExtra("productNo", "10403");
                startActivity(intent2);
                break;
            case R.id.view_dev_l4:
                if (isFastClick()) {
                    return;
                }
                // The mapping is not sequential: view_dev_l4 sends "10414", not "10404".
                Intent intent16 = new Intent(getContext(), SearchDeviceActivity.class);
                intent16.putExtra("productNo", "10414");
                startActivity(intent16);
                break;
            case R.id.view_dev_m1:
                if (isFastClick()) {
                    return;
                }
                Intent intent3 = new Intent(getContext(), SearchDeviceActivity.class);
                intent3.putExtra("productNo", "10101");
                startActivity(intent3);
                break;
            case R.id.view_dev_m2:
                if (isFastClick()) {
                    return;
                }
                Intent intent4 = new Intent(getContext(), SearchDeviceActivity.class);
                intent4.putExtra("productNo", "10102");
                startActivity(intent4);
                break;
            // Case order does not matter because each case matches one distinct view id;
            // view_dev_m22 sends "20101".
            case R.id.view_dev_m22:
                if (isFastClick()) {
                    return;
                }
                Intent intent14 = new Intent(getContext(), SearchDeviceActivity.class);
                intent14.putExtra("productNo", "20101");
                startActivity(intent14);
                break;
            case R.id.view_dev_m4:
                if (isFastClick()) {
                    return;
                }
                Intent intent5 = new Intent(getContext(), SearchDeviceActivity.class);
                intent5.putExtra("productNo", "10104");
                startActivity(intent5);
                break;
            case R.id.view_dev_e1:
                if (isFastClick()) {
                    return;
                }
                Intent intent6 = new Intent(getContext(), SearchDeviceActivity.class);
                intent6.putExtra("productNo", "10301");
                startActivity(intent6);
                break;
            case R.id.view_dev_b1:
                if (isFastClick()) {
                    return;
                }
                Intent intent7 = new Intent(getContext(), SearchDeviceActivity.class);
                intent7.putExtra("productNo", "10601");
                startActivity(intent7);
                break;
            case R.id.view_dev_b2:
                if (isFastClick()) {
                    return;
                }
                Intent intent15 = new Intent(getContext(), SearchDeviceActivity.class);
                intent15.putExtra("productNo", "10602");
                startActivity(intent15);
                break;
            case R.id.view_dev_s1:
                if (isFastClick()) {
                    return;
                }
                Intent intent8 = new Intent(getContext(), SearchDeviceActivity.class);
                intent8.putExtra("productNo", "10405");
                startActivity(intent8);
                break;
            case R.id.view_dev_s2:
                if (isFastClick()) {
                    return;
                }
                Intent intent12 = new Intent(getContext(), SearchDeviceActivity.class);
                intent12.putExtra("productNo", "10406");
                startActivity(intent12);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops the bus's reference to this activity, so finish events posted after
        // destruction no longer reach it. The isRegistered check avoids calling unregister when
        // registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
