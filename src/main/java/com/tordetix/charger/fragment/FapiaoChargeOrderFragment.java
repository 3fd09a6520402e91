/*
 * Holds two child lists of charge orders, one that can be invoiced and one already invoiced,
 * inside mFrameLayoutCharge, and switches between them with a radio group. initData builds both
 * fragments once and shows the can-invoice list first. Each radio change then replaces the
 * container with one of these same two instances. The listener is attached to mRadioGroupCharge,
 * so initView must have set it before initData runs.
 */
package com.tordetix.charger.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.tordetix.charger.R;
import com.tordetix.common.base.BaseFragment;

public class FapiaoChargeOrderFragment extends BaseFragment {

    private RadioGroup mRadioGroupCharge;
    private BaseFragment mChargeOrderListCanInvoiceFragment;
    private BaseFragment mChargeOrderListInvoicedFragment;

    @Override
    public void initView(View view) {
        mRadioGroupCharge = (RadioGroup) view.findViewById(R.id.mRadioGroupCharge);
    }

    @Override
    public void initData() {
        mChargeOrderListCanInvoiceFragment = new FapiaoChargeOrderListCanInvoiceFragment();
        mChargeOrderListInvoicedFragment = new FapiaoChargeOrderListInvoicedFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Uses add, not replace, because the container starts empty; this sets the tab shown
        // before any radio change.
        transaction.add(R.id.mFrameLayoutCharge, mChargeOrderListCanInvoiceFragment);
        transaction.commit();
        mRadioGroupCharge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // A checked id other than the two buttons commits an empty transaction and leaves
                // the shown list unchanged.
                switch (checkedId) {
                    case R.id.mRadioChargeButtonCanInvoice:
                        transaction.replace(R.id.mFrameLayoutCharge, mChargeOrderListCanInvoiceFragment);
                        break;
                    case R.id.mRadioChargeButtonInvoiced:
                        transaction.replace(R.id.mFrameLayoutCharge, mChargeOrderListInvoicedFragment);
                        break;
                }
                transaction.commit();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fapiao_charge;
    }
}
