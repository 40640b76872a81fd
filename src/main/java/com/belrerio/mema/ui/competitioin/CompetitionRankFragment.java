/*
 * Shows a competition's leaderboard: a pinned row with the current user's own result above a paged
 * list of everyone's results. When the fragment first becomes visible, getUserRank fetches the
 * user's own entry, which also decides whether one or two value columns appear and what each is
 * labelled. Only then does it chain to getData, which loads the list 20 rows per page. pageNum is
 * shared by pull-to-refresh, load-more and both response callbacks. setCompetitionInfo must be
 * called before first visibility, because both requests read the activity id from it.
 */
package com.belrerio.mema.ui.competitioin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.CompetitionRankAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.CompetitionRank;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.eventbus.UpdateCompetitionEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.PageSessionRequest;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.network.bean.response.CompetitionRankResponse;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompetitionRankFragment extends BaseFragment {

    private TextView tvTitle1;
    private TextView tvTitle2;

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;

    /**
     * Set only through setCompetitionInfo and dereferenced without a check in getUserRank and
     * getData.
     */
    private CompetitionInfo competitionInfo;

    private CompetitionRankAdapter competitionRankAdapter;

    /**
     * One-based page that the next getData call requests; the value 1 makes the response replace
     * the adapter contents instead of appending.
     */
    private int pageNum;

    /**
     * The pinned row for the current user and its parts, bound in initView and filled by
     * updateMyRank.
     */
    private LinearLayout viewItem;
    private TextView tvNo;
    private ImageView ivNo;
    private RoundedImageView ivAvatar;
    private MediumBoldTextView tvName;
    private ImageView ivNationalFlag;
    private LinearLayout viewData1;
    private MediumBoldTextView tvValue1;
    private MediumBoldTextView tvUnit1;
    private LinearLayout viewData2;
    private MediumBoldTextView tvValue2;
    private MediumBoldTextView tvUnit2;
    /**
     * User id from the own-rank response; null hides the pinned row.
     */
    private Long userRankId;

    /**
     * Right padding in pixels, computed in onFragmentFirstVisible and passed to the adapter;
     * updateMyRank uses padding30 for a single column and padding25 for two.
     */
    private int padding30;
    private int padding25;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_competition_rank, container, false);
        initView(view);
        return view;
    }

    public void setCompetitionInfo(CompetitionInfo competitionInfo) {
        this.competitionInfo = competitionInfo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // Converted before the adapter is built, since its constructor takes both values.
        padding30 = dipToPx(30);
        padding25 = dipToPx(25);

        competitionRankAdapter = new CompetitionRankAdapter(padding30, padding25);
        // Only avatar taps are routed to the listener; each opens the tapped user's personal zone,
        // and isFastClick drops rapid repeat taps.
        competitionRankAdapter.addChildClickViewIds(R.id.iv_avatar);
        competitionRankAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), PersonalZoneActivity.class);
                intent.putExtra("userId", competitionRankAdapter.getItem(position).getUserId());
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(competitionRankAdapter);

        // Load-more is enabled here but suppressed while the rows do not yet fill the screen.
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A pull-to-refresh re-fetches the own rank first, which then chains to page 1 of
                // the list.
                pageNum = 1;
                getUserRank();
            }

            @Override
            public void onLoadingMore() {
                // Load-more skips the own-rank request and fetches whatever page the last
                // successful response advanced pageNum to.
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        pageNum = 1;
        getUserRank();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * On a non-null response this configures the adapter columns, header titles and pinned row,
     * then calls getData. A null response or a failure only ends the refresh animation, so the
     * list is not loaded.
     */
    private void getUserRank() {
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setSession(getSession());
        request.setId(competitionInfo.getActivityId());
        RetrofitUtils.getApiUrl()
                .queryActivityRank(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CompetitionRank>() {
                    @Override
                    public void onSuccess(CompetitionRank data) {
                        if (data != null) {
                            userRankId = data.getUserId();
                            Integer dataTypeOne = data.getDataTypeOne();
                            Integer dataTypeTwo = data.getDataTypeTwo();
                            // The adapter receives the data types before getData fills any rows.
                            competitionRankAdapter.setDataTypeOne(dataTypeOne);
                            competitionRankAdapter.setDataTypeTwo(dataTypeTwo);
                            // A second type of null or 0 means one column, and its label goes in
                            // tvTitle2. For example, dataTypeOne 2 with dataTypeTwo 0 shows only
                            // tvTitle2, reading the distance string.
                            if (data.getDataTypeTwo() == null || data.getDataTypeTwo() == 0) {
                                tvTitle1.setVisibility(View.GONE);
                                tvTitle2.setVisibility(View.VISIBLE);
                                tvTitle2.setPadding(0, 0, dipToPx(40), 0);
                                if (data.getDataTypeOne() != null) {
                                    if (data.getDataTypeOne() == 1) {
                                        tvTitle2.setText(getResString(R.string.time));
                                    } else if (data.getDataTypeOne() == 2) {
                                        tvTitle2.setText(getResString(R.string.distance));
                                    } else if (data.getDataTypeOne() == 3) {
                                        tvTitle2.setText(getResString(R.string.rank_ascent));
                                    }
                                }
                            } else {
                                tvTitle1.setVisibility(View.VISIBLE);
                                tvTitle2.setVisibility(View.VISIBLE);
                                tvTitle1.setPadding(0, 0, dipToPx(40), 0);
                                tvTitle2.setPadding(0, 0, dipToPx(40), 0);
                                if (data.getDataTypeOne() != null) {
                                    if (data.getDataTypeOne() == 1) {
                                        tvTitle1.setText(getResString(R.string.time));
                                    } else if (data.getDataTypeOne() == 2) {
                                        tvTitle1.setText(getResString(R.string.distance));
                                    } else if (data.getDataTypeOne() == 3) {
                                        tvTitle1.setText(getResString(R.string.rank_ascent));
                                    }
                                }
                                // Here dataTypeTwo is non-null and non-zero. A type other than 1,
                                // 2 or 3 leaves the title text as it was.
                                if (data.getDataTypeTwo() == 1) {
                                    tvTitle2.setText(getResString(R.string.time));
                                } else if (data.getDataTypeTwo() == 2) {
                                    tvTitle2.setText(getResString(R.string.distance));
                                } else if (data.getDataTypeTwo() == 3) {
                                    tvTitle2.setText(getResString(R.string.rank_ascent));
                                }
                            }
                            // The pinned row appears only when the response carries a user id.
                            if (userRankId != null) {
                                viewItem.setVisibility(View.VISIBLE);
                                updateMyRank(data, dataTypeOne, dataTypeTwo);
                            } else {
                                viewItem.setVisibility(View.GONE);
                            }
                            // The list request runs only after the column types are set above.
                            getData();
                        } else {
                            srContent.refreshComplete(200);
                        }
                    }

                    @Override
                    public void onFailure(int code, int messageId) {
                        srContent.refreshComplete(200);
                    }
                });
    }

    /**
     * Mirrors the header's column choice for the pinned row. Each value is formatted by its type:
     * 1 becomes hours, minutes and seconds via timeToHMS with an empty unit, and 2 goes through
     * rankDistanceSetting. Any other type, including a null first type, falls through to
     * altitudeSetting. Unlike the header titles, this always writes text.
     */
    private void updateMyRank(CompetitionRank data, Integer dataTypeOne, Integer dataTypeTwo) {
        if (dataTypeTwo == null || dataTypeTwo == 0) {
            viewData1.setVisibility(View.GONE);
            viewData2.setVisibility(View.VISIBLE);
            viewData2.setPadding(0, 0, padding30, 0);
            // In single-column mode the value goes into the second slot, so it lines up under
            // tvTitle2.
            if (dataTypeOne != null && dataTypeOne == 1) {
                tvValue2.setText(UnitConversionUtil.timeToHMS(data.getDataOne()));
                tvUnit2.setText("");
            } else if (dataTypeOne != null && dataTypeOne == 2) {
                UnitBean unitBean = UnitConversionUtil.rankDistanceSetting(data.getDataOne());
                tvValue2.setText(unitBean.getValue());
                tvUnit2.setText(unitBean.getUnit());
            } else {
                UnitBean unitBean = UnitConversionUtil.altitudeSetting(data.getDataOne());
                tvValue2.setText(unitBean.getValue());
                tvUnit2.setText(unitBean.getUnit());
            }
        } else {
            viewData1.setVisibility(View.VISIBLE);
            viewData2.setVisibility(View.VISIBLE);
            viewData1.setPadding(0, 0, padding25, 0);
            viewData2.setPadding(0, 0, padding25, 0);
            if (dataTypeOne != null && dataTypeOne == 1) {
                tvValue1.setText(UnitConversionUtil.timeToHMS(data.getDataOne()));
                tvUnit1.setText("");
            } else if (dataTypeOne != null && dataTypeOne == 2) {
                UnitBean unitBean = UnitConversionUtil.rankDistanceSetting(data.getDataOne());
                tvValue1.setText(unitBean.getValue());
                tvUnit1.setText(unitBean.getUnit());
            } else {
                UnitBean unitBean = UnitConversionUtil.altitudeSetting(data.getDataOne());
                tvValue1.setText(unitBean.getValue());
                tvUnit1.setText(unitBean.getUnit());
            }
            // dataTypeTwo is known to be non-null and non-zero in this branch, so unboxing it is
            // safe.
            if (dataTypeTwo == 1) {
                tvValue2.setText(UnitConversionUtil.timeToHMS(data.getDataTwo()));
                tvUnit2.setText("");
            } else if (dataTypeTwo == 2) {
                UnitBean unitBean = UnitConversionUtil.rankDistanceSetting(data.getDataTwo());
                tvValue2.setText(unitBean.getValue());
                tvUnit2.setText(unitBean.getUnit());
            } else {
                UnitBean unitBean = UnitConversionUtil.altitudeSetting(data.getDataTwo());
                tvValue2.setText(unitBean.getValue());
                tvUnit2.setText(unitBean.getUnit());
            }
        }
        // Rank 0 shows "--", ranks 1 to 3 show a medal image, and any other rank shows its number,
        // so rank 7 displays "7".
        if (data.getRank() == 0) {
            tvNo.setVisibility(View.VISIBLE);
            ivNo.setVisibility(View.GONE);
            tvNo.setText("--");
        } else if (data.getRank() == 1) {
            tvNo.setVisibility(View.GONE);
            ivNo.setVisibility(View.VISIBLE);
            ivNo.setImageResource(R.drawable.ic_rank_competition_1);
        } else if (data.getRank() == 2) {
            tvNo.setVisibility(View.GONE);
            ivNo.setVisibility(View.VISIBLE);
            ivNo.setImageResource(R.drawable.ic_rank_competition_2);
        } else if (data.getRank() == 3) {
            tvNo.setVisibility(View.GONE);
            ivNo.setVisibility(View.VISIBLE);
            ivNo.setImageResource(R.drawable.ic_rank_competition_3);
        } else {
            tvNo.setVisibility(View.VISIBLE);
            ivNo.setVisibility(View.GONE);
            tvNo.setText(String.valueOf(data.getRank()));
        }
        tvName.setText(data.getNickName());
        GlideUtils.loadImgAvatarUrl(getContext(), ivAvatar, data.getHeaderUrl());
        GlideUtils.loadImgByUrl(getContext(), ivNationalFlag, data.getNationalFlag());
    }

    /**
     * Requests page pageNum of 20 rows. On success, page 1 replaces the list and later pages
     * append. If the server's pageNum has reached pages, no more data is flagged; otherwise
     * pageNum becomes the server's page plus one. For example, with pages 3, a response for page 1
     * sets pageNum to 2, and the response for page 3 flags the end.
     */
    private void getData() {
        PageSessionRequest request = new PageSessionRequest();
        request.setId(competitionInfo.getActivityId());
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .queryActivityRankList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CompetitionRankResponse>() {
                    @Override
                    public void onSuccess(CompetitionRankResponse data) {
                        srContent.refreshComplete(200);
                        if (data != null) {
                            // pageNum is read when the response arrives, not when the request was
                            // sent.
                            if (pageNum == 1) {
                                competitionRankAdapter.setList(data.getRows());
                            } else {
                                competitionRankAdapter.addData(data.getRows());
                            }
                            if (data.getPageNum() >= data.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = data.getPageNum() + 1;
                            }
                        }
                        // Set after every response; the adapter shows it only while the list is
                        // empty.
                        competitionRankAdapter.setEmptyView(R.layout.empty_rank_competition);
                    }

                    @Override
                    public void onFailure(int code, int messageId) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list so the empty view shows. A failed
                        // later page keeps loaded rows and leaves pageNum unchanged, so the next
                        // load-more retries the same page.
                        if (pageNum == 1) {
                            competitionRankAdapter.setList(null);
                        }
                        competitionRankAdapter.setEmptyView(R.layout.empty_rank_competition);
                    }
                });
    }

    /**
     * Delivered on the main thread, and follows the same path as a pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCompetitionEvent(UpdateCompetitionEvent event) {
        pageNum = 1;
        getUserRank();
    }

    private void initView(View view) {
        tvTitle1 = view.findViewById(R.id.tv_title_1);
        tvTitle2 = view.findViewById(R.id.tv_title_2);
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);

        viewItem = view.findViewById(R.id.view_item);
        tvNo = view.findViewById(R.id.tv_no);
        ivNo = view.findViewById(R.id.iv_no);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvName = view.findViewById(R.id.tv_name);
        ivNationalFlag = view.findViewById(R.id.iv_national_flag);
        viewData1 = view.findViewById(R.id.view_data_1);
        tvValue1 = view.findViewById(R.id.tv_value_1);
        tvUnit1 = view.findViewById(R.id.tv_unit_1);
        viewData2 = view.findViewById(R.id.view_data_2);
        tvValue2 = view.findViewById(R.id.tv_value_2);
        tvUnit2 = view.findViewById(R.id.tv_unit_2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching a fragment whose views are gone.
        // Registration happens again only in onFragmentFirstVisible.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
