/*
 * Shows one picture and, when it is tapped, opens a full-screen viewer on the whole image list,
 * starting at this picture's index. The host must call setPicPath, setIndex and setImageList
 * before the fragment first becomes visible, because the image load and the click handler read
 * these values from then on.
 */
package com.belrerio.mema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrerio.mema.R;
import com.belrerio.mema.ShowImageActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.utils.GlideUtils;

import java.util.ArrayList;

public class ListPicFragment extends BaseFragment {
    private String picPath;
    private ImageView ivShow;
    private int index;
    private ArrayList<String> imageList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_list_pic, container, false);
        initView(root);
        return root;
    }

    public void setPicPath(String picPath){
        this.picPath = picPath;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Loading waits until the fragment is first visible rather than running when its view is
        // created.
        GlideUtils.loadImgWhitPlaceHolder(context, ivShow, picPath);
        ivShow.setOnClickListener(v -> {
            if(isFastClick()){
                return;
            }
            Intent intent = new Intent(context, ShowImageActivity.class);
            // index and imageList are passed through unchanged, so index must be a valid position
            // in imageList for the viewer.
            intent.putExtra("index", index);
            intent.putStringArrayListExtra("imageList", imageList);
            context.startActivity(intent);
        });
    }

    private void initView(View root) {
        ivShow = root.findViewById(R.id.iv_show);
    }
}
