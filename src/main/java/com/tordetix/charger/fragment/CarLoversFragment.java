/*
 * Shows the car-club screen as a paged list of info items, with a fixed white title bar above it
 * and a scrolling list header that holds two entry buttons and an image banner. List pages are
 * requested with the type "info" and the current page number. The banner is filled separately in
 * refreshBanner: the banner list is fetched, and on success initBanner sets up images, titles, a
 * loader and a click handler. Tapping a banner item opens its url in a web page only when the url
 * starts with "http". The banner field is set in initView, so initBanner needs initView to have
 * run, and onDestroy stops the banner's auto-play.
 */
package com.tordetix.charger.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.stay4it.banner.Banner;
import com.stay4it.banner.Transformer;
import com.stay4it.banner.listener.OnBannerListener;
import com.stay4it.banner.loader.ImageLoader;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseListFragment;
import com.tordetix.charger.engine.adapter.CarLoversAdapter;
import com.tordetix.charger.entity.CarLoversBanner;
import com.tordetix.charger.entity.CarLoversEntity;
import com.tordetix.charger.entity.PhpListResponse;
import com.tordetix.charger.ui.CarRecommendActivity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.imageloader.ImageLoaderUtil;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

/**
 * 车友会 Fragment
 */

public class CarLoversFragment extends BaseListFragment<CarLoversEntity, PhpListResponse<CarLoversEntity>> implements View.OnClickListener {

    /**
     * Left empty; this screen loads its data through sendRequestData and refreshBanner.
     */
    @Override
    public void initData() {

    }

    @Override
    protected boolean needUserInfo() {
        // Returns false, while the two order lists in this package return true.
        return false;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected ListBaseAdapter<CarLoversEntity> getListAdapter() {
        return new CarLoversAdapter(getActivity());
    }

    @Override
    protected void initLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // Inflating with a null parent drops the layout's own size params, which is why explicit
        // params are built below before the view is added.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.title_bar, null);
        headerView.setBackgroundColor(ContextCompat.getColor(getActivity().getBaseContext(), android.R.color.white));
        headerView.findViewById(R.id.back_img).setVisibility(View.GONE);
        ((TextView) headerView.findViewById(R.id.title_text)).setText("车友会");
        // getDimension returns pixels as a float and the cast truncates, so 48.75 becomes 48.
        float titleBarHeight = getResources().getDimension(R.dimen.title_bar_height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) titleBarHeight);
        // The dynamic header container is made visible, and the title bar is added to it outside
        // the list, so the title does not scroll with the items.
        mDynamicHeaderView.setVisibility(View.VISIBLE);
        mDynamicHeaderView.addView(headerView, layoutParams);

        // Unlike the title bar, this header goes into the adapter and scrolls as the first row of
        // the list.
        View listHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_car_lovers_header, null);
        mRecyclerViewAdapter.addHeaderView(listHeaderView);
        findView(listHeaderView, R.id.second_hand_car).setOnClickListener(this);
        findView(listHeaderView, R.id.new_car).setOnClickListener(this);
        // The banner is kept in a field because initBanner and onDestroy use it later; it stays
        // null until this line runs.
        banner = (Banner) listHeaderView.findViewById(R.id.banner);

        DividerDecoration itemDecoration = new DividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.default_divider_height)
                .setPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.divider_color)
                .build();
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected String getNoDataTip() {
        return "暂无消息";
    }

    @Override
    protected Flowable<PhpListResponse<CarLoversEntity>> sendRequestData() {
        // The page number comes from mCurrentPage, so each call fetches whichever page that field
        // holds.
        return APIWrapper.getAPIService()
                .getCarLoversList("info", mCurrentPage);
    }

    @Override
    public void onClick(View v) {
        // Only the two header buttons have this fragment as their click listener; any other id
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.second_hand_car:
                Bundle bundle2 = new Bundle();
                // Only a url is passed here, while the banner click also passes a title.
                bundle2.putString("url", "http://cars.example/car/BuyCar.html");
                gotoActivity(LocalWebActivity.class, bundle2);
                break;
            case R.id.new_car:
                gotoActivity(CarRecommendActivity.class);
                break;
        }
    }

    /**
     * Null until initView assigns it, which is why onDestroy checks for null.
     */
    private Banner banner;

    @Override
    protected void refreshBanner() {
        // The base refresh runs first, then the banner list is requested with the type "img".
        super.refreshBanner();
        APIWrapper.getAPIService()
                .getCarLoversBannerList("img")
                .compose(new RxHelper<PhpListResponse<CarLoversBanner>>().io_main_fragment(this))
                .subscribe(new RxSubscriber<PhpListResponse<CarLoversBanner>>(getActivity()) {
                    @Override
                    public void _onNext(PhpListResponse<CarLoversBanner> response) {
                        // A failed response leaves the banner as it was, and _onError below
                        // ignores errors the same way.
                        if (response.isSuccess()) {
                            final List<CarLoversBanner> bannerList = response.data.list;
                            initBanner(bannerList);
                        }
                    }

                    @Override
                    public void _onError(String message) {

                    }
                });
    }

    /**
     * The CarLoversBanner objects themselves are passed as the banner's images, so the image
     * loader receives each one as its path argument and casts it back.
     */
    private void initBanner(final List<CarLoversBanner> bannerList) {
        // Pages advance every 2000 ms.
        banner.setDelayTime(2000)
                .setBannerAnimation(Transformer.DepthPage)
                .setImages(bannerList)
                .setBannerTitles(getBannerTitleList(bannerList))
                .setBannerStyle(6)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // This cast holds because setImages was given a list of CarLoversBanner.
                        CarLoversBanner carLoversBanner = (CarLoversBanner) path;
                        ImageLoaderUtil.getInstance().loadImage(carLoversBanner.img, R.drawable.ic_product_default, imageView);
                    }
                })
                .start();
        // Positions index the same bannerList that was given to setImages, so position 2 is the
        // third banner item.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                CarLoversBanner carLoversBanner = bannerList.get(position);
                // An empty url, or one with another scheme, does nothing on click; "https" passes
                // this check because it also starts with "http".
                if (!TextUtils.isEmpty(carLoversBanner.url) && carLoversBanner.url.startsWith("http")) {
                    Bundle b = new Bundle();
                    b.putString("title", "资讯详情");
                    b.putString("url", carLoversBanner.url);
                    gotoActivity(LocalWebActivity.class, false,b);
                }
            }
        });
    }

    /**
     * Titles are added in list order so title i matches image i; a null title is added as null,
     * and an empty list gives an empty title list.
     */
    private List<String> getBannerTitleList(List<CarLoversBanner> bannerList) {
        List<String> titleList = new ArrayList<>();
        for (CarLoversBanner carLoversBanner : bannerList) {
            titleList.add(carLoversBanner.title);
        }
        return titleList;
    }

    @Override
    protected boolean isHaveBanner() {
        // Returns true, which matches the refreshBanner override above.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is null if the fragment is destroyed before initView ran.
        if (banner != null)
            banner.stopAutoPlay();
    }

    @Override
    protected boolean isShowNoDataView() {
        return false;
    }

    @Override
    protected boolean isShowEmptyView() {
        return false;
    }
}
