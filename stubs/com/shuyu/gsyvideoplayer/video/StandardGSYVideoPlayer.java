// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not the library). It shows the title, the
// start button and the playback state, but it has no decoder: starting playback ends in the error
// state and reports onPlayError. Views come from getLayoutId() by the ids start, layout_top,
// layout_bottom, bottom_progressbar, title, back and fullscreen; any the layout lacks are made
// here.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout implements View.OnClickListener {
    public static final int CURRENT_STATE_NORMAL = 0, CURRENT_STATE_PREPAREING = 1, CURRENT_STATE_PLAYING = 2,
            CURRENT_STATE_PAUSE = 5, CURRENT_STATE_AUTO_COMPLETE = 6, CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected View mStartButton;
    protected ViewGroup mTopContainer, mBottomContainer;
    protected ProgressBar mBottomProgressBar;
    private TextView mTitleTextView;
    private ImageView mBackButton, mFullscreenButton;
    private RelativeLayout mBox;
    private String mUrl;
    private VideoAllCallBack mCallBack;
    private final boolean mFull;
    private final Paint mStatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable mDismissControl = this::hideAllWidget;

    public StandardGSYVideoPlayer(Context context) { this(context, false); }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mFull = fullFlag != null && fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFull = false;
        init(context);
    }

    /** 0: no layout of its own, the controls are made in code. */
    public int getLayoutId() { return 0; }

    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        setWillNotDraw(false);
        if (getLayoutId() != 0) inflate(context, getLayoutId(), this);
        mTopContainer = part("layout_top", new LinearLayout(context), null, RelativeLayout.ALIGN_PARENT_TOP);
        mBackButton = part("back", new ImageView(context), mTopContainer, 0);
        mTitleTextView = part("title", new TextView(context), mTopContainer, 0);
        mBottomContainer = part("layout_bottom", new LinearLayout(context), null, RelativeLayout.ALIGN_PARENT_BOTTOM);
        mFullscreenButton = part("fullscreen", new ImageView(context), mBottomContainer, 0);
        mStartButton = part("start", new ImageView(context), null, RelativeLayout.CENTER_IN_PARENT);
        mBottomProgressBar = part("bottom_progressbar", new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), null, RelativeLayout.ALIGN_PARENT_BOTTOM);
        mTitleTextView.setTextColor(Color.WHITE);
        mStartButton.setOnClickListener(this);
        setOnClickListener(this);
        mStatePaint.setColor(Color.WHITE);
        mStatePaint.setTextAlign(Paint.Align.CENTER);
        mStatePaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        changeUiToNormal();
    }

    /** The view with that id name from the layout, else made is added (to parent, or to a box over the player). */
    @SuppressWarnings("unchecked")
    private <T extends View> T part(String idName, T made, ViewGroup parent, int rule) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View found = id == 0 ? null : findViewById(id);
        if (found != null) return (T) found;
        if (parent == null) {
            if (mBox == null) addView(mBox = new RelativeLayout(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    rule == RelativeLayout.CENTER_IN_PARENT ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(rule);
            mBox.addView(made, lp);
        } else {
            parent.addView(made);
        }
        return made;
    }

    /**
     * cacheWithPlay is ignored here; in the library it makes the video be cached to disk while it
     * plays.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitleTextView.setText(title);
        setState(CURRENT_STATE_NORMAL);
    }

    public TextView getTitleTextView() { return mTitleTextView; }
    public ImageView getBackButton() { return mBackButton; }
    public ImageView getFullscreenButton() { return mFullscreenButton; }
    public void setVideoAllCallBack(VideoAllCallBack callBack) { mCallBack = callBack; }

    public void setEnlargeImageRes(int res) { if (!mFull) mFullscreenButton.setImageResource(res); }
    public void setShrinkImageRes(int res) { if (mFull) mFullscreenButton.setImageResource(res); }

    /** There is no picture to seek in, nor a full-screen window, so these switch nothing here. */
    public void setIsTouchWiget(boolean touch) { }
    public void setNeedOrientationUtils(boolean need) { }

    /** Prepares the url; with no decoder here this always ends in the error state. */
    public void startPlayLogic() {
        setState(CURRENT_STATE_PREPAREING);
        if (mCallBack != null) mCallBack.onStartPrepared(mUrl);
        setState(CURRENT_STATE_ERROR);
        if (mCallBack != null) mCallBack.onPlayError(mUrl);
    }

    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mCallBack != null) {
                if (mCurrentState == CURRENT_STATE_ERROR) mCallBack.onClickStartError(mUrl); else mCallBack.onClickStartIcon(mUrl);
            }
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            if (mCallBack != null) mCallBack.onClickStop(mUrl);
            setState(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mCallBack != null) mCallBack.onClickResume(mUrl);
            setState(CURRENT_STATE_PLAYING);
        }
    }

    /**
     * Only the state and controls change here; the library also pauses or resumes its media
     * player.
     */
    public void onVideoPause() { if (mCurrentState == CURRENT_STATE_PLAYING) setState(CURRENT_STATE_PAUSE); }
    public void onVideoResume() { if (mCurrentState == CURRENT_STATE_PAUSE) setState(CURRENT_STATE_PLAYING); }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == this) {
            if (mCallBack != null) mCallBack.onClickBlank(mUrl);
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                if (mBottomContainer.getVisibility() == VISIBLE) hideAllWidget(); else changeUiToPlayingShow();
            }
        }
    }

    private void setState(int state) {
        mCurrentState = state;
        cancelDismissControlViewTimer();
        switch (state) {
            case CURRENT_STATE_PREPAREING: changeUiToPlayingBufferingShow(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingShow(); break;
            case CURRENT_STATE_PAUSE: changeUiToPauseShow(); break;
            case CURRENT_STATE_AUTO_COMPLETE: changeUiToCompleteShow(); break;
            case CURRENT_STATE_ERROR: changeUiToError(); break;
            default: changeUiToNormal();
        }
        invalidate();
    }

    protected void cancelDismissControlViewTimer() { removeCallbacks(mDismissControl); }

    protected void setViewShowState(View view, int visibility) { if (view != null) view.setVisibility(visibility); }

    private void showControls(int bar) {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomProgressBar, bar);
        updateStartImage();
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    protected void changeUiToNormal() { showControls(INVISIBLE); }
    protected void changeUiToPlayingBufferingShow() { showControls(INVISIBLE); }
    protected void changeUiToPauseShow() { showControls(INVISIBLE); }
    protected void changeUiToCompleteShow() { showControls(VISIBLE); }
    protected void changeUiToError() { showControls(INVISIBLE); }

    protected void changeUiToPlayingShow() {
        showControls(INVISIBLE);
        postDelayed(mDismissControl, 2500);
    }

    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String state = mCurrentState == CURRENT_STATE_ERROR ? "Cannot play this video"
                : mCurrentState == CURRENT_STATE_PREPAREING ? "Loading" : null;
        if (state != null) canvas.drawText(state, getWidth() / 2f, getHeight() * 0.75f, mStatePaint);
    }
}
