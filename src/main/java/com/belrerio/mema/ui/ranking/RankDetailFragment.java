/*
 * Shows a ranking list together with the current user's own rank and score, fetched from the
 * server through a RankingRequest. The caller sets dataType, locatType, timeType, locatId and
 * dateInfo before the fragment first becomes visible. onFragmentFirstVisible then fills the header
 * from UserInfoHelper, builds the adapter and calls getRankingList. A dataType of 1 selects the
 * total-mileage title with distance units, and any other value selects the ascent title with
 * altitude units. reGetData repeats the header setup and the request after those fields change.
 */
package com.belrerio.mema.ui.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.RankDetailAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.RankingRequest;
import com.belrerio.mema.network.bean.response.RankingResponse;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

public class RankDetailFragment extends BaseFragment {
    private ImageView ivAvatar;
    private TextView tvName, tvMyRank, tvScoreTitle, tvMyScore, tvUnit;
    private RankDetailAdapter mRankDetailAdapter;
    private RecyclerView rvContent;
    /**
     * These request filters are read only when getRankingList builds a request, so changing them
     * through the setters has no effect until the next request, such as one made by reGetData.
     */
    private int dataType;
    private int locatType;
    private int timeType;
    private String locatId;
    private String dateInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_rank_detail, container, false);
        initView(view);

        return view;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setLocatType(int locatType) {
        this.locatType = locatType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public void setLocatId(String locatId) {
        this.locatId = locatId;
    }

    public void setDateInfo(String dateInfo) {
        this.dateInfo = dateInfo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        GlideUtils.loadImgAvatarUrl(context, ivAvatar, UserInfoHelper.getInstance().getHeadUrl());
        tvName.setText(UserInfoHelper.getInstance().getNickname());

        if (dataType == 1) {
            tvScoreTitle.setText(getResString(R.string.total_mileage_1));
            tvUnit.setText(UnitConversionUtil.getUnit());
        } else {
            tvScoreTitle.setText(getResString(R.string.slop_up_1));
            tvUnit.setText(UnitConversionUtil.getAltitudeUnit());
        }

        mRankDetailAdapter = new RankDetailAdapter(context, R.layout.item_rank_detail);
        mRankDetailAdapter.addChildClickViewIds(R.id.iv_url);
        // Tapping a row's avatar opens PersonalZoneActivity for that row's user, passing its
        // userId and pendantUrl as extras.
        mRankDetailAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_url) {
                Intent intent1 = new Intent(context, PersonalZoneActivity.class);
                intent1.putExtra("userId",mRankDetailAdapter.getItem(position).getUserId());
                intent1.putExtra("pendantUrl", mRankDetailAdapter.getItem(position).getPendantUrl());
                startActivity(intent1);
            }
        });
        // The adapter receives the same dataType as the header, and reGetData passes it again
        // whenever the type changes.
        mRankDetailAdapter.setDataType(dataType);
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(mRankDetailAdapter);

        getRankingList();
    }

    /**
     * 请求网络数据
     */
    private void getRankingList() {
        RankingRequest rankingRequest = new RankingRequest();
        rankingRequest.setDataType(dataType);
        rankingRequest.setLocatType(locatType);
        rankingRequest.setSession(getSession());
        rankingRequest.setTimeType(timeType);
        rankingRequest.setLocatId(locatId);
        rankingRequest.setDateInfo(dateInfo);


        RetrofitUtils.getApiUrl()
                .getRankingListNew(rankingRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<RankingResponse>() {
                    @Override
                    public void onSuccess(RankingResponse response) {
                        // A null response leaves the header and the list as they were.
                        if (response != null) {
                            if (dataType == 1) {
                                // The raw distance (or ascent in the other branch) goes through
                                // UnitConversionUtil, which returns the value text; the matching
                                // unit label was already placed in tvUnit.
                                UnitBean unitBean = UnitConversionUtil.rankDistanceSetting(response.getDistance());
                                tvMyRank.setText(String.valueOf(response.getUserRanking()));
                                tvMyScore.setText(unitBean.getValue());
                            } else {
                                UnitBean unitBean = UnitConversionUtil.altitudeSetting(response.getAscent());
                                tvMyRank.setText(String.valueOf(response.getUserRanking()));
                                tvMyScore.setText(unitBean.getValue());
                            }

                            mRankDetailAdapter.setList(response.getList());
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgResId) {
                        hideLoadingDialog();

                        // Only code 1005 empties the list and shows -- for rank and score; any
                        // other failure leaves the last values on screen.
                        if (code == 1005) {
                            mRankDetailAdapter.setList(null);
                            tvMyScore.setText("--");
                            tvMyRank.setText("--");
                        }
                    }
                });
    }

    public void reGetData() {
        // Before first visibility neither the adapter nor the header exists. Returning here is
        // enough, because onFragmentFirstVisible will read the current field values itself.
        if (mRankDetailAdapter == null) {
            return;
        }
        if (dataType == 1) {
            tvScoreTitle.setText(getResString(R.string.total_mileage_1));
            tvUnit.setText(UnitConversionUtil.getUnit());
        } else {
            tvScoreTitle.setText(getResString(R.string.slop_up_1));
            tvUnit.setText(UnitConversionUtil.getAltitudeUnit());
        }

        mRankDetailAdapter.setDataType(dataType);
        getRankingList();
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvName = view.findViewById(R.id.tv_name);
        tvMyRank = view.findViewById(R.id.tv_my_rank);
        tvScoreTitle = view.findViewById(R.id.tv_score_title);
        tvMyScore = view.findViewById(R.id.tv_my_score);
        tvUnit = view.findViewById(R.id.tv_unit);

    }
}
