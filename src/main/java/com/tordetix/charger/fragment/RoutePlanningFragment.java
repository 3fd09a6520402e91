/*
 * Collects a start and an end point, then asks the server for stations along the route. Each point
 * comes back either as an activity result keyed by the request code or as a MyLocationEvent. The
 * event carries no request code, so mPicking records which field was being edited when the search
 * screen opened. plan runs only when both points are set, and it fills the list and the empty
 * notice from the response.
 */
package com.tordetix.charger.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.engine.adapter.ChargerAdapter;
import com.tordetix.charger.entity.ChargerEntity;
import com.tordetix.charger.entity.CommentListResponse;
import com.tordetix.charger.event.MyLocationEvent;
import com.tordetix.charger.ui.SearchPositionActivity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.map.MapUtils;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Route planning (BaseFragmentActivity display type 2): the start and the end are picked in
 * SearchPositionActivity (a search result comes back as "lp"/"title"; "我的位置" posts
 * MyLocationEvent), then getSites lists the charging stations along the route, at most RUN_AWAY km
 * off it.
 */
public class RoutePlanningFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used both as the startActivityForResult request code and as the selector in setPoint, so
     * these two values must stay distinct.
     */
    private static final int REQUEST_START = 1;
    private static final int REQUEST_END = 2;
    /** How far (km) a station may lie off the route. */
    private static final int RUN_AWAY = 5;

    private TextView mStartText;
    private TextView mEndText;
    private TextView mEmptyText;
    private ChargerAdapter mAdapter;

    private LatLonPoint mStart;
    private LatLonPoint mEnd;
    /** The point being picked (REQUEST_START or REQUEST_END). */
    private int mPicking;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_route_planning;
    }

    @Override
    public void initView(View view) {
        mStartText = findView(view, R.id.start_text);
        mEndText = findView(view, R.id.end_text);
        mEmptyText = findView(view, R.id.empty_text);
        RecyclerView recyclerView = findView(view, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ChargerAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
        mStartText.setOnClickListener(this);
        mEndText.setOnClickListener(this);
        findView(view, R.id.plan_text).setOnClickListener(this);
    }

    /**
     * Nothing is loaded on entry; stations are fetched only when the plan button is pressed.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_text) {
            pick(REQUEST_START);
        } else if (id == R.id.end_text) {
            pick(REQUEST_END);
        } else if (id == R.id.plan_text) {
            plan();
        }
    }

    private void pick(int request) {
        // Set before launching so that a MyLocationEvent, which arrives instead of a result, still
        // updates the right field.
        mPicking = request;
        Intent intent = new Intent(getActivity(), SearchPositionActivity.class);
        intent.putExtra("latlng", MapUtils.myLatLng(getActivity()));
        startActivityForResult(intent, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps the point chosen earlier.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A result without "lp" yields null, which setPoint ignores, so the old point and label
        // remain.
        LatLonPoint point = data.getParcelableExtra("lp");
        setPoint(requestCode, point, data.getStringExtra("title"));
    }

    /** "我的位置" was chosen in SearchPositionActivity. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyLocation(MyLocationEvent event) {
        // Reads the current location when the event arrives, not when the picker was opened.
        LatLonPoint point = new LatLonPoint(MapUtils.myLatitude(getActivity()), MapUtils.myLongitude(getActivity()));
        setPoint(mPicking, point, "我的位置");
    }

    /**
     * Any other selector, such as mPicking still 0 because no pick has started, changes nothing.
     */
    private void setPoint(int which, LatLonPoint point, String name) {
        if (point == null) {
            return;
        }
        if (which == REQUEST_START) {
            mStart = point;
            mStartText.setText(name);
        } else if (which == REQUEST_END) {
            mEnd = point;
            mEndText.setText(name);
        }
    }

    private void plan() {
        if (mStart == null) {
            ToastUtil.show(getActivity(), "请选择起点");
            return;
        }
        if (mEnd == null) {
            ToastUtil.show(getActivity(), "请选择终点");
            return;
        }
        // Points are sent as "longitude,latitude", longitude first; a start at longitude 116.4,
        // latitude 39.9 becomes "116.4,39.9", and RUN_AWAY goes as the off-route distance.
        APIWrapper.getAPIService().getSites(AppApplication.getInstance().getToken(), RUN_AWAY,
                mStart.getLongitude() + "," + mStart.getLatitude(),
                mEnd.getLongitude() + "," + mEnd.getLatitude())
                .compose(new RxHelper<CommentListResponse<ChargerEntity>>(getString(R.string.loading)).io_main_fragment(this))
                .subscribe(new RxSubscriber<CommentListResponse<ChargerEntity>>(getActivity()) {
                    @Override
                    public void _onNext(CommentListResponse<ChargerEntity> response) {
                        if (response.isSuccess()) {
                            // A success with no data passes null to the adapter.
                            mAdapter.setDataList(response.data == null ? null : response.data.list);
                            // The empty notice follows the adapter's count after the update, so it
                            // shows whenever zero stations came back.
                            mEmptyText.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            // An empty server message falls back to the generic error_send text.
                            ToastUtil.show(getActivity(), TextUtils.isEmpty(response.message)
                                    ? getString(R.string.error_send) : response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }
}
