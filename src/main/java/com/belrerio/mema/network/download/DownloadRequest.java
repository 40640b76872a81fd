/*
 * Fetches a URL through ApiService with RxJava and writes the body to a file. subscribeOn runs the
 * request and the map step on an io thread, and observeOn moves only the outcome to the main
 * thread. The same callback is also registered with RetrofitUtils before the request is made.
 */
package com.belrerio.mema.network.download;

import com.belrerio.mema.network.ApiService;
import com.belrerio.mema.network.RetrofitUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into a file. The body is written on the io thread; the callback gets the
 * file, the error and the progress on the main thread.
 */
public class DownloadRequest {

    private final String url;
    private final ApiService apiService;

    public DownloadRequest(String url, ApiService apiService) {
        this.url = url;
        this.apiService = apiService;
    }

    public void execute(String filePath, FileDownloadCallback<File> callback) {
        // RetrofitUtils hands the progress of ProgressInterceptor to this callback
        RetrofitUtils.setFileDownloadCallback(callback);
        // Any error from the request or from writeFile, including IOException, ends the chain in
        // callback::onFail on the main thread, and onSuccess then never runs.
        apiService.download(url)
                .subscribeOn(Schedulers.io())
                .map(body -> writeFile(body, filePath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, callback::onFail);
    }

    /**
     * Creates any missing parent folders, then copies the body in 8192-byte chunks until read
     * returns -1. try-with-resources closes both streams even when a write throws.
     */
    private static File writeFile(ResponseBody body, String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
}
