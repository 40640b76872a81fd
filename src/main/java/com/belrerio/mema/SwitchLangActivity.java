/*
 * Waits one second on the main thread, then opens Home and closes itself; if the screen is
 * destroyed first, the pending step is cancelled.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.eventbus.UserLogoutEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shown after the app language changes, while every other screen closes (UserLogoutEvent). After a
 * moment it reopens Home, which is then built in the new language.
 */
public class SwitchLangActivity extends BaseActivity {
    /**
     * Bound to the main looper, so the delayed step runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_lang);
        handler.postDelayed(() -> {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }, 1000);
    }

    /**
     * This screen outlives the close-down it belongs to.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogoutEvent(UserLogoutEvent userLogout) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending start of Home, so a screen that is already destroyed starts no
        // activity.
        handler.removeCallbacksAndMessages(null);
    }
}
