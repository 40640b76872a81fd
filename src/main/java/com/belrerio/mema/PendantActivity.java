/*
 * Shows the user's avatar with a pendant preview above a three-column grid of pendants read from
 * the local database, and lets the user pick one and apply it through the server. The adapter's
 * SparseBooleanArray holds the selected position. Tapping a cell replaces that selection and
 * updates both the preview and the use button. The use button then sends the selected entry to
 * updatePendant. On success the new URL is stored in UserInfoHelper, the selection is cleared and
 * an UpdateUserInfoEvent is posted.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.PendantAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PendantInfoEntity;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe 挂件管理
 */
public class PendantActivity extends BaseActivity {


    private CommonTitleView ctvTitle;
    private ImageView ivMoreAvatar;
    private ImageView ivPendant;
    private RecyclerView rvContent;
    private TextView tvUse;
    private ImageView ivPendantDefault;
    /**
     * Its SparseBooleanArray is the selection state; every put here is preceded by a clear, so it
     * holds at most one key.
     */
    private PendantAdapter pendantAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendant);
        initView();
        ctvTitle.setBackClick(this);
        GlideUtils.loadImgAvatarUrl(this, ivMoreAvatar, UserInfoHelper.getInstance().getHeadUrl());
        List<PendantInfoEntity> pendantInfo = DbUtils.getAllPendantInfo();
        // Two empty entries are inserted at index 1 when the list is not empty, so the first
        // database entry stays at position 0 and the rest move down by two. For example, [A,B]
        // becomes [A,empty,empty,B]. All later positions index this padded list.
        if (pendantInfo != null && pendantInfo.size() > 0) {
            pendantInfo.add(1, new PendantInfoEntity());
            pendantInfo.add(1, new PendantInfoEntity());
        }
        pendantAdapter = new PendantAdapter(pendantInfo);
        // With no pendant URL stored, the default image is previewed and position 0 is marked as
        // selected. A stored URL starting with Constant.defaultPendant also previews the default
        // image, but no selection is marked.
        if (TextUtils.isEmpty(UserInfoHelper.getInstance().getPendantUrl())) {
            ivPendant.setVisibility(View.INVISIBLE);
            ivPendantDefault.setVisibility(View.VISIBLE);
            pendantAdapter.getSparseBooleanArray().clear();
            pendantAdapter.getSparseBooleanArray().put(0, true);
        } else {
            if (UserInfoHelper.getInstance().getPendantUrl().startsWith(Constant.defaultPendant)) {
                ivPendant.setVisibility(View.INVISIBLE);
                ivPendantDefault.setVisibility(View.VISIBLE);
            } else {
                GlideUtils.loadImgByUrl(this, ivPendant, UserInfoHelper.getInstance().getPendantUrl());
                ivPendant.setVisibility(View.VISIBLE);
                ivPendantDefault.setVisibility(View.INVISIBLE);
            }
        }
        pendantAdapter.addChildClickViewIds(R.id.view_def);
        pendantAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The previous selection is replaced, and setList with the same data rebinds the grid
            // so both the old and the new cell redraw.
            if (view.getId() == R.id.view_def) {
                pendantAdapter.getSparseBooleanArray().clear();
                pendantAdapter.getSparseBooleanArray().put(position, true);
                pendantAdapter.setList(pendantAdapter.getData());
                //更新预览和按钮状态
                PendantInfoEntity item = pendantAdapter.getItem(position);
                // Position 0 previews the default image; any other position loads that entry's URL
                // into the preview.
                if (position == 0) {
                    ivPendant.setVisibility(View.INVISIBLE);
                    ivPendantDefault.setVisibility(View.VISIBLE);
                } else {
                    ivPendantDefault.setVisibility(View.INVISIBLE);
                    ivPendant.setVisibility(View.VISIBLE);
                    GlideUtils.loadImgByUrl(getContext(), ivPendant, item.getUrl());
                }
                // The pendant already in use gets the using text, disabled. With no pendant
                // stored, position 0 counts as the one in use. Otherwise a user level below the
                // entry's levelId gives unlock, disabled, and anything else gives use, enabled.
                // For example, level 3 against levelId 5 gives unlock.
                if (item.getUrl().equals(UserInfoHelper.getInstance().getPendantUrl())) {
                    tvUse.setText(R.string.using);
                    tvUse.setBackgroundResource(R.drawable.bg_use_2);
                    tvUse.setEnabled(false);
                } else {
                    if (TextUtils.isEmpty(UserInfoHelper.getInstance().getPendantUrl())) {
                        if (position == 0) {
                            tvUse.setText(R.string.using);
                            tvUse.setBackgroundResource(R.drawable.bg_use_1);
                            tvUse.setEnabled(false);
                        } else {
                            if (UserInfoHelper.getInstance().getLevel() < item.getLevelId()) {
                                tvUse.setText(R.string.unlock);
                                tvUse.setBackgroundResource(R.drawable.bg_use_1);
                                tvUse.setEnabled(false);
                            } else {
                                tvUse.setText(R.string.use);
                                tvUse.setBackgroundResource(R.drawable.bg_use);
                                tvUse.setEnabled(true);
                            }
                        }
                    } else {
                        if (UserInfoHelper.getInstance().getLevel() < item.getLevelId()) {
                            tvUse.setText(R.string.unlock);
                            tvUse.setBackgroundResource(R.drawable.bg_use_1);
                            tvUse.setEnabled(false);
                        } else {
                            tvUse.setText(R.string.use);
                            tvUse.setBackgroundResource(R.drawable.bg_use);
                            tvUse.setEnabled(true);
                        }
                    }
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvContent.setLayoutManager(gridLayoutManager);
        rvContent.setAdapter(pendantAdapter);
        // Until a cell is tapped, the button shows the using state and stays disabled.
        tvUse.setText(R.string.using);
        tvUse.setBackgroundResource(R.drawable.bg_use_1);
        tvUse.setEnabled(false);
        tvUse.setOnClickListener(v -> {
            // keyAt(0) is the selected position. That entry's levelId is passed as pendantId,
            // together with its URL.
            if (pendantAdapter.getSparseBooleanArray().size() > 0) {
                updatePendant(pendantAdapter.getData().get(pendantAdapter.getSparseBooleanArray().keyAt(0)).getLevelId(),
                        pendantAdapter.getData().get(pendantAdapter.getSparseBooleanArray().keyAt(0)).getUrl());
            }
        });
        setApplyNavigationBars();
    }

    /**
     * Sends the session, pendant id and URL as multipart form parts while the loading dialog is
     * shown; both callbacks hide the dialog.
     */
    private void updatePendant(long pendantId, String url) {
        showLoadingDialog();
        Map<String, RequestBody> map = new HashMap<>();
        map.put("session", RetrofitUtils.createPartFromString(getSession()));
        map.put("pendantId", RetrofitUtils.createPartFromString(String.valueOf(pendantId)));
        map.put("pendantUrl", RetrofitUtils.createPartFromString(url));
        RetrofitUtils.getApiUrl().updatePendantOrBackground(map).compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoadingDialog();
                        // Storing the URL means later cell taps compare against the new pendant.
                        // The selection is then cleared, the grid rebound, and UpdateUserInfoEvent
                        // posted so subscribers can refresh user info.
                        UserInfoHelper.getInstance().setPendantUrl(url);
                        pendantAdapter.getSparseBooleanArray().clear();
                        pendantAdapter.setList(pendantAdapter.getData());
                        tvUse.setText(R.string.using);
                        tvUse.setBackgroundResource(R.drawable.bg_use_1);
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                    }
                });
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        ivMoreAvatar = findViewById(R.id.iv_more_avatar);
        ivPendant = findViewById(R.id.iv_pendant);
        rvContent = findViewById(R.id.rv_content);
        tvUse = findViewById(R.id.tv_use);
        ivPendantDefault = findViewById(R.id.iv_pendant_default);
    }
}
