/*
 * Shows a help page chosen by type. The "showType" intent extra is sent in a content query, and
 * the response's localized title and URL go into the title bar and the WebView. A rotating loading
 * image covers the page from creation until the WebView reports full progress, and is hidden half
 * a second after that. onCreate sets up both WebView clients before the query starts, so the URL
 * loaded later on already reports its progress. The WebView is destroyed along with the activity.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.QueryWebUrlRequest;
import com.belrerio.mema.network.bean.response.CommonProblemResponse;
import com.belrerio.mema.utils.AppUtils;

public class SlopeHelpActivity extends BaseActivity{

    private CommonTitleView ctvWeb;

    private WebView webView;

    private Group groupLoad;

    private ImageView ivLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slope_help);
        initView();
        ctvWeb.setBackClick(this);

        // JavaScript is on and zoom is off. Wide viewport plus overview mode fit the page to the
        // screen width instead of showing it at desktop width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows loads into this same WebView instead of going to an
                // outside browser. Returning true tells the WebView that this call has handled the
                // navigation.
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress can reach 100 again, for example after a followed link. Each repeat
                // just applies the same hidden state again.
                if (newProgress == 100) {
                    // The 500 ms delay keeps the spinner over the page briefly after loading. The
                    // Handler is created on the thread running onCreate, so the views are changed
                    // on the UI thread.
                    new Handler().postDelayed(()->{
                        groupLoad.setVisibility(View.GONE);
                        ivLoading.clearAnimation();
                    },500);
                }
            }
        });

        rotationAnimation();

        String showType = getIntent().getStringExtra("showType");
        queryContent(showType);
        setApplyStatusBars(ctvWeb);
        setApplyNavigationBars();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView's processing when the activity returns to the foreground.
        webView.onResume();
    }

    private void rotationAnimation() {
        // Loads the rotation from R.anim.loading_anim and sets a linear interpolator, so the spin
        // keeps a constant speed instead of easing at each cycle.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        ivLoading.startAnimation(animation);
    }

    private void initView() {
        ctvWeb = findViewById(R.id.ctv_web);
        webView = findViewById(R.id.webView);
        groupLoad = findViewById(R.id.group_load);
        ivLoading =  findViewById(R.id.iv_loading);
    }

    private void queryContent(String showType) {
        QueryWebUrlRequest queryWebUrlRequest=new QueryWebUrlRequest();
        queryWebUrlRequest.setShowType(showType);
        RetrofitUtils.getApiUrl()
                .queryContentInfoByType(queryWebUrlRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<CommonProblemResponse>() {
                    @Override
                    public void onSuccess(CommonProblemResponse response) {
                        // A null response loads nothing, so the loading overlay stays up and the
                        // page stays blank.
                        if (response != null){
                            showData(response);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {

                    }
                });
    }

    private void showData(CommonProblemResponse response) {
        String title = "";
        String url = "";
        // When AppUtils.isChinese is true, the Chinese name and URL are used. Any other result
        // takes the English fields.
        if (AppUtils.isChinese()) {
            title = response.getName();
            url = response.getUrl();
        } else {
            title = response.getEnName();
            url = response.getEnUrl();
        }
        ctvWeb.changeTitle(title);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is hidden before it is destroyed. The try block catches any exception
            // during teardown and prints its stack trace instead of letting it escape onDestroy.
            webView.setVisibility(View.GONE);
            webView.destroy();
            if (ivLoading != null) {
                ivLoading.clearAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
