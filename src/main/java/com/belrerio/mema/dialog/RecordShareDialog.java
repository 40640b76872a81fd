/*
 * Bottom-sheet menu of share and export actions for a recorded activity. The constructor shows or
 * hides entries based on which data exists. The share-file entry needs an existing file, and the
 * video and GPX entries need more than three route points. All wired entries go to one onClick,
 * which first dismisses the dialog and then forwards the tap to an optional listener method.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mapbox.geojson.Point;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

import java.io.File;
import java.util.List;

public class RecordShareDialog extends BaseBottomDialog implements View.OnClickListener {


    private TextView tvShareImg;
    private TextView tvSaveVideo;
    private TextView tvShareFit;
    private TextView tvFitToGpx;
    private TextView tvStrava;
    private TextView tvCancel;
    private TextView tvShareWater;
    private TextView tvShareCommunity;
    private ShareRecordDetailsDialogClickListener mRecordDetailsDialogClickListener;

    public RecordShareDialog(Context context, File fitFile, List<Point> latLngs) {
        super(context);
        setContentView(R.layout.dialog_share_record_details);
        initView();
        // The file entry is visible only when fitFile is non-null and exists on disk at
        // construction time. The check is never repeated, so a file created after the dialog is
        // built stays hidden.
        if (fitFile == null) {
            tvShareFit.setVisibility(View.GONE);
        } else {
            if (fitFile.exists()) {
                tvShareFit.setVisibility(View.VISIBLE);
            } else {
                tvShareFit.setVisibility(View.GONE);
            }
        }

        if (latLngs == null) {
            tvFitToGpx.setVisibility(View.GONE);
            tvSaveVideo.setVisibility(View.GONE);
        } else {
            // More than three points are required: a list of 4 shows both entries, while null, an
            // empty list or 3 points hides them.
            if (latLngs.size() > 3) {
                tvFitToGpx.setVisibility(View.VISIBLE);
                tvSaveVideo.setVisibility(View.VISIBLE);
            } else {
                tvFitToGpx.setVisibility(View.GONE);
                tvSaveVideo.setVisibility(View.GONE);
            }
        }



        // tvShareWater gets no listener here; callers reach it through getTvShareWater.
        tvShareImg.setOnClickListener(this);
        tvSaveVideo.setOnClickListener(this);
        tvShareFit.setOnClickListener(this);
        tvStrava.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvFitToGpx.setOnClickListener(this);
        tvShareCommunity.setOnClickListener(this);


    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_share_img) {
            if (mRecordDetailsDialogClickListener != null) {
                mRecordDetailsDialogClickListener.shareImg();
            }
        } else if (id == R.id.tv_save_video) {
            if (mRecordDetailsDialogClickListener != null) {
                mRecordDetailsDialogClickListener.saveVideo();
            }
        } else if (id == R.id.tv_share_fit) {
            if (mRecordDetailsDialogClickListener != null) {
                mRecordDetailsDialogClickListener.shareFit();
            }
        } else if (id == R.id.tv_strava) {
            if (mRecordDetailsDialogClickListener != null) {
                mRecordDetailsDialogClickListener.clickStrava();
            }
        } else if (id == R.id.tv_fit_to_gpx) {
            if (mRecordDetailsDialogClickListener != null) {
                mRecordDetailsDialogClickListener.fitToGpx();
            }
        } else if (id == R.id.tv_share_community) {
            if (mRecordDetailsDialogClickListener != null) {
                mRecordDetailsDialogClickListener.shareCommunity();
            }
        }
    }

    private void initView() {
        tvShareImg = (TextView) findViewById(R.id.tv_share_img);
        tvSaveVideo = (TextView) findViewById(R.id.tv_save_video);
        tvShareFit = (TextView) findViewById(R.id.tv_share_fit);
        tvFitToGpx = (TextView) findViewById(R.id.tv_fit_to_gpx);
        tvStrava = (TextView) findViewById(R.id.tv_strava);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvShareWater = (TextView) findViewById(R.id.tv_share_water);
        tvShareCommunity = (TextView) findViewById(R.id.tv_share_community);
    }

    /**
     * Should be set before the dialog is shown. A null value is allowed and turns every action
     * into a plain dismiss.
     */
    public void setRecordDetailsDialogClickListener(ShareRecordDetailsDialogClickListener recordDetailsDialogClickListener) {
        mRecordDetailsDialogClickListener = recordDetailsDialogClickListener;
    }

    public TextView getTvShareWater() {
        return tvShareWater;
    }

    /**
     * One method per action entry, each called after the dialog has already been dismissed.
     */
    public interface ShareRecordDetailsDialogClickListener {

        void shareImg();

        void saveVideo();

        void shareFit();

        void clickStrava();

        void fitToGpx();

        void shareCommunity();

    }
}
