/*
 * An abstract two-step job that keeps one value of type T between its steps; getT returns null
 * until a subclass calls setT.
 */
package com.belrerio.mema.utils;

/**
 * One piece of background work for doTask: doOnIOThread runs on the io scheduler and keeps its
 * result with setT; doOnUIThread then gets that result on the main thread.
 */
public abstract class Task<T> {
    private T t;

    public abstract void doOnIOThread();

    public abstract void doOnUIThread(T t);

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }
}
