/*
 * Builds and shows an AlertDialog from one inflated layout holding a title, a message and up to
 * two buttons. The constructors store the texts and inflate the view once. show() fills that view
 * on every call and hides the title, or a button together with the divider, when its text is
 * empty. It then wraps the view in a newly built dialog. A button click closes that dialog, clears
 * it and then calls the matching listener, which is read from its field at click time, so
 * listeners set after show() still take effect.
 */
package com.tordetix.middleware.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.middleware.R;

public class CommonDialog {
    /**
     * Rebuilt by every show() and set to null when either button closes it, so after a button
     * click dismiss() does nothing and getDialog() returns null.
     */
    private Dialog dialog;
    private Context context;
    private int layoutId;            //自定义布局
    private View dialogView;         //对话框的视图
    private String title;            //标题
    private String message;          //内容
    private String confirm;          //确定按钮文字
    private String cancel;           //取消按钮文字
    private OnClickListener cancelListener;
    private OnClickListener confirmListener;
    /**
     * Zero, the default, means show() uses the builder's default theme; only a positive id is
     * passed on.
     */
    private int themeResId;

    /**
     * 构造函数用户自定义对话框
     *
     * @param context
     * @param title       标题
     * @param message     内容
     * @param confirmText 确定按钮
     */
    public CommonDialog(Context context, String title, String message, String confirmText) {
        // Uses the library's common layout and a fixed cancel label, so this dialog always shows
        // both buttons when confirmText is non-empty.
        this(context, R.layout.layout_dialog_common, title, message, confirmText, "取消");
    }

    public CommonDialog(Context context, String title, String message, String confirmText, String cancelText) {
        this(context, R.layout.layout_dialog_common, title, message, confirmText, cancelText);
    }

    /**
     * Inflated with no parent and kept for the object's lifetime, so every show() call reuses the
     * same view and any text changed through it.
     */
    public CommonDialog(Context context, int layoutId, String title, String message, String confirmText, String cancelText) {
        this.context = context;
        this.layoutId = layoutId;
        this.title = title;
        this.message = message;
        this.confirm = confirmText;
        this.cancel = cancelText;
        dialogView = LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    public View getDialogView() {
        return this.dialogView;
    }

    /**
     * A replacement view must contain divider_line, title, content, cancel_text and confirm_text,
     * because show() looks up each one and uses it without a null check.
     */
    public void setDialogView(View dialogView) {
        this.dialogView = dialogView;
    }

    public int getThemeResId() {
        return this.themeResId;
    }

    public void setThemeResId(int themeResId) {
        this.themeResId = themeResId;
    }

    public void show() {
        View dividerLineTextView = dialogView.findViewById(R.id.divider_line);
        AppCompatTextView titleTextView = (AppCompatTextView) dialogView.findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }

        AppCompatTextView contentTextView = (AppCompatTextView) dialogView.findViewById(R.id.content);
        contentTextView.setText(message);

        AppCompatTextView cancelTextView = (AppCompatTextView) dialogView.findViewById(R.id.cancel_text);
        if (!TextUtils.isEmpty(cancel)) {
            cancelTextView.setVisibility(View.VISIBLE);
            cancelTextView.setText(cancel);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener runs, so a listener that calls
                    // show() again gets a newly built dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (cancelListener != null) {
                        cancelListener.onClick();
                    }
                }
            });
        } else {
            cancelTextView.setVisibility(View.GONE);
            // The divider is hidden when either button is missing; when both texts are empty,
            // neither button nor the divider is shown.
            dividerLineTextView.setVisibility(View.GONE);
        }

        AppCompatTextView confirmTextView = (AppCompatTextView) dialogView.findViewById(R.id.confirm_text);
        if (!TextUtils.isEmpty(confirm)) {
            confirmTextView.setVisibility(View.VISIBLE);
            confirmTextView.setText(confirm);
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (confirmListener != null) {
                        confirmListener.onClick();
                    }
                }
            });
        } else {
            confirmTextView.setVisibility(View.GONE);
            dividerLineTextView.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder;
        if (themeResId > 0) {
            builder = new AlertDialog.Builder(context, themeResId);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // On a second show() the reused view is still attached to the previous dialog's content,
        // and Android refuses to add a view that already has a parent, so it is detached first.
        if (dialogView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Only closes the dialog; the field keeps the closed dialog, unlike a button click.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setConfirmListener(OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface OnClickListener {
        void onClick();
    }

    /**
     * Looks the view up again on each call, so it reflects whatever view setDialogView last
     * installed.
     */
    public AppCompatTextView getCancelView() {
        return (AppCompatTextView) dialogView.findViewById(R.id.cancel_text);
    }
}
