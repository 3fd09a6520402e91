/*
 * Centred dialog where the user enters or changes a plate number and then claims a parking coupon.
 * The current plate comes in through the constructor and prefills the field. On submit,
 * bindUpdatePlateNumber sends the new and old plates, and only if that succeeds does flatMap chain
 * getCarParkCoupon for the new plate. A failed bind becomes an ApiException, which reaches
 * _onError as a toast. The dialog closes only after a successful coupon response.
 */
package com.tordetix.charger.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.engine.TransInformation;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class CarNoDialog extends AlertDialog implements View.OnClickListener {
  private Context mContext;
  private String mCarNo;
  private EditText mChargerNoEt;

  public CarNoDialog(Context context, int theme) {
    super(context, theme);
    mContext = context;
  }

  /**
   * carNo is the plate already on record. It prefills the field and is sent as the old plate when
   * updating.
   */
  public CarNoDialog(Context context, String carNo) {
    this(context, R.style.AdDialogStyle);
    mContext = context;
    mCarNo = carNo;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_car_no);

    mChargerNoEt = (EditText) findViewById(R.id.mChargerNoEt);
    findViewById(R.id.mChargeBtn).setOnClickListener(this);
    mChargerNoEt.setTransformationMethod(new TransInformation());
    if(!TextUtils.isEmpty(mCarNo)) {
      mChargerNoEt.setText(mCarNo);
    }
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.gravity = Gravity.CENTER;
    getWindow().setAttributes(attributes);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The window resizes when the keyboard opens, so the field and button stay visible.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mChargeBtn:
        // Declared final so the flatMap function below can reuse it for the coupon request.
        final String chargerNo = mChargerNoEt.getText().toString().trim();
        if (TextUtils.isEmpty(chargerNo)) {
          mChargerNoEt.requestFocus();
          mChargerNoEt.setError(mContext.getString(R.string.labelCarNoHint));
          return;
        }

        // Arguments are the token, the new plate, then the old plate. The old plate is null when
        // the two-argument theme constructor was used.
        APIWrapper.getAPIService().bindUpdatePlateNumber(AppApplication.getInstance().getToken(), chargerNo, mCarNo)
                .flatMap(new Function<Response, Publisher<Response>>() {
                  @Override
                  public Publisher<Response> apply(Response response) throws Exception {
                    if(response.isSuccess()) {
                      return APIWrapper.getAPIService().getCarParkCoupon(AppApplication.getInstance().getToken(), chargerNo);
                    }
                    // A failed bind becomes an error, so the coupon request is skipped and
                    // _onError shows the message.
                    return Flowable.error(new ApiException(response.message));
                  }
                })
                .compose(new RxHelper<Response>(mContext.getString(R.string.wait_to_login_tip)).io_main(((RxAppCompatActivity) mContext)))
                .subscribe(new RxSubscriber<Response>(mContext) {
                  @Override
                  public void _onNext(Response response) {
                    if (response.isSuccess()) {
                      ToastUtil.show(mContext, "领取成功");
                      CarNoDialog.this.dismiss();
                    } else {
                      // A failed coupon response shows the server's message and leaves the dialog
                      // open so the user can retry.
                      ToastUtil.show(mContext, response.message);
                    }
                  }

                  @Override
                  public void _onError(String s) {
                    ToastUtil.show(mContext, s);
                  }
                });
        break;
      default:
        break;
    }
  }
}
