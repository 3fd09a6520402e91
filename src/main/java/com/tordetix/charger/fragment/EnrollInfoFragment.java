/*
 * Shows a sign-up form with name, phone and remark fields for the activity whose id comes from the
 * host intent. When confirm is tapped, the name and phone are checked first. Only if both pass
 * does enroll send the user id, activity id, name, remark and phone. On success, the keyboard is
 * hidden and an UpdateCarLoversDetailsEvent with the returned order id and the phone is posted on
 * EventBus. A toast is then shown and the host activity is closed. On failure, the server or error
 * message is shown and the form stays open.
 */
package com.tordetix.charger.fragment;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.CarRentalBenefits;
import com.tordetix.charger.entity.PhpResponse;
import com.tordetix.charger.event.UpdateCarLoversDetailsEvent;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.middleware.util.CommonUtils;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 报名对话框Fragment
 */

public class EnrollInfoFragment extends BaseFragment {
    @Override
    public void initView(View view) {
        confirm = (AppCompatTextView) findView(view, R.id.confirm_text);
        nameEditor = (AppCompatEditText) findView(view, R.id.name_editor);
        phoneEditor = (AppCompatEditText) findView(view, R.id.phone_editor);
        remarkEditor = (AppCompatEditText) findView(view, R.id.remark_editor);

        // A missing extra leaves -1, which is then sent as the text "-1".
        activityId = getActivity().getIntent().getIntExtra("activity_id", -1);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_enroll_info;
    }

    @Override
    public void initData() {

    }

    /**
     * These views are assigned in initView, and confirm and enroll read them.
     */
    AppCompatTextView confirm;
    AppCompatEditText nameEditor;
    AppCompatEditText phoneEditor;
    AppCompatEditText remarkEditor;

    public void confirm() {
        // Trimming makes a name of only spaces count as empty. Checks run in order: name, empty
        // phone, then phone format. The first failure shows its own toast and stops.
        if (TextUtils.isEmpty(nameEditor.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(phoneEditor.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "请输入电话");
            return;
        }
        // The format check comes after the empty check so an empty phone gets its own message.
        if (!CommonUtils.isMobile(phoneEditor.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "请输入正确的电话号码");
            return;
        }

        enroll();
    }

    /**
     * Set from the intent in initView.
     */
    private int activityId = -1;

    private void enroll() {
        APIWrapper.getAPIService()
                .enrollActivity(AppApplication.getInstance().getUserId_2(),
                        activityId + "",
                        nameEditor.getText().toString().trim(),
                        remarkEditor.getText().toString().trim(),
                        phoneEditor.getText().toString().trim())
                .compose(new RxHelper<PhpResponse<CarRentalBenefits>>().io_main_fragment(this))
                .subscribe(new RxSubscriber<PhpResponse<CarRentalBenefits>>(getActivity()) {
                    @Override
                    public void _onNext(PhpResponse<CarRentalBenefits> response) {
                        if (response.isSuccess()) {
                            hideKeyboard();
                            // The phone is read again from the editor when the response arrives,
                            // so the event carries the field's text at that moment.
                            EventBus.getDefault().post(new UpdateCarLoversDetailsEvent(response.result.order_id, phoneEditor.getText().toString().trim()));
                            ToastUtil.show(getActivity(), "报名成功!");
                            // The whole host activity is finished, not just this fragment.
                            getActivity().finish();
                        } else {
                            // On a failed response the form stays open with the input kept, so the
                            // user can try again.
                            ToastUtil.show(getActivity(), response.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // Request errors are shown the same way, and the form stays open.
                        ToastUtil.show(getActivity(), message);

                    }
                });
    }
}
