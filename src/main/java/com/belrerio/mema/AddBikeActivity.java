/*
 * Collects a new bike's name, brand, model, type and optional photo, and posts them as one
 * multipart request. The type row opens a SingleDialog over the bike_type array and keeps the
 * choice as a 1-based type. The photo button opens SelectImageDialogBase, which starts
 * SysTakePhotoActivity through launcherTakePic; that launcher's result sets filePath and shows a
 * preview. save checks the three text fields, sends the form and finishes with RESULT_OK on
 * success.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.GlideUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Adds a bike: name, brand, model, type (1-based index into bike_type) and an optional photo, on
 * the bike form of EditBikeActivity. RESULT_OK tells the bike list to reload.
 */
public class AddBikeActivity extends BaseActivity {
    private EditText etBikeName, etBikeBrand, etBikeModel;
    private TextView tvType;
    private ImageView ivShow;
    /**
     * A 1-based position in bike_type; it starts at the first entry to match the label set in
     * onCreate, and the server receives it as bicycleType.
     */
    private int type = 1;
    /**
     * Null until a photo comes back; while it is null, the request carries no file part.
     */
    private String filePath;
    private SingleDialog singleDialog;
    private SelectImageDialogBase selectImageDialog;

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the result API requires. Only a RESULT_OK answer with a non-empty "TakePhotosActivity_image"
     * path replaces the photo; a cancel keeps the previous one.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    String path = result.getData().getStringExtra("TakePhotosActivity_image");
                    if (!TextUtils.isEmpty(path)) {
                        filePath = path;
                        GlideUtils.loadLocal(this, ivShow, filePath);
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bike);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        etBikeName = findViewById(R.id.et_bike_name);
        etBikeBrand = findViewById(R.id.et_bike_brand);
        etBikeModel = findViewById(R.id.et_bike_model);
        tvType = findViewById(R.id.tv_type);
        ivShow = findViewById(R.id.iv_show);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.add_bike));
        // The shared bike layout's more-menu is hidden with INVISIBLE rather than GONE, so it
        // still keeps its space in the layout.
        findViewById(R.id.view_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        List<String> bikeTypes = Arrays.asList(getResources().getStringArray(R.array.bike_type));
        tvType.setText(bikeTypes.get(0));
        findViewById(R.id.ll_select_type).setOnClickListener(v -> {
            // The dialog opens on the current choice: type 3 preselects index 2, and picking index
            // 0 stores type 1.
            singleDialog = new SingleDialog(this, bikeTypes, getResString(R.string.type), type - 1);
            singleDialog.setSelectClickListener((text, index) -> {
                type = index + 1;
                tvType.setText(text);
            });
            singleDialog.show();
        });
        findViewById(R.id.iv_take_pic).setOnClickListener(v -> showSelectDialog());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
        setApplyStatusBars(findViewById(R.id.view_padding));
        setApplyNavigationBars();
    }

    private void showSelectDialog() {
        selectImageDialog = new SelectImageDialogBase(this);
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                takePic(1);
            }

            @Override
            public void clickAlbum() {
                takePic(2);
            }
        });
        selectImageDialog.show();
    }

    private void takePic(int takePhotoType) {
        // Quick repeat taps are dropped, so the photo screen is not launched twice.
        if (isFastClick()) return;
        Intent intent = new Intent(this, SysTakePhotoActivity.class);
        intent.putExtra("TakePhoto_type", takePhotoType);
        intent.putExtra("width", ivShow.getWidth());
        intent.putExtra("height", ivShow.getHeight());
        launcherTakePic.launch(intent);
    }

    private void save() {
        String name = etBikeName.getText().toString().trim();
        String brand = etBikeBrand.getText().toString().trim();
        String model = etBikeModel.getText().toString().trim();
        // All three text fields are required after trimming, so a name made only of spaces is
        // refused; the photo is optional.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(brand) || TextUtils.isEmpty(model)) {
            showToast(R.string.screens_bike_incomplete);
            return;
        }
        showLoadingDialog();
        // Each field travels as its own text part of the multipart form, keyed by the server's
        // field names; the type goes as a decimal string, e.g. "2".
        Map<String, RequestBody> maps = new HashMap<>();
        maps.put("session", RetrofitUtils.createPartFromString(getSession()));
        maps.put("bicycleName", RetrofitUtils.createPartFromString(name));
        maps.put("bicycleBrand", RetrofitUtils.createPartFromString(brand));
        maps.put("bicycleModel", RetrofitUtils.createPartFromString(model));
        maps.put("bicycleType", RetrofitUtils.createPartFromString(String.valueOf(type)));
        // With no photo the part is null and the request is sent without a file.
        MultipartBody.Part body = filePath == null ? null : RetrofitUtils.createFilePart("bicycleFile", new File(filePath));
        RetrofitUtils.getApiUrl().addBicycle(maps, body)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoadingDialog();
                        // The intent is empty: the caller learns only that the save succeeded, not
                        // the new bike's data.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int errMsgId) {
                        hideLoadingDialog();
                        // The screen stays open with every entry kept, so save can simply be tried
                        // again.
                        showToast(errMsgId);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either dialog may still be null if it was never opened.
        closeDialogSafety(singleDialog);
        closeDialogSafety(selectImageDialog);
    }
}
