/*
 * Bottom dialog with a text field for typing a plate number, opened from BindCarNoDialog's cancel
 * button. On creation it focuses the field, asks for the soft keyboard, and shows the text through
 * TransInformation. It also prefills the field from mCarNo when that is non-empty. The button
 * checks that the trimmed input is not empty, then closes the dialog.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tordetix.charger.R;
import com.tordetix.charger.engine.TransInformation;

public class BindCarNoInputDialog extends AlertDialog implements View.OnClickListener {
  private Context mContext;
  private String mCarNo;
  private EditText mChargerNoEt;

  public BindCarNoInputDialog(Context context, int theme) {
    super(context, theme);
    mContext = context;
  }

  public BindCarNoInputDialog(Context context) {
    // Uses the same AdDialogStyle theme as the other dialogs in this package.
    this(context, R.style.AdDialogStyle);
    mContext = context;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_bind_car_no_input);

    mChargerNoEt = ((EditText) findViewById(R.id.mChargerNoEt));
    mChargerNoEt.requestFocus();
    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Requests the keyboard as soon as the field has focus. The soft input mode set below keeps
    // the keyboard visible when the window gets focus.
    inputMethodManager.showSoftInput(mChargerNoEt, InputMethodManager.SHOW_IMPLICIT);
    findViewById(R.id.mChargeBtn).setOnClickListener(this);
    mChargerNoEt.setTransformationMethod(new TransInformation());
    if (!TextUtils.isEmpty(mCarNo)) {
      mChargerNoEt.setText(mCarNo);
    }
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.gravity = Gravity.BOTTOM;
    getWindow().setAttributes(attributes);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Keeps the keyboard open whenever this dialog's window gains focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    // Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the input method normally, so the
    // keyboard can attach to the text field.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mChargeBtn:
        String chargerNo = mChargerNoEt.getText().toString().trim();
        // Blank or all-space input shows the hint text as an error, and the dialog stays open.
        if (TextUtils.isEmpty(chargerNo)) {
          mChargerNoEt.requestFocus();
          mChargerNoEt.setError(mContext.getString(R.string.labelCarNoHint));
          return;
        }

        dismiss();
        break;
      default:
        break;
    }
  }
}
