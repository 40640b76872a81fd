/*
 * Bottom sheet offering two choices, picking from the album or taking a picture. It closes on
 * either tap and reports the choice to an optional listener. layoutType 1 selects the alternate
 * layout and any other value uses the default. Both layouts must contain view_album and
 * view_take_pic, because initView looks them up right after.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class SelectPicDialog extends BaseBottomDialog {

    private LinearLayout viewAlbum;
    private LinearLayout viewTakePic;

    public SelectPicDialog(Context context,int layoutType) {
        super(context);
        if (layoutType== 1){
            setContentView(R.layout.dialog_select_pic_1);
        }else {
            setContentView(R.layout.dialog_select_pic);
        }
        initView();
        // dismiss runs before the null check, so a tap closes the sheet even when no listener has
        // been set.
        viewAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (selectClickListener!=null){
                    selectClickListener.clickAlbum();
                }

            }
        });
        viewTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (selectClickListener!=null){
                    selectClickListener.clickPictures();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        viewAlbum = findViewById(R.id.view_album);
        viewTakePic = findViewById(R.id.view_take_pic);
    }

    private SelectClickListener selectClickListener;

    public void setSelectClickListener(SelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

    /**
     * clickAlbum is fired by the album row and clickPictures by the take-picture row.
     */
    public interface SelectClickListener{
        void clickAlbum();
        void clickPictures();
    }
}
