/*
 * Builds a settings row from an inflated layout holding a title, a value and an arrow. XML
 * attributes set the title text, its colour and whether the arrow shows, and callers later set or
 * read the value.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belrerio.mema.R;

public class CommSettingItemView extends LinearLayout {

    private TextView tvTitle, tvValue;

    private ImageView ivArrow;

    public CommSettingItemView(Context context) {
        this(context, null);
    }

    public CommSettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommSettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Attributes are read by index: 0 is arrow visibility (shown by default), 1 is the title,
        // and 2 is the title colour (the grey tone by default).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommSettingItemView);
        boolean isShowArrow = typedArray.getBoolean(0, true);
        int titleColor = typedArray.getColor(2, getResources().getColor(R.color.black_3));
        String title = typedArray.getString(1);
        typedArray.recycle();

        // Must run before the title and arrow are set, since it assigns those fields.
        init(context);

        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);
        if (isShowArrow) {
            ivArrow.setVisibility(VISIBLE);
        } else {
            ivArrow.setVisibility(GONE);
        }
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.comm_setting_item, this, false);
            initView(view);

            addView(view);


        }
    }


    public void setValue(String value) {
        tvValue.setText(value);
    }

    public String getVal() {
        String value = tvValue.getText().toString();
        // Empty text reads as "0". Otherwise every non-digit is stripped, so "12 km" gives "12"
        // and "1,200" gives "1200", while text with no digits gives an empty string.
        return TextUtils.isEmpty(value) ? "0" : value.replaceAll("[^0-9]", "");
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }


    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvValue = view.findViewById(R.id.tv_value);
        ivArrow = view.findViewById(R.id.iv_arrow);
    }
}
