/*
 * Shows the occupancy-fee record picked by the integer "id" extra. initView binds the text views,
 * and initData sets the title and requests the record once. A successful response then fills every
 * label, while an unsuccessful response or an error leaves them as laid out.
 */
package com.tordetix.charger.ui;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.OrderOccupyFreeEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class OrderOccupyDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mChargeOrderNoLabel;//充电订单号
    private TextView mChargePileNoLabel;//电桩编号
    private TextView mChargeAmountLabel;//订单金额
    private TextView mChargeTimeLengthLabel;//占位时长
    private TextView mChargeStartTimeLabel;//收费开始时间
    private TextView mChargeOrderEndTimeLabel;//收费结束时间
    private TextView mChargeOrderNoLabel1;//计时订单号

    /**
     * Record id from the "id" extra. It is 0 when the extra is absent and is sent to the API
     * unchanged.
     */
    private int mId;

    @Override
    public void initView() {
        mTitleBar.getLeftButton().setVisibility(View.VISIBLE);

        mChargeOrderNoLabel = (TextView) findViewById(R.id.mChargeOrderNoLabel);
        mChargePileNoLabel = (TextView) findViewById(R.id.mChargePileNoLabel);
        mChargeAmountLabel = (TextView) findViewById(R.id.mChargeAmountLabel);
        mChargeTimeLengthLabel = (TextView) findViewById(R.id.mChargeTimeLengthLabel);
        mChargeStartTimeLabel = (TextView) findViewById(R.id.mChargeStartTimeLabel);
        mChargeOrderEndTimeLabel = (TextView) findViewById(R.id.mChargeOrderEndTimeLabel);
        mChargeOrderNoLabel1 = (TextView) findViewById(R.id.mChargeOrderNoLabel1);
    }

    @Override
    public void initData() {
        mTitleBar.setTitle("占位费详情");
        mId = getIntent().getIntExtra("id", 0);

        APIWrapper.getAPIService()
                .getOrderOccupyDetails(AppApplication.getInstance().getToken(), mId)
                .compose(new RxHelper<Response<OrderOccupyFreeEntity>>().io_main(this))
                .subscribe(new RxSubscriber<Response<OrderOccupyFreeEntity>>(this) {
                    @Override
                    public void _onNext(Response<OrderOccupyFreeEntity> response) {
                        if (response.isSuccess()) {
                            mChargeOrderNoLabel.setText(response.data.orderNo);
                            mChargePileNoLabel.setText(response.data.pileNo);

                            // The amount is formatted with exactly two decimals and at least one
                            // integer digit, then suffixed with 元. For example, 5.5 becomes 5.50
                            // and 0.456 becomes 0.46.
                            DecimalFormat df = new DecimalFormat("#0.00");
                            String amount = df.format(response.data.orderAmount);
                            mChargeAmountLabel.setText(MessageFormat.format("{0}元", amount));
                            mChargeOrderNoLabel1.setText(response.data.occupyOrderNo);
                            // occupyTime goes into the text unchanged and is labelled as minutes.
                            mChargeTimeLengthLabel.setText(MessageFormat.format("{0}分钟", response.data.occupyTime));
                            // Start and end times use a 24-hour pattern. DateFormat.format accepts
                            // a millisecond long, a Date or a Calendar, so these fields hold one
                            // of those types.
                            mChargeStartTimeLabel.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", response.data.startTime));
                            mChargeOrderEndTimeLabel.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", response.data.endTime));
                        }
                    }

                    // Errors are ignored, so the labels keep their layout defaults.
                    @Override
                    public void _onError(String msg) {

                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_occupy_details;
    }
}
