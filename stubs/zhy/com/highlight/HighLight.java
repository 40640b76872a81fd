// Stand-in for the HighLight guide library (zhy.com.highlight), not the library: lays a dark
// overlay over the activity with the given views lit through it and a tip layout placed next to
// each. With enableNext the views are shown one at a time.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.BaseLightShape;

public class HighLight {
    public static class MarginInfo {
        public float leftMargin = Float.NaN, topMargin = Float.NaN, rightMargin = Float.NaN, bottomMargin = Float.NaN;
    }

    public static class ViewPosInfo {
        public RectF rectF;
        int layoutId;
        MarginInfo marginInfo;
        BaseLightShape shape;
    }

    private final Activity mActivity;
    private final List<ViewPosInfo> mInfos = new ArrayList<>();
    private boolean mAutoRemove = true, mIntercept = true, mNext;
    private int mIndex;
    private HighLightInterface.OnClickCallback mClick;
    private FrameLayout mOverlay;

    public HighLight(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        mActivity = (Activity) context;
    }

    private ViewGroup anchor() { return mActivity.findViewById(android.R.id.content); }

    public HighLight autoRemove(boolean autoRemove) { mAutoRemove = autoRemove; return this; }

    /** true: the overlay takes all touches; false: touches also reach the views below. */
    public HighLight intercept(boolean intercept) { mIntercept = intercept; return this; }

    public HighLight enableNext() { mNext = true; return this; }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback callback) { mClick = callback; return this; }

    /** Runs the callback once the activity's views are laid out. */
    public HighLight setOnLayoutCallback(HighLightInterface.OnLayoutCallback callback) {
        anchor().post(callback::onLayouted);
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnBaseCallback pos, BaseLightShape shape) {
        return addHighLight(mActivity.findViewById(viewId), decorLayoutId, pos, shape);
    }

    public HighLight addHighLight(View view, int decorLayoutId, OnBaseCallback pos, BaseLightShape shape) {
        ViewGroup anchor = anchor();
        if (view == null) return this;
        int[] a = new int[2], v = new int[2];
        anchor.getLocationInWindow(a);
        view.getLocationInWindow(v);
        ViewPosInfo info = new ViewPosInfo();
        info.rectF = new RectF(v[0] - a[0], v[1] - a[1], v[0] - a[0] + view.getWidth(), v[1] - a[1] + view.getHeight());
        info.layoutId = decorLayoutId;
        info.shape = shape;
        info.marginInfo = new MarginInfo();
        pos.getPosition(anchor.getWidth() - info.rectF.right, anchor.getHeight() - info.rectF.bottom, new RectF(info.rectF), info.marginInfo);
        mInfos.add(info);
        return this;
    }

    public HighLight show() {
        if (mOverlay != null) return this;
        mOverlay = new FrameLayout(mActivity) {
            private final Paint mCut = new Paint();

            {
                setWillNotDraw(false);
                mCut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                if (getWidth() == 0 || getHeight() == 0) return;
                Bitmap light = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                for (ViewPosInfo info : shown()) if (info.shape != null) info.shape.shape(light, info);
                int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                canvas.drawColor(0xCC000000);
                canvas.drawBitmap(light, 0, 0, mCut);
                canvas.restoreToCount(save);
                light.recycle();
            }
        };
        mOverlay.setOnTouchListener((view, e) -> {
            if (e.getActionMasked() == (mIntercept ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN)) {
                if (mClick != null) mClick.onClick();
                if (mAutoRemove) remove();
            }
            return mIntercept;
        });
        anchor().addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addTips();
        return this;
    }

    private List<ViewPosInfo> shown() {
        if (!mNext) return mInfos;
        return mIndex < mInfos.size() ? mInfos.subList(mIndex, mIndex + 1) : new ArrayList<>();
    }

    private void addTips() {
        mOverlay.removeAllViews();
        for (ViewPosInfo info : shown()) {
            View tip = LayoutInflater.from(mActivity).inflate(info.layoutId, mOverlay, false);
            MarginInfo m = info.marginInfo;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tip.getLayoutParams());
            boolean right = Float.isNaN(m.leftMargin) && !Float.isNaN(m.rightMargin), bottom = Float.isNaN(m.topMargin) && !Float.isNaN(m.bottomMargin);
            lp.gravity = (right ? Gravity.RIGHT : Gravity.LEFT) | (bottom ? Gravity.BOTTOM : Gravity.TOP);
            lp.leftMargin = (int) (right || Float.isNaN(m.leftMargin) ? 0 : m.leftMargin);
            lp.rightMargin = (int) (right ? m.rightMargin : 0);
            lp.topMargin = (int) (bottom || Float.isNaN(m.topMargin) ? 0 : m.topMargin);
            lp.bottomMargin = (int) (bottom ? m.bottomMargin : 0);
            mOverlay.addView(tip, lp);
        }
        mOverlay.invalidate();
    }

    /** With enableNext: shows the next view, and removes the overlay after the last. */
    public HighLight next() {
        // Calling next before show shows the overlay in this stub, unlike HighLight, which throws
        // a NullPointerException.
        if (mOverlay == null) return show();
        mIndex++;
        if (mIndex >= mInfos.size()) remove(); else addTips();
        return this;
    }

    public void remove() {
        if (mOverlay == null) return;
        ViewGroup parent = (ViewGroup) mOverlay.getParent();
        if (parent != null) parent.removeView(mOverlay);
        mOverlay = null;
    }
}
