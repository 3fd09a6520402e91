/*
 * Shows a full-screen help image whose size is set from the screen dimensions. The cancel button
 * closes the dialog and then forwards the click to an optional listener.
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

public class UseHelpDialog extends AlertDialog implements View.OnClickListener {

    private ImageView btn_cancel;

    private Context mContext;

    private View iv_adImage;
    private OnClickListener mOnClickListener;

    public UseHelpDialog(Context context) {
        // The one-argument constructor uses AdDialogStyle as its theme.
        this(context, R.style.AdDialogStyle);
        mContext = context;
    }

    public UseHelpDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use_help);
        setCancelable(true);
        // The window is stretched to fill the screen before the image area is sized.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        iv_adImage = findViewById(R.id.iv_ad);
        btn_cancel = (ImageView) findViewById(R.id.btn_adcancel);
        RelativeLayout.LayoutParams iv_adImageParams = (RelativeLayout.LayoutParams) iv_adImage.getLayoutParams();
        int iPadding = mContext.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // For a 1080 px screen with dp_20 at 60 px, the width is 1080 - 240 = 840, with 60 px
        // margins on each side and a height of half the screen.
        iv_adImageParams.width = ScreenUtils.getWidth(mContext) - iPadding * 4;
        iv_adImageParams.height = ScreenUtils.getHeight(mContext) / 2;
        iv_adImageParams.setMargins(iPadding, 0, iPadding, 0);
        iv_adImage.setLayoutParams(iv_adImageParams);

        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the clicked view is forwarded.
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    /**
     * Inside this class, the name OnClickListener refers to this interface rather than the one
     * inherited from DialogInterface.
     */
    public interface OnClickListener {
        void onClick(View v);
    }

}
