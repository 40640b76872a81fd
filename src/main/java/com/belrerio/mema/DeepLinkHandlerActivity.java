/*
 * Handles files shared to the app or opened with it. The URI is taken from a send intent's stream
 * extra or from the intent data. A recognised track file is copied into a per-user folder on a
 * background task, then the matching import screen opens with the copied path and the original
 * name. .fit files go to AddRecordActivity through an import_fit folder, .gpx and .kml files go to
 * AddRouteActivity through an import_gpx folder, and other files or failed copies go to
 * HomeActivity.
 */
package com.belrerio.mema;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UriUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DeepLinkHandlerActivity extends BaseActivity {

    private final static String TAG = "DeepLinkHandler";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        dealFileOpen(getIntent());

    }

    /**
     * A reused instance gets the new share or open request here, so the same handling runs as in
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        dealFileOpen(intent);
    }


    private void dealFileOpen(Intent intent){

        // With no stored user info there is no user id for the import folder, so the user is
        // logged out instead of importing.
        if (UserInfoHelper.getInstance().getUserInfoEntity() == null) {
            userLogout();
            return;
        }

        if (intent != null) {
            String action = intent.getAction();
            // Shares carry the file in EXTRA_STREAM, while open requests and other actions carry
            // it as the intent data.
            if (Intent.ACTION_SEND.equals(action)) {
                Log.e(TAG,"系统分享");
                Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                dealUri(fileUri);
            } else {
                Uri fileUri = intent.getData();
                dealUri(fileUri);
            }
        }else {
            startActivity(new Intent(getContext(), HomeActivity.class));
            finish();
        }
    }

    private void dealUri(Uri fileUri){

        if (fileUri != null) {

            Log.e(TAG,"getScheme=="+fileUri.getScheme());
            String fileName = UriUtils.getFileNameForUri(getContext(), fileUri);
            if (fileName != null) {
                Log.e(TAG,"fileName=="+fileName);

                // Matching is by the suffix of the display name and is case-sensitive; the ..bin
                // forms also count, e.g. ride.fit..bin goes to the record import.
                if (fileName.endsWith(".fit") || fileName.endsWith(".fit..bin")) {

                    showLoadingDialog();
                    // doOnIOThread copies the content off the UI thread and passes the path to
                    // setT; doOnUIThread then gets that value, hides the loading dialog and
                    // chooses the next screen.
                    doTask(new Task<String>() {
                        @Override
                        public void doOnUIThread(String s) {
                            hideLoadingDialog();

                            // Without a path the import cannot start, so the user is sent home
                            // instead.
                            if (s == null) {
                                startActivity(new Intent(getContext(), HomeActivity.class));
                                finish();
                                return;
                            }
                            Intent intent = new Intent(getContext(), AddRecordActivity.class);
                            intent.putExtra("path", s);
                            // The original display name travels with the path so the next screen
                            // has both.
                            intent.putExtra("name", fileName);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void doOnIOThread() {

                            ContentResolver contentResolver = getContentResolver();
                            // Copies go under the app's external files directory, split per user,
                            // e.g. <files>/<userId>/import_fit/ride.fit.
                            String folder = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "import_fit";
                            File folderFile = new File(folder);
                            if (!folderFile.exists()) {
                                folderFile.mkdirs();
                            }
                            try {
                                // The URI may point at another app's content, so it is read
                                // through the ContentResolver instead of as a file path; an
                                // existing file with the same name is overwritten.
                                InputStream inputStream = contentResolver.openInputStream(fileUri);
                                // keep only the last path segment so the copy stays inside the folder
                                File file = new File(folder, new File(fileName).getName());
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                FileUtil.copyStream(inputStream, fileOutputStream);
                                String filePath = file.getPath();
                                Log.e(TAG,"filePath=="+filePath);
                                setT(filePath);

                                fileOutputStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (fileName.endsWith(".gpx") || fileName.endsWith(".gpx..bin") || fileName.endsWith(".kml") || fileName.endsWith(".kml..bin")) {
                    // GPX and KML share the route import and the same import_gpx folder.
                    showLoadingDialog();
                    doTask(new Task<String>() {
                        @Override
                        public void doOnUIThread(String s) {
                            hideLoadingDialog();

                            if (s == null) {
                                startActivity(new Intent(getContext(), HomeActivity.class));
                                finish();
                                return;
                            }
                            Intent intent = new Intent(getContext(), AddRouteActivity.class);
                            intent.putExtra("path", s);
                            intent.putExtra("name", fileName);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void doOnIOThread() {

                            ContentResolver contentResolver = getContentResolver();
                            String folder = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "import_gpx";
                            File folderFile = new File(folder);
                            if (!folderFile.exists()) {
                                folderFile.mkdirs();
                            }
                            try {
                                InputStream inputStream = contentResolver.openInputStream(fileUri);
                                // keep only the last path segment so the copy stays inside the folder
                                File file = new File(folder, new File(fileName).getName());
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                FileUtil.copyStream(inputStream, fileOutputStream);
                                String filePath = file.getPath();
                                Log.e(TAG,"filePath=="+filePath);
                                setT(filePath);

                                fileOutputStream.close();
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Unsupported types, a missing name and a null URI all end on the home screen.
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                }
            } else {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }

    }
}
