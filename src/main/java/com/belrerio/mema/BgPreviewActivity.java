/*
 * Previews one selectable background and lets the user apply it. onCreate reads the level
 * requirement, image URL and background id from the launching intent, then shows the image and a
 * level label. It sets the action button to one of three states: in use, locked or usable. Only
 * the usable state enables the button. Its click runs updateBg, which saves the choice on the
 * server, caches the URL locally and notifies other screens through EventBus.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class BgPreviewActivity extends BaseActivity {


    private CommonTitleView ctvTitle;
    private ImageView ivBg2;
    private TextView tvInfo;
    private TextView tvUse;
    private TextView tvInfo1;
    /**
     * The image URL and background id both come from the intent and are both sent by updateBg; url
     * is also compared with the stored background to detect the one in use.
     */
    private String url;
    private long bg_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_preview);
        initView();
        // Missing extras default to 0. A level of 0 shows the classic label instead of a "Lv."
        // prefix; lev 5, for example, gives "Lv.5 " followed by the bg_one string.
        long lev = getIntent().getLongExtra("lev", 0);
        url = getIntent().getStringExtra("url");
        bg_id = getIntent().getLongExtra("bg_id", 0);
        Log.e("BgPreview", "bg_id==" + bg_id);
        ctvTitle.setBackClick(this);
        GlideUtils.loadImgByUrl(this, ivBg2, url);
        if (lev == 0) {
            tvInfo.setText(getResString(R.string.classic));
        } else {
            String info = "Lv." + lev + " " + getResString(R.string.bg_one);
            tvInfo.setText(info);
        }

        // The listener is attached in every state, but it only fires when the branches below leave
        // the button enabled.
        tvUse.setOnClickListener(v -> updateBg());
        // With no background URL stored, the entry with id 17 is shown as the one in use. Any
        // other entry falls through to the same URL and level checks as the outer else branch.
        if (TextUtils.isEmpty(UserInfoHelper.getInstance().getBackgroundUrl())) {
            if (bg_id == 17) {
                tvInfo1.setText("");
                tvUse.setEnabled(false);
                tvUse.setBackgroundResource(R.drawable.bg_use_2);
                tvUse.setText(getResString(R.string.using));
            } else {
                if (url.equals(UserInfoHelper.getInstance().getBackgroundUrl())) {
                    tvInfo1.setText("");
                    tvUse.setEnabled(false);
                    tvUse.setBackgroundResource(R.drawable.bg_use_2);
                    tvUse.setText(getResString(R.string.using));
                } else {
                    // The background is locked when the user's level is below the requirement. A
                    // level-3 user previewing a level-5 background gets bg_unlock formatted with 5
                    // and a disabled button.
                    if (UserInfoHelper.getInstance().getLevel() < lev) {
                        String info1 = String.format(getResString(R.string.bg_unlock), lev);
                        tvInfo1.setText(info1);
                        tvUse.setEnabled(false);
                        tvUse.setBackgroundResource(R.drawable.bg_use_1);
                        tvUse.setText(getResString(R.string.unlock));
                    } else {
                        tvInfo1.setText("");
                        tvUse.setBackgroundResource(R.drawable.bg_use);
                        tvUse.setEnabled(true);
                        tvUse.setText(getResString(R.string.use));
                    }
                }
            }

        } else {
            // A stored URL equal to this preview's URL marks the background as in use, so it
            // cannot be applied again.
            if (url.equals(UserInfoHelper.getInstance().getBackgroundUrl())) {
                tvInfo1.setText("");
                tvUse.setEnabled(false);
                tvUse.setBackgroundResource(R.drawable.bg_use_2);
                tvUse.setText(getResString(R.string.using));
            } else {
                if (UserInfoHelper.getInstance().getLevel() < lev) {
                    String info1 = String.format(getResString(R.string.bg_unlock), lev);
                    tvInfo1.setText(info1);
                    tvUse.setEnabled(false);
                    tvUse.setBackgroundResource(R.drawable.bg_use_1);
                    tvUse.setText(getResString(R.string.unlock));
                } else {
                    tvInfo1.setText("");
                    tvUse.setBackgroundResource(R.drawable.bg_use);
                    tvUse.setEnabled(true);
                    tvUse.setText(getResString(R.string.use));
                }
            }
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Sends the session, background id and URL as multipart string parts while a loading dialog
     * covers the screen.
     */
    private void updateBg() {
        showLoadingDialog();
        Map<String, RequestBody> paramMap = new HashMap<>();
        paramMap.put("session", RetrofitUtils.createPartFromString(getSession()));
        paramMap.put("backgroundId", RetrofitUtils.createPartFromString(String.valueOf(bg_id)));
        paramMap.put("backgroundUrl", RetrofitUtils.createPartFromString(url));
        RetrofitUtils.getApiUrl().updatePendantOrBackground(paramMap)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    // The local cache is updated only after the server accepts the change.
                    // UpdateUserInfoEvent then lets listening screens refresh before this one
                    // closes.
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        UserInfoHelper.getInstance().setBackgroundUrl(url);
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        finish();
                    }

                    // On failure the dialog is dismissed and the screen stays open with the button
                    // still enabled, so the user can retry.
                    @Override
                    public void onFailure(int num, int msg) {
                        hideLoadingDialog();
                    }
                });
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        ivBg2 = findViewById(R.id.iv_bg_2);
        tvInfo = findViewById(R.id.tv_info);
        tvUse = findViewById(R.id.tv_use);
        tvInfo1 = findViewById(R.id.tv_info_1);
    }
}
