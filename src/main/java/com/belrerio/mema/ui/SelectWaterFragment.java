/*
 * Shows four cover cards in a four-column grid and records which one the user taps for one motion
 * record. The tapped position goes to the record view model's card LiveData and to the adapter's
 * highlight, and card 0 is highlighted from the start.
 */
package com.belrerio.mema.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.CardAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectWaterFragment extends BaseFragment {
    private CardAdapter cardAdapter;
    private List<CardInfo> cardInfoList;
    /**
     * Identifies the record in recordViewModel and must be set before the first tap.
     */
    private long motionId;
    private RecyclerView rvContent;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_select_water, container, false);
        initView(root);
        return root;
    }

    public void setMotionId(long motionId){
        this.motionId = motionId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        cardInfoList = new ArrayList<>();
        cardAdapter = new CardAdapter();
        cardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The posted value is the list position, which follows the order in which cards
                // are added below: tapping the third card posts 2, meaning bg_card_3.
                recordViewModel.getRecordData(motionId).getSelectCardLiveData().postValue(position);
                cardAdapter.setSelPos(position);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(cardAdapter);
        //封面图
        addCardInfo(R.drawable.bg_card_1);
        addCardInfo(R.drawable.bg_card_2);
        addCardInfo(R.drawable.bg_card_3);
        addCardInfo(R.drawable.bg_card_4);
        // This preselection only sets the adapter highlight; the card LiveData gets a value only
        // when a card is tapped.
        cardAdapter.setSelPos(0);
        cardAdapter.setList(cardInfoList);
    }

    /**
     * Appends to cardInfoList, so it must run after the list is created and before setList hands
     * the list to the adapter.
     */
    private void addCardInfo(int res) {
        CardInfo cardInfo = new CardInfo();
        cardInfo.setRes(res);
        cardInfoList.add(cardInfo);
    }

    private void initView(View root) {
        this.rvContent = root.findViewById(R.id.rv_content);
    }
}
