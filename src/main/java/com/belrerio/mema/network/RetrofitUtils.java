/*
 * Builds the app's single Retrofit ApiService and keeps it in static fields, along with helpers
 * for multipart parts and download requests. init must run before getApiUrl or downloadUrl, which
 * otherwise hand out null. The OkHttp client uses 60 s timeouts, allows per-request timeout
 * overrides through MyTimeoutInterceptor and reports download progress. Progress updates are
 * posted to the main thread and go to the one static download callback.
 */
package com.belrerio.mema.network;

import android.os.Handler;
import android.os.Looper;

import com.belrerio.mema.network.download.DownloadRequest;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.network.download.ProgressInterceptor;
import com.belrerio.mema.network.download.ProgressListener;
import com.belrerio.mema.utils.Constant;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    public static final String TAG = "okHttp";
    /**
     * In seconds, applied to connect, read and write.
     */
    public static final int DEFAULT_TIME = 60;
    private static Handler handler;

    public static ApiService getApiUrl() {
        return mApiService;
    }

    private static ApiService mApiService;

    public static void init() {
        // Uses the main Looper so progress reaches the callback on the UI thread, whichever OkHttp
        // thread reads the bytes.
        handler = new Handler(Looper.getMainLooper());
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        // Updates with zero bytes or an unknown or zero content length are dropped, and the done
        // flag is not passed on. The callback is read when the posted runnable runs, not when the
        // update arrives, and one static callback serves every download.
        ProgressInterceptor progressInterceptor = new ProgressInterceptor( new ProgressListener() {
            @Override
            public void update(String url, long bytesRead, long contentLength, boolean done) {

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fileDownloadCallback != null && bytesRead > 0 && contentLength > 0) {
                                fileDownloadCallback.onProgress(bytesRead, contentLength);
                            }
                        }
                    });
                }
            }
        });

        // Interceptors run in the order they are added. The timeout interceptor must be added with
        // addInterceptor for its with*Timeout calls to be allowed.
        OkHttpClient build = new OkHttpClient().newBuilder()
                .readTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(new MyTimeoutInterceptor())
                .addInterceptor(progressInterceptor)
                .retryOnConnectionFailure(true) //失败重连
                .build();
        // Retrofit requires Constant.serverUrl to end with '/', otherwise build throws
        // IllegalArgumentException. The RxJava3 adapter lets ApiService methods return
        // Observables, and Gson converts the JSON bodies.
        mApiService = new Retrofit.Builder()
                .client(build)
                .baseUrl(Constant.serverUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static DownloadRequest downloadUrl(String url) {
        // Passes the current mApiService, which is null if init has not run yet.
        return new DownloadRequest(url, mApiService);
    }

    public static RequestBody createPartFromString(String string) {
        // A null string becomes an empty form field instead of failing.
        if (string == null) {
            string = "";
        }
        return RequestBody.create(string,
                MediaType.parse("multipart/form-data"));
    }

    public static MultipartBody.Part createFilePart(String key, File file) {
        // The file's name becomes the part's filename, and its bytes are read from disk when the
        // request body is written.
        RequestBody requestFile = RequestBody.create(
                file,
                MediaType.parse("multipart/form-data")
        );

        return MultipartBody.Part.createFormData(key, file.getName(), requestFile);
    }


    /**
     * Only one callback is held; each set replaces the previous one, and null stops progress
     * delivery.
     */
    private static FileDownloadCallback<File> fileDownloadCallback;

    public static void setFileDownloadCallback(FileDownloadCallback<File> callback) {
        fileDownloadCallback = callback;
    }


}
