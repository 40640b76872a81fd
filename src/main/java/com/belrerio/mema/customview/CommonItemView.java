/*
 * Shows an icon beside a label in an inflated row. Both are taken once from XML attributes at
 * construction, and the class offers no setters to change them later.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belrerio.mema.R;

public class CommonItemView extends LinearLayout {

    private ImageView ivItem;
    private TextView tvItem;

    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Index 0 is the icon drawable and index 1 the title. Either may be null when the
        // attribute is absent, which leaves the image empty or the text blank.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        Drawable icon = typedArray.getDrawable(0);
        String title = typedArray.getString(1);
        typedArray.recycle();

        // Inflation comes after the attribute read but before the values are applied, because it
        // assigns ivItem and tvItem.
        init(context);

        ivItem.setImageDrawable(icon);
        tvItem.setText(title);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.view_common_item, this, false);
            initView(view);

            addView(view);


        }
    }


    private void initView(View view) {
        ivItem = view.findViewById(R.id.iv_item);
        tvItem = view.findViewById(R.id.tv_item);
    }
}
