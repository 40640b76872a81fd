/*
 * Lets the user pick a workout file from the app's external files folder and hands its name and
 * path back to the calling screen. The "type" extra picks the mode: 1, or no extra at all, lists
 * .fit files from the fit and .myfit subfolders, and any other value lists .gpx and .kml files
 * from gpx. The add methods fill fileList before the adapter is built. Tapping a row returns the
 * file as the activity result and closes the screen.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.SelectFileAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFileActivity extends BaseActivity {

    private TextView tvPathTitle;
    private TextView tvPath;
    private RecyclerView rvFile;
    private CommonTitleView ctvTitle;

    /**
     * Rows shown in the list, in the order the add methods append them; the click handler reads
     * from it by adapter position, so its order must match the display order.
     */
    private List<File> fileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStateBarWhite();

        setContentView(R.layout.activity_select_file);
        initView();

        ctvTitle.setBackClick(this);

        fileList = new ArrayList<>();
        // In FIT mode the fit folder is scanned before .myfit, so files from fit come first in the
        // list.
        if (getIntent().getIntExtra("type", 1) == 1) {
            addFit();
            addMyFit();
            tvPathTitle.setText(getResString(R.string.file_path));
            // This path text is only shown to the user; the files themselves are read from
            // FileUtil.getExternalFilesDir().
            tvPath.setText("Android/data/com.belrerio.mema/files/fit");
        } else {
            addGpx();
            tvPathTitle.setText(getResString(R.string.gpx_file_path));
            tvPath.setText("Android/data/com.belrerio.mema/files/gpx");
        }
        SelectFileAdapter selectFileAdapter = new SelectFileAdapter(R.layout.item_select_file, fileList);
        selectFileAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent();
            intent.putExtra("result", fileList.get(position).getName());
            intent.putExtra("path", fileList.get(position).getPath());
            // -1 is Activity.RESULT_OK; the caller reads the bare file name from "result" and the
            // full path from "path".
            setResult(-1, intent);
            finish();
        });

        rvFile.setLayoutManager(new LinearLayoutManager(this));
        rvFile.setAdapter(selectFileAdapter);
    }

    /**
     * Adds every regular file in the fit subfolder whose name, trimmed and lower-cased, ends in
     * .fit, so "RIDE.FIT " also matches. listFiles returns null when the folder is missing or
     * unreadable, and the list is then left unchanged.
     */
    private void addFit() {
        String path = FileUtil.getExternalFilesDir() + File.separator + "fit";
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.trim().toLowerCase().endsWith(".fit")) {
                        fileList.add(file);
                    }
                }
            }
        }
    }

    /**
     * Uses the same filter as addFit, applied to the .myfit subfolder.
     */
    private void addMyFit() {
        String path = FileUtil.getExternalFilesDir() + File.separator + ".myfit";
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.trim().toLowerCase().endsWith(".fit")) {
                        fileList.add(file);
                    }
                }
            }
        }
    }

    /**
     * Accepts .gpx and .kml names, case-insensitive after trimming; subfolders are skipped, not
     * searched.
     */
    private void addGpx() {
        String path = FileUtil.getExternalFilesDir() + File.separator + "gpx";
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.trim().toLowerCase().endsWith(".gpx") || fileName.trim().toLowerCase().endsWith(".kml")) {
                        fileList.add(file);
                    }
                }
            }
        }
    }

    private void initView() {
        tvPathTitle = findViewById(R.id.tv_path_title);
        tvPath = findViewById(R.id.tv_path);
        rvFile = findViewById(R.id.rv_file);
        ctvTitle = findViewById(R.id.ctv_title);
    }
}
