/*
 * Screen shown after a successful charge payment. The title bar's right button opens an order
 * details web page built from a URL template using the token and the "order_no" extra. The comment
 * button opens CommentListActivity for the station id passed in, in publish mode 1.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.util.Logger;

import java.text.MessageFormat;

public class ChargePaySuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_pay_success;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        findView(R.id.mCommentBtn).setOnClickListener(this);
    }

    @Override
    public void onRightClick() {
        String orderNo = getIntent().getStringExtra("order_no");
        Logger.gLog().e(orderNo);
        // Without an order number, the tap is ignored and no details screen opens.
        if(TextUtils.isEmpty(orderNo)) return;
        Intent orderDetails = new Intent(this, OrderDetailsActivity.class);
        orderDetails.putExtra("title", getString(R.string.titleOrderDetails));
        // MessageFormat fills the template's placeholders in argument order: the token first, then
        // the order number.
        orderDetails.putExtra("url", MessageFormat.format(Constants.URL_ORDER_DETAILS, AppApplication.getInstance().getToken(), orderNo));
        orderDetails.putExtra("order_no", orderNo);
        startActivity(orderDetails);
    }

    @Override
    public void onClick(View v) {
        String stationInfoId = getIntent().getStringExtra("extra_to_charge_success_id");
        // With no station id in the intent, tapping the comment button does nothing.
        if (!TextUtils.isEmpty(stationInfoId)) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_to_charge_success_id", stationInfoId);
            bundle.putInt("extra2_comment_list_publish", 1);
            gotoActivity(CommentListActivity.class, true, bundle);
        }
    }

}
