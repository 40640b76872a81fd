package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.download.FileDownloadCallback;

import java.io.File;

/**
 * Worker that downloads the file at "FILE_URL" into the directory "FILE_Path".
 */
public class DownloadLedWork extends Worker {

    private final WorkerParameters mWorkerParameters;


    public DownloadLedWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;

    }

    @NonNull
    @Override
    public Result doWork() {
        String fileUrl = mWorkerParameters.getInputData().getString("FILE_URL");
        String fileDir = mWorkerParameters.getInputData().getString("FILE_Path");
        // Success is returned whatever the download does. The callbacks are empty, so progress,
        // the saved file and errors are not reported.
        downloadLedImage(fileUrl, fileDir);
        return Result.success();
    }


    private void downloadLedImage(String fileUrl, String fileDir) {
        RetrofitUtils.downloadUrl(fileUrl).execute(fileDir, new FileDownloadCallback<File>() {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onSuccess(File file) {

            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

}
