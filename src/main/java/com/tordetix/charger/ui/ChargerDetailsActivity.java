/*
 * Shows one charging site's details. onResume fetches the site by the id taken from the intent,
 * stores the result in mChargerEntity and fills the labels through setChargerInfo. setChargerInfo
 * also starts an asynchronous driving-route query, and its callback onDriveRouteSearched writes
 * the distance label. mChargerEntity is the state that most click handlers read; until the first
 * successful fetch it is null, so navigation, comments, repair and favourite taps do nothing,
 * apart from the login redirects. The price dialogs use only the intent's site id, so they open
 * even before the details load. The favourite button's text and colour follow siteCollectStatus,
 * which favorite() flips locally after a successful server call.
 */
package com.tordetix.charger.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.stay4it.banner.Banner;
import com.stay4it.banner.Transformer;
import com.stay4it.banner.loader.ImageLoader;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.ChargerEntity;
import com.tordetix.charger.ui.dialog.PriceDialog;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.map.MapUtils;
import com.tordetix.middleware.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ChargerDetailsActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
    private TextView mCommentBtn, favoriteBtn;
    private AppCompatTextView mAddressLabel, mChargeNameLabel;
    private TextView mDistanceLabel;
    /**
     * Null until the first successful response in onResume and replaced on every later resume, so
     * the handlers that read it check for null first.
     */
    private ChargerEntity mChargerEntity;
    /**
     * The fast labels are bound to the mEC view ids and the slow labels to the mDC ids;
     * setChargerInfo fills the fast ones from the dPile counts and the slow ones from the ePile
     * counts.
     */
    private TextView mFastTotalNumLabel, mFastFreeNumLabel, mSlowFreeNumLabel, mSlowTotalNumLabel;
    private AppCompatRatingBar mStarNoBar;
    private AppCompatTextView mDCElectricityLabel, mDCServiceChargeLabel;
    private AppCompatTextView mDCOverTimeLabel;
    private AppCompatTextView mDCParkingFeesLabel;
    private AppCompatTextView mACElectricityLabel, mACServiceChargeLabel, mACParkingFeesLabel;
    private AppCompatTextView mPaymentLabel;
    /**
     * mSiteId keys both the details request and the price dialogs; mSiteNumber is only forwarded
     * to the repair screen.
     */
    private String mSiteId, mSiteNumber;
    private ImageButton mPriceDetailsZ, mPriceDetailsJ;
    private TextView mTVPriceDetailsZ, mTVPriceDetailsJ;
    private Banner mBannerLayout;

    @Override
    public void initView() {
        favoriteBtn = (TextView) findView(R.id.mFavoriteBtn);
        // Logged-out users start with the not-favourited look; for logged-in users the look is set
        // once the details arrive in onResume.
        if (!AppApplication.getInstance().isLogin()) {
            favoriteBtn.setText(R.string.lable_favorite);
            favoriteBtn.setTextColor(getResources().getColor(R.color.textColorUnFavorite));
        }
        mPriceDetailsZ = (ImageButton) findView(R.id.mPriceDetailsZ);
        mPriceDetailsJ = (ImageButton) findView(R.id.mPriceDetailsJ);
        mTVPriceDetailsZ = (TextView) findView(R.id.mTVPriceDetailsZ);
        mTVPriceDetailsJ = (TextView) findView(R.id.mTVPriceDetailsJ);
        mBannerLayout = (Banner) findViewById(R.id.banner);
        mFastTotalNumLabel = (TextView) findViewById(R.id.mECTotalNumLabel);
        mFastFreeNumLabel = (TextView) findViewById(R.id.mECFreeNumLabel);
        mSlowTotalNumLabel = (TextView) findViewById(R.id.mDCTotalNumLabel);
        mSlowFreeNumLabel = (TextView) findViewById(R.id.mDCFreeNumLabel);
        mDistanceLabel = (TextView) findViewById(R.id.mDistanceLabel);
        mAddressLabel = (AppCompatTextView) findViewById(R.id.mAddressLabel);
        mChargeNameLabel = (AppCompatTextView) findViewById(R.id.mChargeNameLabel);
        mStarNoBar = (AppCompatRatingBar) findView(R.id.mStarNoBar);
        mCommentBtn = (TextView) findView(R.id.mCommentBtn);
        mDCElectricityLabel = (AppCompatTextView) findViewById(R.id.mDCElectricityLabel);
        mPaymentLabel = (AppCompatTextView) findViewById(R.id.mPaymentLabel);
        mDCServiceChargeLabel = (AppCompatTextView) findViewById(R.id.mDCServiceChargeLabel);
        mDCParkingFeesLabel = (AppCompatTextView) findViewById(R.id.mDCParkingFeesLabel);
        mACElectricityLabel = (AppCompatTextView) findViewById(R.id.mACElectricityLabel);
        mACServiceChargeLabel = (AppCompatTextView) findViewById(R.id.mACServiceChargeLabel);
        mACParkingFeesLabel = (AppCompatTextView) findViewById(R.id.mACParkingFeesLabel);
        mDCOverTimeLabel = (AppCompatTextView) findViewById(R.id.mDCOverTimeLabel);
        findViewById(R.id.mGoBtn).setOnClickListener(this);
        findViewById(R.id.mCommentBtn).setOnClickListener(this);
        // Read in initView, so the id is in place before onResume sends the details request.
        mSiteId = getIntent().getStringExtra("extra2_charger_entity");
        mSiteNumber = getIntent().getStringExtra("extra2_charger_entity_site_number");
        mPriceDetailsZ.setOnClickListener(this);
        mPriceDetailsJ.setOnClickListener(this);
        mTVPriceDetailsZ.setOnClickListener(this);
        mTVPriceDetailsJ.setOnClickListener(this);
        favoriteBtn.setOnClickListener(this);
        // The span indices 18 to 25 are counted on this exact literal. Editing the text shifts
        // which characters get enlarged.
        SpannableString sp = new SpannableString("充电完成30分钟后，会产生超时占用费1元/15分钟，建议及时挪开您的车辆避免产生超时占用费。");
        // The true flag makes the 18 a dp value rather than pixels, so the enlarged part scales
        // with screen density.
        sp.setSpan(new AbsoluteSizeSpan(18, true), 18, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDCOverTimeLabel.setText(sp);

    }

    @Override
    public void onRightClick() {
        // The right title button does nothing before the details load, and only company 1 sites
        // open repair; for other sites onResume has already blanked this button's text.
        if (mChargerEntity == null) return;
        if (mChargerEntity.company == 1) {
            // Repair needs a login, so logged-out users are sent to login and must tap again after
            // returning.
            if (!AppApplication.getInstance().isLogin()) {
                gotoActivity(LoginActivity.class);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("extra2_charger_repair_site_number", mSiteNumber);
            gotoActivity(ChargerRepairActivity.class, bundle);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charger_details;
    }

    /**
     * Formats the resource with the price, then colours, bolds and enlarges characters 1 up to
     * price.length()+1, so the template must have exactly one character before the placeholder.
     * Example: with a one-character prefix and price "1.20", the spans cover indices 1 to 5
     * exclusive, which is just the four price characters.
     */
    public SpannableString setTextForeground(int resource, String price) {
        String message = getString(resource, price);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDefault)), 1, price.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(span, 1, price.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 1, price.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from login, comments or repair refreshes the
        // favourite status and the comment count with the current token.
        APIWrapper.getAPIService().getChargerDetails(AppApplication.getInstance().getToken(), mSiteId)
                .compose(new RxHelper<Response<ChargerEntity>>("").io_main(this))
                .subscribe(new RxSubscriber<Response<ChargerEntity>>(this) {
                    @Override
                    public void _onNext(Response<ChargerEntity> t) {
                        if (t.isSuccess()) {
                            mChargerEntity = t.data;
                            setChargerInfo();
                            // The overtime notice shows only for sites whose name contains this
                            // fixed text; every other site hides it.
                            if (mChargerEntity.siteName.contains("丰台万达广场B4")) {
                                mDCOverTimeLabel.setVisibility(View.VISIBLE);
                            } else mDCOverTimeLabel.setVisibility(View.GONE);

                            // Sites other than company 1 get no repair entry, so both the right
                            // button text and the right text of the title are blanked.
                            if (mChargerEntity.company != 1) {
                                mTitleBar.getRightButton().setText("");
                                mTitleBar.getRightText().setText("");
                            }

                            mStarNoBar.setRating(mChargerEntity.avgSiteScore);
                            if (mChargerEntity.siteCollectStatus == 0) {
                                favoriteBtn.setText(R.string.lable_favorite);
                                favoriteBtn.setTextColor(getResources().getColor(R.color.textColorUnFavorite));
                            } else {
                                favoriteBtn.setText(R.string.label_has_favorite);
                                favoriteBtn.setTextColor(getResources().getColor(R.color.textColorFavorite));
                            }
                            // The banner is started only when there is at least one image URL;
                            // otherwise it stays unstarted.
                            if (t.data != null && t.data.attaList != null && t.data.attaList.size() > 0) {
                                initBanner(t.data.attaList);
                            }
                            // The count is appended only when it is positive; otherwise the button
                            // keeps its layout text.
                            if (t.data.commentCount > 0) {
                                mCommentBtn.setText(getString(R.string.label_commet) + " (" + t.data.commentCount + ")");
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ChargerDetailsActivity.this, msg);
                    }
                });
    }

    /**
     * Each page is one URL string from attaList. The loader casts path back to String and passes
     * ic_product_default as the placeholder, and pages change every 2000 ms.
     */
    private void initBanner(List<String> list) {
        mBannerLayout.setDelayTime(2000);
        mBannerLayout.setBannerAnimation(Transformer.DepthPage);
        //设置图片加载地址
        mBannerLayout.setImages(list);

        mBannerLayout.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                String url = (String) path;
                ImageLoaderUtil.getInstance().loadImage(url, R.drawable.ic_product_default, imageView);
            }
        });
        mBannerLayout.start();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops auto-play so the banner's timer does not keep running after the activity is
        // destroyed.
        if (mBannerLayout != null) mBannerLayout.stopAutoPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mGoBtn:
                if (mChargerEntity != null) {
                    // Action sheet with two map choices: position 0 opens Amap navigation and
                    // position 1 opens Baidu navigation to the site's coordinates. Any other
                    // position does nothing.
                    AlertView alertView = new AlertView(getString(R.string.titleDialogNavi),
                            null,
                            getString(R.string.dialogCancel),
                            null,
                            new String[]{getString(R.string.dialogNaviItemAmap), getString(R.string.dialogNaviItemBaidu)},
                            this,
                            AlertView.Style.ActionSheet,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        MapUtils.openAmapNavi(ChargerDetailsActivity.this, mChargerEntity.latitude, mChargerEntity.longitude);
                                    } else if (position == 1) {
                                        MapUtils.openBaiduNavi(ChargerDetailsActivity.this, mChargerEntity.latitude, mChargerEntity.longitude);
                                    }
                                }
                            });
                    alertView.show();

                }
                break;
            case R.id.mCommentBtn:
                // Skipped until details with a non-null id have loaded.
                if (mChargerEntity != null && mChargerEntity.id != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_to_charge_success_id", mChargerEntity.id);
                    gotoActivity(CommentListActivity.class, false, bundle);
                }
                break;
            case R.id.mPriceDetailsZ:
            case R.id.mTVPriceDetailsZ:
                // The second argument selects the dialog variant: 1 for the Z controls and 2 for
                // the J controls. Both need only mSiteId.
                new PriceDialog(this, 1, mSiteId).show();
                break;
            case R.id.mPriceDetailsJ:
            case R.id.mTVPriceDetailsJ:
                new PriceDialog(this, 2, mSiteId).show();
                break;

            case R.id.mFavoriteBtn:
                favorite();
                break;


        }
    }

    /**
     * Adds the favourite when siteCollectStatus is 0 and deletes it for any other value. The local
     * status and the button change only after the server reports success; a failure leaves both
     * untouched and shows the message in a toast.
     */
    private void favorite() {
        if (!AppApplication.getInstance().isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }
        // details not loaded yet
        if (mChargerEntity == null) return;
        if (mChargerEntity.siteCollectStatus == 0) {
            APIWrapper.getAPIService().
                    addFavorite(AppApplication.getInstance().getToken(), mChargerEntity.id).
                    compose(new RxHelper<Response>("...").io_main(this))
                    .subscribe(new RxSubscriber<Response>(this) {
                        @Override
                        public void _onNext(Response t) {
                            if (t.isSuccess()) {

                                // Updated locally so the next tap sends a delete without waiting
                                // for a refetch.
                                mChargerEntity.siteCollectStatus = 1;
                                favoriteBtn.setText(R.string.label_has_favorite);
                                favoriteBtn.setTextColor(getResources().getColor(R.color.textColorFavorite));
                                ToastUtil.show(ChargerDetailsActivity.this, R.string.label_favorite_success);

                            } else ToastUtil.show(ChargerDetailsActivity.this, t.message);
                        }

                        @Override public void _onError(String msg) {
                            ToastUtil.show(ChargerDetailsActivity.this, msg);
                        }
                    });
        } else {
            APIWrapper.getAPIService().
                    delFavorite(AppApplication.getInstance().getToken(), mChargerEntity.id).
                    compose(new RxHelper<Response>("...").io_main(this))
                    .subscribe(new RxSubscriber<Response>(this) {
                        @Override
                        public void _onNext(Response t) {
                            if (t.isSuccess()) {
                                mChargerEntity.siteCollectStatus = 0;
                                favoriteBtn.setText(R.string.lable_favorite);
                                favoriteBtn.setTextColor(getResources().getColor(R.color.textColorUnFavorite));

                            } else ToastUtil.show(ChargerDetailsActivity.this, t.message);
                        }

                        @Override public void _onError(String msg) {
                            ToastUtil.show(ChargerDetailsActivity.this, msg);
                        }
                    });
        }
    }


    /**
     * The entity holds prices as strings, which are parsed as floats and shown with two decimals;
     * for example, "1.2" becomes "1.20".
     */
    private void setChargerInfo() {
        DecimalFormat df = new DecimalFormat("#0.00");
        String dcPrice = df.format(Float.parseFloat(mChargerEntity.exchangeCharge));
        String acPrice = df.format(Float.parseFloat(mChargerEntity.directCharge));//交流电费
        String dcService = df.format(Float.parseFloat(mChargerEntity.exchangeService)) ;//直流服务费
        float dcSave = Float.parseFloat(mChargerEntity.exchangeParking);
        // A parking fee of zero or less shows the site's parking description instead of a price,
        // and later in this method that label is turned red.
        String dcTime = dcSave <= 0 ? mChargerEntity.parkingDescription :
                getString(R.string.formatService, df.format(dcSave));  //直流停车费
        String acService = df.format(Float.parseFloat(mChargerEntity.directService)) ;
        float acParking = Float.parseFloat(mChargerEntity.directParking);
        String acTime = acParking <= 0 ?
                mChargerEntity.parkingDescription : getString(R.string.formatService, df.format(acParking));
        // Sites whose name contains the label_site_h string get label_money_2 for both parking
        // texts, replacing the choice made above; the red colour still follows the numeric fees.
        if (mChargerEntity.siteName.contains(getString(R.string.label_site_h))) {
            dcTime = getString(R.string.label_money_2);
            acTime = getString(R.string.label_money_2);
        }

        mAddressLabel.setText(mChargerEntity.siteAddress);
        mChargeNameLabel.setText(mChargerEntity.siteName);
        mFastTotalNumLabel.setText(getString(R.string.formatFast, mChargerEntity.dPileNumber));
        mFastFreeNumLabel.setText(getString(R.string.formatFree, mChargerEntity.dPileFreeNumber));
        mSlowTotalNumLabel.setText(getString(R.string.formatLow, mChargerEntity.ePileNumber));
        mSlowFreeNumLabel.setText(getString(R.string.formatFree, mChargerEntity.ePileFreeNumber));

        mDCElectricityLabel.setText(getString(R.string.formatElec, dcPrice));
        mDCServiceChargeLabel.setText(getString(R.string.formatElec, dcService));
        mACElectricityLabel.setText(getString(R.string.formatElec, acPrice));
        mACServiceChargeLabel.setText(getString(R.string.formatElec, acService));
        mDCParkingFeesLabel.setText(dcTime);
        mACParkingFeesLabel.setText(acTime);
        if (dcSave <= 0) mDCParkingFeesLabel.setTextColor(getResources().getColor(R.color.red_text_35));
        if (acParking <= 0) mACParkingFeesLabel.setTextColor(getResources().getColor(R.color.red_text_35));
        // Company 1 and any company value other than 2 show the same payment text; only company 2
        // differs.
        if (mChargerEntity.company == 1) {
            mPaymentLabel.setText(R.string.labelPaymentTellus);
        } else if (mChargerEntity.company == 2) {
            mPaymentLabel.setText(R.string.labelPaymentCounty);
        } else mPaymentLabel.setText(R.string.labelPaymentTellus);
        // Distance is found by driving route from the device position reported by MapUtils to the
        // site. The result arrives later in onDriveRouteSearched.
        RouteSearch routeSearch = null;
        try {
            routeSearch = new RouteSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        routeSearch.setRouteSearchListener(this);
        LatLonPoint mStartPoint = new LatLonPoint(MapUtils.myLatitude(this), MapUtils.myLongitude(this));
        LatLonPoint mEndPoint = new LatLonPoint(mChargerEntity.latitude, mChargerEntity.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        // No waypoints, avoid areas or avoid road are given, so the route runs straight from start
        // to end.
        RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        // Only code 1000 is handled; any other code leaves the distance label unchanged.
        if (i == 1000) {// 解析result获取规划信息
            if (driveRouteResult.getPaths().size() > 0) {
                // 取得搜索到的驾车线路中的第一条
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                // A path without steps returns early, which also leaves the label unchanged.
                if ((drivePath.getSteps() == null) || drivePath.getSteps().size() == 0) {
                    return;
                }
                List<DriveStep> drivePaths = drivePath.getSteps();
                // Sums the step distances of the first path and divides by 1000 for kilometres.
                // For example, steps of 1200 and 850 give 2050, shown as "2.05km".
                float distance = 0;
                for (DriveStep step : drivePaths) {
                    distance += step.getDistance();
                }
                DecimalFormat df = new DecimalFormat("#0.00");
                distance = distance / 1000;
                String distanceString = df.format(distance);
                mDistanceLabel.setText(getString(R.string.label_dance) + distanceString + "km");

            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }
}
