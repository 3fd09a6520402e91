/*
 * A dialog in the loading_dialog style that shows a message beside an animated image. The message
 * can be set before or after the dialog is first created: it is stored in a field, and the field
 * is copied into the text view in onCreate. The image animation is started in onStart, so it
 * restarts every time the dialog is shown.
 */
package com.tordetix.middleware.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.middleware.R;

public class LoadingDialog extends Dialog {

    private Context context;

    private TextView tv_loading;

    private ImageView iv_loading;

    private CharSequence msg;

    public LoadingDialog(Context context) {
        // The message defaults to the library's loading string resource.
        this(context, context.getString(R.string.loading));
    }

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.loading_dialog);
        this.context = context;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tv_loading = (TextView) findViewById(R.id.loading_text);
        iv_loading = (ImageView) findViewById(R.id.loading_image);
        tv_loading.setText(msg);
        // The cancelable setting made before the first show stays; only a cancelable dialog
        // closes on an outside touch.
        setCanceledOnTouchOutside(mCancelable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loading_image view in dialog_loading must hold an AnimationDrawable, otherwise this
        // cast throws each time the dialog starts.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading.getDrawable();
        animationDrawable.start();
    }

    public void setMsgText(CharSequence msgStr) {
        msg = msgStr;
        // The text view stays null until onCreate runs on the first show, so earlier calls only
        // store the text for onCreate to apply.
        if (tv_loading != null) {
            tv_loading.setText(msgStr);
        }
    }
}
