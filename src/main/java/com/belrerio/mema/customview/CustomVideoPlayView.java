/*
 * Extends the GSYVideoPlayer standard player with a second start button, start_1, from layout
 * cus_video_play, whose clicks also go to the start handling. The main start button shows a stop
 * icon while playing and a start icon otherwise. The second button is visible only when paused,
 * complete or in error, and is hidden in the normal, playing and buffering states. hideAllWidget
 * keeps the top and bottom bars and the main button visible, so the controls stay on screen.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrerio.mema.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class CustomVideoPlayView extends StandardGSYVideoPlayer {

    private ImageView iv_start_1;

    public CustomVideoPlayView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CustomVideoPlayView(Context context) {
        super(context);
    }

    public CustomVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The layout from getLayoutId must contain start_1, since its click listener is set right
        // away.
        iv_start_1 = findViewById(R.id.start_1);
        iv_start_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the click to the base player's clickStartIcon, so both buttons share one
                // action.
                clickStartIcon();
            }
        });
    }

    @Override
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            // Only the playing state gets the stop icon; error and every other state get the start
            // icon.
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.ic_play_stop);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.ic_play_start);

            } else {
                imageView.setImageResource(R.drawable.ic_play_start);
            }
        }
    }


    public void setBottomMargin(int margin) {
        // The cast needs the bottom container to sit in a RelativeLayout; the call resets the
        // left, top and right margins to 0 and sets only the bottom one.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomContainer.getLayoutParams();
        layoutParams.setMargins(0,0,0,margin);
        mBottomContainer.setLayoutParams(layoutParams);
    }

    public void cancelDismissControl() {
        // Stops the base player's timer that hides the controls.
        cancelDismissControlViewTimer();
    }

    @Override
    protected void hideAllWidget() {
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mTopContainer, VISIBLE);
        // Only the thin bottom progress bar and the second start button are hidden; the containers
        // and the main button are set visible instead.
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(iv_start_1, INVISIBLE);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        setViewShowState(iv_start_1, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(iv_start_1, INVISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        setViewShowState(iv_start_1, VISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        setViewShowState(iv_start_1, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        setViewShowState(iv_start_1, VISIBLE);
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        setViewShowState(iv_start_1, VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cus_video_play;
    }
}
