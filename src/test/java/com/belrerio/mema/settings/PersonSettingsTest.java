/*
 * Two tests walk the More tab's screens with AppRun: one goes through personal info, language and
 * log-out, and the other goes down the area chooser's three lists. Views are checked with shows, a
 * recursive search for a TextView whose text matches exactly, and with level, which reaches into
 * the area screen's fragments by position.
 */
package com.belrerio.mema.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.AreaChooseActivity;
import com.belrerio.mema.ChooseCountryActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.LanguageSettingActivity;
import com.belrerio.mema.LoginActivity;
import com.belrerio.mema.PersonSettingActivity;
import com.belrerio.mema.PersonalInfoActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SwitchLangActivity;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.SPUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the More tab the user sees their personal info, switches the app language (every
 * screen closes and the home screen comes back in the new language) and logs out. Choosing the
 * area, a tap on a letter of the county list's index bar brings that letter's counties into view.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonSettingsTest {

    @Test
    public void personalInfoLanguageAndLogOut() throws Exception {
        HomeActivity home = AppRun.signIn("start");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_select_person_setting);
        PersonalInfoActivity info = AppRun.started(PersonalInfoActivity.class);
        assertTrue(shows(info.findViewById(R.id.uiv_nickname), "Rider"));
        // Finishing the info screen puts home back on top, so its account entry can be clicked
        // next.
        info.finish();

        AppRun.click(home, R.id.ll_account);
        AppRun.click(AppRun.started(PersonSettingActivity.class), R.id.view_language);
        LanguageSettingActivity language = AppRun.started(LanguageSettingActivity.class);
        RecyclerView list = language.findViewById(R.id.rv_content);
        // findViewByPosition gives null for a row that isn't laid out, so position 5 is scrolled
        // into place and given time before it is looked up.
        list.scrollToPosition(5);
        AppRun.pass(600);
        list.getLayoutManager().findViewByPosition(5).performClick(); // Deutsch
        AppRun.pass(200);
        // Going back is what applies the chosen language: the switch screen starts and the old
        // home screen finishes.
        AppRun.click(language, R.id.ll_common_back);
        AppRun.started(SwitchLangActivity.class);
        assertTrue(home.isFinishing());
        // Both the stored choice and the resources' configuration are checked, so a language that
        // is saved but not applied fails here.
        assertEquals("de", AppUtils.getLanguageLocal(language));
        assertEquals("de", language.getResources().getConfiguration().getLocales().get(0).getLanguage());

        home = AppRun.started(HomeActivity.class);
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_account);
        AppRun.click(AppRun.started(PersonSettingActivity.class), R.id.tv_exit);
        AppRun.clickInDialog(R.id.tv_cancel); // the left button, which confirms
        AppRun.started(LoginActivity.class);
        // Log-out must clear the cached user and set the stored current user id to -1.
        assertNull(UserInfoHelper.getInstance().getUserInfoEntity());
        assertEquals(-1, SPUtils.getLong("current_user"));
    }

    @Test
    public void areaIndexBarScrollsToTheLetter() throws Exception {
        HomeActivity home = AppRun.signIn("start");
        // The test waits until the regions are stored before it opens the chooser.
        AppRun.until("the regions are stored", () -> !DbUtils.queryProvince().isEmpty());
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_select_person_setting);
        AppRun.click(AppRun.started(PersonalInfoActivity.class), R.id.uiv_area);
        RecyclerView countries = AppRun.started(ChooseCountryActivity.class).findViewById(R.id.rv_content);
        AppRun.until("the countries are listed", () -> countries.getChildCount() == 1);
        AppRun.pass(600);
        countries.getChildAt(0).performClick(); // China
        AreaChooseActivity area = AppRun.started(AreaChooseActivity.class);
        AppRun.pass(600);
        ((RecyclerView) level(area, 0, R.id.rv_content)).getChildAt(0).performClick(); // the province
        AppRun.pass(600);
        ((RecyclerView) level(area, 1, R.id.rv_content)).getChildAt(0).performClick(); // the city
        AppRun.pass(600);
        RecyclerView counties = level(area, 2, R.id.rv_content);
        // Banan, under B, shows at the top, while Zhong, under Z, stays out of view until the bar
        // is touched.
        assertTrue(shows(counties, "Banan"));
        assertFalse(shows(counties, "Zhong"));
        View bar = level(area, 2, R.id.a_bar_view);
        // letters B C D F H J K L N Q R S T W Y Z, as the counties sort; Z is the last
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
        AppRun.pass(200);
        assertTrue(shows(counties, "Zhong"));
    }

    /** A view of the province (0), city (1) or county (2) list. */
    private static <T extends View> T level(AreaChooseActivity area, int level, int id) {
        // Fragments are taken by their index in the manager, so this relies on the province, city
        // and county fragments being held in that order; requireView throws if the fragment has no
        // view.
        return area.getSupportFragmentManager().getFragments().get(level).requireView().findViewById(id);
    }

    /**
     * This is a depth-first search: a TextView matches only on equal text, not containment, a
     * ViewGroup matches if any descendant does, and anything else, null included, gives false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
