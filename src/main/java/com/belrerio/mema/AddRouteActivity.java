/*
 * Lets the user pick a route file, either passed in through the "path" and "name" intent extras or
 * chosen through the system chooser, and then opens a route editor for it. A chosen file is
 * accepted only if its name ends in ".gpx" or ".kml". On a background task it is copied into a
 * per-user "import_gpx" folder, and the copy's path is stored in filePath. Upload parses filePath
 * with XmlUtils.pareXml off the UI thread and needs at least two points before it starts
 * CreateRouteMapboxActivity or CreateRouteActivity with source 1 and the file path.
 */
package com.belrerio.mema;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.PairXmlResult;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UriUtils;
import com.belrerio.mema.utils.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddRouteActivity extends BaseActivity implements View.OnClickListener {

  private CommonTitleView ctvTitle;
  private LinearLayout llSelectFile;
  private TextView tvFileName;
  private LinearLayout llSelectType;
  private TextView tvType;
  private TextView tvUpload;
  private SingleDialog singleDialog;

  /**
   * Set only by the type dialog: the first entry (ride) maps to 2 and the second (drive) to 1. It
   * stays 0 until the user makes a choice.
   */
  private int routeType;

  // 选择文件的路径
  private String filePath;

  /**
   * Only a RESULT_OK result whose Intent carries a Uri goes on. The file name is shown in
   * tvFileName before it is validated, so a rejected name still appears on screen.
   */
  private final ActivityResultLauncher<Intent> launcherSelectFile = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    if (result.getResultCode() == Activity.RESULT_OK) {
      Intent intent = result.getData();
      if (intent != null) {
        Uri uri = intent.getData();
        if (uri != null) {
          String fileName = UriUtils.getFileNameForUri(this, uri);
          tvFileName.setText(fileName);
          // The check is case-sensitive, so "track.GPX" is rejected. On rejection filePath keeps
          // its earlier value.
          if (fileName == null || (!fileName.endsWith(".gpx") && !fileName.endsWith(".kml"))) {
            showToast(R.string.error_gpx_file);
          } else {
            doTask(new Task<Void>() {
              @Override
              public void doOnIOThread() {
                ContentResolver contentResolver = getContentResolver();

                // Builds the path external files dir / user id / import_gpx, which keeps each
                // user's imports apart. The folder is created on first use.
                String directoryPath = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "import_gpx";
                File dir = new File(directoryPath);
                if (!dir.exists()) {
                  dir.mkdirs();
                }

                try {
                  InputStream inputStream = contentResolver.openInputStream(uri);

                  // getName() keeps only the last path segment, so a reported name like "a/b.gpx"
                  // is stored as "b.gpx" inside the folder. An existing file with that name is
                  // overwritten by the stream.
                  File gpxFile = new File(directoryPath, new File(fileName).getName());

                  FileOutputStream fos = new FileOutputStream(gpxFile);

                  FileUtil.copyStream(inputStream, fos);

                  // filePath changes only after the copy finishes. If opening or copying throws,
                  // it is cleared.
                  filePath = gpxFile.getPath();
                  // 关闭流
                  fos.close();
                  inputStream.close();
                } catch (Exception e) {
                  e.printStackTrace();
                  filePath = null;
                }

              }

              @Override
              public void doOnUIThread(Void t) {
                // After a failed copy filePath is null, and a later upload then stops at the
                // empty-path toast.
                if (filePath == null) {
                  return;
                }
                File file = new File(filePath);
                filePath = file.getPath();
              }
            });

          }
        } else {
          showToast(R.string.error_gpx_file);
        }


      }
    }
  });


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_route);

    initView();

    ctvTitle.setBackClick(this);
    llSelectFile.setOnClickListener(this);
    llSelectType.setOnClickListener(this);
    tvUpload.setOnClickListener(this);
    ctvTitle.setBackClick(this);

    // With no extras both values are null, so upload refuses until a file is picked.
    Intent intent = getIntent();
    String path = intent.getStringExtra("path");
    String name = intent.getStringExtra("name");
    filePath = path;
    tvFileName.setText(name);


    setApplyStatusBars(ctvTitle);
    setApplyNavigationBars();
  }

  private void initView() {
    ctvTitle = findViewById(R.id.ctv_title);
    llSelectFile = findViewById(R.id.ll_select_file);
    tvFileName = findViewById(R.id.tv_file_name);
    llSelectType = findViewById(R.id.ll_select_type);
    tvType = findViewById(R.id.tv_type);
    tvUpload = findViewById(R.id.tv_upload);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tv_upload) {
      // isFastClick drops rapid repeat taps, so one press starts only one parse task.
      if (isFastClick()) {
        return;
      }
      upload();
    } else if (id == R.id.ll_select_type) {
      showTypeDialog();
    } else if (id == R.id.ll_select_file) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      // Any openable document can be chosen here. The extension filter is applied only in
      // launcherSelectFile's callback.
      launcherSelectFile.launch(Intent.createChooser(intent, ""));
    }
  }


  /**
   * Preselects the entry whose text matches tvType. If nothing matches, for example before any
   * choice, position 0 is used.
   */
  private void showTypeDialog() {
    List<String> list = new ArrayList<>();
    list.add(getResString(R.string.ride_route));
    list.add(getResString(R.string.drive_route));
    int currentPos = 0;
    for (int i = 0; i < list.size(); i++) {
      String item = list.get(i);
      if (item.equals(tvType.getText().toString())) {
        currentPos = i;
        break;
      }
    }
    singleDialog = new SingleDialog(this, list, getResString(R.string.type), currentPos);
    singleDialog.setSelectClickListener((s, i1) -> {
      tvType.setText(s);
      if (i1 == 0) {
        routeType = 2;
      } else {
        routeType = 1;
      }
    });
    singleDialog.show();
  }

  /**
   * Parsing runs on the IO thread and the result is passed to the UI thread through setT. The
   * loading dialog is hidden before any of the checks below.
   */
  private void upload() {
    if (TextUtils.isEmpty(filePath)) {
      showToast(R.string.error_gpx_file);
      return;
    }
    showLoadingDialog();
    doTask(new Task<PairXmlResult>() {
      @Override
      public void doOnIOThread() {
        PairXmlResult result = XmlUtils.pareXml(filePath);
        setT(result);

      }

      @Override
      public void doOnUIThread(PairXmlResult result) {
        hideLoadingDialog();
        if (result == null) {
          showToast(R.string.error_gpx_file);
          return;
        }
        // A result with zero or one point gets the same toast as a parse failure.
        if (result.getGpsLatLngList().size() < 2) {
          showToast(R.string.error_gpx_file);
          return;
        }
        // Picks the editor: the Google Play flag wins and leads to the Mapbox editor. Otherwise
        // the Chinese flag leads to CreateRouteActivity, and anything else falls back to Mapbox.
        // Every branch passes the same extras.
        if (Constant.isGooglePlay) { // google play 只用mapbox
          Intent intent1 = new Intent(getContext(), CreateRouteMapboxActivity.class);
          intent1.putExtra("source", 1);
          intent1.putExtra("gpxFilePath", filePath);
          startActivity(intent1);
        } else if (Constant.isChinese) { // 中文地图
          Intent intent1 = new Intent(getContext(), CreateRouteActivity.class);
          intent1.putExtra("source", 1);
          intent1.putExtra("gpxFilePath", filePath);
          startActivity(intent1);
        }else {
          Intent intent1 = new Intent(getContext(), CreateRouteMapboxActivity.class);
          intent1.putExtra("source", 1);
          intent1.putExtra("gpxFilePath", filePath);
          startActivity(intent1);
        }
      }
    });

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // singleDialog is still null if the type dialog was never opened.
    closeDialogSafety(singleDialog);
  }
}
