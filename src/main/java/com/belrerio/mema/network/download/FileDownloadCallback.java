/*
 * Declares three outcomes: onSuccess with the result, onFail with the error, and onProgress with
 * the bytes so far and the total.
 */
package com.belrerio.mema.network.download;

/**
 * Result of a file download, delivered on the main thread.
 */
public interface FileDownloadCallback<T> {

    void onSuccess(T result);

    void onFail(Throwable e);

    void onProgress(long progress, long total);
}
