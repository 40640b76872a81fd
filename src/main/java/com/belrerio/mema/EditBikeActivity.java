/*
 * Displays one bike passed in by the launching intent and lets its owner edit or delete it on the
 * server. The screen opens read-only. The more menu's edit action unlocks the three text fields
 * and the type picker, and shows the save and photo controls. Its delete action goes through a
 * confirmation dialog to a delete request. The text watcher and the photo result both call
 * setSaveState, which only recolours the save button, while update repeats the same completeness
 * check before sending a multipart request. A successful update or delete sets RESULT_OK and
 * finishes, so the caller learns that the bike changed.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.dialog.BikeDetailDialog;
import com.belrerio.mema.dialog.SelectImageDialogBase;
import com.belrerio.mema.dialog.SingleDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UserBikeInfo;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.utils.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EditBikeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private CommonTitleView ctvTitle;
    private View viewMore;
    private View viewLine;
    private ImageView ivShow;
    private EditText etBikeName;
    private EditText etBikeBrand;
    private EditText etBikeModel;
    private LinearLayout llSelectType;
    private TextView tvType;
    private TextView tvSave;
    private ImageView ivTakePic;
    private ImageView ivMore;
    private LinearLayout viewPadding;
    /**
     * Bike received under the "bike" extra. When it is absent the fields stay blank, but delBike
     * and update both read its id, so they expect it to be set.
     */
    private UserBikeInfo userBikeInfo;
    /**
     * Local path of a newly taken or chosen picture. While it is null, update sends no file part
     * and the server keeps the existing image.
     */
    private String filePath;
    private BikeDetailDialog bikeDetailDialog;
    private SingleDialog singleDialog;
    private AskDialog askDialog;
    private SelectImageDialogBase selectImageDialog;
    /**
     * One-based bike type sent as bicycleType. Value n matches entry n - 1 of the bike_type array,
     * so 2 selects the second entry.
     */
    private int type =1;

    /**
     * Registered as a field initialiser because result launchers must be registered before the
     * activity starts. It reads the path under "TakePhotosActivity_image", the same key
     * EditImageActivity returns. The path is stored before it is checked, and only a non-empty
     * path refreshes the preview and the save colour.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (null != data) {
                        filePath = data.getStringExtra("TakePhotosActivity_image");
                        if (!TextUtils.isEmpty(filePath)) {
                            GlideUtils.loadLocal(this, ivShow, filePath);
                            setSaveState();
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_bike);
        initView();

        ctvTitle.setBackClick(this);
        viewMore.setOnClickListener(this);

        userBikeInfo = (UserBikeInfo) getIntent().getSerializableExtra("bike");
        long userId = getIntent().getLongExtra("userId", 0);
        if (null != userBikeInfo) {
            etBikeName.setText(userBikeInfo.getBicycleName());
            etBikeBrand.setText(userBikeInfo.getBicycleBrand());
            etBikeModel.setText(userBikeInfo.getBicycleModel());
            String[] bikeTypes = getResources().getStringArray(R.array.bike_type);
            List<String> bikeTypeList = new ArrayList<>();
            Collections.addAll(bikeTypeList, bikeTypes);

            // A null stored type becomes 0, which fails the range check below, so no type label is
            // set. A stored type of 3 shows bikeTypeList.get(2).
            String bicycleType = userBikeInfo.getBicycleType()==null?"0":userBikeInfo.getBicycleType();
            type = Integer.parseInt(bicycleType);
            if (type - 1 >= 0 && type - 1 < bikeTypeList.size()) {
                tvType.setText(bikeTypeList.get(type - 1));
            }

            GlideUtils.loadImgByUrl(this, ivShow, userBikeInfo.getBicycleImg());
        }

        ivTakePic.setOnClickListener(this);
        llSelectType.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        etBikeBrand.addTextChangedListener(this);
        etBikeModel.addTextChangedListener(this);
        etBikeName.addTextChangedListener(this);


        // Listeners are attached but the inputs are disabled, so the screen stays read-only until
        // the edit action in the more dialog enables them.
        llSelectType.setEnabled(false);
        etBikeModel.setEnabled(false);
        etBikeBrand.setEnabled(false);
        etBikeName.setEnabled(false);

        // The more menu appears only when the "userId" extra equals getUserId_2(). A missing extra
        // reads as 0. INVISIBLE keeps the views' space in the layout.
        if (userId == getUserId_2()) {
            viewMore.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.VISIBLE);
        } else {
            viewMore.setVisibility(View.INVISIBLE);
            ivMore.setVisibility(View.INVISIBLE);
        }
        setApplyStatusBars(viewPadding);
        setApplyNavigationBars();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewMore = findViewById(R.id.view_more);
        ivShow = findViewById(R.id.iv_show);
        etBikeName = findViewById(R.id.et_bike_name);
        etBikeBrand = findViewById(R.id.et_bike_brand);
        etBikeModel = findViewById(R.id.et_bike_model);
        llSelectType = findViewById(R.id.ll_select_type);
        tvType = findViewById(R.id.tv_type);
        tvSave = findViewById(R.id.tv_save);
        ivTakePic = findViewById(R.id.iv_take_pic);
        viewLine = findViewById(R.id.view_line);
        ivMore = findViewById(R.id.iv_more);
        viewPadding = findViewById(R.id.view_padding);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_more) {
            showMoreDialog();
        } else if (v.getId() == R.id.ll_select_type) {
            showTypeDialog();
        } else if (v.getId() == R.id.iv_take_pic) {
            showSelectDialog();
        } else if (v.getId() == R.id.tv_save) {
            update();
        }
    }

    private void showTypeDialog() {
        String[] bikeTypes = getResources().getStringArray(R.array.bike_type);
        List<String> bikeTypeList = new ArrayList<>();
        Collections.addAll(bikeTypeList, bikeTypes);

        // Preselects the entry whose text equals the current label. If nothing matches, for
        // example when no label was ever set, index 0 stays selected.
        int selectItem = 0;
        for (int i = 0; i < bikeTypeList.size(); i++) {
            if (bikeTypeList.get(i).equals(tvType.getText().toString())) {
                selectItem = i;
                break;
            }
        }
        singleDialog = new SingleDialog(this, bikeTypeList, getResString(R.string.type), selectItem);
        singleDialog.setSelectClickListener((text, index) -> {
            // Dialog indices are zero-based, so picking the first entry stores type 1.
            type = index + 1;
            tvType.setText(text);
        });
        singleDialog.show();
    }


    private void showMoreDialog() {
        bikeDetailDialog = new BikeDetailDialog(this);
        // The edit action swaps the more button for the save and photo controls. It calls
        // setSaveState at once because the watcher fires only on later edits, and the prefilled
        // text was set before the listeners were attached.
        bikeDetailDialog.getTvEdit().setOnClickListener(v -> {
            bikeDetailDialog.dismiss();
            etBikeName.setEnabled(true);
            etBikeBrand.setEnabled(true);
            etBikeModel.setEnabled(true);
            llSelectType.setEnabled(true);
            ivMore.setVisibility(View.INVISIBLE);
            viewMore.setVisibility(View.INVISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            tvSave.setVisibility(View.VISIBLE);
            ivTakePic.setVisibility(View.VISIBLE);
            setSaveState();
        });

        bikeDetailDialog.getTvDelete().setOnClickListener(v -> {
            bikeDetailDialog.dismiss();
            showDelBikeDialog();
        });


        bikeDetailDialog.show();
    }

    private void showDelBikeDialog() {
        askDialog = new AskDialog(this, getResString(R.string.del_bike), getResString(R.string.del_bike_confirm));
        askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
            @Override
            public void clickConfirm() {
                delBike();
            }

            @Override
            public void clickCancel() {

            }
        });
        askDialog.changConfirmAndCancel();
        askDialog.show();
    }

    /**
     * Sends only the bike id and session. On success it returns RESULT_OK with an empty intent. On
     * failure it hides the loader, shows the message resource and leaves the screen open.
     */
    private void delBike() {
        showLoadingDialog();
        SessionAndIdRequest sessionAndIdRequest = new SessionAndIdRequest();
        sessionAndIdRequest.setId(userBikeInfo.getId());
        sessionAndIdRequest.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .deleteBicycle(sessionAndIdRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoadingDialog();
                        Intent intent = new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int errMsgId) {
                        hideLoadingDialog();
                        showToast(errMsgId);
                    }
                });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke in any of the three fields re-evaluates the save colour.
        setSaveState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Only changes the save text colour: grey while any field is blank after trimming, and the
     * main colour once all three have content. The button stays clickable either way, so update
     * performs its own check.
     */
    private void setSaveState() {
        String name = etBikeName.getText().toString();
        String brand = etBikeBrand.getText().toString();
        String model = etBikeModel.getText().toString();

        if (TextUtils.isEmpty(name.trim()) || TextUtils.isEmpty(brand.trim()) || TextUtils.isEmpty(model.trim())) {
            tvSave.setTextColor(getResColor(R.color.black_9));
            return;
        }
        tvSave.setTextColor(getResColor(R.color.main_color));
    }

    private void update() {
        String name = etBikeName.getText().toString();
        String brand = etBikeBrand.getText().toString();
        String model = etBikeModel.getText().toString();

        // Same check as setSaveState. A name of "  " trims to empty, so nothing is sent and only a
        // log line is written.
        if (TextUtils.isEmpty(name.trim()) || TextUtils.isEmpty(brand.trim()) || TextUtils.isEmpty(model.trim())) {
            Log.e("AddBike", "信息不完整");
            return;
        }
        showLoadingDialog();


        // Each value becomes its own text part. The id is converted by string concatenation and
        // the type by String.valueOf.
        Map<String, RequestBody> maps = new HashMap<>();
        maps.put("session", RetrofitUtils.createPartFromString(getSession()));
        maps.put("id", RetrofitUtils.createPartFromString(userBikeInfo.getId() + ""));
        maps.put("bicycleName", RetrofitUtils.createPartFromString(name));
        maps.put("bicycleBrand", RetrofitUtils.createPartFromString(brand));
        maps.put("bicycleModel", RetrofitUtils.createPartFromString(model));
        maps.put("bicycleType", RetrofitUtils.createPartFromString(String.valueOf(type)));

        // Without a new picture the part stays null, and updateBicycle receives null for it.
        MultipartBody.Part body = null;
        if (filePath != null) {
            body = RetrofitUtils.createFilePart("bicycleFile", new File(filePath));
        }

        RetrofitUtils.getApiUrl()
                .updateBicycle(maps, body)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoadingDialog();
                        Intent intent = new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, int errMsgId) {
                        hideLoadingDialog();
                        showToast(errMsgId);
                    }
                });
    }


    private void showSelectDialog() {
        selectImageDialog = new SelectImageDialogBase(this);
        selectImageDialog.setSelectImageDialogClickListener(new SelectImageDialogBase.SelectImageDialogClickListener() {
            @Override
            public void clickPictures() {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                // The camera path uses type 1 and the album path below uses type 2. Both pass the
                // preview's current pixel size.
                intent.putExtra("TakePhoto_type", 1);
                intent.putExtra("width", ivShow.getWidth());
                intent.putExtra("height", ivShow.getHeight());
                launcherTakePic.launch(intent);
            }

            @Override
            public void clickAlbum() {
                if (isFastClick()) return;
                Intent intent = new Intent(getContext(), SysTakePhotoActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                intent.putExtra("width", ivShow.getWidth());
                intent.putExtra("height", ivShow.getHeight());
                launcherTakePic.launch(intent);
            }
        });
        selectImageDialog.show();
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on every touch before normal dispatch, so tapping anywhere on the
        // screen dismisses it.
        hideSoftInput();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each field holds only the most recently created dialog of its kind. A dialog that was
        // never opened leaves its field null.
        closeDialogSafety(bikeDetailDialog);
        closeDialogSafety(singleDialog);
        closeDialogSafety(askDialog);
        closeDialogSafety(selectImageDialog);
    }
}
