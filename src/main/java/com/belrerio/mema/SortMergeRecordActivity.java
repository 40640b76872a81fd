/*
 * Lets the user reorder the records queued for merging under one motion, by long-press drag, and
 * then go on to a merge preview. The list comes from recordViewModel for the "motionId" extra. The
 * move listener rearranges recordData.mergeList in place and notifies the adapter, and only
 * motionId is passed on to the preview screen. Continuing needs at least two records. A
 * MergeOkEvent posted on EventBus closes this screen, so the subscriber is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.SortRecordAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.CommonTipDialog;
import com.belrerio.mema.eventbus.MergeOkEvent;
import com.belrerio.mema.utils.Constant;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SortMergeRecordActivity extends BaseActivity{

    private CommonTitleView ctvTitle;

    private SwipeRecyclerView rvContent;

    private TextView tvNext;

    private RecordData recordData;
    private SortRecordAdapter sortRecordAdapter;
    /**
     * Identifier read from the intent and forwarded to the preview screen. It is 0 when the extra
     * is missing.
     */
    private long motionId;

    /**
     * Created the first time a tip is shown and reused for later tips. It is closed in onDestroy.
     */
    private CommonTipDialog commonTipDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_merge_record);
        initView();
        ctvTitle.setBackClick(this);

        motionId = getIntent().getLongExtra("motionId",0L);

        // getRecordData must return a non-null RecordData for this id, because its mergeList is
        // read right away.
        recordData = recordViewModel.getRecordData(motionId);

        sortRecordAdapter = new SortRecordAdapter(R.layout.item_sort_record,recordData.mergeList);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // Long-press drag is the only reordering gesture turned on here. Each move is reported to
        // mItemMoveListener.
        rvContent.setLongPressDragEnabled(true);
        rvContent.setOnItemMoveListener(mItemMoveListener);
        rvContent.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // When a drag ends, the row returns to a white background and its drag marker is
                // hidden. During a drag only the marker is shown; the background is not changed.
                if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                    viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.INVISIBLE);
                } else if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                    viewHolder.itemView.findViewById(R.id.view_drag).setVisibility(View.VISIBLE);
                }
            }
        });
        rvContent.setAdapter(sortRecordAdapter);

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                // A merge needs two or more records. With fewer, a tip dialog explains the minimum
                // and no preview is started.
                if (recordData.mergeList.size() < 2) {
                    showCommonDialog(getResString(R.string.min_merge_count));
                    return;
                }
                // Google Play builds always open PreviewMergeActivity. Other builds open the Amap
                // preview only when Constant.isChinese is set, so both non-Chinese paths reach the
                // same screen.
                if (Constant.isGooglePlay) {
                    Intent intent = new Intent(getContext(), PreviewMergeActivity.class);
                    intent.putExtra("motionId", motionId);
                    startActivity(intent);
                } else {
                    if (Constant.isChinese) {
                        Intent intent = new Intent(getContext(), PreviewMergeAmapActivity.class);
                        intent.putExtra("motionId", motionId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), PreviewMergeActivity.class);
                        intent.putExtra("motionId", motionId);
                        startActivity(intent);
                    }
                }
            }
        });
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // Checking isRegistered first avoids the exception EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Applies drag moves and dismissals to recordData.mergeList, the list handed to the adapter's
     * constructor, and then sends the matching notify call.
     */
    private final OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Item被拖拽时，交换数据，并更新adapter。
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            // The dragged item is shifted one step at a time instead of being swapped with the
            // target, so rows in between keep their order. Example: moving from 1 to 3 swaps (1,2)
            // and then (2,3), turning A,B,C,D into A,C,D,B.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(recordData.mergeList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(recordData.mergeList, i, i - 1);
                }
            }
            // After the loop the list matches a single move from fromPosition to toPosition, so
            // one notifyItemMoved covers it. Returning true accepts the move.
            sortRecordAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // Item被滑动删除时删除数据，并更新adapter。
            int position = srcHolder.getAdapterPosition();
            // The entry is removed before notifyItemRemoved so the adapter sees the new size when
            // it updates.
            recordData.mergeList.remove(position);
            sortRecordAdapter.notifyItemRemoved(position);
        }
    };

    /**
     * Runs on the main thread. Once a merge has completed this screen finishes, so back navigation
     * no longer returns to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mergeOkEvent(MergeOkEvent event) {
        finish();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        tvNext = findViewById(R.id.tv_next);
    }

    private void showCommonDialog(String tip) {
        if (commonTipDialog == null) {
            commonTipDialog = new CommonTipDialog(this);
        }
        commonTipDialog.setContent(tip);
        commonTipDialog.setNoClose();
        commonTipDialog.setConfirmText();
        // The confirm listener is set again on every call, replacing the previous one, and it only
        // dismisses the dialog.
        commonTipDialog.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonTipDialog.dismiss();
            }
        });
        commonTipDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog field may still be null here if no tip was ever shown.
        closeDialogSafety(commonTipDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
