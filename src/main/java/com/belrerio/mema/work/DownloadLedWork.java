/*
 * Background job that downloads one file into a given directory and holds the worker thread until
 * the download callback fires. A CountDownLatch turns the callback-based download into a
 * synchronous wait. A volatile flag carries a failure from the callback back to doWork, which then
 * asks WorkManager to retry.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.download.FileDownloadCallback;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class DownloadLedWork extends Worker {

    private final WorkerParameters mWorkerParameters;
    /**
     * Set by onFail or by an interrupted wait, and read by doWork once the wait ends; volatile
     * makes a write from the callback thread visible to the worker thread.
     */
    private volatile boolean mDownloadFailed;


    public DownloadLedWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mWorkerParameters = workerParams;

    }

    @NonNull
    @Override
    public Result doWork() {
        String fileUrl = mWorkerParameters.getInputData().getString("FILE_URL");
        String fileDir = mWorkerParameters.getInputData().getString("FILE_Path");
        // The download is awaited; a failed download is retried. Progress and the saved file
        // are not reported.
        downloadLedImage(fileUrl, fileDir);
        if (mDownloadFailed) {
            return Result.retry();
        }
        return Result.success();
    }


    private void downloadLedImage(String fileUrl, String fileDir) {
        // A count of 1 means either onSuccess or onFail alone releases the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        RetrofitUtils.downloadUrl(fileUrl).execute(fileDir, new FileDownloadCallback<File>() {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onSuccess(File file) {
                latch.countDown();
            }

            @Override
            public void onFail(Throwable e) {
                mDownloadFailed = true;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupted wait counts as a failure, so the work is retried. The thread's
            // interrupt status, which catching InterruptedException clears, is set again.
            mDownloadFailed = true;
            Thread.currentThread().interrupt();
        }
    }

}
