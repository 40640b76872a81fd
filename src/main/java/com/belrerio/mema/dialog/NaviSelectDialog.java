/*
 * Bottom dialog offering navigation apps. The constructor checks which map packages are installed
 * and shows only the matching entries, their dividers, the cancel button or a no-map notice, then
 * routes entry clicks to a caller-supplied CallBack. When Constant.isGooglePlay is set, or
 * Constant.isChinese is false, only the Google map entry is considered; otherwise Gaode, Baidu and
 * Tx are checked independently. Map entries do not close the dialog themselves; only cancel does,
 * so the callback decides when to close.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;

/**
 * 导航选择弹窗
 */
public class NaviSelectDialog extends BaseBottomDialog implements View.OnClickListener {

    private TextView tvGoogleMap, tvGaode, tvBaidu,tvTx;
    private TextView tvCancel,tvNoMap;
    private View viewLine1,viewLine2,viewLine3;

    public NaviSelectDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_navi_select);
        initView();
        // The Google Play branch and the non-Chinese branch below apply the same two layouts: the
        // Google entry with cancel and line3, or only the no-map notice.
        if (Constant.isGooglePlay){
            // 判断手机是否安装谷歌地图
            boolean isGoogleMap = AppUtils.isPkgInstall(context,"com.google.android.apps.maps");
            if (isGoogleMap){
                tvGaode.setVisibility(View.GONE);
                tvBaidu.setVisibility(View.GONE);
                tvTx.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                viewLine1.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);
                viewLine3.setVisibility(View.VISIBLE);
                tvGoogleMap.setVisibility(View.VISIBLE);
                tvNoMap.setVisibility(View.GONE);

            }else{
                // With no Google map installed, every option, divider and cancel is hidden,
                // leaving tvNoMap as the only one of these views shown.
                tvGaode.setVisibility(View.GONE);
                tvBaidu.setVisibility(View.GONE);
                tvTx.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                viewLine1.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);
                viewLine3.setVisibility(View.GONE);
                tvGoogleMap.setVisibility(View.GONE);
                tvNoMap.setVisibility(View.VISIBLE);
            }
        }else {
            if (Constant.isChinese){
                // 判断手机是否安装高德、百度、腾讯地图
                boolean isGaode = AppUtils.isPkgInstall(context,"com.autonavi.minimap");
                boolean isBaidu = AppUtils.isPkgInstall(context,"com.baidu.BaiduMap");
                boolean isTx = AppUtils.isPkgInstall(context,"com.tencent.map");

                // Gaode and Baidu each own the divider that follows them (line1 and line2), so an
                // entry's divider is toggled together with it.
                if (isGaode){
                    tvGaode.setVisibility(View.VISIBLE);
                    viewLine1.setVisibility(View.VISIBLE);
                }else {
                    tvGaode.setVisibility(View.GONE);
                    viewLine1.setVisibility(View.GONE);
                }
                if (isBaidu){
                    tvBaidu.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.VISIBLE);
                }else {
                    tvBaidu.setVisibility(View.GONE);
                    viewLine2.setVisibility(View.GONE);
                }
                // When Tx is shown, the Gaode and Baidu dividers keep the state set above because
                // another entry follows them.
                if (isTx){
                    tvTx.setVisibility(View.VISIBLE);
                }else {
                    // Example: Gaode is installed but Baidu and Tx are not. line1 was made visible
                    // above, isBaidu is false, so the Gaode case hides line1 and Gaode ends up
                    // without a trailing divider.
                    tvTx.setVisibility(View.GONE);

                    // 隐藏最后一个可见项后的分割线，全部未安装时显示无地图提示
                    if (isBaidu){
                        viewLine2.setVisibility(View.GONE);
                    } else if (isGaode){
                        viewLine1.setVisibility(View.GONE);
                    } else {
                        // Nothing is installed, so cancel and its divider go and the no-map notice
                        // appears instead. Elsewhere in this Chinese branch, tvGoogleMap, tvNoMap,
                        // tvCancel and line3 keep whatever the layout defines.
                        viewLine3.setVisibility(View.GONE);
                        tvCancel.setVisibility(View.GONE);
                        tvNoMap.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                boolean isGoogleMap = AppUtils.isPkgInstall(context,"com.google.android.apps.maps");
                if (isGoogleMap){
                    tvGaode.setVisibility(View.GONE);
                    tvBaidu.setVisibility(View.GONE);
                    tvTx.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.VISIBLE);
                    viewLine1.setVisibility(View.GONE);
                    viewLine2.setVisibility(View.GONE);
                    viewLine3.setVisibility(View.VISIBLE);
                    tvGoogleMap.setVisibility(View.VISIBLE);
                    tvNoMap.setVisibility(View.GONE);

                }else{
                    tvGaode.setVisibility(View.GONE);
                    tvBaidu.setVisibility(View.GONE);
                    tvTx.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    viewLine1.setVisibility(View.GONE);
                    viewLine2.setVisibility(View.GONE);
                    viewLine3.setVisibility(View.GONE);
                    tvGoogleMap.setVisibility(View.GONE);
                    tvNoMap.setVisibility(View.VISIBLE);
                }
            }
        }
        // Listeners are set on every entry whatever its visibility. GONE views receive no taps, so
        // only shown entries can fire. tvNoMap gets no listener.
        tvGaode.setOnClickListener(this);
        tvBaidu.setOnClickListener(this);
        tvTx.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvGoogleMap.setOnClickListener(this);
    }

    private void initView() {
        tvGaode = findViewById(R.id.tv_gaode);
        tvBaidu = findViewById(R.id.tv_baidu);
        tvTx = findViewById(R.id.tv_tx);
        tvCancel = findViewById(R.id.tv_cancel);
        viewLine1 = findViewById(R.id.view_line_1);
        viewLine2 = findViewById(R.id.view_line_2);
        viewLine3 = findViewById(R.id.view_line_3);
        tvNoMap = findViewById(R.id.tv_no_map);
        tvGoogleMap = findViewById(R.id.tv_google_map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_baidu:
                if (callBack != null) callBack.onClickBaidu();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_gaode:
                if (callBack != null) callBack.onClickGaode();
                break;
            case R.id.tv_google_map:
                if (callBack != null) callBack.onClickGoogle();
                break;
            case R.id.tv_tx:
                if (callBack != null) callBack.onClickTx();
                break;
            default:
                break;
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Null until setCallBack is called. Every use in onClick checks it first.
     */
    private CallBack callBack;

    public interface CallBack {

        void onClickGaode();

        void onClickBaidu();

        void onClickTx();

        void onClickGoogle();
    }

}
