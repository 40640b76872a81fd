/*
 * RecyclerView with a vertical LinearLayoutManager built in. Each touch it receives, except a
 * cancel, asks the attached PanelSwitchHelper to hookSystemBackByPanelSwitcher. The helper is
 * optional and set after construction, and touches are then handled by the normal RecyclerView
 * logic.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.effective.android.panel.PanelSwitchHelper;

public class AutoHidePanelRecyclerView extends RecyclerView {

    /**
     * The helper stays null until setPanelSwitchHelper is called, and touches are only passed to
     * the list until then.
     */
    PanelSwitchHelper panelSwitchHelper;

    public void setPanelSwitchHelper(PanelSwitchHelper panelSwitchHelper) {
        this.panelSwitchHelper = panelSwitchHelper;
    }

    public AutoHidePanelRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoHidePanelRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHidePanelRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout manager is set in the constructor, so layout code does not need to supply
        // one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Cancel events are skipped, so an interrupted gesture does not trigger the panel helper.
        if (ev != null && ev.getAction() != MotionEvent.ACTION_CANCEL) {
            if (panelSwitchHelper != null) {
                panelSwitchHelper.hookSystemBackByPanelSwitcher();
            }
        }
        return super.onTouchEvent(ev);
    }
}
