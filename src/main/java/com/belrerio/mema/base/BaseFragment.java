/*
 * Provides an abstract fragment base that tracks first-time and ongoing visibility through the
 * lifecycle. onViewCreated arms a first-visible flag, and the first onResume then fetches the
 * ViewModels and calls onFragmentFirstVisible. onResume, onPause and onHiddenChanged each report
 * visibility through onFragmentVisibleChange. The class also offers helpers for toasts, a single
 * shared loading dialog, web page launches keyed by a showType code, device commands and logout.
 * doTask runs work on an IO thread and then on the main thread, bound to the view lifecycle. The
 * Context captured in onAttach backs most helpers, so they need the fragment attached.
 */
package com.belrerio.mema.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belrerio.mema.LoginActivity;
import com.belrerio.mema.SlopeHelpActivity;
import com.belrerio.mema.MyWebViewActivity;
import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.ble.bean.CommandEntity;
import com.belrerio.mema.constant.PermissionRequestCode;
import com.belrerio.mema.dialog.LoadingDialog;
import com.belrerio.mema.eventbus.UserLogoutEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BleUtils;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.IntentUtils;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.ShareUtil;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.ToastUtils;
import com.belrerio.mema.utils.UserInfoHelper;
import com.belrerio.mema.viewmodel.CommunityViewModel;
import com.belrerio.mema.viewmodel.DeviceViewModel;
import com.belrerio.mema.viewmodel.ExerciseViewModel;
import com.belrerio.mema.viewmodel.HomeViewModel;
import com.belrerio.mema.viewmodel.RecordViewModel;
import com.belrerio.mema.viewmodel.RouteViewModel;
import com.belrerio.mema.viewmodel.ViewModelHelper;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.trello.rxlifecycle4.components.support.RxFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends RxFragment implements PermissionRequestCode {

    private final static String TAG = "BaseFragment";
    /**
     * Set in onAttach and used by the dialog, intent and resource helpers, so these must not be
     * called before attachment.
     */
    protected Context context;
    /**
     * True from onViewCreated until the first onResume. onDestroyView and onDestroy set it back so
     * a recreated view triggers the first-visible path again.
     */
    private boolean isFirstVisible;
    private boolean isFragmentVisible;

    /**
     * These stay null until the first onResume after the view is created, and are taken from the
     * ViewModelHelper singleton.
     */
    public CommunityViewModel communityViewModel;
    public RecordViewModel recordViewModel;
    public RouteViewModel routeViewModel;
    public DeviceViewModel deviceViewModel;
    public ExerciseViewModel exerciseViewModel;
    public HomeViewModel homeViewModel;
    /**
     * Created lazily and reused by both show methods and by hideLoadingDialog.
     */
    private LoadingDialog loading;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //初始化标记位
        isFirstVisible = true;
        isFragmentVisible = false;

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 在fragment首次可见时回调，可在这里进行加载数据，保证只在第一次打开Fragment时才会加载数据，
     * 这样就可以防止每次进入都重复加载数据
     */
    protected void onFragmentFirstVisible() {
        Log.e(TAG, getName() + " onFragmentFirstVisible");
    }

    /**
     * 当前fragment是否可见
     */
    public boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    protected void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 在这里实现Fragment数据的缓加载
     *
     * @param isVisible
     */
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    /**
     * 当Fragment被FragmentTransaction show() 或者 hide() 时会回调此方法
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, getName() + " onHiddenChanged hidden==" + hidden);
        // Only show and hide calls reach here. The flag simply mirrors hidden and is not combined
        // with the resumed state.
        isFragmentVisible = !hidden;
        onFragmentVisibleChange(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstVisible) {
            // The ViewModels are fetched before onFragmentFirstVisible, so subclass loading code
            // in that callback can already use them.
            communityViewModel = ViewModelHelper.getInstance().getCommunityViewModel();
            recordViewModel = ViewModelHelper.getInstance().getRecordViewModel();
            routeViewModel = ViewModelHelper.getInstance().getRouteViewModel();
            deviceViewModel = ViewModelHelper.getInstance().getDeviceViewModel();
            exerciseViewModel = ViewModelHelper.getInstance().getExerciseViewModel();
            homeViewModel = ViewModelHelper.getInstance().getHomeViewModel();

            onFragmentFirstVisible();
            // Cleared after the callback, so it runs once per created view.
            isFirstVisible = false;
        }
        /**
         * isHidden() 如果当前fragment被隐藏了则为true否则为false
         */
        isFragmentVisible = !isHidden();
        Log.e(TAG, getName() + " onResume isFragmentVisible==" + isFragmentVisible);

        // Runs on every resume even when visibility has not changed, so overrides must tolerate
        // repeated calls with true.
        onFragmentVisibleChange(isFragmentVisible);
    }

    /**
     * Returns an empty string when the fragment has no activity or the lookup throws.
     * showToast(int) would then show empty text.
     */
    public String getResString(int id) {
        try {
            if (getActivity() != null) {
                return getActivity().getResources().getString(id);
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause always reports invisible, which pairs with the visible report in onResume.
        isFragmentVisible = false;
        onFragmentVisibleChange(false);
    }

    /**
     * Runs the toast on the UI thread so callers may be on any thread. Nothing happens once the
     * fragment is detached.
     */
    public void showToast(String content) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                ToastUtils.show(content);
            });
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                ToastUtils.show(getResString(resId));
            });
        }
    }

    public void showLoadingDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (loading==null){
                    loading = new LoadingDialog(context);
                }
                // Both show methods share one dialog instance, so each sets cancelability every
                // time. Otherwise a setting from the previous call would carry over.
                loading.setCancelable(true);
                loading.setCanceledOnTouchOutside(true);
                loading.show();
            });
        }
    }


    public void showNoCancelLoadingDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (loading==null){
                    loading = new LoadingDialog(context);
                }
                loading.setCancelable(false);
                loading.setCanceledOnTouchOutside(false);
                loading.show();
            });
        }
    }

    public void hideLoadingDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                try {
                    // Guards against hiding a dialog that was never created or is already closed.
                    // Any exception is printed and not rethrown.
                    if (loading!=null && loading.isShowing()){
                        loading.hideDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

    }

    public void keepScreenOn(boolean screenOn) {
        if (getActivity() != null) {
            if (screenOn) {
                getActivity()
                        .getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity()
                        .getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public void closeDialogSafety(Dialog dialog) {
        AppUtils.closeDialogSafety(getActivity(), dialog);
    }
    /**
     * The showType extra is passed as a string. MyWebViewActivity decides which page each code
     * opens.
     */
    public void showConnectHelp() {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("showType", "6");
        startActivity(intent);
    }


    protected void changeDevice() {
        DeviceController.getInstance().changeDevice();
    }

    public void showUserAgreement() {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("showType", "1");
        startActivity(intent);
    }

    public void showPrivacyPolicy() {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("showType", "3");
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides any loading dialog and resets both flags, so the next view gets a fresh
        // first-visible callback.
        hideLoadingDialog();
        isFirstVisible = true;
        isFragmentVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the view teardown in case the fragment is destroyed without a separate view
        // teardown having already cleared this state.
        hideLoadingDialog();
        isFirstVisible = true;
        isFragmentVisible = false;
    }

    public boolean isFastClick() {
        return ClickUtil.isFastClick();
    }

    public void sendCommandData(CommandEntity commandEntity) {
        DeviceController.getInstance().sendCommandEntity(commandEntity);
    }

    protected String getName() {
        // Returns the concrete subclass name for log tags.
        return getClass().getSimpleName();
    }

    public Drawable getResDrawable(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public int getResColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    public void jumpPage(Class<?> cls) {
        IntentUtils.startActivity(context, cls);
    }

    public int dipToPx(float dp) {
        return AppUtils.dipToPx(context, dp);
    }

    /**
     * Traces as follows: subscribeOn puts doOnIOThread on an IO thread, and the create block then
     * completes without emitting items. On the main thread, onComplete then calls doOnUIThread
     * with task.getT(). If doOnIOThread throws, the error reaches onError and the UI step is
     * skipped.
     */
    public <T> void doTask(Task<T> task) {
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Throwable {
                Log.e("RxScheduler", getName() + " create");
                task.doOnIOThread();
                emitter.onComplete();
            }
        }).share().compose(observableToMain())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("RxScheduler", getName() + " onSubscribe");
                    }

                    @Override
                    public void onNext(T t) {
                        Log.e("RxScheduler", getName() + " onNext");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("RxScheduler", getName() + " onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.e("RxScheduler", getName() + " onComplete");
                        task.doOnUIThread(task.getT());
                    }
                });

    }

    /**
     * Subscribes on IO, delivers on the main thread, ends the stream at the fragment's
     * DESTROY_VIEW event, and disposes on IO.
     */
    public <T> ObservableTransformer<T, T> observableToMain() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .unsubscribeOn(Schedulers.io());
    }

    public void closeDefaultAnimator(RecyclerView mRecyclerView) {
        // The cast requires a SimpleItemAnimator. Any other animator type throws
        // ClassCastException, while a null animator is skipped.
        SimpleItemAnimator defaultItemAnimator =
                (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (defaultItemAnimator != null) {
            defaultItemAnimator.setAddDuration(0);
            defaultItemAnimator.setChangeDuration(0);
            defaultItemAnimator.setMoveDuration(0);
            defaultItemAnimator.setRemoveDuration(0);
            // With zero durations and change animations off, notifyItemChanged redraws the row
            // without a crossfade flash.
            defaultItemAnimator.setSupportsChangeAnimations(false);
            mRecyclerView.setItemAnimator(defaultItemAnimator);
        }
    }

    public void sharePic(File picFile) {
        ShareUtil.sharePic(context, picFile);

    }

    public void sharePicToWx(File picFile) {
        ShareUtil.sharePicToWx(context, picFile);
    }

    public void openWeb(String url) {
        AppUtils.openWeb(context, url);
    }

    public void logMsg(String msg) {
        DeviceController.getInstance().logMsg(msg);
    }

    public String getSession() {
        return UserInfoHelper.getInstance().getSession();
    }

    public long getUserId() {
        return UserInfoHelper.getInstance().getUserId();
    }

    public boolean isBlueEnable() {
        return BleUtils.isBlueEnable();
    }


    public void checkLocPermissions(boolean bgAuth) {
        try {
            // If the host is not a BaseActivity, the cast throws, the exception is printed, and no
            // permission check runs.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity != null) {
                baseActivity.checkLocPermissions(bgAuth);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public void showDialogSafety(Dialog dialog) {
        AppUtils.showDialogSafety(getActivity(), dialog);
    }


    public void userLogout() {
        hideLoadingDialog();
        // Logout first stores -1 as the current user and clears the in-memory user. It then opens
        // LoginActivity and posts UserLogoutEvent for EventBus subscribers, and this fragment's
        // activity is not finished here.
        SPUtils.putLong("current_user", -1);
        UserInfoHelper.getInstance().setUserInfoEntity(null);
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        EventBus.getDefault().post(new UserLogoutEvent());
    }

    public void showH5(int type) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        // The numeric type is sent as its string form, matching the string codes used by the fixed
        // page helpers.
        intent.putExtra("showType", String.valueOf(type));
        startActivity(intent);
    }

    public void showH5(int type, int showType) {
        Intent intent = null;
        // Type 10 opens SlopeHelpActivity instead and drops showType; mapType is passed only to
        // MyWebViewActivity.
        if (type == 10) {
            intent = new Intent(context, SlopeHelpActivity.class);
            intent.putExtra("showType", String.valueOf(type));
            startActivity(intent);
            return;
        }
        intent = new Intent(context, MyWebViewActivity.class);
        // The showType parameter travels as an int extra named mapType, while type fills the
        // string showType extra.
        intent.putExtra("mapType", showType);
        intent.putExtra("showType", String.valueOf(type));
        startActivity(intent);
    }
}
