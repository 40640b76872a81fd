/*
 * Shows a user's activity medals in a three-column pull-to-refresh grid split into titled groups,
 * and opens a detail dialog for a tapped medal. A refresh started in onFragmentFirstVisible calls
 * getUserMedal. A successful response goes to updateUi, which sorts medals by number into
 * community, monthly and yearly groups, rewrites their names, and flattens them into
 * medalSectionList as header rows followed by medal rows. That same list is handed to
 * SectionMedalAdapter and read by the click listener to map a position back to a medal. The id
 * from setUserId is sent with the request and gates the dialog, which is created once and reused.
 */
package com.belrerio.mema.ui.medal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.SectionMedalAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.MedalSection;
import com.belrerio.mema.dialog.MedalDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MedalInfo;
import com.belrerio.mema.network.bean.request.SessionUserIdRequest;
import com.belrerio.mema.network.bean.response.MedalResponse;
import com.belrerio.mema.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class ActivityMedalFragment extends BaseFragment {
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;

    private SectionMedalAdapter sectionMedalAdapter;
    /**
     * Flat row list holding header entries and medal entries mixed in display order. It is rebuilt
     * by updateUi on each successful load.
     */
    private List<MedalSection> medalSectionList;

    private long userId;

    private MedalDialog medalDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_medal_3, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        medalSectionList = new ArrayList<>();
        sectionMedalAdapter = new SectionMedalAdapter(R.layout.item_medal_1, R.layout.item_medal_header, medalSectionList, context);
        sectionMedalAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Positions are resolved against medalSectionList. Header rows receive clicks too, and
            // they are ignored here.
            MedalSection medalSection = medalSectionList.get(position);
            if (!medalSection.isHeader()) {
                showMedalDialog(medalSection.getMedalInfo());
            }
        });
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        rvContent.setLayoutManager(manager);
        rvContent.setAdapter(sectionMedalAdapter);

        srContent.setDisableLoadMore(true);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                getUserMedal();
            }

            @Override
            public void onLoadingMore() {

            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        srContent.autoRefresh();
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    private void getUserMedal() {
        SessionUserIdRequest request = new SessionUserIdRequest();
        request.setSession(getSession());
        request.setUserId(userId);
        RetrofitUtils.getApiUrl().getUserMedal(request).compose(this.observableToMain())
                .subscribe(new MyObserver<MedalResponse>() {
                    @Override
                    public void onSuccess(MedalResponse data) {
                        srContent.refreshComplete(200);
                        // Unlike the failure path, success hands all list and empty-view handling
                        // to updateUi.
                        updateUi(data);
                    }

                    @Override
                    public void onFailure(int errorCode, int code) {
                        srContent.refreshComplete(200);
                        // A failed request keeps the groups already shown. The empty layout is set
                        // only when the adapter holds no rows.
                        if (sectionMedalAdapter.getData().size() == 0) {
                            sectionMedalAdapter.setEmptyView(R.layout.empty_medal_3);
                        }
                    }
                });
    }

    private void updateUi(MedalResponse data) {
        // With no body or no activity list, the previous rows stay and no empty layout is set.
        if (data == null || data.getActivityMedalList() == null) {
            return;
        }


        // Cleared first so that a repeated refresh does not append a second copy of every group.
        medalSectionList.clear();
        List<MedalInfo> communityList = new ArrayList<>();
        List<MedalInfo> monthList = new ArrayList<>();
        List<MedalInfo> yearList = new ArrayList<>();

        // Medals 1-3 are community medals, 4-6 monthly ones, all others yearly ones
        for (MedalInfo medalInfo : data.getActivityMedalList()) {
            if (medalInfo.getMedalNo() == 1 || medalInfo.getMedalNo() == 2 || medalInfo.getMedalNo() == 3) {
                communityList.add(medalInfo);
            } else if (medalInfo.getMedalNo() == 4 || medalInfo.getMedalNo() == 5 || medalInfo.getMedalNo() == 6) {
                monthList.add(medalInfo);
            } else {
                yearList.add(medalInfo);
            }
        }

        // A group gets a header only when it has at least one medal, and groups are added in the
        // fixed order community, monthly, yearly. Example: medal numbers 5, 1, 9 become a
        // community header, 1, a monthly header, 5, a yearly header, 9.
        if (communityList.size() > 0) {
            MedalSection medalSection = new MedalSection();
            medalSection.setHeader(true);
            medalSection.setHeaderInfo(getResString(R.string.community_medal));
            medalSectionList.add(medalSection);
            for (MedalInfo medalInfo : communityList) {
                // The names of medals 1 to 3 are replaced by fixed string resources. The MedalInfo
                // objects from the response are changed in place.
                if (medalInfo.getMedalNo() == 1) {
                    medalInfo.setMedalName(getResString(R.string.charm_man));
                } else if (medalInfo.getMedalNo() == 2) {
                    medalInfo.setMedalName(getResString(R.string.social_man));
                } else if (medalInfo.getMedalNo() == 3) {
                    medalInfo.setMedalName(getResString(R.string.glory_medal));
                }
                MedalSection section = new MedalSection();
                section.setHeader(false);
                section.setMedalInfo(medalInfo);
                medalSectionList.add(section);
            }
        }

        if (monthList.size() > 0) {
            MedalSection medalSection = new MedalSection();
            medalSection.setHeader(true);
            medalSection.setHeaderInfo(getResString(R.string.mouth_medal));
            medalSectionList.add(medalSection);
            for (MedalInfo medalInfo : monthList) {
                MedalSection section = new MedalSection();
                section.setHeader(false);
                section.setMedalInfo(medalInfo);
                // A monthly medal shows its date as its name. showMedalDialog later passes this
                // same name into cond_cycle_rank.
                medalInfo.setMedalName(medalInfo.getMedalDate());
                medalSectionList.add(section);
            }
        }

        if (yearList.size() > 0) {
            MedalSection medalSection = new MedalSection();
            medalSection.setHeader(true);
            medalSection.setHeaderInfo(getResString(R.string.year_medal));
            medalSectionList.add(medalSection);
            for (MedalInfo medalInfo : yearList) {
                MedalSection section = new MedalSection();
                section.setHeader(false);
                section.setMedalInfo(medalInfo);
                // Yearly medals are also renamed to their date, for the same condition text in the
                // dialog.
                medalInfo.setMedalName(medalInfo.getMedalDate());
                medalSectionList.add(section);
            }
        }

        // The list is passed even when no group was added. In that case the empty layout is set
        // just below.
        sectionMedalAdapter.setList(medalSectionList);

        if (sectionMedalAdapter.getData().size() == 0) {
            sectionMedalAdapter.setEmptyView(R.layout.empty_medal_3);
        }
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    private void showMedalDialog(MedalInfo medalInfo) {
        // The dialog opens only when the id from setUserId equals getUserId() from the base class.
        if (getUserId() != userId) {
            return;
        }
        if (medalDialog == null) {
            medalDialog = new MedalDialog(context);
        }
        // This title is only a default. Every branch below replaces it with a more specific one.
        medalDialog.getTvTitle().setText(R.string.medal_type_3);
        if ("1".equals(medalInfo.getStatus())) {
            medalDialog.getTvState().setText(R.string.unlock_medal);
        } else {
            medalDialog.getTvState().setText(R.string.lock_medal);
        }
        GlideUtils.loadImgByUrl(context, medalDialog.getIvShow(), medalInfo.getMedalUrl());

        String s;

        // Medals 1 to 3 each get their own condition text and title. Any other number uses
        // cond_cycle_rank with the condition and the medal name, which updateUi set to the medal
        // date.
        if (medalInfo.getMedalNo() == 1) {
            s = String.format(getResString(R.string.cond_charm_man), medalInfo.getMedalCondition());
            medalDialog.getTvTitle().setText(R.string.charm_man);
        } else if (medalInfo.getMedalNo() == 2) {
            s = String.format(getResString(R.string.cond_social_man), medalInfo.getMedalCondition());
            medalDialog.getTvTitle().setText(R.string.social_man);
        } else if (medalInfo.getMedalNo() == 3) {
            s = String.format(getResString(R.string.cond_glory), medalInfo.getMedalCondition());
            medalDialog.getTvTitle().setText(R.string.glory_medal);
        } else {
            s = String.format(getResString(R.string.cond_cycle_rank), medalInfo.getMedalCondition(), medalInfo.getMedalName());
            // Numbers up to 6 that reach this branch get the monthly title, and larger ones get
            // the yearly title.
            if (medalInfo.getMedalNo() <= 6) {
                medalDialog.getTvTitle().setText(R.string.mouth_medal);
            } else {
                medalDialog.getTvTitle().setText(R.string.year_medal);
            }
        }

        medalDialog.getTvCondition().setText(s);
        medalDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // medalDialog is still null here if no medal was ever tapped.
        closeDialogSafety(medalDialog);
    }
}
