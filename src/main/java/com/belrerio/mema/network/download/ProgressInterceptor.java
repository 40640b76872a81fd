/*
 * Wraps the response body of a marked request in ProgressResponseBody, whose source counts bytes
 * as the caller reads them and reports each read to the listener. Counting happens on the reading
 * thread while the body is consumed, not when the interceptor returns.
 */
package com.belrerio.mema.network.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the read progress of the bodies of requests marked with the header "Is_Download: true".
 */
public class ProgressInterceptor implements Interceptor {

    private final ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        // Unmarked requests and responses with no body pass through unchanged. The header value is
        // compared case-sensitively to "true", so "TRUE" does not mark a request.
        if (body == null || !"true".equals(request.header("Is_Download"))) {
            return response;
        }
        return response.newBuilder()
                .body(new ProgressResponseBody(request.url().toString(), body, listener))
                .build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(String url, ResponseBody body, ProgressListener listener) {
            this.url = url;
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and cached, so repeated source() calls share one
            // stream and one running total instead of restarting at 0.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long total = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // -1 marks the end of the body
                        total += read != -1 ? read : 0;
                        // Called on every read, the last one with done true; contentLength comes
                        // from the wrapped body and can be -1 when the length is unknown. With
                        // 8192-byte reads, a 20000-byte body reports 8192, then 16384, then 20000,
                        // and finally 20000 again with done.
                        listener.update(url, total, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
