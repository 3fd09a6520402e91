/*
 * Shows one charging order as a web page loaded from the "url" extra, while fetching the same
 * order's structured data from the API to drive the title-bar favorite star and the payment
 * button. initData reads the url and order number, and both onResume and the OrderRefreshEvent
 * subscriber call loadData, which reloads the page and replaces mEntity. The button handler and
 * the star handler both act on mEntity. The star toggles the favorite on the server and flips
 * collected locally only after success. The back key walks the WebView's history first, and
 * onDestroy detaches and destroys the WebView.
 */
package com.tordetix.charger.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerOrderDetailsEntity;
import com.tordetix.charger.entity.ChargingEntity;
import com.tordetix.charger.event.OrderRefreshEvent;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    protected WebView mWebView;

    protected ProgressBar mProgressbar;

    protected Button mPaymentBtn;

    // 已加载过的页面地址
    protected ArrayList<String> loadHistoryUrls = new ArrayList<String>();

    /**
     * Page address from the "url" extra, loaded again on every call to loadData.
     */
    private String mUrl;

    /**
     * Latest successful order response, set only in loadData's success branch and read by click
     * and onClick.
     */
    private ChargerOrderDetailsEntity mEntity;

    private String mOrderNo; //订单号

    @Override
    public void initView() {
        // Binds the views, then initWebView applies settings and clients so they are in place for
        // any later loadUrl.
        mWebView = (WebView) findView(R.id.content_webview);
        mProgressbar = (ProgressBar) findView(R.id.progressbar);
        mPaymentBtn = (Button) findView(R.id.mPaymentBtn);
        mTitleBar.getLeftButton().setVisibility(View.VISIBLE);
        initWebView();
    }

    @Override
    public void initData() {
        mUrl = getIntent().getStringExtra("url");
        mOrderNo = getIntent().getStringExtra("order_no");
    }

    /**
     * Page and order data are fetched again on every resume, so a state changed in another screen
     * shows here on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * The page load and the details request start together; the request's result only changes the
     * title bar and button, never the page.
     */
    private void loadData() {
        Logger.gLog().e(mUrl);
        mWebView.loadUrl(mUrl);

        APIWrapper
                .getAPIService()
                .getOrderDetails(AppApplication.getInstance().getToken(), mOrderNo)
                .compose(new RxHelper<Response<ChargerOrderDetailsEntity>>().io_main(this))
                .subscribe(new RxSubscriber<Response<ChargerOrderDetailsEntity>>(this) {
                    @Override
                    public void _onNext(Response<ChargerOrderDetailsEntity> response) {
                        if (response.isSuccess()) {
                            mEntity = response.data;
                            // isOpen 1 shows a clickable star: collected 0 uses ic_star_favorite
                            // and any other value the alternate icon, with clicks going to
                            // onClick.
                            if (mEntity.isOpen == 1) {
                                mTitleBar.getRightImageView().setImageResource(mEntity.collected == 0 ? R.mipmap.ic_star_favorite : R.mipmap.ic_star_favorite_);
                                mTitleBar.getRightImageView().setVisibility(View.VISIBLE);
                                mTitleBar.getRightImageView().setClickable(true);
                                mTitleBar.getRightImageView().setOnClickListener(OrderDetailsActivity.this);
                            }
                            // orderStatus 1 shows the button labelled by enCharging: 1 gives stop
                            // charge and 2 gives payment, while 3 clears the app-wide charging
                            // entity and hides it. Other enCharging values keep the previous text.
                            // Any other orderStatus clears the entity and hides the button.
                            if (mEntity.orderStatus == 1) {
                                mPaymentBtn.setVisibility(View.VISIBLE);
                                if (mEntity.enCharging == 1) {
                                    mPaymentBtn.setText(R.string.labelStopCharge);
                                } else if (mEntity.enCharging == 2) {
                                    mPaymentBtn.setText(R.string.labelOkPayment);
                                } else if (mEntity.enCharging == 3) {
                                    AppApplication.setChargingEntity(null);
                                    mPaymentBtn.setVisibility(View.GONE);
                                }
                            } else {
                                AppApplication.setChargingEntity(null);
                                mPaymentBtn.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Errors are ignored, so the star and button keep whatever the last successful
                    // response set.
                    @Override
                    public void _onError(String msg) {

                    }
                });
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true); //打开JavaScript使用权限
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        mWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWebView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        mWebView.getSettings().setSaveFormData(false);//关闭密码保存提醒功能
        mWebView.getSettings().setDomStorageEnabled(true);//启用或禁用 WebView 对 DOM 存储 API 的使用。默认值为 false。

        // Cache and history are cleared once at setup, so back navigation covers only pages loaded
        // in this screen.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Schemes other than http and https are handed to the system as an ACTION_VIEW
                // intent. If no app handles one, the URL is only logged, and returning true still
                // keeps the WebView from loading it.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.gLog().e(url);
                    }
                    return true;
                }
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page address goes into loadHistoryUrls through addUrl, which skips
                // repeats.
                addUrl(url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the page body is replaced with a single space, hiding the
                // WebView's default error page.
                String errorHtml = " ";
                // 显示错误页面
                view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");

            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar tracks load progress from 0 to 100 and is hidden once it reaches 100.
                mProgressbar.setProgress(newProgress);
                //如果进度小于100，progress显示进度
                if (newProgress == 100) {
                    mProgressbar.setVisibility(View.GONE);//设置进度条不可见
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A non-empty "title" extra takes priority over the page's own title each time one
                // is received.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                    setCustomTitle(getIntent().getStringExtra("title"));
                } else {
                    setCustomTitle(title);
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details;
    }

    /**
     * enCharging 1 stores a ChargingEntity with order status 90 in AppApplication, then opens
     * ChargeStartActivity when isOpen is 0, or MyChargerActivity with the terminal code otherwise.
     * Any other state passes the whole entity to ChargeStatementActivity as a Serializable extra.
     */
    public void click(View view) {
        if (mEntity.enCharging == 1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra2_charger_start_bool", true);
            ChargingEntity entity = new ChargingEntity();
            entity.setOrderStatus(90);
            entity.setChargeType(mEntity.pileType);
            entity.setSiteName(mEntity.siteName);
            entity.setPileNo(mEntity.terminalCode);
            entity.setOrderNo(mEntity.orderNo);
            entity.setActivitySite(mEntity.collected);

            AppApplication.setChargingEntity(entity);

            if (mEntity.isOpen == 0) {
                gotoActivity(ChargeStartActivity.class, bundle);
            } else {
                Bundle bundle1 = new Bundle();
                bundle1.putString("extra2_my_charger", mEntity.terminalCode);
                gotoActivity(MyChargerActivity.class, bundle1);
            }

        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra2_charger_statement_entity", mEntity);
            gotoActivity(ChargeStatementActivity.class, bundle);
        }
    }

    /**
     * The contains check keeps the list free of duplicates, so entries stay in the order pages
     * first finished.
     */
    protected void addUrl(String url) {
        if (!loadHistoryUrls.contains(url)) {
            loadHistoryUrls.add(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's own history and falls back to the activity's default
        // handling only when none is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {// 表示按返回键时的操作
            mWebView.goBack(); // 后退
            return true; // 已处理

        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Runs on the main thread when an OrderRefreshEvent is posted, running loadData again so the
     * page and button reflect the refreshed order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(OrderRefreshEvent event) {
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadHistoryUrls.clear();
        // The WebView is removed from its parent before destroy, so it is detached from the view
        // tree when released.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Requests the opposite of the current state: collected 0 sends 1, and any other value
        // sends 0.
        final int favoriteFlag = mEntity.collected == 0 ? 1 : 0;

        APIWrapper
                .getAPIService()
                .addOeDelFavoriteOrder(AppApplication.getInstance().getToken(), mEntity.orderNo, favoriteFlag)
                .compose(new RxHelper<Response>("...").io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            // Icon and toast are chosen from the value before the toggle, so
                            // collected is flipped only afterwards. For example, collected 0 shows
                            // ic_star_favorite_ and then becomes 1.
                            mTitleBar.getRightImageView()
                                    .setImageResource(mEntity.collected == 0 ? R.mipmap.ic_star_favorite_ : R.mipmap.ic_star_favorite);
                            ToastUtil.show(OrderDetailsActivity.this, mEntity.collected == 0 ? "收藏成功" : "取消收藏成功");
                            mEntity.collected = mEntity.collected == 0 ? 1 : 0;

                            // The static flag on FavoriteOrderFragment is set after every
                            // successful add or remove.
                            FavoriteOrderFragment.status_del = true;
                        } else {
                            ToastUtil.show(OrderDetailsActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(OrderDetailsActivity.this, msg);
                    }
                });
    }
}
