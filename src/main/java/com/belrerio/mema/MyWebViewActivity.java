/*
 * Shows a web page in a WebView under a title bar, with a spinning loading image until the page
 * finishes. The page comes either straight from intent extras (showType "666") or from a server
 * lookup by showType, whose response supplies a Chinese or English title and URL. onCreate wires
 * the views, WebView settings and clients, starts the spinner, then picks the source. The chrome
 * client hides the loading group after progress reaches 100 and fills the title bar from the page
 * title. All delayed work goes through one handler, which onDestroy clears before destroying the
 * WebView.
 */
package com.belrerio.mema;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.dialog.LoadingDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.request.QueryWebUrlRequest;
import com.belrerio.mema.network.bean.response.CommonProblemResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.IntentUtils;

public class MyWebViewActivity extends AppCompatActivity {

    private CommonTitleView ctvWeb;
    private WebView webView;
    private View viewWeb;
    private Group groupLoad;
    private ImageView ivLoading;
    /**
     * Bound to the looper of the thread that builds the activity; delayed UI work posts here so
     * onDestroy can cancel all of it with one call.
     */
    private final Handler handler = new Handler();
    /**
     * When non-empty, viewWeb is made visible once loading finishes; when null or empty it stays
     * as laid out.
     */
    private String extraConfirmText;
    /**
     * Set from the intent after both clients are installed; "666" loads the intent URL directly,
     * "12" makes each page title replace the bar title, and any other non-empty value is sent to
     * the server.
     */
    private String showType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_my_web_view);
        initView();
        // The bar's back arrow walks the WebView history first and only closes the activity when
        // there is no page to go back to.
        ctvWeb.setBackClickListener(view -> {
            if (webView.canGoBack()) {
                webView.goBack();//返回上个页面
            } else {
                finish();
            }
        });
        extraConfirmText = getIntent().getStringExtra(IntentUtils.confirmText);
        getIntent().getIntExtra("type", 0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);     //将图片调整到适合webview的大小
        //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDomStorageEnabled(true);
        // Every link is loaded in this same WebView rather than handed to another app; returning
        // true marks the load as handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WebView", "url==" + url);
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each page that reaches full progress posts one hide task, so later navigations
                // just hide an already hidden group again.
                if (newProgress == 100) {
                    // Runs 500 ms after full progress: removes the loading group, stops the spin
                    // and shows viewWeb only when a confirm text was passed.
                    handler.postDelayed(() -> {
                        groupLoad.setVisibility(View.GONE);
                        ivLoading.clearAnimation();
                        if (!TextUtils.isEmpty(extraConfirmText)) {
                            viewWeb.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("WebView", "title==" + title);
                // A page title only fills an empty bar, so a title set from the intent or the
                // server wins, except with showType "12" where the posted call overwrites it with
                // the page title.
                if (TextUtils.isEmpty(ctvWeb.getTitle())) {
                    ctvWeb.changeTitle(title);
                }
                if ("12".equals(showType)) {
                    handler.post(() -> ctvWeb.changeTitle(title));
                }
            }
        });
        rotationAnimation();
        showType = getIntent().getStringExtra("showType");
        // A missing or empty showType loads nothing, leaving the spinner running on a blank page.
        if (!TextUtils.isEmpty(showType)) {
            if ("666".equals(showType)) {
                String title = getIntent().getStringExtra(IntentUtils.title);
                String loadUrl = getIntent().getStringExtra(IntentUtils.loadUrl);
                ctvWeb.changeTitle(title);
                webView.loadUrl(loadUrl);
            } else {
                queryContent(showType);
            }
        }
        setApplyStatusBars(ctvWeb);
        setApplyNavigationBars();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK, so the system back key follows the same history rule
        // as the title bar arrow.
        if ((webView.canGoBack()) && keyCode == 4) {
            webView.goBack();//返回上个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void rotationAnimation() {
        // The loading_anim resource with a linear interpolator turns the icon at a constant speed
        // until clearAnimation is called.
        Animation rotationAni = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
// 添加匀速转动动画
        rotationAni.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(rotationAni);
    }

    private void initView() {
        ctvWeb = (CommonTitleView) findViewById(R.id.ctv_web);
        webView = (WebView) findViewById(R.id.webView);
        viewWeb = (View) findViewById(R.id.view_web);
        groupLoad = (Group) findViewById(R.id.group_load);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
    }

    /**
     * Posts showType to the server; a successful response is handed to showData on the handler,
     * while a failure loads nothing.
     */
    private void queryContent(String showType) {
        QueryWebUrlRequest queryWebUrlRequest = new QueryWebUrlRequest();
        queryWebUrlRequest.setShowType(showType);
        RetrofitUtils.getApiUrl().queryContentInfoByType(queryWebUrlRequest)
                .compose(RxHelper.observableToMain())
                .subscribe(new MyObserver<CommonProblemResponse>() {
                    @Override
                    public void onSuccess(CommonProblemResponse commonProblemResponse) {
                        handler.post(() -> {
                            // A null response is skipped, so the title and page stay unchanged.
                            if (commonProblemResponse != null) {
                                showData(commonProblemResponse);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, int responseCode) {

                    }
                });
    }

    private void showData(CommonProblemResponse commonProblemResponse) {
        String name;
        String url;
        // Example: when AppUtils.isChinese() is true, getName and getUrl are used; otherwise
        // getEnName and getEnUrl.
        if (AppUtils.isChinese()) {
            name = commonProblemResponse.getName();
            url = commonProblemResponse.getUrl();
        } else {
            name = commonProblemResponse.getEnName();
            url = commonProblemResponse.getEnUrl();
        }
        ctvWeb.changeTitle(name);
        webView.loadUrl(url);
    }

    private LoadingDialog loading;

    /**
     * Created on first use and reused afterwards; runOnUiThread lets callers on any thread show
     * it.
     */
    public void showLoadingDialog() {
        runOnUiThread(() -> {
            if (loading == null) {
                loading = new LoadingDialog(MyWebViewActivity.this);
            }
            loading.show();
        });
    }

    public void hideLoadingDialog() {
        runOnUiThread(() -> {
            // Hides only a dialog that exists and is showing; any exception while hiding is
            // printed and swallowed.
            try {
                if (loading != null && loading.isShowing())
                    loading.hideDialog();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    public void closeDialogSafety(Dialog mLoadingDialog) {
        AppUtils.closeDialogSafety(this, mLoadingDialog);
    }

    public void setApplyStatusBars(View view) {
        // Pads the given view by the status bar insets and returns the insets unconsumed, so the
        // content root still receives them.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                view.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
                return insets;
            }
        });
    }

    public void setApplyNavigationBars() {
        final View activityRootView = findViewById(android.R.id.content);
        // Pads the content root by the navigation bar insets so the page and title stay clear of
        // the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(activityRootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets systemNavigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                v.setPadding(systemNavigation.left, systemNavigation.top, systemNavigation.right, systemNavigation.bottom);
                return insets;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are removed first, so a delayed hide or a posted showData cannot touch
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
        try {
            // Hidden before destroy; any error is printed and the spinner is still cleared only if
            // the try gets that far.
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
