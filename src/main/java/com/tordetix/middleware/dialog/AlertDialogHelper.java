/*
 * Builds and shows an AlertDialog with a message, a positive and a negative button and an optional
 * title, and returns the shown dialog. The shorter overload supplies the default button labels.
 * Each button dismisses the dialog before calling its listener. setCancelable(false) stops the
 * back key and outside touches from closing it, so the buttons are the user's only way out.
 */
package com.tordetix.middleware.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Confirmation dialogs with an OK and a Cancel button.
 */
public class AlertDialogHelper {

    private static final String DEFAULT_OK = "确定";
    private static final String DEFAULT_CANCEL = "取消";

    private static AlertDialogHelper instance;

    private AlertDialogHelper() {
    }

    public static synchronized AlertDialogHelper getInstance() {
        if (instance == null) {
            instance = new AlertDialogHelper();
        }
        return instance;
    }

    public AlertDialog showDialog(Context context, String title, String message,
                                  OnOkClickListener okListener, OnCancelClickListener cancelListener) {
        return showDialog(context, DEFAULT_OK, DEFAULT_CANCEL, title, message, okListener, cancelListener);
    }

    /** An empty title shows the message only. */
    public AlertDialog showDialog(Context context, String okText, String cancelText, String title, String message,
                                  final OnOkClickListener okListener, final OnCancelClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the listener runs, so the dialog is already closed if
                        // the listener opens another dialog or screen.
                        dialog.dismiss();
                        // A null listener is allowed; the button then only closes the dialog.
                        if (okListener != null) {
                            okListener.onOkClick();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onCancelClick();
                        }
                    }
                });
        // isEmpty is true for both null and "".
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        // Showing needs a window token, so context should be an Activity.
        dialog.show();
        return dialog;
    }

    public interface OnOkClickListener {
        void onOkClick();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }
}
