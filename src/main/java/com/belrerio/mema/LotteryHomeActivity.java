/*
 * Lottery home screen showing the user's avatar and level points, a three-column grid of six prize
 * cards, a horizontal strip of five prize images and a two-row DanMuView of winning records.
 * Tapping a grid card records its position in the adapter's sparse array, redraws the grid and
 * opens a new LotteryResultDialog. The change-prize button empties that sparse array and redraws,
 * and the winning-record button opens WinningRecordHomeActivity. All list data is built in
 * onCreate from fixed values and UserInfoHelper.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.adapter.LotteryAdapter;
import com.belrerio.mema.adapter.PrizeShowAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.PrizeInfo;
import com.belrerio.mema.bean.WinRecordInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.DanMuView;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.dialog.LotteryResultDialog;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.StatusAppUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class LotteryHomeActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RoundedImageView ivAvatar;
    private MediumBoldTextView tvSore;
    private LinearLayout viewSore;
    private RecyclerView rvContent;
    private RelativeLayout viewWinningRecord;
    private TextView tvTip;
    private RelativeLayout viewCenter;
    private RelativeLayout viewOpenLottery;
    private RelativeLayout viewChangePrize;
    private RecyclerView rvProduct;
    private LinearLayout viewPrizeShow;
    private DanMuView danMuView;
    private LotteryAdapter lotteryAdapter;
    /**
     * Backing list for the prize grid; onCreate fills it with six default PrizeInfo objects.
     */
    private List<PrizeInfo> prizeInfoList = new ArrayList<>();
    private PrizeShowAdapter prizeShowAdapter;
    /**
     * Drawable and name pairs for the horizontal prize strip, added through addPrizeShow.
     */
    private List<PrizeInfo> prizeShowList = new ArrayList<>();
    /**
     * Records handed to the DanMuView; addWinRecord appends to it.
     */
    private List<WinRecordInfo> winRecordInfoList = new ArrayList<>();
    /**
     * Holds only the latest result dialog; each grid tap replaces it, and onDestroy closes the one
     * held at that time.
     */
    private LotteryResultDialog lotteryResultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_home);
        initView();
        int statusBarHeight = StatusAppUtils.getStatusBarHeight(this);
        ctvTitle.setPadding(0, statusBarHeight, 0, 0);
        setApplyNavigationBars();
        ctvTitle.setBackClick(this);
        GlideUtils.loadImgAvatarUrl(this, ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
        // The level integral is shown as its decimal string.
        tvSore.setText(String.valueOf(UserInfoHelper.getInstance().getLevelIntegral()));

        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        prizeInfoList.add(new PrizeInfo());
        lotteryAdapter = new LotteryAdapter(R.layout.item_lottery, prizeInfoList);
        lotteryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The sparse array keys the chosen item by its grid position, so tapping the same
                // card twice leaves one entry; the whole grid is then redrawn.
                lotteryAdapter.getSparseArray().put(position, lotteryAdapter.getItem(position));
                lotteryAdapter.notifyDataSetChanged();
                showResultDialog();
            }
        });
        rvContent.setLayoutManager(new GridLayoutManager(this, 3));
        rvContent.setAdapter(lotteryAdapter);

        addPrizeShow(R.drawable.ic_prize_m1, "M1");
        addPrizeShow(R.drawable.ic_prize_m2, "M2");
        addPrizeShow(R.drawable.ic_prize_l2, "L2");
        addPrizeShow(R.drawable.ic_prize_l4, "L4");
        addPrizeShow(R.drawable.ic_prize_m22, "M22");

        prizeShowAdapter = new PrizeShowAdapter(R.layout.item_prize_show, prizeShowList);
        rvProduct.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Spacing decoration built from a transparent color and 11 dp converted to pixels.
        rvProduct.addItemDecoration(new ItemDecorationPowerful(0, getResColor(R.color.transparent), dipToPx(11)));
        rvProduct.setAdapter(prizeShowAdapter);

        viewWinningRecord.setOnClickListener(this);
        viewOpenLottery.setOnClickListener(this);
        viewChangePrize.setOnClickListener(this);

        // Three identical records, each using the current user's nickname and avatar, the time of
        // creation and the prize name "M1码表".
        addWinRecord();
        addWinRecord();
        addWinRecord();

        // The three records are spread across two rows of the DanMuView.
        danMuView.setRow(2);
        danMuView.setModels(winRecordInfoList, true);


    }

    /**
     * Builds one winning record from the logged-in user's profile in UserInfoHelper, stamps it
     * with System.currentTimeMillis and appends it to winRecordInfoList.
     */
    private void addWinRecord() {
        WinRecordInfo winRecordInfo = new WinRecordInfo();
        winRecordInfo.setPrizeName("M1码表");
        winRecordInfo.setUserName(UserInfoHelper.getInstance().getNickname());
        winRecordInfo.setDate(System.currentTimeMillis());
        winRecordInfo.setHeadUrl(UserInfoHelper.getInstance().getHeadUrl());
        winRecordInfoList.add(winRecordInfo);
    }

    /**
     * Appends a PrizeInfo with a drawable resource id and a display name to prizeShowList; every
     * call in onCreate comes before the list is handed to PrizeShowAdapter.
     */
    private void addPrizeShow(int res, String name) {
        PrizeInfo prizeInfo = new PrizeInfo();
        prizeInfo.setRes(res);
        prizeInfo.setName(name);
        prizeShowList.add(prizeInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_winning_record:
                jumpPage(WinningRecordHomeActivity.class);
                break;
            case R.id.view_change_prize:
                // Clearing the sparse array drops every recorded pick before the grid is redrawn.
                lotteryAdapter.getSparseArray().clear();
                lotteryAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void showResultDialog() {
        lotteryResultDialog = new LotteryResultDialog(this);
        lotteryResultDialog.show();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvSore = findViewById(R.id.tv_sore);
        viewSore = findViewById(R.id.view_sore);
        rvContent = findViewById(R.id.rv_content);
        viewWinningRecord = findViewById(R.id.view_winning_record);
        tvTip = findViewById(R.id.tv_tip);
        viewCenter = findViewById(R.id.view_center);
        viewOpenLottery = findViewById(R.id.view_open_lottery);
        viewChangePrize = findViewById(R.id.view_change_prize);
        rvProduct = findViewById(R.id.rv_product);
        viewPrizeShow = findViewById(R.id.view_prize_show);
        danMuView = findViewById(R.id.danMuView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the latest result dialog, or null if no card was tapped, to closeDialogSafety.
        closeDialogSafety(lotteryResultDialog);

    }
}
