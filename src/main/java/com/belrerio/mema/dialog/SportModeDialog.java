/*
 * Presents a bottom sheet listing sport modes in a vertical RecyclerView, with the current mode
 * passed to the adapter as the selected one. Tapping a row closes the dialog and passes that row's
 * mode value to the CallBack set through setCallBack.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.SportModeAdapter;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.bean.SportMode;
import com.belrerio.mema.utils.SpaceItemDecoration;

import java.util.List;

public class SportModeDialog extends BaseBottomDialog {

    private TextView tvSport;
    private RecyclerView rvContent;

    private SportModeAdapter sportModeAdapter;

    public SportModeDialog(Context context, List<SportMode> sportModes, int selectMode) {
        super(context);
        setContentView(R.layout.dialog_sport_mode);
        initView();
        sportModeAdapter = new SportModeAdapter(R.layout.item_sport_mode, sportModes);
        sportModeAdapter.setSelectMode(selectMode);
        // The reported mode is read from the tapped item through the adapter, not from the row
        // index; with no callback set, the tap only closes the dialog.
        sportModeAdapter.setOnItemClickListener((adapter, view, position) -> {
            sportModeAdapter.notifyDataSetChanged();
            dismiss();
            if (callBack != null) {
                callBack.onSelect(sportModeAdapter.getItem(position).getMode());
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.addItemDecoration(new SpaceItemDecoration(25, context));
        rvContent.setAdapter(sportModeAdapter);
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        tvSport = findViewById(R.id.tv_sport);
        rvContent = findViewById(R.id.rv_content);
    }

    /**
     * This is null until setCallBack is called, and the click handler checks for null before using
     * it.
     */
    private CallBack callBack;

    public interface CallBack {
        void onSelect(int mode);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
