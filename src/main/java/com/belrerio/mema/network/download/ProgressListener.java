/*
 * Receives an update call from ProgressInterceptor after each read with the running total; done is
 * true when a read reached the end of the body.
 */
package com.belrerio.mema.network.download;

/**
 * Told how far the body of a download has been read.
 */
public interface ProgressListener {

    void update(String url, long bytesRead, long contentLength, boolean done);
}
