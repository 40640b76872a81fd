/*
 * Lists files stored on a device with each file's name and formatted size, plus an upload icon
 * unless GPX mode is on. A file with state 1 shows a looping upload animation, while any other
 * state shows the final frame as a static icon. One AnimationDrawable is built in the constructor
 * and shared by all rows, and clearAnim stops it when the host calls it.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.DeviceFileEntity;
import com.belrerio.mema.utils.FileSizeUtil;

import java.util.List;

public class DataManageAdapter extends BaseQuickAdapter<DeviceFileEntity, BaseViewHolder> {

    /**
     * When true, the upload icon is hidden on every row; setGpx does not refresh the list, so the
     * change applies on the next bind.
     */
    private boolean isGpx = false;

    /**
     * Shared by all rows: ten frames at 200 ms each make one loop last 2 seconds, and
     * setOneShot(false) makes it repeat.
     */
    private final AnimationDrawable animationDrawable;

    public DataManageAdapter(Context c, int layoutResId, List<DeviceFileEntity> data) {
        super(layoutResId, data);
        animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload1), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload2), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload3), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload4), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload5), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload6), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload7), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload8), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload9), 200);
        animationDrawable.addFrame(ContextCompat.getDrawable(c, R.drawable.icon_my_upload10), 200);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeviceFileEntity deviceFileEntity) {
        TextView tvNo = holder.getView(R.id.tv_no);
        // The index label is never shown in this list.
        tvNo.setVisibility(View.GONE);
        holder.setText(R.id.tv_file_name, deviceFileEntity.getName());
        // The raw size is turned into a readable size string by FileSizeUtil.
        holder.setText(R.id.tv_file_size, FileSizeUtil.FormetFileSize(deviceFileEntity.getFileSize()));
        ImageView ivUpload = holder.getView(R.id.iv_upload);
        if (isGpx) {
            ivUpload.setVisibility(View.GONE);
        } else {
            ivUpload.setVisibility(View.VISIBLE);
            if (deviceFileEntity.getState() == 1) {
                Log.e("DataManageAdapter", "pos==" + getItemPosition(deviceFileEntity));
                // The drawable is attached and started only when it is not already running, so
                // rebinding during an upload does not reset the loop to its first frame.
                if (!animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    ivUpload.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
            } else {
                // The last animation frame doubles as the idle icon.
                ivUpload.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_my_upload10));
            }
        }
    }

    public void setGpx(boolean gpx) {
        isGpx = gpx;
    }

    public void clearAnim() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }
}
