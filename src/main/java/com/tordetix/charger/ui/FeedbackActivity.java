/*
 * Shows feedback in one content container, with a radio group switching between a charger feedback
 * fragment and a lease feedback fragment. initData adds the charger fragment, and it opens the
 * lease tab when an "order_id" extra is present. Each tab change posts FavoriteEditEvent(false),
 * resets the title bar's right text, and replaces the fragment in the container.
 */
package com.tordetix.charger.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.FavoriteEditEvent;
import com.tordetix.charger.fragment.FeedbackFragment;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.util.ClassUtil;

import org.greenrobot.eventbus.EventBus;

public class FeedbackActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mRadioGroup;
    private FeedbackFragment mChargerFeedbackFragment;
    private Fragment mLeaseFeedbackFragment;

    @Override
    public void initView() {
        mRadioGroup = (RadioGroup) findView(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        mChargerFeedbackFragment = new FeedbackFragment();
        // The lease fragment is obtained by class name through ClassUtil, not by a direct
        // reference. It is shown only when the lease button is checked.
        mLeaseFeedbackFragment = ClassUtil.getLeaseFragment("com.tordetix.lease.fragment.FeedbackFragment");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only the charger fragment is added at the start. Later switches use replace, so the
        // container holds just one of the two fragments.
        transaction.add(R.id.content, mChargerFeedbackFragment);
        transaction.commit();
        // An order id in the intent opens the lease tab. Checking the button goes through the same
        // onCheckedChanged listener, which swaps in the lease fragment.
        if(getIntent().hasExtra("order_id"))
            mRadioGroup.check(R.id.lease_btn);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acitivity_feedback;
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // switch between charger and lease feedback
        EventBus.getDefault().post(new FavoriteEditEvent(false));
        // After the event turns edit mode off for resumed subscribers, the right-hand title text
        // goes back to the edit label.
        mTitleBar.getRightText().setText(R.string.labelRightTextEdit);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A checked id matching neither button begins a transaction but commits nothing, so the
        // current fragment stays.
        if(checkedId==R.id.charger_btn){
            transaction.replace(R.id.content, mChargerFeedbackFragment);
            transaction.commit();
        }else if(checkedId==R.id.lease_btn){
            transaction.replace(R.id.content, mLeaseFeedbackFragment);
            transaction.commit();
        }
    }
}
