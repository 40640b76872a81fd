/*
 * Sends one route statistics update, built from a data type and a route id, to the route
 * share/download endpoint. doWork reads both values from the input data and hands them to
 * updateStatistics. Because that method is public and static, it can also be called without
 * scheduling a worker.
 */
package com.belrerio.mema.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrerio.mema.network.BaseResponse;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.RouteStatisticsRequest;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class UpdateRouteStatisticWork extends Worker {

    private final WorkerParameters mWorkerParameters;

    public UpdateRouteStatisticWork(@NonNull Context context,
                                    @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mWorkerParameters = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Both keys default to 0 when missing, and 0 is then sent as is.
        int dataType = mWorkerParameters.getInputData().getInt("dataTypes", 0);
        int routeId = mWorkerParameters.getInputData().getInt("routeId", 0);
        updateStatistics(dataType, routeId);
        return Result.success();
    }

    public static void updateStatistics(int dataType, int routeId) {
        RouteStatisticsRequest param = new RouteStatisticsRequest();
        param.setDataTypes(dataType);
        param.setRouteId(routeId);
        RetrofitUtils.getApiUrl().updateRouteShareDownload(param)
                .subscribe(new Observer<BaseResponse<Object>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull BaseResponse<Object> baseResponse) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
