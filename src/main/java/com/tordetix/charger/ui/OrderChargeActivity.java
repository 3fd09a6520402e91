/*
 * Lets the user reserve a charger for a start time and an optional end time, then submits the
 * reservation to the API. The charger comes from an intent extra, and a saved default time of day
 * ("HH:mm" in preferences) is combined with today's date to prefill the start. One picker dialog
 * serves both start and end, with mTimeType choosing which field a selection updates. A second,
 * time-only picker saves a new default and applies it to the start. On success the screen posts a
 * ChargerOrderEvent on the default EventBus and closes.
 */
package com.tordetix.charger.ui;

import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.OwnChargerEntity;
import com.tordetix.charger.event.ChargerOrderEvent;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.PreferencesUtils;
import com.tordetix.middleware.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OrderChargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preferences key for the saved default start time, stored as "HH:mm".
     */
    private static final String PREFERENCES_DEFAULT_TIME = "preferences_default_time";

    private TextView mChargerName;

    private TextView mChargerNo;

    private TextView mSetDefaultTimeLabel;

    private LinearLayout mStartTimeLayout;

    private TextView mStartTimeLabel;

    private LinearLayout mEndTimeLayout;

    private TextView mEndTImeLabel;

    private AppCompatButton mOrderBtn;

    /**
     * 0 routes the next picker selection to the start time and 1 routes it to the end time. It is
     * set just before the shared picker is shown.
     */
    private int mTimeType = 0;

    /**
     * Epoch milliseconds, with -1 meaning not chosen. An end left at -1 is still sent to the
     * server as "-1".
     */
    private long mStart = -1;

    private long mEnd = -1;

    private OwnChargerEntity mEntity;

    SingleDateAndTimePickerDialog.Builder singleBuilder;

    SingleDateAndTimePickerDialog.Builder setDefault;

    /**
     * Shared "yyyy-MM-dd HH:mm" format, used both to render the labels and to parse combined date
     * strings back to milliseconds. It is created in initData before any picker listener can use
     * it.
     */
    SimpleDateFormat simpleDateFormat;

    @Override
    public void initView() {
        mChargerName = (TextView) findViewById(R.id.mChargerName);
        mChargerNo = (TextView) findViewById(R.id.mChargerNo);
        mSetDefaultTimeLabel = (TextView) findViewById(R.id.mSetDefaultTimeLabel);
        mStartTimeLayout = (LinearLayout) findViewById(R.id.mStartTimeLayout);
        mStartTimeLabel = (TextView) findViewById(R.id.mStartTimeLabel);
        mEndTimeLayout = (LinearLayout) findViewById(R.id.mEndTimeLayout);
        mEndTImeLabel = (TextView) findViewById(R.id.mEndTImeLabel);
        mOrderBtn = (AppCompatButton) findViewById(R.id.mOrderBtn);
        mOrderBtn.setOnClickListener(this);
        mSetDefaultTimeLabel.setOnClickListener(this);
        mStartTimeLayout.setOnClickListener(this);
        mEndTimeLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mEntity = (OwnChargerEntity) getIntent()
                .getSerializableExtra("extra2_order_charge");
        String time = PreferencesUtils.getString(this, PREFERENCES_DEFAULT_TIME);

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.getDefault());
        // An empty or missing saved time skips the prefill, leaving the start label empty and
        // mStart at -1.
        if (!TextUtils.isEmpty(time)) {
            // A saved "08:30" gives "<today's date> 08:30", which is parsed into mStart. If that
            // moment has already passed, the order button rejects it later. A parse failure leaves
            // the label set but mStart at -1.
            String initTime = new SimpleDateFormat("yyyy-MM-dd ", Locale.getDefault()).format(new Date());
            initTime += time;
            mStartTimeLabel.setText(initTime);
            try {
                Date format = simpleDateFormat.parse(initTime);
                mStart = format.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        mChargerNo.setText(mEntity.terminalCode);
        mChargerName.setText(mEntity.alias);
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        // Reservations can be made up to 7 days ahead
        cal.add(Calendar.DATE, 7);
        Date maxDate = cal.getTime();

        // The start/end picker only offers future moments between now and maxDate, in one-minute
        // steps.
        singleBuilder = new SingleDateAndTimePickerDialog.Builder(this)
                .bottomSheet()
                .curved()
                .backgroundColor(Color.WHITE)
                .mainColor(Color.BLACK)
                .titleTextColor(Color.BLACK)
                .mustBeOnFuture()
                .minutesStep(1)
                .defaultDate(today)
                .minDateRange(today)
                .maxDateRange(maxDate)
                .title("请选择时间")
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        if (mTimeType == 0) {
                            mStart = date.getTime();
                            mStartTimeLabel.setText(simpleDateFormat.format(date));
                        } else {
                            mEnd = date.getTime();
                            mEndTImeLabel.setText(simpleDateFormat.format(date));
                        }
                    }
                });

        // The time-only picker opens at the saved default when it parses, otherwise at the current
        // time.
        Date defaultTime = null;
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
            try {
                defaultTime = format.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // displayDays(false) makes this picker choose only a time of day. Its result becomes the
        // new default and also today's start.
        setDefault = new SingleDateAndTimePickerDialog.Builder(this)
                .curved()
                .displayDays(false)
                .minutesStep(1)
                .defaultDate(defaultTime != null ? defaultTime : today)
                .title("请选择时间")
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // This local formatter shadows the field, which is why the parse below
                        // names OrderChargeActivity.this.simpleDateFormat explicitly.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        String format1 = simpleDateFormat.format(date);
                        // The choice is saved before it is applied, so the next opening of this
                        // screen prefills it.
                        PreferencesUtils.putString(OrderChargeActivity.this, PREFERENCES_DEFAULT_TIME, format1);

                        String initTime = new SimpleDateFormat("yyyy-MM-dd ", Locale.getDefault()).format(new Date());
                        initTime += format1;
                        mStartTimeLabel.setText(initTime);
                        try {
                            Date format = OrderChargeActivity.this.simpleDateFormat.parse(initTime);
                            mStart = format.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The builders are null until initData has run, so each is checked before both dialogs are
        // closed on pause.
        if (singleBuilder != null) {
            singleBuilder.close();
        }

        if (setDefault != null) {
            setDefault.close();
        }
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mOrderBtn:
                // Validation runs in order: start not chosen, start already past, then start after
                // a chosen end.
                if (mStart < 0) {
                    ToastUtil.show(this, "请选择开始时间");
                    return;
                }

                if (mStart < System.currentTimeMillis()) {
                    ToastUtil.show(this, "请选择当前时间之后的时间");
                    return;
                }

                // The mEnd > 0 test skips this check when no end was picked. For example, a 10:00
                // start with a 09:00 end is rejected, while a 10:00 start with no end passes.
                if (mStart > mEnd && mEnd > 0) {
                    ToastUtil.show(this, "开始时间需要大于结束时间");
                    return;
                }
                String siteName = "";
                try {
                    // The site name is URL-encoded as UTF-8 before being put in the parameters, so
                    // spaces become "+". If encoding throws, an empty name is sent.
                    siteName = URLEncoder.encode(mEntity.siteName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The token and charger fields come from the application and the intent entity.
                // Both times are sent as epoch-millisecond strings.
                Map<String, String> params = new HashMap<>();
                params.put("token", AppApplication.getInstance().getToken());
                params.put("siteId", "" + mEntity.siteId);
                params.put("siteName", siteName);
                params.put("terminalCode", mEntity.terminalCode);
                params.put("pileType", "" + mEntity.pileType);
                params.put("reserveStartTime", "" + mStart);
                params.put("reserveEndTime", "" + mEnd);

                APIWrapper.getAPIService().orderCharge(params)
                        .compose(new RxHelper<Response>(getString(R.string.loading)).io_main(this))
                        .subscribe(new RxSubscriber<Response>(this) {
                            @Override
                            public void _onNext(Response response) {
                                if (response.isSuccess()) {
                                    // The event is posted before the toast and finish, so other
                                    // subscribers learn of the new reservation as this screen
                                    // closes.
                                    EventBus.getDefault().post(new ChargerOrderEvent(503));
                                    ToastUtil.show(OrderChargeActivity.this, "预约成功，请把充电抢插入电动车");
                                    finish();
                                } else {
                                    // On failure the screen stays open with its chosen times, so
                                    // the user can adjust them and submit again.
                                    ToastUtil.show(OrderChargeActivity.this, response.message);
                                }
                            }

                            @Override
                            public void _onError(String msg) {
                                ToastUtil.show(OrderChargeActivity.this, msg);
                            }
                        });
                break;

            case R.id.mStartTimeLayout:
                // mTimeType must be set before display, because the shared listener reads it when
                // a date is picked.
                mTimeType = 0;
                singleBuilder.display();
                break;

            case R.id.mEndTimeLayout:
                mTimeType = 1;
                singleBuilder.display();
                break;

            case R.id.mSetDefaultTimeLabel:
                setDefault.display();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_charge;
    }
}
