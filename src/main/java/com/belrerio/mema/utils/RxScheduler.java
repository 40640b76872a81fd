/*
 * Runs a Task through an RxJava Observable so the value produced by doOnIOThread reaches
 * doOnUIThread; RxHelper.observableToMain decides which threads each step runs on.
 */
package com.belrerio.mema.utils;

import android.util.Log;

import com.belrerio.mema.network.RxHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class RxScheduler {

    public static <T> void doTask(final Task<T> task) {
        Observable.create((ObservableEmitter<T> emitter) -> {
                    task.doOnIOThread();
                    // RxJava 3 forbids null in onNext, so a null result completes the stream
                    // instead; onComplete then passes null to doOnUIThread.
                    if (task.getT() == null) {
                        emitter.onComplete();
                    } else {
                        // No onComplete follows this onNext, so doOnUIThread runs exactly once
                        // either way.
                        emitter.onNext(task.getT());
                    }

                })
                .compose(RxHelper.observableToMain())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(T data) {
                        Log.e("RxScheduler", "onNext");
                        task.doOnUIThread(data);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An exception thrown by doOnIOThread arrives here and is only printed;
                        // doOnUIThread is not called.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.e("RxScheduler", "onComplete");
                        task.doOnUIThread(null);
                    }
                });
    }
}
