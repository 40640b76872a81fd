/*
 * Entry screen that decides where the app opens. Google Play builds, and runs where the "isFirst"
 * preference is already set, go straight to checkLoginStatus. Otherwise a privacy dialog is shown,
 * and confirming it starts several application services before the same check runs.
 * checkLoginStatus opens WelcomeActivity, LoginActivity or HomeActivity after a short delay and
 * then finishes this screen. All delayed work runs on one handler, which onDestroy clears.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.belrerio.mema.dialog.PrivacyStartDialog;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import me.jessyan.autosize.internal.CancelAdapt;

public class SplashActivity extends AppCompatActivity implements CancelAdapt {

    /**
     * Created on the main thread. It runs both the delayed navigation and the delayed finish.
     */
    private final Handler handler=new Handler();

    /**
     * Set on the first checkLoginStatus call, so navigation is scheduled at most once.
     */
    private boolean isLogin;

    private PrivacyStartDialog privacyStartDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // If this activity is not the root of its task, for example when the app is brought back
        // while other screens are open, it simply closes and leaves those screens in place.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (Constant.isGooglePlay) {
            checkLoginStatus();
            return;
        }
        boolean isFirst=SPUtils.getBoolean("isFirst");
        if(isFirst){
            checkLoginStatus();
        }else{
            startDialog();
        }
    }

    private void checkLoginStatus() {
        if (isLogin) {
            return;
        }
        isLogin = true;
        // Clears anything already pending before scheduling, so only this navigation is queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(()->{
            // isFirst is read again when the delayed task runs. On Google Play, where the dialog
            // is skipped, an unset flag sends the user to WelcomeActivity.
            boolean isFirst=SPUtils.getBoolean("isFirst");
            Intent intent;
            if(isFirst){
                // A null user entity means no stored login, so LoginActivity opens. Otherwise
                // HomeActivity opens.
                if(null==UserInfoHelper.getInstance().getUserInfoEntity()){
                    intent=new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    intent=new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
            }else{
                intent=new Intent(SplashActivity.this,WelcomeActivity.class);
                startActivity(intent);
            }
            // The finish call runs 1000 ms after the next screen starts. If the activity is
            // destroyed first, onDestroy removes this pending call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1000);
        },200);
    }

    private void startDialog() {
        privacyStartDialog = new PrivacyStartDialog(this);
        privacyStartDialog.setCallBack(new PrivacyStartDialog.CallBack() {
            @Override
            public void onUserClick() {
                Intent intent = new Intent(SplashActivity.this, MyWebViewActivity.class);
                intent.putExtra("showType", "1");
                startActivity(intent);
            }

            @Override
            public void onPrivacyClick() {
                Intent intent = new Intent(SplashActivity.this, MyWebViewActivity.class);
                intent.putExtra("showType", "3");
                startActivity(intent);
            }

            @Override
            public void onCancel() {
                // Cancelling the dialog closes the splash without navigating anywhere.
                finish();
            }

            @Override
            public void onConfirm() {
                // These services start only after consent is confirmed, and before navigation is
                // scheduled.
                MyApplication.getInstance().initCrash();
                MyApplication.getInstance().initFacebox();
                MyApplication.getInstance().submitPolicyGrantResult();
                MyApplication.getInstance().initNetState();
                MyApplication.getInstance().registerActivityListener();
                MyApplication.getInstance().initMapbox();
                MyApplication.getInstance().initScreenAdapter();
                checkLoginStatus();
            }
        });
        AppUtils.showDialogSafety(this, privacyStartDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        AppUtils.closeDialogSafety(this, privacyStartDialog);
    }
}
