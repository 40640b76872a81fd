/*
 * OkHttp interceptor that lets a single request override the client's connect, read and write
 * timeouts. The request carries headers named by the three constants, with values in milliseconds.
 * A missing or empty header keeps the chain's current value. The request is passed on unchanged,
 * headers included.
 */
package com.belrerio.mema.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MyTimeoutInterceptor implements Interceptor {

    public static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";

    public static final String READ_TIMEOUT = "READ_TIMEOUT";

    public static final String WRITE_TIMEOUT = "WRITE_TIMEOUT";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // These start from the client's settings: 60000 ms each when the client comes from
        // RetrofitUtils.
        int connectTimeout =  chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();
        int writeTimeout = chain.writeTimeoutMillis();

        Request request = chain.request();

        String connectNew = request.header(CONNECT_TIMEOUT);
        String readNew = request.header(READ_TIMEOUT);
        String writeNew = request.header(WRITE_TIMEOUT);

        // A non-numeric value makes parseInt throw NumberFormatException out of intercept. A
        // READ_TIMEOUT header of "5000" gives a 5 s read timeout and leaves the other two as they
        // were.
        if (!TextUtils.isEmpty(connectNew)) connectTimeout = Integer.parseInt(connectNew);
        if (!TextUtils.isEmpty(readNew)) readTimeout = Integer.parseInt(readNew);
        if (!TextUtils.isEmpty(writeNew)) writeTimeout = Integer.parseInt(writeNew);

        Response proceed;
        try {
            // The with*Timeout calls work only in an application interceptor, which is how
            // RetrofitUtils adds this one; the returned chain applies the new values to this
            // request only.
            proceed =  chain
                    .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .proceed(request);
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so callers see the original error.
            e.printStackTrace();
            throw e;
        }


        return proceed;
    }
}
