/*
 * Collects invoice header details for the orders passed in the intent and submits an invoice
 * request. initView reads money, order numbers, count and type from the intent, binds the views
 * and switches the input hints when the radio choice changes. initData prefills the form from the
 * user's saved title marked as default, and a FapiaoSelectEvent overwrites the form with the
 * chosen title. Submit checks three fields for emptiness, joins the order numbers and sends
 * everything; on success it posts FapiaoSubmitEvent so the order list closes as well.
 */
package com.tordetix.charger.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.FapiaoTitleEntity;
import com.tordetix.charger.event.FapiaoSelectEvent;
import com.tordetix.charger.event.FapiaoSubmitEvent;
import com.tordetix.charger.ui.dialog.FapiaoSelectDialog;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FapiaoSubmitActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup mInvoiceType;
    private RadioButton mTypeCompany;
    private RadioButton mTypePerson;
    private EditText mFapiaoNameEt;
    private ImageView mFapiaoNameList;
    private EditText mFapiaoNoEt;
    private TextView mTotalMoneyTv;
    private TextView mTotalOrderTv;
    private EditText mEmailEt;
    private Button mSubmitBtn;

    /**
     * Comes from the "count" extra with a default of 0; it is only displayed and sent, never
     * checked against the size of mOrderNos.
     */
    private int mSelectedCount = 0;
    /**
     * Total amount string from the intent, shown and sent exactly as received; null if the extra
     * is missing.
     */
    private String mMoney;
    /**
     * Stays empty until a default title loads or a title is chosen. Editing the name fields
     * afterwards does not reset it, so the old id is sent along with the typed text.
     */
    private String mFapiaoTitleId = "";
    private ArrayList<String> mOrderNos;
    /**
     * Comes from the "type" extra with a default of 1 and is passed unchanged as the request's
     * type argument.
     */
    private int mType;

    @Override
    public void initView() {
        mMoney = getIntent().getStringExtra("money");
        mOrderNos = getIntent().getStringArrayListExtra("orderNos");
        mSelectedCount = getIntent().getIntExtra("count", 0);
        mType = getIntent().getIntExtra("type", 1);

        mInvoiceType = (RadioGroup) findViewById(R.id.mInvoiceType);
        mTypeCompany = (RadioButton) findViewById(R.id.mTypeCompany);
        mTypePerson = (RadioButton) findViewById(R.id.mTypePerson);
        mFapiaoNameEt = (EditText) findViewById(R.id.mFapiaoNameEt);
        mFapiaoNameList = (ImageView) findViewById(R.id.mFapiaoNameList);
        mFapiaoNoEt = (EditText) findViewById(R.id.mFapiaoNoEt);
        mTotalMoneyTv = (TextView) findViewById(R.id.mTotalMoneyTv);
        mTotalOrderTv = (TextView) findViewById(R.id.mTotalOrderTv);
        mEmailEt = (EditText) findViewById(R.id.mEmailEt);
        mSubmitBtn = (Button) findViewById(R.id.mSubmitBtn);
        mSubmitBtn.setOnClickListener(this);
        mFapiaoNameList.setOnClickListener(this);

        mTotalMoneyTv.setText(mMoney);
        mTotalOrderTv.setText("共" + mSelectedCount + "笔订单");

        // Company hints are set here directly because the listener below fires only on later
        // changes of the checked button.
        mFapiaoNameEt.setHint("请输入公司名称");
        mFapiaoNoEt.setHint("请输入公司税号");

        // Only the hints change; any text already typed stays in the fields.
        mInvoiceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.mTypePerson) {
                    mFapiaoNameEt.setHint("请输入个人姓名");
                    mFapiaoNoEt.setHint("请输入个人身份证号");
                } else {
                    mFapiaoNameEt.setHint("请输入公司名称");
                    mFapiaoNoEt.setHint("请输入公司税号");
                }
            }
        });
    }

    @Override
    public void initData() {
        APIWrapper.getAPIService().getInvoiceRiseList(AppApplication.getInstance().getToken())
                .compose(new RxHelper<Response<List<FapiaoTitleEntity>>>().io_main(this))
                .subscribe(new RxSubscriber<Response<List<FapiaoTitleEntity>>>(this) {
                    @Override
                    public void _onNext(Response<List<FapiaoTitleEntity>> response) {
                        // A failed or empty list leaves the form blank, and _onError below ignores
                        // request errors, so prefill failures pass silently.
                        if (response.isSuccess() && response.data != null && response.data.size() > 0) {
                            for(FapiaoTitleEntity entity : response.data) {
                                // The loop does not stop at a match, so if several titles are
                                // marked default, the last one in the list fills the form.
                                if (entity.defaultSelection == 1) {
                                    mFapiaoTitleId = "" + entity.id;
                                    mFapiaoNameEt.setText(entity.riseText);
                                    mFapiaoNoEt.setText(entity.taxpayerIdentificationNumber);
                                    mEmailEt.setText(entity.email);
                                    // Invoice type 2 selects person and any other value selects
                                    // company. Checking a radio button triggers the group
                                    // listener, which updates the hints to match.
                                    if (entity.invoiceType == 2) {
                                        mTypePerson.setChecked(true);
                                    } else {
                                        mTypeCompany.setChecked(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FapiaoSelectEvent event) {
        // A chosen title replaces name, tax number, id and type but leaves the email field as it
        // is.
        mFapiaoNameEt.setText(event.fapiaoTitleEntity.riseText);
        mFapiaoNoEt.setText(event.fapiaoTitleEntity.taxpayerIdentificationNumber);
        mFapiaoTitleId = "" + event.fapiaoTitleEntity.id;
        if (event.fapiaoTitleEntity.invoiceType == 2) {
            mTypePerson.setChecked(true);
        } else {
            mTypeCompany.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mFapiaoNameList) {
            // The dialog receives the currently selected title id, which is empty if none is
            // selected yet.
            new FapiaoSelectDialog(this, mFapiaoTitleId).show();
        } else if (v.getId() == R.id.mSubmitBtn) {
            String riseText = mFapiaoNameEt.getText().toString();
            // Checks run in the order name, tax number, email; the first empty field gets an error
            // message and the submission stops there. Only emptiness is checked, not format.
            if (TextUtils.isEmpty(riseText)) {
                mFapiaoNameEt.setError("请输入发票抬头");
                return;
            }

            String taxpayerIdentificationNumber = mFapiaoNoEt.getText().toString();
            if (TextUtils.isEmpty(taxpayerIdentificationNumber)) {
                mFapiaoNoEt.setError("请输入税号");
                return;
            }

            String email = mEmailEt.getText().toString();
            if (TextUtils.isEmpty(email)) {
                mEmailEt.setError("请输入邮箱");
                return;
            }

            // Company maps to 1 and person to 2, the same mapping the prefill code uses when it
            // reads saved titles.
            int invoiceType = mTypeCompany.isChecked() ? 1 : 2;

            // Every number is followed by a comma, including the last, so ["A","B"] is sent as
            // "A,B,".
            String orderNos = "";
            for(String orderNo : mOrderNos) {
                orderNos = orderNos + orderNo + ",";
            }

            APIWrapper.getAPIService()
                    .submitUserInvoice(AppApplication.getInstance().getToken(), orderNos, invoiceType, mSelectedCount,
                            mFapiaoTitleId, mMoney, mType, riseText, taxpayerIdentificationNumber, email)
                    .compose(new RxHelper<Response>().io_main(this))
                    .subscribe(new RxSubscriber<Response>(this) {
                        @Override
                        public void _onNext(Response response) {
                            // The event is posted before finish so the list screen's subscriber
                            // closes it in the same step.
                            if (response.isSuccess()) {
                                ToastUtil.show(FapiaoSubmitActivity.this, "提交成功");
                                EventBus.getDefault().post(new FapiaoSubmitEvent());
                                finish();
                            } else {
                                ToastUtil.show(FapiaoSubmitActivity.this, response.message);
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                            ToastUtil.show(FapiaoSubmitActivity.this, msg);
                        }
                    });
        }
    }

    @Override
    public void onRightClick() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fapiao_submit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
