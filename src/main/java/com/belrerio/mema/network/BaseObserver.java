/*
 * RxJava observer for API calls that return a BaseResponse. It turns each response status into
 * exactly one outcome: onSuccess with the payload, onFailure with a code and a string resource id,
 * or a forced logout. Statuses 20200 and 20201 mark the user as logged out through UserInfoHelper
 * and post a ForceLogoutEvent on the default EventBus instead of calling either callback.
 * Transport errors arriving in onError become a no-internet or generic failure. Code 9999 marks
 * failures that have no usable server status.
 */
package com.belrerio.mema.network;

import android.util.Log;

import com.belrerio.mema.R;
import com.belrerio.mema.eventbus.ForceLogoutEvent;
import com.belrerio.mema.utils.UserInfoHelper;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    private static final String TAG ="BaseObserver";
    /**
     * No Disposable is kept, so this class cannot cancel the subscription itself.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // A null response still reaches the subclass as a generic 9999 failure rather than being
        // dropped.
        if (response == null) {
            Log.e(TAG, "response==null");
            onFailure(9999, R.string.CODE_Error);
            return;
        }

        int code = response.getStatus();
        switch (code) {
            // Status 0 is reported as 9999, not 0.
            case 0:
                onFailure(9999, R.string.CODE_Error);
                break;
            case 991:
                onFailure(code, R.string.already_exists);
                break;
            case 1005:
                onFailure(code, R.string.no_data);
                break;
            // Neither onSuccess nor onFailure runs for these two statuses. The logout flag is set
            // before the post so that event handlers that run during the post already see it.
            case 20200:
            case 20201:
                UserInfoHelper.getInstance().setLogout(true);
                ForceLogoutEvent event = new ForceLogoutEvent();
                if (20201 ==code) {
                    event.setTip(R.string.CODE_20201);
                }else{
                    event.setTip(R.string.CODE_20200);
                }
                EventBus.getDefault().post(event);
                break;
            // Status 200 is the only path to onSuccess, and getData is passed on even when it is
            // null. An exception thrown inside a subclass's onSuccess is caught and turned into a
            // 9999 failure.
            case 200:
                try {
                    onSuccess(response.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(9999, R.string.CODE_Error);
                }
                break;
            case 20503:
                onFailure(code, R.string.CODE_20503);
                break;
            case 20504:
                onFailure(code, R.string.CODE_20504);
                break;
            case 20505:
                onFailure(code, R.string.enter_password);
                break;
            case 20506:
                onFailure(code, R.string.code_null);
                break;
            case 20501:
                onFailure(code, R.string.no_account);
                break;
            case 20508:
                onFailure(code, R.string.CODE_20508);
                break;
            case 20513:
                onFailure(code, R.string.CODE_20513);
                break;
            // Several statuses reuse another status's message (20560 uses CODE_120004, 120001 uses
            // CODE_20508) while keeping their own code.
            case 20560:
                onFailure(code, R.string.CODE_120004);
                break;
            case 20530:
                onFailure(code, R.string.CODE_20530);
                break;
            case 20550:
                onFailure(code, R.string.account_err);
                break;
            case 30200:
                onFailure(code, R.string.CODE_30200);
                break;
            case 30201:
                onFailure(code, R.string.CODE_30201);
                break;
            case 205302:
                onFailure(code, R.string.CODE_205302);
                break;
            // These statuses show the generic message but pass their own code, so the caller can
            // still tell them apart.
            case 100210:
                onFailure(code, R.string.CODE_Error);
                break;
            case 100010:
                onFailure(code, R.string.code_100010);
                break;
            case 100011:
                onFailure(code, R.string.code_100011);
                break;
            case 100213:
                onFailure(code, R.string.CODE_Error);
                break;
            case 100214:
                onFailure(code, R.string.CODE_Error);
                break;
            case 100215:
                onFailure(code, R.string.CODE_Error);
                break;
            case 120000:
                onFailure(code, R.string.CODE_120000);
              break;
            case 120001:
                onFailure(code, R.string.CODE_20508);
                break;
            case 120002:
                onFailure(code, R.string.CODE_120002);
                break;
            case 120003:
                onFailure(code, R.string.CODE_120003);
                break;
            case 120004:
                onFailure(code, R.string.CODE_120004);
                break;
            case 120005:
                onFailure(code, R.string.CODE_120005);
                break;
            case 120006:
                onFailure(code, R.string.CODE_120006);
                break;
            case 130000:
                onFailure(code, R.string.CODE_130000);
                break;
            case 130001:
                onFailure(code, R.string.CODE_130001);
                break;
            // Any status not listed above is reported as 9999 with the generic message.
            default:
                onFailure(9999, R.string.CODE_Error);
                break;
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError=="+e.getMessage());
       // Unknown host, socket timeout and refused connection show the no-internet message. Any
       // other throwable, such as a parse failure, shows the generic message, and both use code
       // 9999.
       if (e instanceof UnknownHostException
                || e instanceof SocketTimeoutException
                || e instanceof ConnectException) {
            onFailure(9999, R.string.no_internet);
        } else {
            onFailure(9999, R.string.CODE_Error);
        }

    }

    @Override
    public void onComplete() {

    }

    /**
     * Receives the response's data as is, possibly null.
     */
    public abstract void onSuccess(T t);

    /**
     * code is the server status or 9999; errMsgRes is a string resource id for the user-facing
     * message.
     */
    public abstract void onFailure(int code, int errMsgRes);


}
