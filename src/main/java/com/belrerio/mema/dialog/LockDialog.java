/*
 * Full-screen dialog that cannot be cancelled and holds a HorizontalProgressView. show stretches
 * the window, resets progress to 0, cancels pending work and starts the bar 100 ms later. When the
 * view's callback fires, progress becomes 100 and the dialog closes 100 ms after that. getProgress
 * returns 100 only once that callback has run.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.belrerio.mema.R;
import com.belrerio.mema.customview.HorizontalProgressView;

import java.util.Objects;

public class LockDialog extends Dialog {

    private HorizontalProgressView hpView;
    private int progress;
    /**
     * The no-argument Handler binds to the creating thread's Looper, so both delayed tasks run on
     * that thread and stop clears all of them.
     */
    private final Handler handler = new Handler();
    public LockDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_lock);
        setCancelable(false);
        initView();

        hpView.setCallBack(() -> {
            // 解锁成功
            progress = 100;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 100);
        });
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = Objects.requireNonNull(getWindow()).getAttributes();
        lp.gravity = Gravity.CENTER;
        // -1 is MATCH_PARENT, so the window fills the screen both ways; zero decor padding removes
        // the default inset.
        lp.width = -1;
        lp.height = -1;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        progress = 0;
        // Drops any pending start or dismiss from an earlier show and stops the bar before the new
        // delayed start is queued.
        stop();
        // 延迟启动进度条
        handler.postDelayed(() -> {
            hpView.start();
        }, 100);
    }


    private void initView() {
        hpView = findViewById(R.id.hp_view);
    }

    public void stop() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        hpView.stop();
    }

    public int getProgress() {
        return progress;
    }
}
