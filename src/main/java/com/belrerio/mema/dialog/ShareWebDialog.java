/*
 * Bottom share dialog that shows either Chinese-platform rows or an English set of rows, chosen
 * once in the constructor from global flags. The layout holds every row, and the constructor
 * toggles the visibility of the three group containers. Each share row is exposed through a getter
 * so the caller can attach the share actions. Cancel dismisses the dialog and is exposed through a
 * getter too.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.utils.Constant;

public class ShareWebDialog extends BaseBottomDialog {
    /**
     * Individual share rows; none of them get listeners here.
     */
    private LinearLayout llWx,llQq,llMore,llWxFrid,llQqZone,llMore1,llFaceBook,llMore2,llMoreEn;
    /**
     * Group containers whose visibility decides which rows appear. The two Chinese groups always
     * share one state, the opposite of the English group.
     */
    private LinearLayout viewCh1,viewCh2,viewEn;
    private TextView tvCancel;
    public ShareWebDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_share_web);
        initView();
        // The Google Play flag takes precedence over language: when it is set, the English group
        // shows even if isChinese is true. Otherwise isChinese selects the Chinese groups, and a
        // false value falls back to English.
        if(Constant.isGooglePlay){
            viewCh1.setVisibility(View.GONE);
            viewCh2.setVisibility(View.GONE);
            viewEn.setVisibility(View.VISIBLE);
        }else {
            if(Constant.isChinese){
                viewCh1.setVisibility(View.VISIBLE);
                viewCh2.setVisibility(View.VISIBLE);
                viewEn.setVisibility(View.GONE);
            }else {
                viewCh1.setVisibility(View.GONE);
                viewCh2.setVisibility(View.GONE);
                viewEn.setVisibility(View.VISIBLE);
            }
        }
        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void initView() {
        llWx = (LinearLayout) findViewById(R.id.ll_wx);
        llMore = (LinearLayout) findViewById(R.id.ll_more);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        llQq = (LinearLayout) findViewById(R.id.ll_qq);
        llWxFrid = (LinearLayout) findViewById(R.id.ll_wx_frid);
        llQqZone = (LinearLayout) findViewById(R.id.ll_qq_zone);
        llMore1 = (LinearLayout) findViewById(R.id.ll_more_1);
        llFaceBook = (LinearLayout) findViewById(R.id.ll_face_book);
        llMore2 = (LinearLayout) findViewById(R.id.ll_more_2);
        llMoreEn = (LinearLayout) findViewById(R.id.ll_more_en);
        viewCh1 = (LinearLayout) findViewById(R.id.view_ch_1);
        viewCh2 = (LinearLayout) findViewById(R.id.view_ch_2);
        viewEn = (LinearLayout) findViewById(R.id.view_en);
    }

    public LinearLayout getLlWx() {
        return llWx;
    }

    public LinearLayout getLlMore() {
        return llMore;
    }

    public TextView getTvCancel() {
        return tvCancel;
    }

    public LinearLayout getLlQq() {
        return llQq;
    }

    public LinearLayout getLlMore1() {
        return llMore1;
    }

    public LinearLayout getLlQqZone() {
        return llQqZone;
    }

    public LinearLayout getLlWxFrid() {
        return llWxFrid;
    }

    public LinearLayout getLlFaceBook() {
        return llFaceBook;
    }

    public LinearLayout getLlMore2() {
        return llMore2;
    }

    public LinearLayout getLlMoreEn() {
        return llMoreEn;
    }
}
