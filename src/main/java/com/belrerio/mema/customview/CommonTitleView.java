/*
 * Provides a title bar made of a back area, a title, and a right-hand area with an icon and text,
 * inflated once and exposed through setters. The title comes from an XML attribute. The back area
 * either finishes an activity or runs a caller's listener, whichever was set last. The caller
 * shows, hides and wires the right area.
 */
package com.belrerio.mema.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

public class CommonTitleView extends RelativeLayout {
    private LinearLayout llCommonBack;
    private TextView tvCommonTitle;
    private ImageView ivCommonRight;
    private RelativeLayout rlCommonRight;
    private TextView tvRight;
    private ImageView ivBack;


    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 0 holds the title text; a null value leaves the title empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        String title = typedArray.getString(0);
        typedArray.recycle();

        init(context);

        tvCommonTitle.setText(title);
    }

    private void init(Context context) {
        // Inflates without attaching and then adds the root as the only child, so its layout
        // params come from this RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_common_title, this, false);
        initView(view);
        addView(view);
    }

    public void setBackClick(Activity activity) {
        // Replaces any listener set by setBackClickListener, and the reverse also holds, because a
        // view keeps one click listener.
        llCommonBack.setOnClickListener(view -> activity.finish());
    }

    public void setBackDraw(int resId) {
        ivBack.setImageResource(resId);
    }

    public void setBackClickListener(OnClickListener onClickListener) {
        llCommonBack.setOnClickListener(onClickListener);
    }

    public void changeTitle(String title) {
        tvCommonTitle.setText(title);
    }

    /**
     * Expects a resolved colour int, while setTitleColor and setRightTextColor instead take colour
     * resource ids.
     */
    public void changeTitleColor(int color) {
        tvCommonTitle.setTextColor(color);
    }

    public void setRightDraw(int resourceId) {
        ivCommonRight.setImageResource(resourceId);
    }

    /**
     * 设置右侧不可见
     */
    public void setRightGone() {
        // INVISIBLE hides the right area but keeps its space in the layout.
        rlCommonRight.setVisibility(INVISIBLE);
    }

    public void setBackGone() {
        // Also INVISIBLE, so the back area keeps its space.
        llCommonBack.setVisibility(INVISIBLE);
    }

    public void setRightVisible() {
        rlCommonRight.setVisibility(VISIBLE);
    }

    public void setBackVisibility() {
        llCommonBack.setVisibility(VISIBLE);
    }

    /**
     * 设置点击事件
     */
    public void setRightClick(OnClickListener onClickListener) {
        rlCommonRight.setOnClickListener(onClickListener);
    }


    public void setRightText(String rightText) {
        tvRight.setText(rightText);
    }

    public void setRightTextColor(int resId) {
        tvRight.setTextColor(ContextCompat.getColor(getContext(), resId));
    }

    public void setRightTextBold() {
        tvRight.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setTitleColor(int color) {
        tvCommonTitle.setTextColor(getContext().getResources().getColor(color));
    }

    public void setTitleMaxLen(int length) {
        // Caps the title width at the given number of ems on one line, with an ellipsis at the end
        // when it overflows; TruncateAt.valueOf("END") is TruncateAt.END.
        tvCommonTitle.setMaxEms(length);
        tvCommonTitle.setSingleLine(true);
        tvCommonTitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
    }

    private void initView(View view) {
        llCommonBack = view.findViewById(R.id.ll_common_back);
        tvCommonTitle = view.findViewById(R.id.tv_common_title);
        ivCommonRight = view.findViewById(R.id.iv_common_right);
        rlCommonRight = view.findViewById(R.id.rl_common_right);
        tvRight = view.findViewById(R.id.tv_right);
        ivBack = view.findViewById(R.id.iv_back);
    }

    /**
     * Exposes the back container, not just its icon, so callers can change its listener or
     * visibility directly.
     */
    public View getBackView() {
        return llCommonBack;
    }

    public ImageView getIvCommonRight() {
        return ivCommonRight;
    }

    public String getTitle() {
        return tvCommonTitle.getText().toString();
    }
}
