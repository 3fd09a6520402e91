/*
 * Collects the reasons a user gives for a withdrawal and submits the withdrawal request. A
 * three-column grid offers four preset reasons, and each WithdrawReasonEvent delivered to
 * onUserChangedEvent adds or removes one reason in the shared reasons string. The submit button
 * needs a selected reason or typed feedback, then opens a confirmation dialog whose confirm action
 * calls withdraw(). withdraw() reads the amount from the launching intent, calls refund, and on
 * success opens either the manual-handling screen or the success screen. A photo picker fills up
 * to two thumbnails and then the add slot itself.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.engine.adapter.WithdrawReasonAdapter;
import com.tordetix.charger.entity.WithdrawResultEntity;
import com.tordetix.charger.event.WithdrawReasonEvent;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.FinishEvent;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.dialog.CommonDialog;
import com.tordetix.middleware.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithdrawReasonActivity extends BaseActivity {
  private RecyclerView recyclerView;
  private WithdrawReasonAdapter withdrawReasonAdapter;
  private View addPicLayout;
  private View hintCameraLayout;
  private AppCompatImageView addPicImg;
  private AppCompatImageView picImg0;
  private AppCompatImageView picImg1;
  private AppCompatTextView mWithdrawBtn;
  private AppCompatEditText myFeedbackText;

  /**
   * Each selected reason followed by a comma, in selection order: selecting "A" then "B" gives
   * "A,B,". Empty means nothing is selected, and this string is sent to the server as is, trailing
   * comma included.
   */
  private String reasons = "";

  @Override
  protected int getLayoutId() {
    return R.layout.activity_withdraw_reason;
  }

  @Override
  public void initView() {
    mTitleBar.setTitle("提现原因");

    recyclerView = ((RecyclerView) findView(R.id.recycler_view));
    // Three columns, so the four preset reasons fill one full row plus one item on a second row.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setHasFixedSize(true);
    withdrawReasonAdapter = new WithdrawReasonAdapter(this);
    List<String> list = new ArrayList<>();
    list.add("充电桩无反应");
    list.add("站点太少");
    list.add("费用过高");
    list.add("充电太慢");
    // The order of this list is the order the reasons appear in the grid.
    withdrawReasonAdapter.setDataList(list);
    recyclerView.setAdapter(withdrawReasonAdapter);

    addPicLayout = findView(R.id.add_pic_layout);
    picImg0 = ((AppCompatImageView) findView(R.id.pic_img0));
    picImg1 = ((AppCompatImageView) findView(R.id.pic_img1));
    addPicImg = ((AppCompatImageView) findView(R.id.add_pic_img));
    hintCameraLayout = findView(R.id.hint_camera_layout);
    myFeedbackText = ((AppCompatEditText) findView(R.id.my_feedback));

    // All three views and the submit button route to this activity's onClick, which switches on
    // the view id.
    addPicLayout.setOnClickListener(this);
    picImg0.setOnClickListener(this);
    picImg1.setOnClickListener(this);

    mWithdrawBtn = ((AppCompatTextView) findView(R.id.mWithdrawBtn));
    mWithdrawBtn.setOnClickListener(this);
  }

  @Override
  public void initData() {
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.add_pic_layout:
        // Single photo, no preview, cropped to a 1:1 square. onActivityResult handles the returned
        // path under request code 101.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(1, 1)
                .setCropColors(R.color.colorPrimary, android.R.color.black)
                .start(this);
        break;
      case R.id.mWithdrawBtn:
        // Submission is blocked only when both the selected reasons and the typed feedback are
        // empty. Either one alone is enough to continue.
        if (TextUtils.isEmpty(reasons) && TextUtils.isEmpty(myFeedbackText.getText().toString())) {
          ToastUtil.show(this, "请选择提现原因");
          return;
        }

        // Nothing is sent yet. The refund request goes out only when the user presses the dialog's
        // confirm button.
        CommonDialog commonDialog = new CommonDialog(this, "确认提现", "您的提现申请系统审核通过后会在1至5个工作日到账,请注意账户变化", "确认提现");
        commonDialog.setConfirmListener(new CommonDialog.OnClickListener() {
          @Override
          public void onClick() {
            withdraw();
          }
        });
        commonDialog.show();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed pick returns here, so the image slots stay unchanged.
    if (resultCode != RESULT_OK) {
      return;
    }
    switch (requestCode) {
      case 101:
        // The picked file's path is read under the key "CAMEAR_PATH", spelled exactly as the
        // sender writes it.
        String stringExtra = data.getStringExtra("CAMEAR_PATH");
        // Slots fill in order: first pic_img0, then pic_img1, then the add button's own image.
        // After the third pick the camera hint is hidden and the add layout is disabled, so no
        // further picks can start.
        if (picImg0.getVisibility() == View.GONE) {
          ImageLoaderUtil.getInstance().loadImage(Uri.fromFile(new File(stringExtra)), picImg0);
          picImg0.setVisibility(View.VISIBLE);
        } else {
          if (picImg1.getVisibility() == View.GONE) {
            ImageLoaderUtil.getInstance().loadImage(Uri.fromFile(new File(stringExtra)), picImg1);
            picImg1.setVisibility(View.VISIBLE);
          } else {
            ImageLoaderUtil.getInstance().loadImage(Uri.fromFile(new File(stringExtra)), addPicImg);
            hintCameraLayout.setVisibility(View.GONE);
            addPicLayout.setEnabled(false);
          }
        }
        break;
      default:
        break;
    }
  }

  private void withdraw() {
    // The amount comes from the launching intent under "money" and falls back to 0 when the extra
    // is absent.
    float money = getIntent().getFloatExtra("money", 0.00f);
    // Blank feedback is sent as an empty string. The reasons string is sent even when empty, since
    // typed feedback alone passes the check in onClick.
    APIWrapper.getAPIService().refund(AppApplication.getInstance().getToken(), money, reasons, TextUtils.isEmpty(myFeedbackText.getText().toString()) ? "" : myFeedbackText.getText().toString())
            .compose(new RxHelper<Response<WithdrawResultEntity>>("...").io_main(this, true))
            .subscribe(new RxSubscriber<Response<WithdrawResultEntity>>(this) {
              @Override
              public void _onNext(Response<WithdrawResultEntity> response) {
                if (response.isSuccess()) {
                  // A non-empty jumpMark sends the user to WithdrawManualActivity with the refund
                  // id. Otherwise the success screen opens.
                  if (response.data != null && !TextUtils.isEmpty(response.data.jumpMark)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra2_withdraw_refundid", response.data.refundId);
                    gotoActivity(WithdrawManualActivity.class, true, bundle);
                  } else {
                    Bundle bundle = new Bundle();
                    // The value 1 makes WithdrawSuccessActivity show its second label,
                    // labelWithdrawSuccess2.
                    bundle.putInt("extra2_withdraw_success", 1);
                    gotoActivity(WithdrawSuccessActivity.class, true, bundle);
                    // Asks the screen registered under WithdrawActivity's class name to close.
                    // This is posted only on the direct-success path, not the manual one.
                    EventBus.getDefault().post(new FinishEvent(WithdrawActivity.class.getName()));
                  }
                } else {
                  // A server-side failure shows the server's message, and the user stays on this
                  // screen to retry.
                  ToastUtil.show(WithdrawReasonActivity.this, response.message);
                }
              }

              @Override
              public void _onError(String s) {
                ToastUtil.show(WithdrawReasonActivity.this, s);
              }
            });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserChangedEvent(WithdrawReasonEvent event) {
    if (event.isSelected()) {
      // The check stops a reason that is already stored from being added a second time.
      if (!reasons.contains(event.getReason())) {
        reasons += event.getReason() + ",";
      }
    } else {
      if (reasons.contains(event.getReason())) {
        // Removal deletes the reason together with its trailing comma, so "A,B," becomes "B," when
        // A is deselected.
        String oldValue = event.getReason() + ",";
        reasons = reasons.replace(oldValue, "");
      }
    }
  }
}
