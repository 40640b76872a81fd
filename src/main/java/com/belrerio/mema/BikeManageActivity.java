/*
 * Lists the bikes linked to the user and opens screens to add or edit one. getUserBikeInfo loads
 * the list from the server on create, and again whenever the add or edit screen returns RESULT_OK.
 * Each result decides whether the empty-list image and the add button are shown. Both child
 * screens are started through activity result launchers, and isFastClick guards against double
 * launches.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.UserBikeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UserBikeInfo;
import com.belrerio.mema.network.bean.request.GetUserBikeRequest;

import java.io.Serializable;
import java.util.List;

public class BikeManageActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private TextView tvAdd;
    private RecyclerView rvContent;
    private UserBikeAdapter userBikeAdapter;
    private ImageView ivNoBike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_manage);
        initView();
        ctvTitle.setBackClick(this);
        String add = "+  " + getResString(R.string.add_bike);
        tvAdd.setText(add);
        tvAdd.setOnClickListener(this);
        userBikeAdapter = new UserBikeAdapter();
        // Passes the tapped UserBikeInfo as a Serializable extra, so that type must implement
        // Serializable, together with the user id from getUserId_2.
        userBikeAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(BikeManageActivity.this, EditBikeActivity.class);
            intent.putExtra("bike", (Serializable) userBikeAdapter.getData().get(position));
            intent.putExtra("userId", getUserId_2());
            launcherEditBike.launch(intent);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(userBikeAdapter);
        getUserBikeInfo(getUserId_2(), getSession());
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        tvAdd = findViewById(R.id.tv_add);
        rvContent = findViewById(R.id.rv_content);
        ivNoBike = findViewById(R.id.iv_no_bike);
    }

    /**
     * Both launchers are registered as field initializers, which run during construction. This
     * meets the AndroidX rule that registration happen before the activity is started; calling
     * registerForActivityResult later, for example from a click, would throw.
     */
    private final ActivityResultLauncher<Intent> launcherAddBike =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            getUserBikeInfo(getUserId_2(), getSession());
                        }
                    });
    private final ActivityResultLauncher<Intent> launcherEditBike =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            getUserBikeInfo(getUserId_2(), getSession());
                        }
                    });

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add) {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(BikeManageActivity.this, AddBikeActivity.class);
            launcherAddBike.launch(intent);
        }
    }


    /**
     * Shows a loading dialog and requests the user's bicycle list with the given session and user
     * id. The dialog is hidden on both success and failure.
     */
    private void getUserBikeInfo(long userId, String session) {
        showLoadingDialog();
        GetUserBikeRequest request = new GetUserBikeRequest();
        request.setSession(session);
        request.setUserId(userId);
        RetrofitUtils.getApiUrl().selectUserBicycleList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<UserBikeInfo>>() {
                    @Override
                    public void onSuccess(List<UserBikeInfo> userBikeInfoList) {
                        hideLoadingDialog();
                        // For a null or empty list only the placeholder image is shown, and the
                        // add button keeps its previous visibility. With three or more bikes the
                        // add button is hidden; two bikes leave it visible, three hide it.
                        if (userBikeInfoList == null || userBikeInfoList.size() <= 0) {
                            ivNoBike.setVisibility(View.VISIBLE);
                        } else {
                            ivNoBike.setVisibility(View.INVISIBLE);
                            if (userBikeInfoList.size() >= 3) {
                                tvAdd.setVisibility(View.INVISIBLE);
                            } else {
                                tvAdd.setVisibility(View.VISIBLE);
                            }
                        }
                        // The adapter receives the list exactly as returned, including a null or
                        // empty one.
                        userBikeAdapter.setList(userBikeInfoList);
                    }

                    // A failed request is shown like an empty account: the placeholder appears and
                    // the adapter is given null.
                    @Override
                    public void onFailure(int code, int err) {
                        hideLoadingDialog();
                        ivNoBike.setVisibility(View.VISIBLE);
                        userBikeAdapter.setList(null);
                    }
                });
    }
}
