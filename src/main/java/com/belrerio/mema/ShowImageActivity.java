/*
 * Shows the image URLs passed in "imageList" in a swipeable pager that opens at "index". A dot
 * indicator appears only for more than one image. Tapping a page closes the screen. The download
 * button fetches the current page's URL into a file, copies it into the gallery and shows a dialog
 * that closes itself; with "is_head" set, the button stays hidden.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.belrerio.mema.adapter.ShowImageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.ScaleCircleNavigator;
import com.belrerio.mema.dialog.SaveOkDialog;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.download.FileDownloadCallback;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.FileUtil;

import java.io.File;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class ShowImageActivity extends BaseActivity {

    private ViewPager vpContent;
    private MagicIndicator magicIndicator1;
    private List<String> imageList;
    private ImageView ivDownload;
    /**
     * Created on the main thread, so delayed runnables posted here run on the UI thread; onDestroy
     * clears them.
     */
    private final Handler handler = new Handler();
    private SaveOkDialog saveOkDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_image);
        initView();

        // Defaults to the first page.
        int index = getIntent().getIntExtra("index", 0);
        imageList = getIntent().getStringArrayListExtra("imageList");

        // With no list the method returns before any adapter is set, so the pager stays empty and
        // no download can be started.
        if (imageList == null) {
            ivDownload.setVisibility(View.INVISIBLE);
            return;
        }

        if (getIntent().getBooleanExtra("is_head", false)) {
            ivDownload.setVisibility(View.INVISIBLE);
        }

        // A single image needs no dots, so no navigator is created.
        if (imageList.size() == 1) {
            magicIndicator1.setVisibility(View.INVISIBLE);
        } else {
            ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(this);
            scaleCircleNavigator.setCircleCount(imageList.size());
            scaleCircleNavigator.setNormalCircleColor(getResColor(R.color.black_9));
            scaleCircleNavigator.setSelectedCircleColor(getResColor(R.color.white));
            scaleCircleNavigator.setCircleSpacing(UIUtil.dip2px(this, 10));
            magicIndicator1.setNavigator(scaleCircleNavigator);
        }
        ShowImageAdapter adapter = new ShowImageAdapter(imageList);
        adapter.setOnItemClickListener(position -> finish());
        vpContent.setAdapter(adapter);
        // Keeps every page alive instead of the default one page on each side.
        vpContent.setOffscreenPageLimit(imageList.size());
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a swipe the button hides while a page is between positions (offset not 0)
                // and returns once a page settles. This applies only to lists with more than one
                // image and non-"is_head" views.
                if (imageList.size() > 1 && !getIntent().getBooleanExtra("is_head", false)) {
                    if (positionOffset == 0) {
                        ivDownload.setVisibility(View.VISIBLE);
                    } else {
                        ivDownload.setVisibility(View.INVISIBLE);
                    }
                }

                magicIndicator1.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator1.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator1.onPageScrollStateChanged(state);
            }
        });
        // Jumps without animation to the page that was opened.
        vpContent.setCurrentItem(index, false);

        if (!getIntent().getBooleanExtra("is_head", false)) {
            ivDownload.setVisibility(View.VISIBLE);
        }
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPic();
            }
        });

        setApplyNavigationBars();
    }

    /**
     * Downloads whatever page is current; for userId 7 the target is <external files
     * dir>/7/download/<millis>.jpg. The loading dialog shown here is hidden by either callback.
     */
    private void downloadPic() {
        showLoadingDialog();
        String url = imageList.get(vpContent.getCurrentItem());

        String path = FileUtil.getExternalFilesDir() + File.separator + getUserId_2() + File.separator + "download" + File.separator + System.currentTimeMillis() + ".jpg";

        RetrofitUtils.downloadUrl(url)
                .execute(path, new FileDownloadCallback<File>() {

                    @Override
                    public void onSuccess(File file) {
                        hideLoadingDialog();
                        try {
                            // Errors while copying to the gallery are printed, and the success
                            // dialog below is still shown.
                            AppUtils.saveDownloadImageToGallery(getContext(), file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        saveOkDialog = new SaveOkDialog(getContext());
                        saveOkDialog.show();
                        // Closes the dialog after 2000 ms unless the activity is destroyed first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeDialogSafety(saveOkDialog);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onProgress(long bytesRead, long contentLength) {

                    }

                    // A failed download only removes the loading dialog, with no message.
                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoadingDialog();
                    }
                });
    }

    private void initView() {
        vpContent = findViewById(R.id.vp_content);
        magicIndicator1 = findViewById(R.id.magic_indicator1);
        ivDownload = findViewById(R.id.iv_download);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-close so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        closeDialogSafety(saveOkDialog);
    }
}
