/*
 * Lets the user pick several pictures from the device's albums, grouped by folder, or take a new
 * photo, and returns the chosen file paths to the caller as a string list under "imageList". Once
 * the album permission check succeeds, onGetAlbumSuccess builds a four-column grid of the current
 * folder's images and a folder list that slides up from below the screen. Choosing a folder
 * replaces the grid's contents. The selection is held by the grid adapter, and the preview text
 * and finish button at the bottom are shown only while that selection has at least one entry. The
 * activity ends with RESULT_OK on finish, on a taken photo or on an accepted preview, and a
 * ClosePicSelEvent posted on the event bus also closes it.
 */
package com.belrerio.mema;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.FolderAdapter;
import com.belrerio.mema.adapter.PicSelectAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.Folder;
import com.belrerio.mema.bean.Image;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.ClosePicSelEvent;
import com.belrerio.mema.utils.GridSpaceItemDecoration;
import com.belrerio.mema.utils.ImageModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiPictureSelectActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;

    private TextView tvFolderName;
    private RecyclerView rvFolder;

    private LinearLayout llFolder;

    private ImageView ivArrow;

    private RelativeLayout viewBottom;

    private TextView tvPerView;

    private Button btnFinish;

    // 是否打开了文件夹列表
    private boolean isOpenFolder;

    private PicSelectAdapter picSelectAdapter;
    private FolderAdapter folderAdapter;

    private List<Folder> mFolders;

    private List<Image> imageList;

    /**
     * Takes the single path the camera screen returns under "TakePhotosActivity_image" and sends
     * it straight back as a one-element "imageList", bypassing whatever was selected in the grid.
     * If the result is not OK or has no data, the picker stays open.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK){
                    Intent intent = result.getData();
                    if (intent != null){
                        String strImage = intent.getStringExtra("TakePhotosActivity_image");
                        Intent intentResult = new Intent();
                        List<String> strings = new ArrayList<>();
                        strings.add(strImage);
                        // The cast holds because strings was built as an ArrayList, and it lets
                        // the list match the Serializable overload of putExtra.
                        intentResult.putExtra("imageList", (ArrayList<String>) strings);
                        setResult(RESULT_OK, intentResult);
                        finish();
                    }
                }
            }
    );

    /**
     * Forwards the preview screen's "imageList" unchanged as this activity's result, so the paths
     * confirmed in the preview become the final selection.
     */
    private final ActivityResultLauncher<Intent> launcherPrePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK){
                    Intent intent = result.getData();
                    if (intent != null){
                        Intent intentResult = new Intent();
                        intentResult.putExtra("imageList", intent.getStringArrayListExtra("imageList"));
                        setResult(RESULT_OK, intentResult);
                        finish();
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muti_pic_select);
        initView();
        ctvTitle.setBackClick(this);
        ctvTitle.setBackDraw(R.drawable.ic_back_white);
        // Adapter and list setup is not done here but in onGetAlbumSuccess, so it runs only after
        // this check reports success; onGetAlbumFail just finishes the activity.
        checkAlbumStoragePer(true);
        // The isRegistered check keeps the activity from being registered on the bus twice;
        // onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onGetAlbumSuccess() {
        super.onGetAlbumSuccess();

        // The caller may cap the selection with "max"; when the extra is absent the cap is 6, and
        // it is handed to the adapter through setMax.
        int max = getIntent().getIntExtra("max", 6);

        imageList = new ArrayList<>();

        picSelectAdapter = new PicSelectAdapter();
        picSelectAdapter.setOnOpListener(new PicSelectAdapter.onItemClickListener() {
            @Override
            public void onAdd() {
                // onAdd and onRemove refresh the same views from the current selection size: with
                // 3 pictures selected, per_view is formatted with 3 and the finish button is
                // shown; at 0 both are hidden. INVISIBLE keeps their layout space.
                if (picSelectAdapter.getSelList().size() == 0){
                    tvPerView.setVisibility(View.INVISIBLE);
                }else {
                    tvPerView.setVisibility(View.VISIBLE);
                    String strPerView = String.format(getResString(R.string.per_view), picSelectAdapter.getSelList().size());
                    tvPerView.setText(strPerView);
                }
                if (picSelectAdapter.getSelList().size() == 0){
                    btnFinish.setVisibility(View.INVISIBLE);
                }else {
                    btnFinish.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRemove(int position) {
                if (picSelectAdapter.getSelList().size() == 0){
                    tvPerView.setVisibility(View.INVISIBLE);
                }else {
                    tvPerView.setVisibility(View.VISIBLE);
                    String strPerView = String.format(getResString(R.string.per_view), picSelectAdapter.getSelList().size());
                    tvPerView.setText(strPerView);
                }
                if (picSelectAdapter.getSelList().size() == 0){
                    btnFinish.setVisibility(View.INVISIBLE);
                }else {
                    btnFinish.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTakePic() {
                // isFastClick drops a rapid second tap so the camera screen is not launched twice.
                if (isFastClick()) return;
                Intent intent = new Intent(MultiPictureSelectActivity.this, SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                launcherTakePic.launch(intent);
            }
        });
        picSelectAdapter.setMax(max);
        // The span count of 4 matches the first argument of GridSpaceItemDecoration, so a change
        // to one needs the same change to the other.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rvContent.setLayoutManager(gridLayoutManager);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(4, dipToPx(4), dipToPx(4));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(picSelectAdapter);

        folderAdapter = new FolderAdapter();
        folderAdapter.setOnItemClickListener((adapter, view, position) -> {
            tvFolderName.setText(folderAdapter.getItem(position).getName());
            // imageList is the same list the grid adapter was given, so it is cleared and refilled
            // rather than replaced. A blank Image goes in at index 0, ahead of the folder's
            // pictures, just as in getAllPhotoInfo.
            imageList.clear();
            imageList.addAll(folderAdapter.getItem(position).getImages());
            imageList.add(0, new Image());
            picSelectAdapter.setList(imageList);
            closeFolder();
            // Turns the arrow from 90 back to 0 degrees, matching the close branch of onClick,
            // because choosing a folder also closes the list.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivArrow, "rotation", 90, 0).setDuration(300);
            objectAnimator.start();
        });
        rvFolder.setLayoutManager(new LinearLayoutManager(this));
        rvFolder.setAdapter(folderAdapter);

        llFolder.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        tvPerView.setOnClickListener(this);

        // The list's height is still zero before layout, so the offset is set in a posted task,
        // once it has been measured. This pushes the list down by its own height, the start point
        // openFolder animates from.
        rvFolder.post(() -> rvFolder.setTranslationY(rvFolder.getHeight()));

        // Must run after imageList and both adapters exist, because its callback fills them.
        getAllPhotoInfo();
    }

    @Override
    public void onGetAlbumFail() {
        super.onGetAlbumFail();
        finish();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        tvFolderName = findViewById(R.id.tv_folder_name);
        rvFolder = findViewById(R.id.rv_folder);
        llFolder = findViewById(R.id.ll_folder);
        ivArrow = findViewById(R.id.iv_arrow);
        viewBottom = findViewById(R.id.view_bottom);
        tvPerView = findViewById(R.id.tv_per_view);
        btnFinish = findViewById(R.id.btn_finish);
    }

    private void getAllPhotoInfo() {
        // mFolders is set in the loader's callback, but view updates are wrapped in runOnUiThread
        // so they run on the main thread whichever thread delivers folderList. The first folder is
        // shown by default; a null or empty list leaves the grid and folder list unfilled.
        ImageModel.getInstance().loadImageForSDCard(this, folderList -> {
            mFolders = folderList;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFolders != null && !mFolders.isEmpty()) {
                        tvFolderName.setText(mFolders.get(0).getName());
                        imageList.clear();
                        imageList.addAll(mFolders.get(0).getImages());
                        imageList.add(0, new Image());
                        picSelectAdapter.setList(imageList);
                        folderAdapter.setList(mFolders);
                    }
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the three views given this listener in onGetAlbumSuccess: the folder toggle, the
        // finish button and the preview text.
        int id = v.getId();
        if (id == R.id.ll_folder) {
            // Uses isOpenFolder to decide the direction: opening turns the arrow from 0 to 90
            // degrees, closing turns it back.
            if (isOpenFolder){
                closeFolder();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivArrow, "rotation", 90, 0).setDuration(300);
                objectAnimator.start();
            }else {
                openFolder();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivArrow, "rotation", 0, 90).setDuration(300);
                objectAnimator.start();
            }
        } else if (id == R.id.btn_finish) {
            if (isFastClick()) return;
            Intent intent = new Intent();
            List<String> strList = new ArrayList<>();
            // Paths are collected in the order the adapter's selection list holds them.
            for (Image img : picSelectAdapter.getSelList()){
                strList.add(img.getPath());
            }
            intent.putExtra("imageList", (ArrayList<String>) strList);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.tv_per_view){
            // The preview gets the current selected paths; what it sends back is handled by
            // launcherPrePic.
            if (isFastClick()) return;
            Intent intent = new Intent(MultiPictureSelectActivity.this, PreAllImageActivity.class);
            List<String> strList = new ArrayList<>();
            for (Image img : picSelectAdapter.getSelList()){
                strList.add(img.getPath());
            }
            intent.putExtra("imageList", (ArrayList<String>) strList);
            launcherPrePic.launch(intent);
        }
    }

    /**
     * Does nothing if the list is already open. It slides rvFolder from its own height up to 0
     * over 300 ms and makes it visible when the animation starts. The flag is set at once, not
     * when the animation ends, so a quick second tap closes the list even mid-slide.
     */
    private void openFolder(){
        if (!isOpenFolder){
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rvFolder, "translationY", rvFolder.getHeight(), 0).setDuration(300);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    rvFolder.setVisibility(View.VISIBLE);
                }
            });
            objectAnimator.start();
            isOpenFolder = true;
        }
    }

    /**
     * Mirrors openFolder: slides the list down by its height. It becomes GONE only when the
     * animation ends, so the slide-out stays visible while it runs.
     */
    private void closeFolder(){
        if (isOpenFolder){
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rvFolder, "translationY", 0, rvFolder.getHeight()).setDuration(300);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rvFolder.setVisibility(View.GONE);
                }
            });
            objectAnimator.start();
            isOpenFolder = false;
        }
    }

    /**
     * Delivered on the main thread, so finish can be called directly from any poster's thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closePicSelEvent(ClosePicSelEvent closePicSelEvent){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the conditional registration in onCreate so the bus no longer holds this
        // activity once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
