/*
 * Bottom sheet dialog where the user picks one of their plate numbers on a wheel and binds it. On
 * creation it loads the plates with getPlateNumber into both mData and the picker, so a wheel
 * position indexes straight into mData. The okay button binds the plate at the current position
 * through bindPlateNumber. The cancel button swaps this dialog for BindCarNoInputDialog so the
 * user can type a number instead. Tapping the top area dismisses the dialog, and each wheel move
 * posts a PayTypeEvent.
 */
package com.tordetix.charger.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.blankj.utilcode.util.LogUtils;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.event.PayTypeEvent;
import com.tordetix.charger.widget.WheelCardPicker;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.util.DisplayUtil;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BindCarNoDialog extends AlertDialog implements View.OnClickListener, WheelCardPicker.OnItemSelectedListener {
  private Context mContext;
  private WheelCardPicker mPicker;
  private AppCompatButton mOkayBtn;
  private AppCompatButton mCancelBtn;
  private View mTop;
  private List<String> mData;
  /**
   * The wheel position read when the okay button was last pressed.
   */
  private int mPosition;

  public BindCarNoDialog(Context context, List<String> data) {
    super(context, R.style.AdDialogStyle);
    mContext = context;
  }

  private OnClickListener mOnClickListener;

  /**
   * 设置监听器
   *
   * @param onClickListener 监听器
   */
  public void setOnClickListener(OnClickListener onClickListener) {
    mOnClickListener = onClickListener;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_bind_car_no);
    // Back and outside touches do nothing. The top area and the buttons are the only ways to close
    // the dialog.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.gravity = Gravity.BOTTOM;
    getWindow().setAttributes(attributes);
    // This last setLayout call wins, so the window is full width and only as tall as its content.
    // With gravity set to bottom, the dialog sits at the bottom of the screen.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // initView must run after setContentView, because it looks up the views in that layout.
    initView();
  }

  private void initView() {
    mPicker = ((WheelCardPicker) findViewById(R.id.mCarNoPicker));
    mOkayBtn = ((AppCompatButton) findViewById(R.id.mOkayBtn));
    mCancelBtn = ((AppCompatButton) findViewById(R.id.mCancelBtn));
    mTop = findViewById(R.id.mTop);

    mPicker.setOnSelectedListener(this);

    mTop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        BindCarNoDialog.this.dismiss();
      }
    });

    mCancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This dialog closes first, then the typing dialog opens on the same context.
        BindCarNoDialog.this.dismiss();
        // 输入车牌号
        BindCarNoInputDialog inputDialog = new BindCarNoInputDialog(mContext);
        inputDialog.show();
      }
    });

    mOkayBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mPosition = mPicker.getCurrentItemPosition();
        // Returns while the plate list has not loaded or the position is out of range. The dialog
        // stays open so the user can press okay again.
        if (mData == null || mPosition < 0 || mPosition >= mData.size()) {
          return;
        }
        String carNo = mData.get(mPosition);
        LogUtils.e("mPosition=" + mPosition + ",carNo=" + carNo);
        APIWrapper.getAPIService().bindPlateNumber(AppApplication.getInstance().getToken(), carNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response>(mContext) {
                  @Override
                  public void _onNext(Response response) {
                    if (response.isSuccess()) {
                      ToastUtil.show(mContext,"绑定成功");
                      BindCarNoDialog.this.dismiss();
                    } else {
                      ToastUtil.show(mContext, "绑定失败");
                    }
                  }

                  @Override
                  public void _onError(String s) {
                    ToastUtil.show(mContext, "绑定失败");
                  }
                });
        // The dialog closes as soon as the request is sent, without waiting for the result. A
        // later success or failure still shows a toast.
        BindCarNoDialog.this.dismiss();
      }
    });

    mPicker.setCurtain(false);
    mPicker.setCurved(false);

    //选择 可见条目
    mPicker.setVisibleItemCount(5);
    //选择 条目的字体大小
    mPicker.setItemTextSize(DisplayUtil.dip2px(mContext, 16));
    //选择 选中条目的颜色
    mPicker.setSelectedItemTextColor(R.color.gray_text_33);

    // Runs on the IO scheduler and delivers on the main thread. If the call fails, mData stays
    // null, so the okay button does nothing.
    APIWrapper.getAPIService().getPlateNumber(AppApplication.getInstance().getToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new RxSubscriber<Response<List<String>>>(mContext) {
              @Override
              public void _onNext(Response<List<String>> listResponse) {
                if (listResponse.isSuccess()) {
                  // mData and the picker get the same plates in the same order. That is why a
                  // wheel position can index into mData.
                  mData = listResponse.data;
                  List<String> carNos = new LinkedList<>();

                  for (String carNo : listResponse.data) {
                    carNos.add(carNo);
                  }
                  mPicker.initData(carNos);
                }
              }

              @Override
              public void _onError(String s) {

              }
            });
  }

  @Override
  public void onClick(View v) {
    // Dismisses first, then passes the clicked view on to the listener set through
    // setOnClickListener, if there is one.
    dismiss();
    if (null != mOnClickListener) {
      mOnClickListener.onClick(v);
    }
  }

  @Override
  public void onItemSelected(WheelCardPicker picker, int position) {
    // Only the position is posted, not the plate text. Receivers must map the position themselves.
    EventBus.getDefault().post(new PayTypeEvent(position));
  }

  public interface OnClickListener {
    void onClick(View v);
  }
}
