/*
 * Builds its three children in code, with 16 dp padding all round: a title that takes all spare
 * width, a grey value text aligned to the end, and a fixed arrow icon. The title is read once from
 * the layout's android:text attribute. The setters after that only change the texts or hide the
 * arrow.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;

/**
 * Settings row: title on the left, value and an arrow on the right. The title comes from
 * android:text in the layout or from setItemData.
 */
public class UserItemView extends LinearLayout {

    private final TextView tvTitle;
    private final TextView tvContent;
    private final ImageView ivRight;

    public UserItemView(Context context) {
        this(context, null);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Density turns 16 dp into pixels, e.g. 32 px on a density-2 screen.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Only android:text is requested, so index 0 is that attribute; with no attrs or no text,
        // the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black_3));
        tvTitle.setText(title);
        // Width 0 with weight 1 lets the title take the space left after the value and arrow,
        // which pushes them to the right edge.
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvContent = new TextView(context);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setTextColor(ContextCompat.getColor(context, R.color.black_9));
        tvContent.setGravity(Gravity.END);
        addView(tvContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ivRight = new ImageView(context);
        ivRight.setImageResource(R.drawable.ic_arrow_gray);
        addView(ivRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItemData(String title, String content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * Nothing in this class makes the arrow visible again.
     */
    public void setRightGone() {
        ivRight.setVisibility(GONE);
    }

    /**
     * The record number row: the number stands in the title place and the row has no arrow.
     */
    public void setIcpContent(String content) {
        tvTitle.setText(content);
        // Clearing the value keeps an earlier value from showing beside the number.
        tvContent.setText("");
        ivRight.setVisibility(GONE);
    }
}
