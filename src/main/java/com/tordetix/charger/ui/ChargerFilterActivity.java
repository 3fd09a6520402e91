/*
 * Lets the user choose station filters in four radio groups and keeps the choice in the app-wide
 * filter map held by AppApplication. Each choice is encoded by the tag of the checked button.
 * initData re-checks buttons from the saved map. The filter button collects the tags into a new
 * map, posts a FilterEvent and closes the screen. The title's right button unchecks everything and
 * clears the saved filter, but posts no event.
 */
package com.tordetix.charger.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.entity.event.FilterEvent;
import com.tordetix.common.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ChargerFilterActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup mStationStatus, mStationType, mStationContent, mStationLocation;

    @Override
    public void initView() {
        (findView(R.id.mFilterBtn)).setOnClickListener(this);
        mStationStatus = (RadioGroup) findViewById(R.id.mStationStatus);
        mStationType = (RadioGroup) findViewById(R.id.mStationType);
        mStationContent = (RadioGroup) findViewById(R.id.mStationContent);
        mStationLocation = (RadioGroup) findViewById(R.id.mStationLocation);
    }

    @Override
    public void onRightClick() {
        reset(mStationStatus);
        reset(mStationType);
        reset(mStationContent);
        reset(mStationLocation);
    }

    /**
     * Unchecks every CompoundButton child and clears the stored filter; onRightClick calls it for
     * each of the four groups, so the clear runs once per group.
     */
    private void reset(RadioGroup radioGroup) {
        int size = radioGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setChecked(false);
            }
        }
        AppApplication.clearFilter();
    }

    @Override
    public void initData() {
        // The keys here match the keys onClick writes; any other key is ignored.
        Map<String, String> filter = AppApplication.getFilter();
        if (filter.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = filter.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                switch (entry.getKey()) {
                    case "companyType":
                        setValue(mStationContent, entry.getValue());
                        break;
                    case "pileType":
                        setValue(mStationType, entry.getValue());
                        break;
                    case "siteStatus":
                        setValue(mStationStatus, entry.getValue());
                        break;
                    case "isPosition":
                        setValue(mStationLocation, entry.getValue());
                        break;
                }
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_charger_filter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mFilterBtn:
                String siteStatus = getValue(mStationStatus);
                String pileType = getValue(mStationType);//充电设备
                String companyType = getValue(mStationContent);//充电站归属
                String isPosition = getValue(mStationLocation);
                Map<String, String> filterMap = new HashMap<>();
                if (!TextUtils.isEmpty(siteStatus)) filterMap.put("siteStatus", siteStatus);
                if (!TextUtils.isEmpty(pileType)) filterMap.put("pileType", pileType);
                if (!TextUtils.isEmpty(companyType)) filterMap.put("companyType", companyType);
                if (!TextUtils.isEmpty(isPosition)) filterMap.put("isPosition", isPosition);
                // With nothing selected the stored filter is cleared and STATUS_CLEAR is posted;
                // otherwise the new map replaces the stored one and STATUS_FILTER is posted.
                if (filterMap.size() == 0) {
                    AppApplication.clearFilter();
                    EventBus.getDefault().post(new FilterEvent(FilterEvent.STATUS_CLEAR));
                } else {
                    AppApplication.setFilter(filterMap);
                    EventBus.getDefault().post(new FilterEvent(FilterEvent.STATUS_FILTER));
                }
                finish();
                break;
        }
    }

    /**
     * Joins the tags of all checked buttons with commas; for example, checked tags 1 and 3 give
     * "1,3". With none checked it returns an empty string, which onClick treats as no filter for
     * that group.
     */
    private String getValue(RadioGroup radioGroup) {
        int size = radioGroup.getChildCount();
        String res = "";
        for (int i = 0; i < size; i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) view;
                if (compoundButton.isChecked()) {
                    res += compoundButton.getTag().toString() + ",";
                }
            }
        }
        if (res.endsWith(",")) res = res.substring(0, res.length() - 1);
        return res;
    }

    /**
     * Inverse of getValue: splits a comma-joined value such as "1,3" and checks each button whose
     * tag equals one of the parts. Buttons that match no part keep their current state.
     */
    private void setValue(RadioGroup radioGroup, String value) {
        int size = radioGroup.getChildCount();
        String[] values = {value};
        if (value.contains(",")) values = value.split(",");
        for (int i = 0; i < size; i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) view;
                for (String v : values) {
                    if (compoundButton.getTag().toString().equals(v)) {
                        compoundButton.setChecked(true);
                    }
                }
            }
        }
    }
}
