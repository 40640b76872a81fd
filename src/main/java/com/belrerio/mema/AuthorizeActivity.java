/*
 * Splits the user's third-party links into a linked list and an unlinked list, both built by
 * updateList from the rows stored for platforms 1, 2, 4 and 5. A linked row opens an unlink
 * confirmation. An unlinked row either runs the Google Fit permission flow on this screen or opens
 * ThirdRouteActivity. Changes reach the lists by two paths: the Google Fit path calls updateList
 * directly, while a server unlink posts UpdateAuthEvent, whose handler rebuilds both lists.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.AuthAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.AuthorEntity;
import com.belrerio.mema.dialog.AskDialog;
import com.belrerio.mema.eventbus.UpdateAuthEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.AuthorRequest;
import com.belrerio.mema.utils.GoogleFitHelper;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Third-party accounts that rides are shared with: Strava (1), Komoot (2), TrainingPeaks (4) and
 * Google Fit (5). A linked one can be unlinked; Strava and Komoot are linked on ThirdRouteActivity,
 * which holds their sign-in. Opened with "reGetToken" (after Strava refused the old token) it goes
 * there at once. Google Fit is linked here, only on this phone, once the Google account has granted
 * the Fit permissions.
 */
public class AuthorizeActivity extends BaseActivity {
    /**
     * Request code passed to GoogleSignIn.requestPermissions and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_GOOGLE_FIT = 5;
    private AuthAdapter linkedAdapter;
    private AuthAdapter unlinkedAdapter;
    private AskDialog askDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.screens_authorize));
        // Linked rows offer to unlink instead of the "not linked" tip.
        linkedAdapter = new AuthAdapter(new ArrayList<>()) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, AuthorEntity item) {
                // The base row is drawn first; the tip text is then overwritten and forced
                // visible.
                super.convert(helper, item);
                helper.setText(R.id.tv_tip, R.string.unbind);
                helper.getView(R.id.tv_tip).setVisibility(View.VISIBLE);
            }
        };
        linkedAdapter.setOnItemClickListener((adapter, view, position) -> showUnlinkDialog(linkedAdapter.getItem(position)));
        unlinkedAdapter = new AuthAdapter(new ArrayList<>());
        unlinkedAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only platform 5 is linked in place; any other unlinked row (Strava or Komoot) goes
            // to ThirdRouteActivity.
            if (unlinkedAdapter.getItem(position).getPlatformType() == 5) {
                linkGoogleFit();
            } else {
                jumpPage(ThirdRouteActivity.class);
            }
        });
        RecyclerView rvLinked = findViewById(R.id.rv_linked);
        RecyclerView rvUnlinked = findViewById(R.id.rv_unlinked);
        rvLinked.setLayoutManager(new LinearLayoutManager(this));
        rvLinked.setAdapter(linkedAdapter);
        rvUnlinked.setLayoutManager(new LinearLayoutManager(this));
        rvUnlinked.setAdapter(unlinkedAdapter);
        // The lists are filled from the database before any redirect, so they are ready when the
        // user comes back.
        updateList();
        if (getIntent().getBooleanExtra("reGetToken", false)) {
            jumpPage(ThirdRouteActivity.class);
        }
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void updateList() {
        List<AuthorEntity> linked = new ArrayList<>();
        List<AuthorEntity> unlinked = new ArrayList<>();
        // The array fixes both which platforms are shown and their order in each list. Example:
        // with only Komoot stored, linked holds 2 and unlinked holds 1 and 5.
        for (int platform : new int[]{1, 2, 4, 5}) {
            AuthorEntity entity = DbUtils.queryAuthorEntity(getUserId_2(), platform);
            if (entity != null) {
                linked.add(entity);
            } else if (platform != 4) {
                // TrainingPeaks has no sign-in in the app, so it is only listed once linked.
                entity = new AuthorEntity();
                // Unlinked placeholders carry only the platform type and are never saved.
                entity.setPlatformType(platform);
                unlinked.add(entity);
            }
        }
        linkedAdapter.setList(linked);
        unlinkedAdapter.setList(unlinked);
        // A list's header is hidden while that list is empty.
        findViewById(R.id.tv_linked).setVisibility(linked.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_unlinked).setVisibility(unlinked.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks the Google account for the Fit permissions unless it has granted them already.
     */
    private void linkGoogleFit() {
        FitnessOptions options = GoogleFitHelper.getFitnessOptions();
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, options);
        // The account is obtained with the same options that hasPermissions checks, so a repeat
        // tap after consent links at once without asking again.
        if (GoogleSignIn.hasPermissions(account, options)) {
            addGoogleFitLink();
        } else {
            // The answer arrives in onActivityResult under REQUEST_GOOGLE_FIT.
            GoogleSignIn.requestPermissions(this, REQUEST_GOOGLE_FIT, account, options);
        }
    }

    private void addGoogleFitLink() {
        // The Fit link is a local row holding only the platform and the user id; no token is
        // stored and the server is not told.
        AuthorEntity entity = new AuthorEntity();
        entity.setPlatformType(5);
        entity.setUserId(getUserId_2());
        DbUtils.addAuthorEntity(entity);
        updateList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as refused consent, leaves the lists as they were.
        if (requestCode == REQUEST_GOOGLE_FIT && resultCode == RESULT_OK) {
            addGoogleFitLink();
        }
    }

    /**
     * The server drops the link first; only then is the local one deleted. Google Fit's link is
     * only on this phone.
     */
    private void showUnlinkDialog(AuthorEntity entity) {
        askDialog = new AskDialog(this, getResString(R.string.unbind), getResString(R.string.screens_unlink_tip));
        askDialog.setAskDialogListener(new AskDialog.AskDialogListener() {
            @Override
            public void clickConfirm() {
                // A Google Fit row has no server side, so it is deleted at once, with no loading
                // dialog.
                if (entity.getPlatformType() == 5) {
                    DbUtils.deleteAuthorEntity(entity);
                    updateList();
                    return;
                }
                showLoadingDialog();
                // The request carries everything stored for the link: platform, both tokens, the
                // timeout and the session.
                AuthorRequest request = new AuthorRequest();
                request.setPlatformType(entity.getPlatformType());
                request.setPullToken(entity.getPullToken());
                request.setSession(getSession());
                request.setTimeOut(entity.getTimeOut());
                request.setToken(entity.getToken());
                RetrofitUtils.getApiUrl().cancelAuthorize(request)
                        .compose(observableToMain())
                        .subscribe(new MyObserver<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                hideLoadingDialog();
                                DbUtils.deleteAuthorEntity(entity);
                                // The lists are rebuilt through UpdateAuthEvent rather than a
                                // direct updateList call, so every subscriber to the event learns
                                // of the unlink.
                                EventBus.getDefault().post(new UpdateAuthEvent());
                            }

                            @Override
                            public void onFailure(int code, int msg) {
                                hideLoadingDialog();
                                // On failure the local row stays, so the link is still listed.
                                showToast(msg);
                            }
                        });
            }

            @Override
            public void clickCancel() {
            }
        });
        askDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAuthEvent(UpdateAuthEvent event) {
        // Rebuilds both lists from the database, whichever screen posted the event.
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // askDialog is null if no unlink was ever asked.
        closeDialogSafety(askDialog);
    }
}
