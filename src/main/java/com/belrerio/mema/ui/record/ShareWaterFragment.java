/*
 * Previews a record card over a background picture and lets the user restyle it, then save, post
 * or share it as an image. setMotionId must be called before onFragmentFirstVisible, which reads
 * the RecordData for that id, builds two tabbed child pages and observes the record's picture and
 * card-style LiveData to update the preview. The Next button swaps the editing controls for a
 * share row. Every share action renders rlCenter to a bitmap; save writes it to the gallery, and
 * the other three write it to a JPEG file before handing the file on. onDestroyView resets both
 * LiveData values and unregisters from EventBus.
 */
package com.belrerio.mema.ui.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.belrerio.mema.PostNewsActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ShareRecordPicActivity;
import com.belrerio.mema.adapter.ShareRecordPicAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.RecordData;
import com.belrerio.mema.customview.HackyViewPager;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.ui.PicSelectFragment;
import com.belrerio.mema.ui.SelectWaterFragment;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.BitmapUtils;
import com.belrerio.mema.utils.FileUtil;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UserInfoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener so that a single onClick dispatches, by view id, for the Next button
 * and the four share actions.
 */
public class ShareWaterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; the download action passes its storage step to it.
     */
    private ShareRecordPicActivity shareRecordPicActivity;

    /**
     * Id of the record to show. It keys the RecordData lookup and is passed to every child
     * fragment, so it must be set before the first visible callback; it stays 0 if never set.
     */
    private long motionId;
    private ImageView ivShow;
    private FrameLayout flContent;
    private MagicIndicator magicIndicator;
    private HackyViewPager vpContent;
    private ImageView ivAvatar;
    private TextView tvUserName;
    private MediumBoldTextView tvNext;

    private PicSelectFragment picSelectFragment;
    private CardStyleFragment cardStyleFragment;
    private CardStyle2Fragment cardStyle2Fragment;
    private CardStyle3Fragment cardStyle3Fragment;
    private CardStyle4Fragment cardStyle4Fragment;
    /**
     * Per-record state from recordViewModel; its two LiveData values drive the preview image and
     * which card style fills fl_content.
     */
    private RecordData recordData;
    private LinearLayout viewShare;
    private LinearLayout viewDownload;
    private LinearLayout viewPost;
    private LinearLayout viewShareWx;
    private LinearLayout viewMore;
    /**
     * Container whose rendered bitmap becomes the saved, posted or shared image.
     */
    private RelativeLayout rlCenter;

    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        shareRecordPicActivity = (ShareRecordPicActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_share_water, container, false);
        initView(view);
        return view;
    }

    public void setMotionId(final long motionId) {
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Looked up here rather than in onCreateView, so motionId is read only when the fragment
        // first becomes visible.
        recordData = recordViewModel.getRecordData(motionId);
        // Title order, picture then data, matches the fragments list below, so tab index and page
        // index stay aligned.
        List<String> mTitleDataList = new ArrayList<>();
        mTitleDataList.add(getResString(R.string.bg_pic));
        mTitleDataList.add(getResString(R.string.bg_data));
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView clipPagerTitleView = new ScaleTransitionPagerTitleView(context);
                clipPagerTitleView.setNormalColor(getResources().getColor(R.color.color_70));
                clipPagerTitleView.setSelectedColor(getResources().getColor(R.color.white));
                clipPagerTitleView.setText(mTitleDataList.get(index));
                clipPagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // Tapping a title moves the pager to the page with the same index.
                clipPagerTitleView.setOnClickListener(view -> {
                    vpContent.setCurrentItem(index);
                });
                // With no ellipsis and single-line off, long titles wrap instead of being cut.
                clipPagerTitleView.setEllipsize(null);
                clipPagerTitleView.setSingleLine(false);
                clipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn; the selected tab shows only through the normal and
                // selected title colors.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        List<Fragment> fragments = new ArrayList<>();
        picSelectFragment = new PicSelectFragment();
        picSelectFragment.setMotionId(motionId);
        // Size is read at this moment, so both values are 0 if ivShow has not been laid out yet.
        picSelectFragment.setImageHeight(ivShow.getHeight());
        picSelectFragment.setImageWidth(ivShow.getWidth());
        SelectWaterFragment selectWaterFragment = new SelectWaterFragment();
        selectWaterFragment.setMotionId(motionId);
        fragments.add(picSelectFragment);
        fragments.add(selectWaterFragment);
        ShareRecordPicAdapter shareRecordPicAdapter = new ShareRecordPicAdapter(getChildFragmentManager(), fragments);
        vpContent.setAdapter(shareRecordPicAdapter);
        // A limit equal to the page count, here 2, keeps both child pages alive while swiping.
        vpContent.setOffscreenPageLimit(fragments.size());
        // Links indicator scrolling and selection to pager page changes.
        ViewPagerHelper.bind(magicIndicator, vpContent);
        // Called with null to fill the avatar and nickname once. The event argument is not read,
        // so later events just refresh the same two views.
        updateUserInfo(null);

        // Observed with this fragment as lifecycle owner; each new path is loaded into the
        // preview.
        recordData.getSelectPicLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String path) {
                GlideUtils.loadImageUrl(ivShow, path);
            }
        });

        // All four styles are created once and reused, so switching back to a style shows the same
        // instance again.
        cardStyleFragment = new CardStyleFragment();
        cardStyle2Fragment = new CardStyle2Fragment();
        cardStyle3Fragment = new CardStyle3Fragment();
        cardStyle4Fragment = new CardStyle4Fragment();
        cardStyleFragment.setMotionId(motionId);
        cardStyle2Fragment.setMotionId(motionId);
        cardStyle3Fragment.setMotionId(motionId);
        cardStyle4Fragment.setMotionId(motionId);
        // Style 0 is shown at once, before any value arrives from the card LiveData.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_content, cardStyleFragment)
                .commitAllowingStateLoss();
        recordData.getSelectCardLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Null, as posted in onDestroyView, falls back to the first style.
                if (integer == null) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, cardStyleFragment)
                            .commitAllowingStateLoss();
                    return;
                }
                // Values 0 to 3 select the four styles in order. Any other value leaves the
                // current card in place.
                switch (integer) {
                    case 0:
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, cardStyleFragment)
                                .commitAllowingStateLoss();
                        break;
                    case 1:
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, cardStyle2Fragment)
                                .commitAllowingStateLoss();
                        break;
                    case 2:
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, cardStyle3Fragment)
                                .commitAllowingStateLoss();
                        break;
                    case 3:
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, cardStyle4Fragment)
                                .commitAllowingStateLoss();
                        break;
                    default:
                        break;
                }
            }
        });
        tvNext.setOnClickListener(this);
        viewDownload.setOnClickListener(this);
        viewPost.setOnClickListener(this);
        viewShareWx.setOnClickListener(this);
        viewMore.setOnClickListener(this);
        // Guarded because EventBus throws if the same subscriber registers twice. It is paired
        // with unregister in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The subscription delivers on the main thread, so the views can be touched directly. It also
     * runs once with null from onFragmentFirstVisible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(final UpdateUserInfoEvent event) {
        GlideUtils.loadImgAvatarUrl(context, ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
        tvUserName.setText(UserInfoHelper.getInstance().getNickname());
    }

    /**
     * Only looks up views. Listeners and content are wired later, in onFragmentFirstVisible.
     */
    private void initView(final View view) {
        ivShow = view.findViewById(R.id.iv_show);
        flContent = view.findViewById(R.id.fl_content);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        vpContent = view.findViewById(R.id.vp_content);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvUserName = view.findViewById(R.id.tv_user_name);
        tvNext = view.findViewById(R.id.tv_next);
        viewShare = view.findViewById(R.id.view_share);
        viewDownload = view.findViewById(R.id.view_download);
        viewPost = view.findViewById(R.id.view_post);
        viewShareWx = view.findViewById(R.id.view_share_wx);
        viewMore = view.findViewById(R.id.view_more);
        rlCenter = view.findViewById(R.id.rl_center);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Next hides the tabs, the pager and itself, then shows the share row. INVISIBLE
                // keeps their space in the layout, and nothing here shows them again.
                tvNext.setVisibility(View.INVISIBLE);
                magicIndicator.setVisibility(View.INVISIBLE);
                vpContent.setVisibility(View.INVISIBLE);
                viewShare.setVisibility(View.VISIBLE);
                break;
            case R.id.view_download: // download
                // No save happens here. save runs only from onGetStorageSuccess, the public entry
                // for the host to call.
                shareRecordPicActivity.checkStorePer(true);
                break;
            case R.id.view_post:
                postNews();

                break;
            case R.id.view_share_wx:
                shareWx();

                break;
            case R.id.view_more:
                share();

                break;
        }
    }

    /**
     * Entry point for the host once storage access is granted; it renders and saves the current
     * card.
     */
    public void onGetStorageSuccess() {
        save();
    }

    private void save() {
        // Captures rlCenter as drawn at call time, so the image matches what is on screen.
        final Bitmap bitmap = BitmapUtils.getBitmapFromView(rlCenter);
        // saveImageToGallery returns a boolean, and each outcome shows exactly one toast.
        final boolean success = AppUtils.saveImageToGallery(context, bitmap);
        if (success) {
            showToast(R.string.save_success);

        } else {
            showToast(R.string.save_failed);
        }
    }

    /**
     * The bitmap is captured before doTask, on the click's thread. The Task writes it to a JPEG,
     * and its doOnUIThread takes a File and passes it to sharePic.
     */
    private void share() {
        final Bitmap bitmap = BitmapUtils.getBitmapFromView(rlCenter);
        doTask(new Task<File>() {
            @Override
            public void doOnUIThread(final File file) {
                sharePic(file);
            }

            @Override
            public void doOnIOThread() {
                // Files go under the external files dir, then the record's userId, then share, and
                // are named by the current millisecond time plus .jpg.
                final File folder = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share");
                final String fileName = System.currentTimeMillis() + ".jpg";
                final File file = new File(folder, fileName);
                FileUtil.createFolder(file);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    // 100 is the highest JPEG quality setting, so size is traded for fidelity.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (final IOException e) {
                    // An IOException is only logged, and setT still receives the file either way.
                    e.printStackTrace();
                }
                setT(file);
            }
        });
    }

    /**
     * Same capture and JPEG write as share; only the last step differs, passing the file to
     * sharePicToWx.
     */
    private void shareWx() {
        final Bitmap bitmap = BitmapUtils.getBitmapFromView(rlCenter);
        doTask(new Task<File>() {
            @Override
            public void doOnUIThread(final File file) {
                sharePicToWx(file);
            }

            @Override
            public void doOnIOThread() {
                final File folder = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share");
                final String fileName = System.currentTimeMillis() + ".jpg";
                final File file = new File(folder, fileName);
                FileUtil.createFolder(file);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                setT(file);
            }
        });

    }

    /**
     * Same capture and JPEG write as share, after which the saved image opens in PostNewsActivity.
     */
    private void postNews() {
        final Bitmap bitmap = BitmapUtils.getBitmapFromView(rlCenter);
        doTask(new Task<File>() {
            @Override
            public void doOnUIThread(File file) {
                Intent intent = new Intent(getContext(), PostNewsActivity.class);
                ArrayList<String> stringArrayList = new ArrayList<>();
                // PostNewsActivity gets a one-element list of absolute paths under imageList, with
                // isInBackUpload set to false.
                stringArrayList.add(file.getAbsolutePath());
                intent.putExtra("imageList", stringArrayList);
                intent.putExtra("isInBackUpload",false);
                startActivity(intent);
            }

            @Override
            public void doOnIOThread() {
                final File folder = new File(FileUtil.getExternalFilesDir() + File.separator + recordData.userId + File.separator + "share");
                final String fileName = System.currentTimeMillis() + ".jpg";
                final File file = new File(folder, fileName);
                FileUtil.createFolder(file);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                setT(file);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both selections are reset to null, so the card observer falls back to style 0 next time.
        // postValue hands the value to the main thread later rather than setting it at once.
        if (recordData != null) {
            recordData.getSelectCardLiveData().postValue(null);
        }
        if (recordData != null) {
            recordData.getSelectPicLiveData().postValue(null);
        }
        // Undoes the registration made in onFragmentFirstVisible, so no event reaches views that
        // are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
