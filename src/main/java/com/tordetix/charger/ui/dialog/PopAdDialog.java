/*
 * Shows one ad image in a dialog fragment, with an optional close icon above it. Callers take the
 * shared static instance from getInstance, chain the setters for image, outside-touch cancel,
 * transparency and listeners, and then call show. onCreateView and onStart read those fields, so
 * they must be set before the dialog is shown. The image box is sized from the screen width, and
 * its height follows a fixed width-to-height ratio.
 */
package com.tordetix.charger.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tordetix.charger.R;
import com.tordetix.middleware.util.DisplayUtil;

import java.io.File;

public class PopAdDialog extends DialogFragment {

    /**
     * Shared object returned by getInstance; it is created lazily on first request and is never
     * cleared here.
     */
    public static PopAdDialog instance;

    public static PopAdDialog getInstance() {
        if (PopAdDialog.instance == null) {
            PopAdDialog.instance = new PopAdDialog();
        }
        return PopAdDialog.instance;
    }

    private boolean mIsCancel;
    private boolean mIsTransparent;
    /**
     * Either an address starting with "http" or a local file path; when it is null, onCreateView
     * returns no view.
     */
    public String imgUrl;
    private OnCancelListener cancelListener;
    private OnImageClickListener imageClickListener = null;
    /**
     * The value is in dp and is applied to each side; setDialogLayout converts it to pixels with
     * dip2px.
     */
    private int padding = 75;   //图片左右边距

    /**
     * Height is derived as width divided by this value, so a width of 630 px gives a height of 840
     * px.
     */
    private float widthPerHeight = 0.75f;//参考宽高比，即宽 / 高

    public PopAdDialog setImages(String images) {
        this.imgUrl = images;
        return this;
    }

    /**
     * This shows the static instance, not necessarily this object, and does nothing while that
     * instance is null.
     */
    public PopAdDialog show(FragmentManager manager) {
        if(instance != null){

            instance.show(manager, "ZqgDialogFragment");
        }
        return this;
    }

    public PopAdDialog setCanceledOnTouchOutside(boolean isCancel) {
        this.mIsCancel = isCancel;
        return this;
    }

    public PopAdDialog setOutsideIsTransparent(boolean isTransparent) {
        this.mIsTransparent = isTransparent;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate so that the dialog created later uses it.
        setStyle(STYLE_NORMAL,R.style.pop_dialog_style);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no image set, the view stays null, so no layout is inflated and no listeners are
        // attached.
        if (imgUrl == null) {

            getInstance().onDestroyView();
        } else {

            // Fresco is initialized here before the image view loads its URI.
            Fresco.initialize(getActivity());
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//设置样式
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置背景透明
            getDialog().setCanceledOnTouchOutside(mIsCancel);//设置点击外部是否可以取消
            // This fixes the window at full width and 300 px tall, independent of the content box
            // sized below.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,300);
            view = inflater.inflate(R.layout.layout_pop_dialog, container);
            setDialogLayout(view.findViewById(R.id.content));
            ImageView imageView = (ImageView) view.findViewById(R.id.ad_img);
            // Any string starting with "http", including "https", is parsed as a network URI, and
            // everything else is treated as a file path.
            imageView.setImageURI(imgUrl.startsWith("http")?Uri.parse(imgUrl):Uri.fromFile(new File(imgUrl)));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(imageClickListener != null){
                        imageClickListener.onImageClick(v);
                    }
                    // The dialog closes after any click listener has run, whether or not a
                    // listener is set.
                    getDialog().dismiss();
                }
            });
            ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
            // The close icon appears only when outside-touch cancel is enabled, and only that icon
            // calls the cancel listener.
            if(mIsCancel) {
                ivClose.setVisibility(View.VISIBLE);
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                        getDialog().dismiss();

                    }
                });
            }else {
                ivClose.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private void setDialogLayout(View parent) {
        int leftAndRight = padding ;
        // For a 1080 px screen at density 3, the width is 1080 - dip2px(150) = 1080 - 450 = 630,
        // and the height is 630 / 0.75 = 840.
        int width =DisplayUtil.getScreenWidth(getActivity()) - DisplayUtil.dip2px(getActivity(), leftAndRight * 2);
        int height = (int)(width/widthPerHeight);
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // When the close icon is shown, 60 px of extra height is reserved, so the example above
        // becomes 900 px.
        if (mIsCancel) {
            params.height =height+60;
        } else {
            params.height = height;
        }
        params.width = width;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsTransparent) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A dim amount of zero leaves the content behind the dialog undimmed.
            windowParams.dimAmount = 0.0f;
            window.setAttributes(windowParams);
        }
    }

    public PopAdDialog setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public interface OnCancelListener {
        void onCancel();
    }
    public PopAdDialog setOnImageClickListener(PopAdDialog.OnImageClickListener listener) {

        this.imageClickListener = listener;

        return this;
    }
    public interface OnImageClickListener {

        void onImageClick(View view);

    }
}
