/*
 * Shows favourite charging sites with their name, rating, free-pile counts, first photo, a
 * navigation action and a driving distance fetched per row. Each bind starts an asynchronous
 * driving-route search from the current location to the site. The summed distance is written into
 * the row only if the row's tag still points to the same entity. The shared mDelStatus flag
 * switches every row between two modes: a selection mode, where taps toggle the isDel checkbox and
 * swiping is off, and a normal mode with left-swipe delete and tap to open site details.
 * setDelStatus changes the flag and rebinds all rows.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;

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
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.FavoriteEntity;
import com.tordetix.charger.ui.ChargerDetailsActivity;
import com.tordetix.charger.widget.SwipeMenuView;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.bean.Response;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.map.MapUtils;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.List;

public class FavoriteAdapter extends ListBaseAdapter<FavoriteEntity> {


    private boolean mDelStatus = false;

    public FavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_favorite;
    }

    @Override
    public void onBindItemHolder(final SuperViewHolder holder, final int position) {
        final FavoriteEntity entity = mDataList.get(position);
        final CheckBox          mCheckBox = (CheckBox) holder.getView(R.id.mCheckBox);
        AppCompatTextView mChargeNameLabel = (AppCompatTextView) holder.getView(R.id.mChargeNameLabel);
        AppCompatTextView mChargerNumLabelZ = (AppCompatTextView) holder.getView(R.id.mChargerNumLabelZ);
        AppCompatTextView mChargerNumLabelJ = (AppCompatTextView) holder.getView(R.id.mChargerNumLabelJ);
        RatingBar         mStarNoBar        = (RatingBar) holder.getView(R.id.mStarNoBar);
        AppCompatImageView mSiteImg = (AppCompatImageView) holder.getView(R.id.mSiteImg);
        AppCompatTextView mGota = (AppCompatTextView) holder.getView(R.id.mGoto);
        final AppCompatTextView mDistanceLabel = (AppCompatTextView) holder.getView(R.id.mDistanceLabel);

        Button mBtnDel1 = (Button) holder.getView(R.id.btnDelete1);
        View       mLayout     = (View) holder.getView(R.id.mLayout);

        // Rows bind with the selection kept in the entity's isDel field.
        mCheckBox.setOnCheckedChangeListener(null);
        // With the old listener cleared, restoring the checked state cannot write into the entity
        // this recycled row showed before.
        mCheckBox.setChecked(entity.isDel);

        mChargeNameLabel.setText(entity.siteName);
        mStarNoBar.setRating(entity.avgSiteScore);
        mChargerNumLabelZ.setText(entity.dPileFreeNumber + "个");
        mChargerNumLabelJ.setText(entity.ePileFreeNumber + "个");

        new DecimalFormat("#0.00").format(entity.distance);

        // Only the first attachment is loaded, with img_default as the placeholder. With no
        // attachments nothing is loaded, and the view keeps its current image.
        if(entity.attaList != null && entity.attaList.size() > 0){
            ImageLoaderUtil.getInstance().loadImage(entity.attaList.get(0), R.mipmap.img_default, mSiteImg);
        }

        mGota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the action sheet, index 0 is the AMap entry and index 1 is the Baidu entry;
                // any other position passed to the callback opens nothing.
                new AlertView(mContext.getString(R.string.titleDialogNavi), null, mContext.getString(R.string.dialogCancel), null, new String[]{mContext.getString(R.string.dialogNaviItemAmap), mContext.getString(R.string.dialogNaviItemBaidu)}, mContext, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if(position == 0){
                            MapUtils.openAmapNavi(mContext, entity.latitude, entity.longitude, entity.siteName);
                        }else if(position == 1){
                            MapUtils.openBaiduNavi(mContext, entity.latitude, entity.longitude, entity.siteName);
                        }
                    }
                }).show();
            }
        });

        ((SwipeMenuView) holder.itemView).setIos(false).setLeftSwipe(true);
        mBtnDel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the favourite on the server, sending its id as a string. The row is
                // removed only once a reply reaches _onNext; an error leaves the list untouched
                // and shows the message.
                APIWrapper.getAPIService()
                        .delFavorites(AppApplication.getInstance().getToken(), "" + entity.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RxSubscriber<Response>(mContext) {
                            @Override
                            public void _onNext(Response response) {
                                // Removes by the entity's current position, since the list may
                                // have shifted between binding and the reply.
                                int index = mDataList.indexOf(entity);
                                // This is skipped when the entity is no longer in the list, as
                                // happens if a second delete reply for it arrives.
                                if (index >= 0) {
                                    mDataList.remove(index);
                                    notifyItemRemoved(index);
                                    // Rows after the removed one are rebound. For example,
                                    // removing index 2 from five rows leaves four and refreshes
                                    // indices 2 and 3. Removing the last row makes the index equal
                                    // the new size, so this step is skipped.
                                    if (index != mDataList.size()) {
                                        notifyItemRangeChanged(index, mDataList.size() - index);
                                    }
                                }
                                ToastUtil.show(mContext, response.message);
                            }

                            @Override
                            public void _onError(String message) {
                                ToastUtil.show(mContext, message);
                            }
                        });
            }
        });

        // The listener is set only after setChecked above, so binding never counts as a user
        // change. From here on, each toggle updates isDel, including one from the row tap in
        // selection mode.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                entity.isDel = b;
            }
        });

        // In selection mode the whole row acts as a checkbox toggle, and swiping is disabled so
        // the delete button cannot be reached.
        if(mDelStatus){
            mCheckBox.setVisibility(View.VISIBLE);
            ((SwipeMenuView) holder.itemView).setIos(false).setSwipeEnable(false);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            });
        }else{
            mCheckBox.setVisibility(View.GONE);
            ((SwipeMenuView) holder.itemView).setIos(false).setLeftSwipe(true);
            ((SwipeMenuView) holder.itemView).setSwipeEnable(true);
            // In normal mode a tap opens the site details screen, passing the site id under
            // "extra2_charger_entity".
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ChargerDetailsActivity.class);
                    intent.putExtra("extra2_charger_entity",entity.siteId);
                    mContext.startActivity(intent);
                }
            });
        }

        // The tag ties this label to the entity being bound. A recycled row gets the new entity
        // here, so a reply from an earlier search fails the identity check in the callback.
        mDistanceLabel.setTag(R.id.mDistanceLabel, entity);
        RouteSearch search = null;
        try {
            // A new RouteSearch is built on every bind, so each time a row is bound a fresh query
            // starts.
            search = new RouteSearch(mContext);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                // The label is set only on success with at least one path and one step, and only
                // while the row still shows this site; otherwise it keeps its previous text.
                if (i == AMapException.CODE_AMAP_SUCCESS && mDistanceLabel.getTag(R.id.mDistanceLabel) == entity) {
                    if (driveRouteResult.getPaths().size() > 0) {
                        // Only the first path of the result is measured.
                        DrivePath drivePath = driveRouteResult.getPaths().get(0);
                        if (drivePath.getSteps() != null && drivePath.getSteps().size() > 0) {
                            List<DriveStep> driveSteps = drivePath.getSteps();
                            // Step distances are summed and divided by 1000 to give kilometres;
                            // for example, steps of 1200 and 340 give 1540 and then "1.54KM".
                            float allDistance = 0;
                            for(DriveStep step : driveSteps){
                                allDistance +=  step.getDistance();
                            }
                            String distance = new DecimalFormat("#0.00").format(allDistance / 1000);
                            mDistanceLabel.setText(distance + "KM");
                        }
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        });

        // The start point is the location MapUtils reports for this device; the end point is the
        // site's stored coordinates.
        double latitude = MapUtils.myLatitude(mContext);
        double longitude = MapUtils.myLongitude(mContext);
        LatLonPoint startPoint = new LatLonPoint(latitude, longitude);
        LatLonPoint endPoint = new LatLonPoint(entity.latitude, entity.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // Uses the single default driving strategy with no extra route constraints; the result
        // arrives in onDriveRouteSearched above.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "");
        search.calculateDriveRouteAsyn(query);
    }

    /**
     * Switches every row's mode at once. It does not clear isDel, so selections made earlier
     * reappear when selection mode returns.
     */
    public void setDelStatus(boolean isShow){
        mDelStatus = isShow;
        notifyDataSetChanged();
    }

    private onSwipeListener mOnSwipeListener;

    public interface onSwipeListener {
        void onDel(int pos);

        void onTop(int pos);
    }

    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

}
