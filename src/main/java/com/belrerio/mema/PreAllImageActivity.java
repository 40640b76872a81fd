/*
 * Lets the user page through a list of image paths, delete or edit single images and return the
 * resulting list. The list arrives in the "imageList" extra and feeds both a horizontal thumbnail
 * strip and a ViewPager. The strip's selected position is the shared cursor that deletion, editing
 * and the "n/total" title all read, and page swipes and thumbnail taps keep it in step with the
 * pager. Tapping finish hands the current list back as the activity result.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.HorPicAdapter;
import com.belrerio.mema.adapter.ShowImageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;

import java.util.ArrayList;

public class PreAllImageActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;
    private Button btnFinish;
    private ViewPager vpContent;
    private TextView tvEdit;

    private HorPicAdapter horPicAdapter;
    private ArrayList<String> imageList;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. On RESULT_OK with data, the path returned under
     * "TakePhotosActivity_image" replaces the entry at the selected position, and a fresh pager
     * adapter is built over the updated list and set back to the same page without animation.
     */
    private final ActivityResultLauncher<Intent> launcherCropPic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                String image = result.getData().getStringExtra("TakePhotosActivity_image");
                imageList.set(horPicAdapter.getSelPos(), image);
                horPicAdapter.setList(imageList);

                ShowImageAdapter showImageAdapter = new ShowImageAdapter(imageList);
                vpContent.setAdapter(showImageAdapter);
                // A limit equal to the list size keeps every page alive instead of only the
                // neighbours of the current one.
                vpContent.setOffscreenPageLimit(imageList.size());
                vpContent.setCurrentItem(horPicAdapter.getSelPos(), false);


            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_all_image);
        initView();


        ctvTitle.setBackClick(this);

        ctvTitle.setBackDraw(R.drawable.ic_back_white);
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deleting the selected image resets the selection to the first image; for
                // example, deleting the 4th of 5 leaves 4 images and a title of "1/4". When the
                // last image is removed the screen closes without setting a result.
                imageList.remove(horPicAdapter.getSelPos());
                horPicAdapter.setSelPos(0);
                ShowImageAdapter showImageAdapter = new ShowImageAdapter(imageList);
                vpContent.setAdapter(showImageAdapter);
                vpContent.setOffscreenPageLimit(imageList.size());
                vpContent.setCurrentItem(horPicAdapter.getSelPos(), false);
                ctvTitle.changeTitle(horPicAdapter.getSelPos() + 1 + "/" + imageList.size());

                if (imageList.size() == 0) {
                    finish();
                }
            }
        });
        // The caller must pass "imageList", since it is used at once by both adapters and by
        // size(). "index" defaults to 0; with index 2 and five images the title reads "3/5".
        int index = getIntent().getIntExtra("index", 0);
        imageList = getIntent().getStringArrayListExtra("imageList");

        horPicAdapter = new HorPicAdapter(imageList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvContent.setLayoutManager(manager);
        rvContent.setAdapter(horPicAdapter);

        ShowImageAdapter showImageAdapter = new ShowImageAdapter(imageList);
        vpContent.setAdapter(showImageAdapter);
        vpContent.setOffscreenPageLimit(imageList.size());
        vpContent.setCurrentItem(index, false);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes land here, and so do thumbnail taps, because setCurrentItem fires
                // onPageSelected when the page changes; the title is one-based.
                ctvTitle.changeTitle(i + 1 + "/" + imageList.size());
                horPicAdapter.setSelPos(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        ctvTitle.changeTitle(index + 1 + "/" + imageList.size());
        ctvTitle.changeTitleColor(getResColor(R.color.white));
        ctvTitle.setRightText(getResString(R.string.delete));
        ctvTitle.setRightTextColor(R.color.white);
        horPicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                horPicAdapter.setSelPos(i);
                // This scrolls smoothly, unlike the rebuilds after an edit or a delete, which jump
                // without animation.
                vpContent.setCurrentItem(i);
            }
        });
        tvEdit.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        setApplyNavigationBars();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
        btnFinish = findViewById(R.id.btn_finish);
        vpContent = findViewById(R.id.vp_content);
        tvEdit = findViewById(R.id.tv_edit);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_finish) {

            if (isFastClick()) {
                return;
            }

            Intent intent = new Intent();
            // Returns the list with any deletions and edits made on this screen.
            intent.putExtra("imageList", imageList);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.tv_edit) {
            if (isFastClick()) {
                return;
            }
            Intent intent1 = new Intent(this, EditImageActivity.class);
            intent1.putExtra("img", imageList.get(horPicAdapter.getSelPos()));
            launcherCropPic.launch(intent1);
        }
    }
}
