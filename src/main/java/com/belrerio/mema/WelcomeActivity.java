/*
 * Waits for the start button. Its handler stores the flag, picks the next screen from the saved
 * user and finishes, so back does not return here.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.UserInfoHelper;

/**
 * First start, shown once the privacy terms are accepted. Start stores "isFirst", so later starts
 * go from the splash straight on, and opens Home for a saved user or the log-in screen.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.tv_start).setOnClickListener(v -> {
            SPUtils.putBoolean("isFirst", true);
            // Any saved user entity counts as logged in; its contents are not checked here.
            boolean hasUser = UserInfoHelper.getInstance().getUserInfoEntity() != null;
            startActivity(new Intent(this, hasUser ? HomeActivity.class : LoginActivity.class));
            finish();
        });
        setApplyNavigationBars();
    }
}
