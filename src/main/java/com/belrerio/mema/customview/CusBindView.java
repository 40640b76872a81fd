/*
 * Shows a binding row made of an icon, a type label and a state label, with setters that change
 * each one from a resource id or text.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belrerio.mema.R;

public class CusBindView extends LinearLayout {

    private ImageView ivBind;

    private TextView tvBind;

    private TextView tvBindState;

    public CusBindView(Context context) {
        this(context, null);
    }

    public CusBindView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusBindView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, the layout's children go straight into this LinearLayout, so
        // initView can find them on this view; initView must run after inflation.
        LayoutInflater.from(context).inflate(R.layout.view_cus_bind,this,true);
        initView();
    }

    private void initView() {
        ivBind=findViewById(R.id.iv_bind);
        tvBind=findViewById(R.id.tv_bind);
        tvBindState=findViewById(R.id.tv_bind_state);
    }

    public void setBindImage(int id){
        ivBind.setImageResource(id);
    }
    public void setBindType(String str){
        tvBind.setText(str);
    }
    public void setBindState(String str){
        tvBindState.setText(str);
    }
}
