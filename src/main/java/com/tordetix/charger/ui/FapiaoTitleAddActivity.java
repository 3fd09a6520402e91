/*
 * Lets the user create a new invoice title or edit one passed in through the "fapiao" intent
 * extra. initView fills the form from that title, sets the input hints for person or company, and
 * keeps the hints in step with the type radio group. On submit, onClick checks the three text
 * fields, turns the type and default switch into server codes, and sends one add-or-update
 * request. A successful response posts FapiaoListRefreshEvent and closes the screen. A failed
 * response or an error shows a toast and leaves the form open.
 */
package com.tordetix.charger.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.FapiaoTitleEntity;
import com.tordetix.charger.event.FapiaoListRefreshEvent;
import com.tordetix.charger.event.FapiaoSelectEvent;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FapiaoTitleAddActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup mInvoiceType;
    private RadioButton mTypeCompany;
    private RadioButton mTypePerson;
    private EditText mFapiaoNameEt;
    private ImageView mFapiaoNameList;
    private EditText mFapiaoNoEt;
    private EditText mEmailEt;
    private Button mSubmitBtn;
    private Switch mDefaultSwitch;
    /**
     * Holds the title taken from the "fapiao" extra. When it is non-null the screen edits that
     * title and sends its id on submit. When it is null the screen creates a title and sends a
     * null id.
     */
    private FapiaoTitleEntity mFapiaoTitleEntity = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FapiaoSelectEvent event) {

    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void initView() {
        mFapiaoTitleEntity = (FapiaoTitleEntity) getIntent().getSerializableExtra("fapiao");
        mInvoiceType = findViewById(R.id.mInvoiceType);
        mTypeCompany = findViewById(R.id.mTypeCompany);
        mTypePerson = findViewById(R.id.mTypePerson);
        mFapiaoNameEt = findViewById(R.id.mFapiaoNameEt);
        mFapiaoNameList = findViewById(R.id.mFapiaoNameList);
        mFapiaoNoEt = findViewById(R.id.mFapiaoNoEt);
        mEmailEt = findViewById(R.id.mEmailEt);
        mSubmitBtn = findViewById(R.id.mSubmitBtn);
        mDefaultSwitch =findViewById(R.id.mDefaultSwitch);
        mSubmitBtn.setOnClickListener(this);
        mFapiaoNameList.setOnClickListener(this);
        // Prefill happens only in edit mode. invoiceType 2 checks the person button and any other
        // value checks the company button. defaultSelection 1 turns the default switch on and
        // anything else turns it off.
        if(mFapiaoTitleEntity!=null){
            mFapiaoNameEt.setText(mFapiaoTitleEntity.riseText);
            mFapiaoNoEt.setText(mFapiaoTitleEntity.taxpayerIdentificationNumber);
            mEmailEt.setText(mFapiaoTitleEntity.email);
            if (mFapiaoTitleEntity.invoiceType == 2) {
                mTypePerson.setChecked(true);
            } else {
                mTypeCompany.setChecked(true);
            }
            if (mFapiaoTitleEntity.defaultSelection == 1) {
                mDefaultSwitch.setChecked(true);
            } else {
                mDefaultSwitch.setChecked(false);
            }
        }
        // The hints are set here for the starting state because the checks above run before the
        // change listener below is attached, so they do not fire it. With no entity, the layout's
        // own checked state decides, and company hints are used unless the person button is
        // checked.
        if (mTypePerson.isChecked()) {
            mFapiaoNameEt.setHint("请输入个人姓名");
            mFapiaoNoEt.setHint("请输入个人身份证号");
        } else {
            mFapiaoNameEt.setHint("请输入公司名称");
            mFapiaoNoEt.setHint("请输入公司税号");
        }
        // Keeps the hints matched to later type changes. The person button gets the name and
        // ID-number hints, and any other choice gets the company-name and tax-number hints.
        mInvoiceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.mTypePerson){
                    mFapiaoNameEt.setHint("请输入个人姓名");
                    mFapiaoNoEt.setHint("请输入个人身份证号");
                }else{
                    mFapiaoNameEt.setHint("请输入公司名称");
                    mFapiaoNoEt.setHint("请输入公司税号");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mFapiaoNameList) {

        } else if (v.getId() == R.id.mSubmitBtn) {
            // The fields are checked in order: name, number, email. The first empty one gets an
            // inline error and nothing is sent.
            String fapiaoNameStr = mFapiaoNameEt.getText().toString();
            if (TextUtils.isEmpty(fapiaoNameStr)) {
                mFapiaoNameEt.setError("请输入发票抬头");
                return;
            }
            String fapiaoNoStr = mFapiaoNoEt.getText().toString();
            if (TextUtils.isEmpty(fapiaoNoStr)) {
                mFapiaoNoEt.setError("请输入税号");
                return;
            }
            String emailStr = mEmailEt.getText().toString();
            if (TextUtils.isEmpty(emailStr)) {
                mEmailEt.setError("请输入邮箱");
                return;
            }
            // These codes mirror the prefill. The default flag is 1 when the switch is on and 2
            // otherwise. The type is 2 for person and 1 otherwise, so a form with neither radio
            // checked is submitted as a company title.
            int isDefault = 2;
            if (mDefaultSwitch.isChecked())
                isDefault = 1;
            int invoiceType = 1;
            if (mTypePerson.isChecked())
                invoiceType = 2;
            // The id stays null for a new title. In edit mode the numeric id becomes a string,
            // e.g. 42 becomes "42".
            String id = null;
            if(mFapiaoTitleEntity!=null)
                id = mFapiaoTitleEntity.id+"";
            // The request goes through RxHelper's io_main transform bound to this activity, and
            // its outcome reaches the two callbacks below.
            APIWrapper.getAPIService().addOrUpdateUserInvoice(AppApplication.getInstance().getToken(), id, invoiceType, isDefault, fapiaoNameStr, fapiaoNoStr, emailStr).compose(new RxHelper<Response>().io_main(this)).subscribe(new RxSubscriber<Response>(this) {
                @Override
                public void _onNext(Response data) {
                    if (data.isSuccess()) {
                        ToastUtil.show(FapiaoTitleAddActivity.this, "操作成功");
                        // The refresh event lets a subscribed list screen, such as
                        // FapiaoTitleListActivity, reload before this screen finishes.
                        EventBus.getDefault().post(new FapiaoListRefreshEvent());
                        finish();
                    } else {
                        ToastUtil.show(FapiaoTitleAddActivity.this, data.message);
                    }
                }

                @Override
                public void _onError(String error) {
                    ToastUtil.show(FapiaoTitleAddActivity.this, error);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fapiao_title_add;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
