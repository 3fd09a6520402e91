/*
 * Loads one invoice record by the id passed in the launching intent, fills a read-only detail
 * screen with it, and lets the user cancel an invoice that is still being processed. initView
 * reads the id and binds every view. initData relies on both of those: it requests the details
 * with the app token and writes each field, with a ": " prefix, in the success callback. The
 * cancel button wired in initView sends a cancel request for the same id and closes the screen
 * once the server accepts it.
 */
package com.tordetix.charger.ui;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.FapiaoEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import java.text.DecimalFormat;

public class FapiaoDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Invoice id from the intent extra "id"; it is null when the extra is missing and is passed
     * unchanged to both the detail and the cancel request.
     */
    private String mId;
    private TextView accountNumber, riseTextId, invoiceType, riseText, taxpayerIdentificationNumber,
            email, invoiceYpe, ifReInvoice, processingStatus, remarks, applyTime, grantTime, chargingFee,
    serviceFee, totalInvoicing, invoiceOrderList;
    /**
     * Made visible only when the loaded status is 1; nothing here ever hides it again.
     */
    private View mCancelBtn;

    /**
     * Made visible only when the loaded status is 3, so the failure remarks can be read.
     */
    private View remarksLayout;

    @Override
    public void initView() {
        // Read before anything else because initData and onClick both send this id to the server.
        mId = getIntent().getStringExtra("id");

        accountNumber = (TextView) findViewById(R.id.accountNumber);
        riseTextId = (TextView) findViewById(R.id.riseTextId);
        invoiceType = (TextView) findViewById(R.id.invoiceType);
        riseText = (TextView) findViewById(R.id.riseText);
        taxpayerIdentificationNumber = (TextView) findViewById(R.id.taxpayerIdentificationNumber);
        email = (TextView) findViewById(R.id.email);
        invoiceYpe = (TextView) findViewById(R.id.invoiceYpe);
        ifReInvoice = (TextView) findViewById(R.id.ifReInvoice);
        processingStatus = (TextView) findViewById(R.id.processingStatus);
        remarks = (TextView) findViewById(R.id.remarks);
        applyTime = (TextView) findViewById(R.id.applyTime);
        grantTime = (TextView) findViewById(R.id.grantTime);
        chargingFee = (TextView) findViewById(R.id.chargingFee);
        serviceFee = (TextView) findViewById(R.id.serviceFee);
        totalInvoicing = (TextView) findViewById(R.id.totalInvoicing);
        invoiceOrderList = (TextView) findViewById(R.id.invoiceOrderList);
        remarksLayout = findViewById(R.id.remarksLayout);

        mCancelBtn = findViewById(R.id.mCancelBtn);
        // The activity itself handles the click, and onClick tells the views apart by id.
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The request runs through RxHelper.io_main(this), and its outcome arrives in _onNext or
        // _onError of the subscriber below.
        APIWrapper.getAPIService()
                .getInvoicedDetails(AppApplication.getInstance().getToken(), mId)
                .compose(new RxHelper<Response<FapiaoEntity>>().io_main(this))
                .subscribe(new RxSubscriber<Response<FapiaoEntity>>(this) {
                    @Override
                    public void _onNext(Response<FapiaoEntity> response) {
                        // A response that is not successful updates no view and only shows the
                        // server's message.
                        if (response.isSuccess()) {
                            FapiaoEntity entity = response.data;
                            accountNumber.setText(": " + entity.accountNumber);
                            riseTextId.setText(": " + entity.riseTextId);
                            // Coded fields map only their tested value to the first label; every
                            // other value, including 0, gets the second label.
                            invoiceType.setText(": " + (entity.invoiceType == 1 ? "普票" : "个人票"));
                            riseText.setText(": " + entity.riseText);
                            taxpayerIdentificationNumber.setText(": " + entity.taxpayerIdentificationNumber);
                            email.setText(": " + entity.email);
                            invoiceYpe.setText(": " + (entity.invoiceYpe == 1 ? "充电发票" : "占位费发票"));
                            // Here the test is against 2, so a value of 1 shows the negative
                            // label.
                            ifReInvoice.setText(": " + (entity.ifReInvoice == 2 ? "是" : "否"));

                            String status = "";
                            // A status outside 1 to 3 leaves status empty, so the line reads ": "
                            // and neither the cancel button nor the remarks block is shown.
                            switch (entity.processingStatus) {
                                case 1:
                                    status = "开票中";
                                    mCancelBtn.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    status = "已开票";
                                    break;
                                case 3:
                                    status = "开票失败";
                                    remarksLayout.setVisibility(View.VISIBLE);
                                    break;
                            }

                            processingStatus.setText(": " + status);
                            // Null or empty remarks become a single space, so the line reads ": "
                            // followed by a blank.
                            remarks.setText(": " + (TextUtils.isEmpty(entity.remarks) ? " " : entity.remarks));
                            // The numeric timestamp is formatted as epoch milliseconds in the
                            // device's time zone.
                            applyTime.setText(": " + DateFormat.format("yyyy-MM-dd HH:mm:ss", entity.applyTime).toString());
                            // A grant time of 0 means the invoice has not been issued, so a
                            // placeholder label is shown instead of the 1970 epoch date.
                            grantTime.setText(": " + (entity.grantTime == 0 ? "未发放" : DateFormat.format("yyyy-MM-dd HH:mm:ss", entity.grantTime).toString()));

                            // "#0.00" always gives two decimals and at least one integer digit: 5
                            // becomes "5.00", 12.5 becomes "12.50" and 0.456 becomes "0.46".
                            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                            String chargingString = decimalFormat.format(entity.chargingFee);
                            String serviceString = decimalFormat.format(entity.serviceFee);
                            String totalString = decimalFormat.format(entity.totalInvoicing);

                            chargingFee.setText(": " + chargingString + "元");
                            serviceFee.setText(": " + serviceString + "元");
                            totalInvoicing.setText(": " + totalString + "元");
                            // A null or empty order list leaves the order text view as the layout
                            // defines it.
                            if (entity.invoiceOrderList != null && entity.invoiceOrderList.size() > 0) {
                                StringBuilder orders = new StringBuilder();
                                for (int i = 0; i < entity.invoiceOrderList.size(); i++) {
                                    // Each order number gets its own ": " prefix, and a newline is
                                    // added only between entries, so orders A and B give ": A\n:
                                    // B" with no trailing newline.
                                    orders.append(": " + entity.invoiceOrderList.get(i).orderNo);
                                    if (i != entity.invoiceOrderList.size() - 1) {
                                        orders.append("\n");
                                    }
                                }
                                invoiceOrderList.setText(orders.toString());
                            }
                        } else {
                            ToastUtil.show(FapiaoDetailsActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Request errors show a toast and leave all views unchanged.
                        ToastUtil.show(FapiaoDetailsActivity.this, msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The cancel button is the only view registered with this listener, but the id check keeps
        // the branch limited to it.
        if (v.getId() == R.id.mCancelBtn) {
            APIWrapper.getAPIService()
                    .cancelUserInvoice(AppApplication.getInstance().getToken(), mId)
                    .compose(new RxHelper<Response>().io_main(this))
                    .subscribe(new RxSubscriber<Response>(this) {
                        @Override
                        public void _onNext(Response response) {
                            // On success the detail screen closes; on failure it stays open and
                            // shows the server message.
                            if (response.isSuccess()) {
                                ToastUtil.show(FapiaoDetailsActivity.this, "取消成功");
                                finish();
                            } else {
                                ToastUtil.show(FapiaoDetailsActivity.this, response.message);
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                            ToastUtil.show(FapiaoDetailsActivity.this, msg);
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fapiao_details;
    }
}
