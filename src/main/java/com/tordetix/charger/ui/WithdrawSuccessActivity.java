/*
 * Shows the result message after a withdrawal. The "extra2_withdraw_success" extra picks the text:
 * 0 or an absent extra shows labelWithdrawSuccess1, and any other value, such as the 1 sent by
 * WithdrawReasonActivity, shows labelWithdrawSuccess2.
 */
package com.tordetix.charger.ui;

import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.common.base.BaseActivity;

public class WithdrawSuccessActivity extends BaseActivity implements View.OnClickListener {
  private TextView mInfoText;
  @Override
  public void initView() {
    mInfoText = (TextView) findView(R.id.mInfoText);
    int isSuccess = getIntent().getIntExtra("extra2_withdraw_success", 0);
    if(isSuccess == 0) {
      mInfoText.setText(R.string.labelWithdrawSuccess1);
    } else {
      mInfoText.setText(R.string.labelWithdrawSuccess2);
    }
  }

  @Override
  public void initData() {

  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void onRightClick() {
    // The title bar's right action opens the withdrawal list.
    gotoActivity(WithdrawListActivity.class);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_withdraw_success;
  }
}
