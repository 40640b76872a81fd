package com.belrerio.mema.network;

/**
 * The observer the screens pass to the API calls. BaseObserver does the work: it turns the reply
 * status into one onSuccess or onFailure call and forces the log-out on codes 20200/20201.
 */
public abstract class MyObserver<T> extends BaseObserver<T> {
}
