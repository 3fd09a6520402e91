/*
 * Full-screen dialog that shows one image, sized from the screen's pixel dimensions in units of
 * the dp_20 dimension. Back, outside touches and taps on the parent view all just dismiss it. The
 * cancel button also dismisses it, then passes the click to an optional listener.
 */
package com.tordetix.charger.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tordetix.charger.R;
import com.tordetix.charger.utils.ScreenUtils;

public class ChargerCodeDialog extends AlertDialog implements View.OnClickListener {
  private Context mContext;
  private ImageView btn_cancel;
  private View iv_adImage;
  private View parent;

  public ChargerCodeDialog(Context context, int theme) {
    super(context, theme);
    mContext = context;
  }

  public ChargerCodeDialog(Context context) {
    this(context, R.style.AdDialogStyle);
    mContext = context;
  }

  private OnClickListener mOnClickListener;

  /**
   * 设置关闭按钮点击监听器
   *
   * @param onClickListener 点击监听器
   */
  public void setOnClickListener(OnClickListener onClickListener) {
    mOnClickListener = onClickListener;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_charger_code);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    initView();
  }

  private void initView() {
    iv_adImage = findViewById(R.id.iv_ad);
    parent = findViewById(R.id.parent);
    btn_cancel = (ImageView) findViewById(R.id.btn_adcancel);

    // The cast needs iv_ad to sit directly inside a RelativeLayout in dialog_charger_code, or it
    // throws.
    RelativeLayout.LayoutParams chargePileInfoLayoutParams = (RelativeLayout.LayoutParams) iv_adImage.getLayoutParams();

    // The dp_20 dimension converted to whole pixels for the current screen density.
    int unit = mContext.getResources().getDimensionPixelSize(R.dimen.dp_20);
    int screenWidth = ScreenUtils.getWidth(mContext);
    int screenHeight = ScreenUtils.getHeight(mContext);

    // With unit = 60 px on a 1080 x 1920 screen, the image is 960 wide and 1440 high. The margins
    // are 60 px at the sides and 240 px at the top and bottom.
    chargePileInfoLayoutParams.width = screenWidth - 4 * unit;
    chargePileInfoLayoutParams.height = screenHeight - 8 * unit;
    chargePileInfoLayoutParams.setMargins(unit, 4 * unit, unit, 4 * unit);
    iv_adImage.setLayoutParams(chargePileInfoLayoutParams);

    btn_cancel.setOnClickListener(this);
    parent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping outside the image dismisses the dialog without calling the listener.
        ChargerCodeDialog.this.dismiss();
      }
    });
  }

  @Override
  public void onClick(View v) {
    // Only the cancel button is wired here. It dismisses first, then gives the clicked view to the
    // listener, if one is set.
    dismiss();
    if (null != mOnClickListener) {
      mOnClickListener.onClick(v);
    }
  }

  public interface OnClickListener {
    void onClick(View v);
  }
}
