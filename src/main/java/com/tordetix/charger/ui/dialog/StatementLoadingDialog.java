/*
 * Shows a loading dialog with a message and an animated image that the user cannot dismiss. The
 * message defaults to a string resource, and setMsgText can change it before or after the views
 * exist.
 */
package com.tordetix.charger.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.charger.R;

public class StatementLoadingDialog extends Dialog {

    private Context context;

    private TextView tv_loading;
    private ImageView iv_loading;

    private String msg;

    public StatementLoadingDialog(Context context){

        this(context,context.getString(R.string.label_reset_charger_gun));
    }

    public StatementLoadingDialog(Context context, String msg){

        super(context, R.style.loading_dialog);

        this.context = context;
        this.msg = msg;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_statement_loading);

        tv_loading = (TextView) findViewById(R.id.loading_text);
        iv_loading = (ImageView) findViewById(R.id.loading_image);

        tv_loading.setText(msg);

        // Neither the back key nor an outside tap closes the dialog, so code must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onStart() {

        // The animation starts on each start, so the image's drawable must be an AnimationDrawable
        // for the cast to succeed.
        super.onStart();

        ((AnimationDrawable)iv_loading.getDrawable()).start();
    }

    public void setMsgText(String msgStr){

        this.msg = msgStr;

        // Before onCreate the text view is null, so the message is only stored there and is
        // applied in onCreate.
        if(tv_loading != null){

            tv_loading.setText(msg);
        }
    }
}
