package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.MergeRecordActivity;
import com.belrerio.mema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the merged rides the server keeps are listed; one opens with the rides merged into it. */
@RunWith(RobolectricTestRunner.class)
public class MergedRidesTest {
    @Test
    public void openMergedRide() throws Exception {
        HomeActivity home = AppRun.signIn("ride");
        AppRun.click(home, R.id.iv_merge);
        MergeRecordActivity merged = AppRun.started(MergeRecordActivity.class);
        RecyclerView list = merged.findViewById(R.id.rv_content);
        AppRun.until("the merged ride is listed", () -> list.getChildCount() == 1);
        assertEquals("84.39", ((TextView) list.getChildAt(0).findViewById(R.id.tv_distance)).getText().toString());
        AppRun.pass(600);
        list.getChildAt(0).performClick();

        DetailsHomeActivity details = AppRun.started(DetailsHomeActivity.class);
        TextView parts = details.findViewById(R.id.tv_merge);
        AppRun.until("the rides in it are listed", () -> parts != null && parts.getText().toString().endsWith("(2)"));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_merge)).getAdapter().getItemCount());
    }
}
