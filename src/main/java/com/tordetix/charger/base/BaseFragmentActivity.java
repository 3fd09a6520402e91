/*
 * Hosts a single fragment chosen by an integer display type read from the launching intent's
 * extras, and titles the screen from the intent's "title" extra. initData picks the fragment, sets
 * up the right-side title text for the enroll records screen, and adds the fragment to the
 * R.id.fragment container in one transaction. onRightClick relies on the displayType stored by
 * initData to decide whether to post UpdateEnrollRecordsEvent over EventBus.
 */
package com.tordetix.charger.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.event.UpdateEnrollRecordsEvent;
import com.tordetix.charger.fragment.CarLoversDetailsFragment;
import com.tordetix.charger.fragment.CarRentalBenefitsFragment;
import com.tordetix.charger.fragment.EnrollInfoFragment;
import com.tordetix.charger.fragment.EnrollRecordsFragment;
import com.tordetix.charger.fragment.RoutePlanningFragment;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class BaseFragmentActivity extends BaseActivity {
    /**
     * Extra key under which callers put one of the DISPLAY_ constants below.
     */
    public static final String BUNDLE_KEY_DISPLAY_TYPE = "BUNDLE_KEY_DISPLAY_TYPE";

    public static final int DISPLAY_ACTIVITIES = 0;
    public static final int DISPLAY_ENROLL_RECORDS = 1;
    public static final int DISPLAY_ROUTE_PLANNING = 2;
    public static final int DISPLAY_ENROLL_INFO = 3;
    public static final int DISPLAY_CAR_RENTAL_BENEFITS_DETAILS = 4;
    public static final int DISPLAY_CAR_RENTAL_BENEFITS = 5;

    /**
     * Written by initData and read by onRightClick, so the click check matches the fragment that
     * was added.
     */
    private int displayType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_fragment;
    }

    @Override
    public void initView() {
        mTitleBar.setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // When the key is absent the type falls back to 0, the value of DISPLAY_ACTIVITIES.
        displayType = bundle.getInt(BUNDLE_KEY_DISPLAY_TYPE, 0);
        BaseFragment fragment = null;
        switch (displayType) {
            case DISPLAY_ENROLL_RECORDS:
                // Only the enroll records screen makes the right-side title text visible, with the
                // edit label at size 14; onRightClick later compares against this exact text.
                mTitleBar.getRightText().setText("编辑");
                mTitleBar.getRightText().setTextSize(14);
                mTitleBar.getRightText().setVisibility(View.VISIBLE);
                fragment = new EnrollRecordsFragment();
                break;
            case DISPLAY_ROUTE_PLANNING:
                fragment = new RoutePlanningFragment();
                break;
            case DISPLAY_ENROLL_INFO:
                fragment = new EnrollInfoFragment();
                break;
            case DISPLAY_CAR_RENTAL_BENEFITS_DETAILS:
                fragment = new CarLoversDetailsFragment();
                break;
            case DISPLAY_CAR_RENTAL_BENEFITS:
                fragment = new CarRentalBenefitsFragment();
                break;
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment,fragment);
        transaction.commit();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The base handler always runs first; the event is posted only for the enroll records
        // screen and only while the right text still reads the edit label.
        if (displayType == DISPLAY_ENROLL_RECORDS && mTitleBar.getRightText().getText().toString().equals("编辑")){
            EventBus.getDefault().post(new UpdateEnrollRecordsEvent());
        }
    }
}
