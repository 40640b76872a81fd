/*
 * Lists the languages from Constant.languageMap and applies the chosen one when the user leaves.
 * Tapping a row only moves the adapter's selection. dealBack runs from the title's back action and
 * from the back key, and compares that selection with Constant.cusLanguage. It either just
 * finishes, or stores the new language, sets the app locale, opens SwitchLangActivity and posts a
 * UserLogoutEvent.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.LanguageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LanguageInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.UserLogoutEvent;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LanguageSettingActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private RecyclerView rvContent;

    //所有的语言列表
    private List<LanguageInfo> languageInfoList;

    private LanguageAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        initView();
        ctvTitle.setBackClickListener(view -> {
            dealBack();
        });

        languageInfoList = new ArrayList<>();

        // List order is the map's iteration order, which dealBack relies on when it treats index 0
        // as Chinese.
        for (Map.Entry<String, LanguageInfo> entry : Constant.languageMap.entrySet()) {
            languageInfoList.add(entry.getValue());
        }

        // Stays -1 when no entry matches the current language code; if several match, the last one
        // wins.
        int selPos = -1;
        for(int i = 0; i < languageInfoList.size(); i++){
            if(languageInfoList.get(i).getCode().equals(Constant.cusLanguage)){
                selPos = i;
            }
        }

        languageAdapter = new LanguageAdapter(R.layout.item_language,languageInfoList);
        languageAdapter.setSelPos(selPos);
        languageAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only the highlight changes here; nothing is applied until dealBack.
            languageAdapter.setSelPos(position);
            languageAdapter.notifyDataSetChanged();
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(languageAdapter);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    @Override
    public void onBackPressed() {
        dealBack();
    }

    private void dealBack(){
        int pos = languageAdapter.getSelPos();
        // With no selection (pos -1) or an unchanged language, the screen just closes.
        if(pos >= 0){
            if(languageInfoList.get(pos).getCode().equals(Constant.cusLanguage)){
                finish();
            }else{
                // Index 0 of the list counts as Chinese; any other position clears
                // Constant.isChinese.
                if(pos == 0){
                    //中文
                    Constant.isChinese = true;
                }else{
                    Constant.isChinese = false;
                }
                Constant.cusLanguage = languageInfoList.get(pos).getCode();

                logMsg("cusLanguage==" + Constant.cusLanguage);

                // The locale is set before SwitchLangActivity starts and the logout event is
                // posted; this branch never calls finish itself.
                AppUtils.setLanguageLocal(getContext(), Constant.cusLanguage);

                startActivity(new Intent(getContext(), SwitchLangActivity.class));

                EventBus.getDefault().post(new UserLogoutEvent());
            }
        }else{
            finish();
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }
}
