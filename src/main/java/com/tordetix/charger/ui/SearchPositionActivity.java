/*
 * Lets the user type a place name, asks the AMap input-tips service for matching places, and lists
 * each one with its district and straight-line distance from the user's position. That position
 * arrives as the "latlng" extra and is used only for those distances. The query runs when the
 * keyboard's search action fires, and the service answers asynchronously through onGetInputtips,
 * which fills the adapter. The "my location" text instead posts MyLocationEvent and closes the
 * screen, leaving the caller to recentre on the user.
 */
package com.tordetix.charger.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.tordetix.charger.R;
import com.tordetix.charger.engine.adapter.SearchPositionAdapter;
import com.tordetix.charger.entity.SearchPositionEntity;
import com.tordetix.charger.event.MyLocationEvent;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.widget.ClearEditText;
import com.tordetix.map.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * SearchPositionActivity
 */
public class SearchPositionActivity extends BaseActivity implements Inputtips.InputtipsListener {

    //View
    AppCompatTextView searchRightText;
    /**
     * Holds the place name to search; ClearEditText is the project's own edit-text widget.
     */
    ClearEditText inputAddressEditor;
    RecyclerView recyclerView;
    AppCompatImageView backImg;

    /**
     * Origin for the distance shown on each result; it is read from the intent in initData and can
     * be null if the extra was missing.
     */
    private LatLng myLatLng;

    private SearchPositionAdapter searchPositionAdapter;

    @Override
    public void initView() {
        searchRightText = (AppCompatTextView) findView(R.id.search_right_text);
        inputAddressEditor = (ClearEditText) findView(R.id.input_address_editor);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        backImg = (AppCompatImageView) findView(R.id.back_img);
        // The back arrow acts the same as the system back key.
        backImg.setOnClickListener((v) -> back());

        searchRightText.setVisibility(View.VISIBLE);
        searchRightText.setText("我的位置");
        searchRightText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        Drawable nav_up = ContextCompat.getDrawable(this, R.mipmap.ic_position);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // the icon's own minimum size first.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        searchRightText.setCompoundDrawablePadding(6);
        searchRightText.setCompoundDrawables(nav_up, null, null, null);

        searchRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting the event and finishing returns to the caller, which handles the request
                // to show the user's own position.
                EventBus.getDefault().post(new MyLocationEvent());
                SearchPositionActivity.this.finish();
            }
        });
        inputAddressEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action with non-blank text starts a query; blank input is
                // ignored silently. Returning false lets the system carry on with its default
                // handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                        initQuery(textView.getText().toString().trim());
                    }
                }
                return false;
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        this.searchPositionAdapter = new SearchPositionAdapter(this);
        recyclerView.setAdapter(this.searchPositionAdapter);
    }

    @Override
    public void initData() {
        myLatLng = getIntent().getParcelableExtra("latlng");

        forceShowSoftKeyboard(this.inputAddressEditor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_position;
    }

    public void back() {
        onBackPressed();
    }

    /**
     * The empty second argument means no city is given, and setCityLimit(false) keeps results from
     * being limited to a city. The answer comes back later through onGetInputtips because this
     * activity is the listener.
     */
    private void initQuery(String poiName) {
        InputtipsQuery inputQuery = new InputtipsQuery(poiName.toString(), "");
        inputQuery.setCityLimit(false);
        Inputtips inputTips = new Inputtips(this, inputQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * Focuses the field now, then asks for the soft keyboard 300 ms later on the Timer's thread;
     * the task cancels its own timer, so it runs once.
     */
    private void forceShowSoftKeyboard(final AppCompatEditText editText) {
        editText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 300);
    }

    /**
     * A failed request or an empty list leaves the current results and list visibility untouched.
     * Otherwise a tip is shown only if MapUtils.transLatLonPoint returns a non-null point, and
     * that converted point replaces the raw one stored on the entity.
     */
    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS && list.size() > 0) {
            ArrayList<SearchPositionEntity> dataList = new ArrayList<SearchPositionEntity>();
            for (int temp = 0; temp < list.size(); temp++) {
                SearchPositionEntity entity = new SearchPositionEntity();
                entity.title = list.get(temp).getName();
                entity.address = list.get(temp).getDistrict();
                entity.latLonPoint = list.get(temp).getPoint();
                LatLonPoint latLonPoint = MapUtils.transLatLonPoint(entity.latLonPoint);
                if (latLonPoint != null) {
                    // AMapUtils.calculateLineDistance returns metres, so dividing by 1000 gives
                    // kilometres; for example 1234.5 m becomes 1.2345 and is shown as "1.23".
                    double distance = AMapUtils.calculateLineDistance(myLatLng,
                            new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())) / 1000;
                    // Locale.CHINA fixes the decimal point as '.' whatever the device locale.
                    entity.distance = String.format(Locale.CHINA, "%.2f", distance);
                    entity.latLonPoint = latLonPoint;
                    dataList.add(entity);
                }
            }
            // The list is hidden until the first successful result set arrives.
            this.searchPositionAdapter.setDataList(dataList);
            this.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
