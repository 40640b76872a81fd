/*
 * Opens the garage from the Me tab with the "social" data set. The test adds a bike through
 * AddBikeActivity and checks the addBicycle request. It then opens the server's "Commuter" row in
 * EditBikeActivity, renames it and checks the updateBicycle request.
 */
package com.belrerio.mema.social;

import static com.belrerio.mema.social.SocialRun.row;
import static com.belrerio.mema.social.SocialRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.belrerio.mema.AddBikeActivity;
import com.belrerio.mema.AppRun;
import com.belrerio.mema.BikeManageActivity;
import com.belrerio.mema.EditBikeActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The garage from the Me tab lists the server's bikes; a bike is added, and one is edited. */
@RunWith(RobolectricTestRunner.class)
public class BikeTest {

    @Test
    public void garageAddsAndEditsBikes() throws Exception {
        HomeActivity home = AppRun.signIn();
        // The data set is switched after sign-in, so the garage and bike requests are answered
        // from "social".
        AppRun.server("social");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_my_bike);
        BikeManageActivity garage = AppRun.started(BikeManageActivity.class);

        AppRun.click(garage, R.id.tv_add);
        AddBikeActivity add = AppRun.started(AddBikeActivity.class);
        ((EditText) add.findViewById(R.id.et_bike_name)).setText("Gravel King");
        ((EditText) add.findViewById(R.id.et_bike_brand)).setText("Acme");
        ((EditText) add.findViewById(R.id.et_bike_model)).setText("G2");
        AppRun.click(add, R.id.tv_save);
        // The add request must carry the typed bike name before the screen is expected to close.
        sent("bicycle/v401/addBicycle", "Gravel King");
        AppRun.until("the add screen closes", add::isFinishing);

        // SocialRun.row finds the garage row whose tv_name shows "Commuter", one of the server's
        // bikes.
        row(garage.findViewById(R.id.rv_content), R.id.tv_name, "Commuter").performClick();
        EditBikeActivity edit = AppRun.started(EditBikeActivity.class);
        // type 1 is the first of the bike types
        assertEquals("Road bike", ((TextView) edit.findViewById(R.id.tv_type)).getText().toString());
        AppRun.click(edit, R.id.view_more);
        // tv_item_1 picks the first entry of the dialog view_more opens.
        AppRun.clickInDialog(R.id.tv_item_1);
        ((EditText) edit.findViewById(R.id.et_bike_name)).setText("Commuter 2");
        AppRun.click(edit, R.id.tv_save);
        String body = sent("bicycle/v401/updateBicycle", "Commuter 2");
        // Besides the new name, the update body must contain "61".
        assertTrue(body.contains("61"));
    }
}
