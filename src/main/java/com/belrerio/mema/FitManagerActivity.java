/*
 * Loads the current user's ride files from the local database into a list whose taps share the
 * file. The title's right button toggles a selection mode, and setSelectMode keeps the adapter,
 * the button text and the delete bar in step with it. Delete asks for confirmation, then removes
 * each ticked file from storage, from its database row and from the list.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.FitManagerAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.FileUploadEntity;
import com.belrerio.mema.dialog.AskDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The ride files kept on this phone (imported, merged, recorded by the phone or pulled from the
 * device; FileUploadUtils lists them). A tap shares a file; in selection mode the ticked files can
 * be deleted, from the phone and from the list.
 */
public class FitManagerActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private TextView tvDelete;
    private FitManagerAdapter fitManagerAdapter;
    /**
     * True while items are being ticked; item taps then stop sharing and the delete bar is shown.
     */
    private boolean selectMode;
    /**
     * Kept so onDestroy can close a dialog that is still showing when the screen goes.
     */
    private AskDialog askDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fit_manager);
        ctvTitle = findViewById(R.id.ctv_title);
        tvDelete = findViewById(R.id.tv_delete);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.screens_fit_manager));
        ctvTitle.setRightClick(v -> setSelectMode(!selectMode));
        tvDelete.setOnClickListener(v -> showDeleteDialog());
        // The query result is copied into a new list, so the adapter holds its own list that
        // entries can be removed from.
        fitManagerAdapter = new FitManagerAdapter(new ArrayList<>(DbUtils.queryFileUploadEntityList(getUserId_2())));
        fitManagerAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!selectMode && !isFastClick()) {
                shareFile(new File(fitManagerAdapter.getItem(position).getFilePath()));
            }
        });
        RecyclerView rvContent = findViewById(R.id.rv_content);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(fitManagerAdapter);
        // Called once here to set the starting state: the right text reads select and the delete
        // bar is hidden.
        setSelectMode(false);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        fitManagerAdapter.selectClick(selectMode);
        ctvTitle.setRightText(getResString(selectMode ? R.string.cancel : R.string.screens_select));
        tvDelete.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    private void showDeleteDialog() {
        // With nothing ticked, a delete tap does nothing; cancel in the dialog also leaves the
        // selection as it was.
        if (fitManagerAdapter.getSelectList().isEmpty()) {
            return;
        }
        askDialog = new AskDialog(this, getResString(R.string.delete), getResString(R.string.screens_delete_files));
        askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
            @Override
            public void clickConfirm() {
                deleteSelected();
            }

            @Override
            public void clickCancel() {
            }
        });
        askDialog.show();
    }

    /**
     * The selection holds file names, so every file with a ticked name goes.
     */
    private void deleteSelected() {
        // The names are copied first, so the loop checks against a fixed set of names while
        // entries are removed.
        List<String> names = new ArrayList<>(fitManagerAdapter.getSelectList());
        List<FileUploadEntity> data = fitManagerAdapter.getData();
        // Walking from the end keeps the indices of entries not yet visited valid after
        // data.remove(i).
        for (int i = data.size() - 1; i >= 0; i--) {
            FileUploadEntity entity = data.get(i);
            if (names.contains(entity.getFileName())) {
                File file = new File(entity.getFilePath());
                // A missing file or a failed delete does not stop the rest: the row and the list
                // entry go either way, and a failed delete is only logged.
                if (file.exists() && !file.delete()) {
                    logMsg("file not deleted: " + file);
                }
                DbUtils.delFileUploadEntity(entity);
                data.remove(i);
                fitManagerAdapter.deleteItem(entity);
            }
        }
        setSelectMode(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(askDialog);
    }
}
