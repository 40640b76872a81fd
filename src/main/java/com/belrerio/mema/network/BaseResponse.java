/*
 * Generic holder that pairs a reply's status with its typed payload; with no setter or
 * constructor, both fields get values only by reflection.
 */
package com.belrerio.mema.network;

/**
 * The envelope of every reply from the app's server: a status code (200 on success) and the data.
 */
public class BaseResponse<T> {

    private int status;

    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
