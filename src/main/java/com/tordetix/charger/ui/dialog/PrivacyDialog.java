package com.tordetix.charger.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.tordetix.charger.R;

/**
 * The privacy-policy consent dialog of the first start. The content is set here, so the caller can
 * look up tv_privacy_tips, btn_exit and btn_enter before show(). Only the two buttons close it.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
