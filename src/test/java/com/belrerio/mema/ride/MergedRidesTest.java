/*
 * Drives the merge screens through Robolectric. Each test signs in against the server directory
 * "ride", opens the merge list from home and follows taps from one activity to the next, checking
 * what each screen shows and what the app sends. pickTwoRides is the shared path from home to the
 * sort screen, and both the upload test and the sort-picture test use it. Each step waits for the
 * activity it expects to be started before touching its views, so the calls must run in the order
 * the screens open.
 */
package com.belrerio.mema.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.MergeRecordActivity;
import com.belrerio.mema.PreviewMergeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.SelectRecordActivity;
import com.belrerio.mema.SortMergeRecordActivity;
import com.belrerio.mema.eventbus.UpdateRecordEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The merged rides the server keeps are listed; one opens with the rides merged into it. A new
 * merge of two rides, one without a route picture, is picked, sorted, previewed and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MergedRidesTest {
    @Test
    public void openMergedRide() throws Exception {
        HomeActivity home = AppRun.signIn("ride");
        AppRun.click(home, R.id.iv_merge);
        MergeRecordActivity merged = AppRun.started(MergeRecordActivity.class);
        RecyclerView list = merged.findViewById(R.id.rv_content);
        // The list fills after the server answers, so its child count is polled before the first
        // row is read; exactly one merged ride is expected.
        AppRun.until("the merged ride is listed", () -> list.getChildCount() == 1);
        assertEquals("84.39", ((TextView) list.getChildAt(0).findViewById(R.id.tv_distance)).getText().toString());
        // Lets pending work run for 600 ms before the row is tapped, the same pause used before
        // every row tap in this file.
        AppRun.pass(600);
        list.getChildAt(0).performClick();

        DetailsHomeActivity details = AppRun.started(DetailsHomeActivity.class);
        TextView parts = details.findViewById(R.id.tv_merge);
        // The label ends with the number of rides in parentheses, so "(2)" means both parts are
        // in; the null check keeps the condition from throwing if the view is absent.
        AppRun.until("the rides in it are listed", () -> parts != null && parts.getText().toString().endsWith("(2)"));
        // The parts list's adapter must agree with the count shown in the label.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_merge)).getAdapter().getItemCount());
    }

    @Test
    public void mergeTwoRides() throws Exception {
        AppRun.click(pickTwoRides(), R.id.tv_next);
        PreviewMergeActivity preview = AppRun.started(PreviewMergeActivity.class);
        // The preview shows a dialog while it reads the two rides, so the next tap waits until the
        // latest dialog is closed.
        AppRun.until("both rides are read", () -> !ShadowDialog.getLatestDialog().isShowing());
        AppRun.click(preview, R.id.tv_next);

        AppRun.started(DetailsHomeActivity.class);
        String merge = AppRun.sent("uploadRidingData");
        // The upload body is checked as text: mergeData 1 marks it as a merge, and mergeList holds
        // the ids 611 and 612, each followed by a comma.
        assertTrue(merge, merge.contains("\"mergeData\":1,") && merge.contains("\"mergeList\":\"611,612,\""));
    }

    /** On the sort screen the morning loop shows its route picture, and the ride without one shows none. */
    @Test
    public void sortedRidesShowOnlyTheirOwnPictures() throws Exception {
        RecyclerView sorted = pickTwoRides().findViewById(R.id.rv_content);
        // Each row is scrolled into view on its own because findViewHolderForAdapterPosition
        // returns null for a row that has no bound view.
        for (int row = 0; row < 2; row++) {
            sorted.scrollToPosition(row);
            AppRun.pass(600);
            View ride = sorted.findViewHolderForAdapterPosition(row).itemView;
            String title = ((TextView) ride.findViewById(R.id.tv_title)).getText().toString();
            // Compares two booleans: the row titled "Morning loop" must have iv_route visible, and
            // any other title must not.
            assertEquals(title, title.equals("Morning loop"), ride.findViewById(R.id.iv_route).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void newMergeOffersAfterFailedList() throws Exception {
        HomeActivity home = AppRun.signIn("ride");
        // The server is switched to the failing answers only after sign-in, so sign-in itself is
        // still served from "ride".
        AppRun.server("merge-fail");
        AppRun.click(home, R.id.iv_merge);
        MergeRecordActivity merged = AppRun.started(MergeRecordActivity.class);
        View newMerge = merged.findViewById(R.id.rl_common_right);
        // When the list request fails, the new-merge button must end up not visible.
        AppRun.until("the failed list hides the new merge", () -> newMerge.getVisibility() != View.VISIBLE);

        AppRun.server("ride");
        UpdateRecordEvent reload = new UpdateRecordEvent();
        reload.setMerge(true);
        // With the server back on "ride", an UpdateRecordEvent with the merge flag, posted on the
        // default EventBus, reloads the open screen; no tap is involved.
        EventBus.getDefault().post(reload);
        RecyclerView list = merged.findViewById(R.id.rv_content);
        // The tv_distance check makes the condition hold only when the single child is a ride row
        // that contains that view.
        AppRun.until("the merged ride is listed", () -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.tv_distance) != null);
        // Once the reload succeeds, the new-merge button must be visible again.
        assertEquals(View.VISIBLE, newMerge.getVisibility());
    }

    /** From home's merge entry the user picks the month's two rides and goes on to their order. */
    private static SortMergeRecordActivity pickTwoRides() throws Exception {
        HomeActivity home = AppRun.signIn("ride");
        AppRun.click(home, R.id.iv_merge);
        // rl_common_right is the new-merge button that newMergeOffersAfterFailedList checks.
        AppRun.click(AppRun.started(MergeRecordActivity.class), R.id.rl_common_right);
        SelectRecordActivity select = AppRun.started(SelectRecordActivity.class);
        RecyclerView list = select.findViewById(R.id.rv_content);
        // Three items: a month row at position 0 and the two rides at 1 and 2, which is why the
        // loop below starts at 1.
        AppRun.until("the month and its two rides are listed", () -> list.getAdapter().getItemCount() == 3);
        for (int row = 1; row <= 2; row++) {
            list.scrollToPosition(row);
            AppRun.pass(600);
            // The tap goes to view_item inside the row, not to the row itself.
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.view_item).performClick();
        }
        AppRun.click(select, R.id.tv_next);
        // The caller gets the sort screen already started, with both rides chosen.
        return AppRun.started(SortMergeRecordActivity.class);
    }
}
