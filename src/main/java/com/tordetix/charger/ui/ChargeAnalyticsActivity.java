/*
 * Shows charging statistics for one charger. The charger code comes from the intent, and the
 * server returns the charge count, the total degrees and per-month values. setData draws those
 * values as a month-labelled line chart. The right title-bar button opens the order list for the
 * same charger.
 */
package com.tordetix.charger.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.CHargeAnalyticsEntity;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ChargeAnalyticsActivity extends BaseActivity {

    private TextView        mChargerNoLabel, mChargeTimesLabel, mChargeNumsLabel;
    private LineChartView chart;
    private String        mTCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_analytics;
    }

    @Override
    public void initView() {
        mChargerNoLabel = (TextView) findViewById(R.id.mChargerNoLabel);
        mChargeTimesLabel = (TextView) findViewById(R.id.mChargeTimesLabel);
        mChargeNumsLabel = (TextView) findViewById(R.id.mChargeNumsLabel);
        chart = (LineChartView) findViewById(R.id.chart);
    }

    @Override
    public void initData() {
        // The code is read once here and reused by onRightClick.
        mTCode = getIntent().getStringExtra("extra2_charge_analytics");
        mChargerNoLabel.setText(mTCode);
        APIWrapper.getAPIService().getChargeInfo(AppApplication.getInstance().getToken(), mTCode)
                .compose(new RxHelper<Response<CHargeAnalyticsEntity>>("...").io_main(this))
                .subscribe(new RxSubscriber<Response<CHargeAnalyticsEntity>>(ChargeAnalyticsActivity.this) {
                    @Override
                    public void _onNext(Response<CHargeAnalyticsEntity> response) {
                        if (response.isSuccess()) {
                            // The count and total are shown with unit suffixes, and the chart is
                            // drawn only for a successful response.
                            mChargeTimesLabel.setText(response.data.countNum + "次");
                            mChargeNumsLabel.setText(response.data.totalDegree + "度");
                            setData(response.data);
                        } else {
                            ToastUtil.show(ChargeAnalyticsActivity.this, response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(ChargeAnalyticsActivity.this, msg);
                    }
                });
    }

    private void setData(CHargeAnalyticsEntity entity) {
        LineChartData data = new LineChartData();
        List<Line> lines = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> labels = new ArrayList<>();
        int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int size = entity.dateData.size();
        for (int i = 0; i < size; i++) {
            // Point i lies size-1-i months before the current month, so the last point is this
            // month. With m = 3 and size = 6 the labels run 10, 11, 12, 1, 2, 3. The wrap covers
            // at most 11 months back.
            int month = m - (size - 1 - i);
            if (month < 1) {
                month = 12 - Math.abs(month);
            }
            labels.add(new AxisValue(i).setLabel(month + "月"));
            // dateData is read by keys 1 to size, so point i takes the value stored at key i+1.
            values.add(new PointValue(i, entity.dateData.get(i + 1)));
        }
        Line line = new Line(values).setColor(Color.BLUE).setCubic(true);
        line.setShape(ValueShape.CIRCLE);
        // This later call overrides the setCubic(true) above, so the segments are straight.
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);
        data.setLines(lines);
        Axis axisX = new Axis(labels).setHasLines(true);
        data.setAxisXBottom(axisX);
        Axis axisY = new Axis().setHasLines(true).setMaxLabelChars(3);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        // The data is set before the empty check, so a chart with no entries still shows its axes.
        chart.setLineChartData(data);
        if (size == 0) {
            return;
        }
        // Sorting puts the largest value last, and 20 is added as headroom: a maximum of 85 gives
        // a top of 105. This needs at least one entry, which is why size 0 returns above.
        Object[] array = entity.dateData.values().toArray();
        Arrays.sort(array);
        float maxY = (Float) array[size - 1] + 20;
        // The viewport spans x from 0 to size and y from 0 to maxY. Using it as both the maximum
        // and the current viewport shows the whole range and allows no scrolling past it.
        Viewport viewport = new Viewport(0, maxY, size, 0);
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
    }

    @Override
    public void onRightClick() {
        // Passes the same charger code to the order list under that screen's extra key.
        Bundle bundle = new Bundle();
        bundle.putString("extra2_order_list", mTCode);
        gotoActivity(ChargeOrderListActivity.class, bundle);
    }
}
