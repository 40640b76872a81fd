/*
 * Compound home-screen card that shows the bound device's state. init inflates home_device_view
 * into this layout, looks up the child views and wires two click targets. A tap on the card opens
 * device type selection while no product number is bound, and opens device settings otherwise; a
 * tap on the "my device" area opens device management. bindData stores the model, resets every
 * status indicator through hideAllView, then reveals one group chosen by the Bluetooth flag, the
 * upgrade status and the device status code; with no model or an empty product number it shows the
 * add prompt instead. One rotation animation is shared by the connecting icon and the loading
 * icon.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.DeviceManageActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectDeviceTypeActivity;
import com.belrerio.mema.bean.DeviceModel;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.IntentUtils;

public class HomeDeviceView extends LinearLayout {

    private BatteryView dpv;
    private ImageView iv1;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;
    private ImageView iv6;
    private ImageView iv7;
    private ImageView ivAdd;
    private TextView tvAdd;
    private TextView tvBleStatus;
    private TextView tvConnected;
    private TextView tvPower;
    private ImageView tvDevice;
    private TextView tvLock;
    private TextView tvProduct;
    private TextView tvStatus;
    private TextView tvUpdate;
    private TextView tvUpload;
    private View viewMyDevice;
    private View view1;
    private ProgressBar pbProgress;
    private ImageView ivProductHome;
    private ImageView ivFaultRepair;//故障
    private ImageView ivMaintain;
    private ImageView ivCommonMaintain;
    private TextView tvFault;
    public LinearLayout llFault;

    /**
     * Used for inflation, starting activities and reading resources and strings.
     */
    private final Context mContext;
    /**
     * Last model passed to bindData; the card's click listener reads it at tap time, so the
     * destination follows the most recent binding.
     */
    private DeviceModel mDeviceModel;


    /**
     * Loaded once in init and started on either iv3 or ivLoading; a single bind starts it on at
     * most one of them.
     */
    private Animation rotateAnimation;

    private TextView tvLoading;
    private ImageView ivLoading;

    /**
     * Both shorter constructors chain down to the three-argument one, which is the only place init
     * runs.
     */
    public HomeDeviceView(Context context) {
        this(context, null);
    }

    public HomeDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Child views are looked up and listeners attached only when the inflater service is
     * available; otherwise every view field stays null.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = null;
        if (inflater != null) {
            // Passing this as parent with attachToRoot false lets the XML root's layout params be
            // built, and the explicit addView then attaches it.
            rootView = inflater.inflate(R.layout.home_device_view, this, false);
            initView(rootView);
            this.addView(rootView);
        }

        if (rootView != null) {
            rootView.setOnClickListener(v -> {
                // Repeated taps within the ClickUtil window are dropped so the target activity is
                // not started twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // A null model or empty product number means nothing is bound, so the user is sent
                // to choose a device type.
                if (mDeviceModel == null || TextUtils.isEmpty(mDeviceModel.getProductNo())) {
                    Intent intent = new Intent(mContext, SelectDeviceTypeActivity.class);
                    mContext.startActivity(intent);
                } else {
                    IntentUtils.intoDeviceSetting(mContext, 0, mDeviceModel.getProductNo(), mDeviceModel.getMac());
                }
            });

            // viewMyDevice is set in initView, so this listener can only be attached after
            // initView has run above.
            viewMyDevice.setOnClickListener(v -> {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, DeviceManageActivity.class);
                mContext.startActivity(intent);
            });
        }
        // The linear interpolator makes the rotation run at a constant speed instead of easing in
        // and out.
        rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
        // 创建插值器
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
    }

    /**
     * Always sets the header views and indicators from scratch, so calling it again with a new
     * model fully replaces the previous display.
     */
    public void bindData(DeviceModel deviceModel) {
        this.mDeviceModel = deviceModel;
        // Stays true unless the model carries a non-empty product number, and it drives the
        // add-prompt block at the end.
        boolean showAdd = true;
        if (mDeviceModel != null) {
            // update view
            String productNo = mDeviceModel.getProductNo();
            if (!TextUtils.isEmpty(productNo)) {
                showAdd = false;
                ivProductHome.setVisibility(VISIBLE);
                tvProduct.setVisibility(VISIBLE);
                tvDevice.setVisibility(VISIBLE);
                view1.setVisibility(VISIBLE);
                viewMyDevice.setVisibility(VISIBLE);
                ivAdd.setVisibility(INVISIBLE);
                tvAdd.setVisibility(INVISIBLE);
                // productNo must parse as a decimal int and have an entry in
                // Constant.deviceInfoSparseArray; a non-numeric value throws and a missing key
                // yields null from SparseArray.get.
                ivProductHome.setImageDrawable(ContextCompat.getDrawable(mContext, Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getDevOnRes()));
                tvProduct.setText(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getName());
                // Clearing first is needed because each branch below only turns views on; without
                // it indicators from an earlier binding would stay visible.
                hideAllView();
                // is connect
                if (!mDeviceModel.isBleStatus()) {
                    iv1.setVisibility(VISIBLE);
                    tvBleStatus.setVisibility(VISIBLE);
                    return;
                }
                // Checked before the status switch, so an updateStatus of 2 takes priority over
                // every device status code.
                boolean isSystemUpgrade = mDeviceModel.updateStatus == 2;
                if (isSystemUpgrade) {
                    //系统升级模式
                    iv6.setVisibility(VISIBLE);
                    tvUpdate.setVisibility(VISIBLE);
                    return;
                }

                // Codes 3, 2, 0 and 5 each reveal their own group; any other code leaves only the
                // product header shown.
                int deviceStatus = mDeviceModel.getDeviceStatus();
                switch (deviceStatus) {
                    case 3:
                        //运动模式
                        dpv.setVisibility(VISIBLE);

                        // A power value of 110 or more hides the percent text, while the battery
                        // view below still receives the raw value.
                        if (mDeviceModel.getPower() >= 110) {
                            tvPower.setVisibility(INVISIBLE);
                        } else {
                            tvPower.setVisibility(VISIBLE);
                        }
                        tvPower.setText(mDeviceModel.getPower() + mContext.getString(R.string.percent));
                        // The battery style comes from the DeviceController singleton's device
                        // type, not from the bound model.
                        if (DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice()) {
                            dpv.setL2Style(true);
                        } else {
                            dpv.setL2Style(false);
                        }
                        dpv.setPower(mDeviceModel.getPower());
                        iv7.setVisibility(VISIBLE);
                        tvLock.setVisibility(VISIBLE);

                        break;
                    // Shares the battery display with code 3 but, instead of the lock pair, adds
                    // fault, repair, maintenance and upload or connected indicators.
                    case 2:
                        //准备运动模式
                        dpv.setVisibility(VISIBLE);

                        if (mDeviceModel.getPower() >= 110) {
                            tvPower.setVisibility(INVISIBLE);
                        } else {
                            tvPower.setVisibility(VISIBLE);
                        }
                        tvPower.setText(mDeviceModel.getPower() + mContext.getString(R.string.percent));
                        if (DeviceController.getInstance().isL2Device() || DeviceController.getInstance().isL2PlusDevice()) {
                            dpv.setL2Style(true);
                        } else {
                            dpv.setL2Style(false);
                        }
                        dpv.setPower(mDeviceModel.getPower());

                        if (!TextUtils.isEmpty(deviceModel.fault)) {
                            llFault.setVisibility(VISIBLE);
                            tvFault.setText(deviceModel.fault);
                        }

                        if (this.mDeviceModel.isRepair) {
                            ivFaultRepair.setVisibility(VISIBLE);
                        }

                        // Whole maintenance wins over common maintenance; if maintainState is 1
                        // but neither flag is 1, both icons stay GONE from hideAllView.
                        if (this.mDeviceModel.getMaintainState() == 1) {
                            if (this.mDeviceModel.getWholeMaintain() == 1) {
                                //需要进行整体保养
                                ivMaintain.setVisibility(VISIBLE);
                                ivCommonMaintain.setVisibility(GONE);
                            } else if (this.mDeviceModel.getCommonMaintain() == 1) {
                                //需要进行普通保养
                                ivMaintain.setVisibility(GONE);
                                ivCommonMaintain.setVisibility(VISIBLE);
                            }
                        } else {
                            ivMaintain.setVisibility(GONE);
                            ivCommonMaintain.setVisibility(GONE);
                        }

                        // A positive progress shows the upload label with the bar; with no
                        // progress, the global Constant.isFileUploading flag shows the label
                        // without the bar, and otherwise the connected pair appears.
                        if (mDeviceModel.getProgress() > 0) {
                            //系统上传文件模式
                            iv5.setVisibility(VISIBLE);
                            tvUpload.setVisibility(VISIBLE);
                            pbProgress.setVisibility(VISIBLE);
                            pbProgress.setProgress(mDeviceModel.progress);
                        } else {
                            if (Constant.isFileUploading) {
                                iv5.setVisibility(VISIBLE);
                                tvUpload.setVisibility(VISIBLE);
                            } else {
                                iv4.setVisibility(VISIBLE);
                                tvConnected.setVisibility(VISIBLE);
                            }

                        }
                        break;
                    case 0:
                        // is connecting
                        if (DeviceController.getInstance().isIsLongNotConnect()) {
                            iv3.setVisibility(VISIBLE);
                            iv3.setImageResource(R.drawable.ic_dev_not_connect);
                            tvStatus.setVisibility(VISIBLE);
                            tvStatus.setText(R.string.not_connected);
                        } else {
                            // The image is swapped before the animation starts so the rotation
                            // applies to the connecting drawable.
                            iv3.setImageResource(R.drawable.device_connecting);
                            iv3.setVisibility(VISIBLE);
                            iv3.startAnimation(rotateAnimation);
                            tvStatus.setVisibility(VISIBLE);
                            tvStatus.setText(R.string.connecting);
                        }
                        break;
                    // Code 5 pairs the loading spinner with the connected text shown in tvStatus,
                    // not in tvConnected.
                    case 5:
                        //litter sync file
                        tvLoading.setVisibility(VISIBLE);
                        ivLoading.setVisibility(VISIBLE);
                        ivLoading.startAnimation(rotateAnimation);

                        iv4.setVisibility(VISIBLE);
                        tvStatus.setVisibility(VISIBLE);
                        tvStatus.setText(getContext().getString(R.string.connected));
                        break;
                    default:

                        break;
                }

            }

        }

        // Reached when the model is null or its product number is empty; the product image is
        // cleared as well as hidden so nothing stale remains underneath the add prompt.
        if (showAdd) {
            ivProductHome.setImageDrawable(null);
            ivProductHome.setVisibility(INVISIBLE);
            tvProduct.setVisibility(INVISIBLE);
            tvDevice.setVisibility(INVISIBLE);
            view1.setVisibility(INVISIBLE);
            viewMyDevice.setVisibility(INVISIBLE);
            ivAdd.setVisibility(VISIBLE);
            tvAdd.setVisibility(VISIBLE);
            hideAllView();
        }
    }

    /**
     * Status views go INVISIBLE and keep their layout space, while fault and maintenance views go
     * GONE and collapse. Both animations are cleared here, which stops a spinner left running by
     * an earlier bind. An exception is only printed, and any resets after the failing line are
     * skipped.
     */
    private void hideAllView() {
        try {
            iv1.setVisibility(INVISIBLE);
            tvBleStatus.setVisibility(INVISIBLE);
            iv6.setVisibility(INVISIBLE);
            tvUpdate.setVisibility(INVISIBLE);
            iv3.clearAnimation();
            iv3.setVisibility(INVISIBLE);
            tvStatus.setVisibility(INVISIBLE);
            iv4.setVisibility(INVISIBLE);
            tvConnected.setVisibility(INVISIBLE);
            iv5.setVisibility(INVISIBLE);
            tvUpload.setVisibility(INVISIBLE);
            pbProgress.setVisibility(INVISIBLE);
            tvPower.setVisibility(INVISIBLE);
            dpv.setVisibility(INVISIBLE);
            iv7.setVisibility(INVISIBLE);
            tvLock.setVisibility(INVISIBLE);

            ivFaultRepair.setVisibility(GONE);
            llFault.setVisibility(GONE);
            ivMaintain.setVisibility(GONE);
            ivCommonMaintain.setVisibility(GONE);

            tvLoading.setVisibility(INVISIBLE);

            ivLoading.clearAnimation();
            ivLoading.setVisibility(INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every lookup runs against the inflated root; findViewById returns null for an id missing
     * from that layout.
     */
    private void initView(View rootView) {
        ivProductHome = rootView.findViewById(R.id.iv_product_home);
        tvProduct = rootView.findViewById(R.id.tv_product);
        dpv = rootView.findViewById(R.id.dpv);
        tvPower = rootView.findViewById(R.id.tv_power);
        iv1 = rootView.findViewById(R.id.iv_1);
        tvBleStatus = rootView.findViewById(R.id.tv_ble_status);
        iv3 = rootView.findViewById(R.id.iv_3);
        tvStatus = rootView.findViewById(R.id.tv_status);
        iv4 = rootView.findViewById(R.id.iv_4);
        tvConnected = rootView.findViewById(R.id.tv_connected);
        iv5 = rootView.findViewById(R.id.iv_5);
        tvUpload = rootView.findViewById(R.id.tv_upload);
        pbProgress = rootView.findViewById(R.id.pb_progress);
        iv6 = rootView.findViewById(R.id.iv_6);
        tvUpdate = rootView.findViewById(R.id.tv_update);

        tvDevice = rootView.findViewById(R.id.tv_device);
        view1 = rootView.findViewById(R.id.view_1);
        viewMyDevice = rootView.findViewById(R.id.view_my_device);
        ivAdd = rootView.findViewById(R.id.iv_add);
        tvAdd = rootView.findViewById(R.id.tv_add);
        iv7 = rootView.findViewById(R.id.iv_7);
        tvLock = rootView.findViewById(R.id.tv_lock);

        ivFaultRepair = rootView.findViewById(R.id.iv_fault_repair);
        llFault = rootView.findViewById(R.id.ll_fault);
        tvFault = rootView.findViewById(R.id.tv_fault);

        ivLoading = rootView.findViewById(R.id.iv_loading);
        tvLoading = rootView.findViewById(R.id.tv_loading);

        ivMaintain = rootView.findViewById(R.id.iv_maintain);
        ivCommonMaintain = rootView.findViewById(R.id.iv_common_maintain);
    }

    /**
     * Exposes the device image view to callers despite the tv prefix.
     */
    public ImageView getTvDevice() {
        return tvDevice;
    }

    /**
     * Returns the same fault container that is also reachable through the public llFault field.
     */
    public LinearLayout getLlFault() {
        return llFault;
    }

    /**
     * Stops only iv3's rotation; the null check covers an instance whose inflation never ran, and
     * ivLoading is cleared only through hideAllView.
     */
    public void clearAnim() {
        if (iv3 != null) {
            iv3.clearAnimation();
        }
    }
}
