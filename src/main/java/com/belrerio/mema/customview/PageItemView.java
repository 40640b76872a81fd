/*
 * A ConstraintLayout that inflates a single-text item layout into itself and exposes setText to
 * change the text shown.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrerio.mema.R;

public class PageItemView extends ConstraintLayout {
    private TextView tvData;

    public PageItemView(Context context) {
        this(context, null);
    }

    public PageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view keeps tv_data reachable through findViewById in initView.
        LayoutInflater.from(context).inflate(R.layout.view_page_item, this, true);
        initView();
    }

    private void initView() {
        tvData = findViewById(R.id.tv_data);
    }

    public void setText(String text) {
        tvData.setText(text);
    }
}
