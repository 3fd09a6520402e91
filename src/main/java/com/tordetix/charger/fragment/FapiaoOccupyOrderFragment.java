/*
 * Holds the occupy-order lists, one that can be invoiced and one already invoiced, inside
 * mFrameLayoutOccupy, and switches between them with a radio group, in the same way as the
 * charge-order holder. initData builds both child fragments once, adds the can-invoice list as the
 * first view, and then each radio change replaces the container with one of these same two
 * instances. The radio group field must already be set by initView when initData runs, because the
 * listener is attached to it there.
 */
package com.tordetix.charger.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.tordetix.charger.R;
import com.tordetix.common.base.BaseFragment;

public class FapiaoOccupyOrderFragment extends BaseFragment {

    private FrameLayout mFrameLayoutOccupy;
    private RadioGroup mRadioGroupOccupy;
    private BaseFragment mOccupyOrderListCanInvoiceFragment;
    private BaseFragment mOccupyOrderListInvoicedFragment;

    @Override
    public void initView(View view) {
        mRadioGroupOccupy = (RadioGroup) view.findViewById(R.id.mRadioGroupOccupy);
        mFrameLayoutOccupy = (FrameLayout) view.findViewById(R.id.mFrameLayoutOccupy);
    }

    @Override
    public void initData() {
        mOccupyOrderListCanInvoiceFragment = new FapiaoOccupyOrderListCanInvoiceFragment();
        mOccupyOrderListInvoicedFragment = new FapiaoOccupyOrderListInvoicedFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Uses add, not replace, because the container holds nothing yet; this makes the
        // can-invoice tab the one shown first.
        transaction.add(R.id.mFrameLayoutOccupy, mOccupyOrderListCanInvoiceFragment);
        transaction.commit();
        mRadioGroupOccupy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // A checked id other than the two occupy buttons leaves the transaction empty, so
                // committing it changes nothing.
                switch (checkedId) {
                    case R.id.mRadioOccupyButtonCanInvoice:
                        transaction.replace(R.id.mFrameLayoutOccupy, mOccupyOrderListCanInvoiceFragment);
                        break;
                    case R.id.mRadioOccupyButtonInvoiced:
                        transaction.replace(R.id.mFrameLayoutOccupy, mOccupyOrderListInvoicedFragment);
                        break;
                }
                transaction.commit();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fapiao_occupy;
    }
}
