/*
 * Plays one video whose URL and title arrive as the "source" and "title" intent extras, using a
 * CustomVideoPlayView from GSYVideoPlayer. onCreate configures the player, wires an
 * OrientationUtils to the full-screen button, registers the activity as the player's
 * VideoAllCallBack and starts playback. onPause, onResume and onDestroy pass the lifecycle on to
 * the player and the library. The back button and configuration changes both read
 * OrientationUtils' screen type. While getScreenType() returns 0, a back press toggles the
 * full-screen state instead of closing, and a configuration change removes the player's bottom
 * margin.
 */
package com.belrerio.mema;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CustomVideoPlayView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * @decribe：GSYVideoPlayer 播放
 */

public class PlayVideoActivity extends BaseActivity implements VideoAllCallBack {
    private final String TAG = "PlayVideo";
    //视频播放控件
    private CustomVideoPlayView videoPlayer;

    private OrientationUtils orientationUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // Must run first, because every later line in onCreate uses videoPlayer, which initView
        // looks up from the layout just set.
        initView();
        videoPlayer.setEnlargeImageRes(R.drawable.ic_full_screen);
        videoPlayer.setShrinkImageRes(R.drawable.ic_exit_full);
        String source = getIntent().getStringExtra("source");
        String title = getIntent().getStringExtra("title");

        videoPlayer.setUp(source, true, title);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        //设置旋转
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });

        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(true);
        //设置返回按键功能
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoPlayer.setNeedOrientationUtils(true);
        // Registered before startPlayLogic so that callbacks raised while playback starts, such as
        // onPrepared, already reach this activity.
        videoPlayer.setVideoAllCallBack(this);

        videoPlayer.startPlayLogic();
    }

    private void initView() {
        videoPlayer = findViewById(R.id.video_player);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player held by the library's static manager, not only this view, then
        // detaches the orientation listener; the null check covers a destroy before onCreate
        // reached the assignment of orientationUtils.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");
        // Screen type 0 sets the bottom margin to zero; any other type restores a 40dp margin,
        // converted to pixels by dipToPx.
        if (orientationUtils.getScreenType() == 0) {
            //横屏
            videoPlayer.setBottomMargin(0);
        } else {
            videoPlayer.setBottomMargin(dipToPx(40f));
        }
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == 0) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onStartPrepared(String url, Object... objects) {
        Log.e(TAG, "onStartPrepared");
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        Log.e(TAG, "onPrepared");

        //取消控件的自动隐藏
        videoPlayer.cancelDismissControl();
    }

    @Override
    public void onClickStartIcon(String url, Object... objects) {
        Log.e(TAG, "onClickStartIcon");
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
        Log.e(TAG, "onClickStartError");
    }

    @Override
    public void onClickStop(String url, Object... objects) {
        Log.e(TAG, "onClickStop");
    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {
        Log.e(TAG, "onClickStopFullscreen");
    }

    @Override
    public void onClickResume(String url, Object... objects) {
        Log.e(TAG, "onClickResume");
    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {
        Log.e(TAG, "onClickResumeFullscreen");
    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {
        Log.e(TAG, "onClickSeekbar");
    }

    /**
     * This and the callbacks after it are required by VideoAllCallBack but do nothing, not even
     * logging; add behaviour here to react to full-screen changes, seek gestures or play errors.
     */
    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {

    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
        Log.e(TAG, "onAutoComplete");
    }

    @Override
    public void onComplete(String url, Object... objects) {
        Log.e(TAG, "onComplete");
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {

    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {

    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onQuitSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {

    }

    @Override
    public void onClickBlank(String url, Object... objects) {

    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {

    }
}
