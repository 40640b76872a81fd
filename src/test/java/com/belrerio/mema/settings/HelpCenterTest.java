/*
 * One test drives the help centre through the app's screens, with AppRun starting, clicking and
 * waiting on activities and reading what reached the server. The feedback screen is submitted
 * twice on the same activity, refused while empty and then accepted, before the question list
 * loads and its second entry opens in the web view.
 */
package com.belrerio.mema.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;
import com.belrerio.mema.CommonProblemActivity;
import com.belrerio.mema.FeedbackActivity;
import com.belrerio.mema.HelpCenterActivity;
import com.belrerio.mema.HomeActivity;
import com.belrerio.mema.MyWebViewActivity;
import com.belrerio.mema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * From the More tab's help centre the user sends feedback (an empty one is refused) and reads
 * the common questions the server lists, each opening its page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

    @Test
    public void feedbackIsSentAndQuestionsOpenTheirPages() throws Exception {
        HomeActivity home = AppRun.signIn("start");
        AppRun.click(home, R.id.bv_home_item4);
        AppRun.click(home, R.id.ll_help);
        HelpCenterActivity help = AppRun.started(HelpCenterActivity.class);

        AppRun.click(help, R.id.view_feedback);
        FeedbackActivity feedback = AppRun.started(FeedbackActivity.class);
        AppRun.click(feedback, R.id.tv_submit);
        // An empty submit only shows a toast and the screen stays open, so the same activity is
        // filled in and submitted again.
        assertEquals(feedback.getString(R.string.screens_feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("Sync stops at 90%");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("rider@example.org");
        AppRun.click(feedback, R.id.tv_submit);
        // The send is awaited through the activity finishing, and the toast is read only after
        // that, because until then the refusal toast would still be the latest one.
        AppRun.until("the feedback is taken", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.screens_feedback_sent), ShadowToast.getTextOfLatestToast());
        String sent = AppRun.sent("feedback/v201/setUserFeedback");
        // The whole body is the assertion message, so a failure shows what was actually sent;
        // ble-session must appear in it beside both typed fields.
        assertTrue(sent, sent.contains("Sync stops at 90%") && sent.contains("rider@example.org")
                && sent.contains("ble-session"));

        AppRun.click(help, R.id.view_common_problem);
        CommonProblemActivity problems = AppRun.started(CommonProblemActivity.class);
        RecyclerView list = problems.findViewById(R.id.rv_content);
        // Rows exist only once the server's list has arrived, so the wait is on the child count,
        // which must be exactly two.
        AppRun.until("the questions are listed", () -> list.getChildCount() == 2);
        TextView second = list.getChildAt(1).findViewById(R.id.tv_content);
        assertEquals("How to sync rides", second.getText().toString());
        AppRun.pass(600);
        list.getChildAt(1).performClick();
        WebView page = AppRun.started(MyWebViewActivity.class).findViewById(R.id.webView);
        // The web view's last loaded address proves that the tapped question opened its own page.
        assertEquals("https://dalu.vendor.example/en/sync.html", shadowOf(page).getLastLoadedUrl());
    }
}
