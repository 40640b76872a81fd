/*
 * Shows a bottom dialog listing the GPS mode choices and reports the picked one to a listener. The
 * constructor builds the mode list in display order and hands it to a GpsModeAdapter. It also
 * passes the adapter the current mode so that mode can be marked. A row tap closes the dialog
 * first and then calls the listener with that row's mode value.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.GpsModeAdapter;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.bean.GpsModeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS模式设置弹窗
 */
public class GpsModeDialog extends BaseBottomDialog {

    private TextView tvSport;
    private RecyclerView rvContent;

    /**
     * Optional; when it is unset, a tap still closes the dialog but nothing is reported.
     */
    private OnClickListener onClickListener;
    private GpsModeAdapter gpsModeAdapter;
    private List<GpsModeInfo> gpsModeInfoList;

    public GpsModeDialog(Context context, int gpsMode) {
        super(context);
        setContentView(R.layout.dialog_gps_mode);
        initView();

        gpsModeInfoList = new ArrayList<>();
        // Display order differs from the mode values: the second row carries mode 0, so tapping it
        // reports 0, not its row position 1.
        addMode(1, context.getResources().getString(R.string.gps_mode_1));
        addMode(0, context.getResources().getString(R.string.gps_mode_2));
        addMode(8, context.getResources().getString(R.string.gps_mode_3));
        addMode(5, context.getResources().getString(R.string.gps_mode_4));
        addMode(9, context.getResources().getString(R.string.gps_mode_5));
        addMode(206, context.getResources().getString(R.string.close));
        gpsModeAdapter = new GpsModeAdapter(gpsModeInfoList);
        gpsModeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                dismiss();
                if (onClickListener!=null){
                    onClickListener.onClick(gpsModeAdapter.getItem(position).getMode());
                }
            }
        });
        gpsModeAdapter.setSelectMode(gpsMode);
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(gpsModeAdapter);
    }

    private void addMode(int mode, String name){
        GpsModeInfo gpsModeInfo = new GpsModeInfo();
        gpsModeInfo.setMode(mode);
        gpsModeInfo.setName(name);
        gpsModeInfoList.add(gpsModeInfo);
    }


    private void initView() {
        tvSport = findViewById(R.id.tv_sport);
        rvContent = findViewById(R.id.rv_content);
    }

    public interface OnClickListener{
        void onClick(int mode);
    }

    /**
     * Can be set after construction, because the click handler reads the field only at tap time.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
