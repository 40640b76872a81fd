/*
 * Shows the exercise sport modes as a list and stores the one the user taps. Tapping an entry
 * saves its mode code through DbUtils, sets RESULT_OK with an empty intent and closes. The entries
 * are built in a fixed display order by addData, and the stored mode, or 1 when none is stored, is
 * given to the adapter as the selection before the list is set.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.ExerciseSportModeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.SportsPage;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class ExSportModeChangeActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;

    private List<SportsPage> sportsPageList;
    private ExerciseSportModeAdapter exerciseSportModeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ex_sport_mode);
        initView();
        ctvTitle.setBackClick(this);
        sportsPageList = new ArrayList<>();
        exerciseSportModeAdapter = new ExerciseSportModeAdapter(R.layout.item_exercise_sports_mode);

        exerciseSportModeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The result intent carries no extras, so the caller has to read the saved mode
                // back itself.
                DbUtils.saveExerciseMode(exerciseSportModeAdapter.getItem(position).getMode());
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(exerciseSportModeAdapter);

        // Display order differs from code order: outdoor is 1, gravel 7, mountain 2 and e-bike 0,
        // for example.
        addData(1, R.string.cycling_outdoor, R.drawable.ic_sports_road);
        addData(7, R.string.cycling_gravel, R.drawable.ic_sports_gravel);
        addData(2, R.string.cycling_mountain, R.drawable.ic_sports_mountain);
        addData(0, R.string.cycling_ebike, R.drawable.ic_sports_e_bike);
        addData(5, R.string.cycling_indoor, R.drawable.ic_sports_indoor);
        addData(3, R.string.cycling_commuter, R.drawable.ic_sports_commuting);
        addData(4, R.string.cycling_tour, R.drawable.ic_sports_tour);
        addData(6, R.string.cycling_competition, R.drawable.ic_sports_competition);
        // Null means no mode has been stored yet; 1 is the code of the outdoor entry.
        Integer select = DbUtils.getDefaultLocalData().getExerciseSportMode();
        if (select == null) {
            exerciseSportModeAdapter.setSelMode(1);
        } else {
            exerciseSportModeAdapter.setSelMode(select);
        }
        exerciseSportModeAdapter.setList(sportsPageList);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Resolves the name resource to text now; the icon is kept as a drawable resource id.
     */
    private void addData(int mode, int name, int res) {
        SportsPage sportsPage = new SportsPage();
        sportsPage.setMode(mode);
        sportsPage.setName(getResString(name));
        sportsPage.setRes(res);
        sportsPageList.add(sportsPage);
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }



}
