/*
 * Shows an LED device that is not connected. The screen holds the device's version, a panel for
 * Bluetooth being off, a panel for still connecting or for a user disconnect, and entries for its
 * images, the image market and making a new image. productNo picks the B2 or B1 layout, so it must
 * be set before onCreateView, and mac selects the stored row that updateUi reads. The
 * first-visible hook loads the spinner animation, draws the state once, wires the clicks and
 * registers for UpdateLedEvent, which redraws the state on the main thread. Reconnect rewrites the
 * stored connect flags and posts a DeviceOpChangeEvent; delete removes the device and its images
 * and then calls finish().
 */
package com.belrerio.mema.ui.led;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.LedBarrageActivity;
import com.belrerio.mema.LedBarrageB2Activity;
import com.belrerio.mema.LedDyActivity;
import com.belrerio.mema.LedDyB2Activity;
import com.belrerio.mema.LedMarketImageActivity;
import com.belrerio.mema.LedStaticActivity;
import com.belrerio.mema.LedStaticB2Activity;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.ble.LedController;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LedSensorEntity;
import com.belrerio.mema.dialog.AddLedImageDialog;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.eventbus.DeviceOpChangeEvent;
import com.belrerio.mema.eventbus.UpdateLedEvent;
import com.belrerio.mema.utils.BleUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedNoConnectFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvVersion;
    private LinearLayout viewMyLedImage;
    private LinearLayout viewImageMarket;
    private LinearLayout viewMakeImage;
    private TextView tvReconnect;
    private TextView tvDelete;
    private ImageView ivDevice;
    private LinearLayout viewDisconnect;
    private LinearLayout viewConnecting;
    private ImageView iv3;
    private LinearLayout viewBleClose;
    private String productNo;
    private String mac;
    /**
     * This animation is loaded in onFragmentFirstVisible and started on iv3 whenever updateUi
     * shows the connecting panel.
     */
    private Animation rotateAnimation;
    private AddLedImageDialog addLedImageDialog;
    private CommonTipDialog commonTipDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate;
        if (DeviceHelper.isB2Device(productNo)) {
            inflate = inflater.inflate(R.layout.fm_b2_no_connect, container, false);
        } else {
            inflate = inflater.inflate(R.layout.fm_b1_no_connect, container, false);
        }
        initView(inflate);
        return inflate;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The animation is loaded before the first updateUi call, which may start it on iv3. The
        // linear interpolator keeps the rotation at a steady speed with no easing on each turn.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        updateUi();

        viewMyLedImage.setOnClickListener(this);
        viewImageMarket.setOnClickListener(this);
        viewMakeImage.setOnClickListener(this);
        tvReconnect.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Redraws the screen from the Bluetooth state and the stored device row. Each branch first
     * resets the connection panels and the reconnect button, then shows the ones that apply, so a
     * repeated call clears panels left over from an earlier one.
     */
    private void updateUi() {
        boolean blueEnable = BleUtils.isBlueEnable();
        if (blueEnable) {
            viewBleClose.setVisibility(View.GONE);
            viewConnecting.setVisibility(View.GONE);
            viewDisconnect.setVisibility(View.GONE);
            tvReconnect.setVisibility(View.GONE);
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
            if (ledSensorEntity != null) {
                // The version text is the label followed by ":V" and the stored version; for
                // example, version 1.2 gives label + ":V1.2". A null version leaves the bare
                // label.
                String versionStr = getResString(R.string.version_) + (ledSensorEntity.getVersion() != null ? ":" + "V" + ledSensorEntity.getVersion() : "");
                tvVersion.setText(versionStr);

                // A manual disconnect shows the disconnected panel with the reconnect button;
                // otherwise the connecting panel and the spinner are shown.
                if (ledSensorEntity.getIsManualDisconnect()) {
                    viewDisconnect.setVisibility(View.VISIBLE);
                    tvReconnect.setVisibility(View.VISIBLE);
                } else {
                    viewConnecting.setVisibility(View.VISIBLE);
                    iv3.startAnimation(rotateAnimation);
                }

                // Delete is offered only when the stored update flag is 0. Any other value makes
                // it INVISIBLE, which keeps its layout space, rather than GONE.
                if (ledSensorEntity.getDeviceUpdate() == 0) {
                    tvDelete.setVisibility(View.VISIBLE);
                } else {
                    tvDelete.setVisibility(View.INVISIBLE);
                }
            } else {
                // With no stored row, the version label has no number and the connecting spinner
                // is shown, while tvDelete keeps whatever visibility it had.
                String versionStr = getResString(R.string.version_);
                tvVersion.setText(versionStr);

                viewConnecting.setVisibility(View.VISIBLE);
                iv3.startAnimation(rotateAnimation);
            }
        } else {
            // With Bluetooth off, the Bluetooth-closed panel is shown. When a row exists the
            // connection panels stay hidden, and only the version and the delete button are
            // updated.
            viewBleClose.setVisibility(View.VISIBLE);
            viewConnecting.setVisibility(View.GONE);
            viewDisconnect.setVisibility(View.GONE);
            tvReconnect.setVisibility(View.GONE);
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
            if (ledSensorEntity != null) {
                String versionStr = getResString(R.string.version_) + (ledSensorEntity.getVersion() != null ? ":" + "V" + ledSensorEntity.getVersion() : "");
                tvVersion.setText(versionStr);

                if (ledSensorEntity.getDeviceUpdate() == 0) {
                    tvDelete.setVisibility(View.VISIBLE);
                } else {
                    tvDelete.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a stored row, the connecting panel and spinner are shown next to the
                // Bluetooth-closed panel, and tvVersion keeps its earlier text.
                viewConnecting.setVisibility(View.VISIBLE);
                iv3.startAnimation(rotateAnimation);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_my_led_image) {
            // The two image entries differ only in the "index" extra, 0 here and 1 for the market
            // entry; both also carry mac and productNo.
            Intent intent = new Intent(getContext(), LedMarketImageActivity.class);
            intent.putExtra("mac", mac);
            intent.putExtra("index", 0);
            intent.putExtra("productNo", productNo);
            startActivity(intent);
        } else if (id == R.id.view_make_image) {
            showAddLedImageDialog();
        } else if (id == R.id.view_image_market) {
            Intent intent = new Intent(getContext(), LedMarketImageActivity.class);
            intent.putExtra("mac", mac);
            intent.putExtra("index", 1);
            intent.putExtra("productNo", productNo);
            startActivity(intent);
        } else if (id == R.id.tv_reconnect) {
            //重连手动断开连接的设备
            List<LedSensorEntity> ledSensorEntities = DbUtils.queryLedDevByUserIdAndProduct(getUserId(), productNo);
            if (ledSensorEntities != null && ledSensorEntities.size() > 0) {
                for (LedSensorEntity ledSensorEntity : ledSensorEntities) {
                    ledSensorEntity.setIsConnectDev(false);
                }
                DbUtils.updateLedDev(ledSensorEntities);
            }
            // The re-read row also drops the manual-disconnect and long-not-connect flags, so
            // updateUi would then pick the connecting panel instead of the disconnected one. The
            // event with this mac is posted only when the row exists, and only after it is saved.
            LedSensorEntity ledSensorEntity = DbUtils.queryLedDev(mac, getUserId());
            if (ledSensorEntity != null) {
                ledSensorEntity.setIsConnectDev(true);
                ledSensorEntity.setIsManualDisconnect(false);
                ledSensorEntity.setIsLongNotConnect(false);
                DbUtils.updateLedDev(ledSensorEntity);

                EventBus.getDefault().post(new DeviceOpChangeEvent(2, ledSensorEntity.getMacAddress()));
            }
        } else if (id == R.id.tv_delete) {
            showDeleteDeviceDialog();
        }
    }

    /**
     * Each option dismisses the dialog and opens an editor with the mac and productNo extras.
     * Product number "10601" selects LedStaticActivity, LedDyActivity or LedBarrageActivity, and
     * any other value selects the B2 variant. productNo must be non-null here, because equals is
     * called on it.
     */
    private void showAddLedImageDialog() {
        addLedImageDialog = new AddLedImageDialog(context, productNo);
        addLedImageDialog.getViewStatic().setOnClickListener(view -> {
            addLedImageDialog.dismiss();
            if (productNo.equals("10601")) {
                Intent intent = new Intent(getContext(), LedStaticActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), LedStaticB2Activity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
        addLedImageDialog.getViewDy().setOnClickListener(view -> {
            addLedImageDialog.dismiss();
            if (productNo.equals("10601")) {
                Intent intent = new Intent(getContext(), LedDyActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), LedDyB2Activity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
        addLedImageDialog.getViewBarrage().setOnClickListener(view -> {
            addLedImageDialog.dismiss();
            if (productNo.equals("10601")) {
                Intent intent = new Intent(getContext(), LedBarrageActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), LedBarrageB2Activity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
        addLedImageDialog.show();
    }

    /**
     * This is delivered on the main thread, since updateUi changes views and starts the animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedEvent(UpdateLedEvent event) {
        updateUi();
    }

    /**
     * Confirm, shown in color_FF5656, dismisses the dialog, asks LedController to delete the
     * device, and removes the stored row and images for this user. Only after that does it call
     * finish(); cancel is left to CommonTipDialog.
     */
    private void showDeleteDeviceDialog() {
        commonTipDialog = new CommonTipDialog(context);
        commonTipDialog.setContent(getResString(R.string.del_dev_tip));
        commonTipDialog.setConfirmText(getResString(R.string.confirm));
        commonTipDialog.setConfirmTextColor(getResColor(R.color.color_FF5656));
        commonTipDialog.setCancelText(getResString(R.string.cancel));
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
                LedController.delDev(mac);
                DbUtils.delLedDev(mac, getUserId());
                DbUtils.clearLedImage(mac, getUserId());
                finish();
            }
        });
        commonTipDialog.show();
    }

    /**
     * This binds views from whichever layout onCreateView chose, so both layouts must hold these
     * ids for the casts and the later calls to work.
     */
    private void initView(View inflate) {
        tvVersion = (TextView) inflate.findViewById(R.id.tv_version);
        viewMyLedImage = (LinearLayout) inflate.findViewById(R.id.view_my_led_image);
        viewImageMarket = (LinearLayout) inflate.findViewById(R.id.view_image_market);
        viewMakeImage = (LinearLayout) inflate.findViewById(R.id.view_make_image);
        tvReconnect = (TextView) inflate.findViewById(R.id.tv_reconnect);
        tvDelete = (TextView) inflate.findViewById(R.id.tv_delete);
        ivDevice = (ImageView) inflate.findViewById(R.id.iv_device);
        viewDisconnect = (LinearLayout) inflate.findViewById(R.id.view_disconnect);
        viewConnecting = (LinearLayout) inflate.findViewById(R.id.view_connecting);
        iv3 = (ImageView) inflate.findViewById(R.id.iv_3);
        viewBleClose = (LinearLayout) inflate.findViewById(R.id.view_ble_close);
    }

    /**
     * Clearing the animation stops the spinner before the view goes away, and both dialogs are
     * passed to closeDialogSafety. Unregistering pairs with the register in
     * onFragmentFirstVisible.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        iv3.clearAnimation();
        closeDialogSafety(addLedImageDialog);
        closeDialogSafety(commonTipDialog);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
