/*
 * Keeps at most one loading dialog behind a shared instance that is held only through a weak
 * reference. getInstance() builds a fresh instance whenever that reference is empty or has been
 * collected, and a fresh instance starts with no dialog. showDialog() creates and shows a dialog
 * only when none is held. The dialog's dismiss listener and dismissDialog() both clear the field,
 * and dismissDialog() also drops the shared reference.
 */
package com.tordetix.middleware.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class DialogHelper {

    private static WeakReference<DialogHelper> mWeakReference;

    private LoadingDialog mLoadingDialog = null;

    public static DialogHelper getInstance() {
        if (mWeakReference == null || mWeakReference.get() == null) {
            mWeakReference = new WeakReference<>(new DialogHelper());
        }
        return mWeakReference.get();
    }

    public void showDialog(Activity context, CharSequence message) {
        showDialog(context, message, true);
    }

    public void showDialog(Activity context, CharSequence message, boolean cancelable) {
        // While a dialog is held, calls do nothing, so neither the message nor the cancelable flag
        // of the existing dialog is updated.
        if (mLoadingDialog == null) {
            if (context == null) {
                return;
            }
            if (context.isFinishing()) {
                return;
            }
            mLoadingDialog = new LoadingDialog(context);

            mLoadingDialog.setMsgText(message);
            mLoadingDialog.setCancelable(cancelable);
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Also covers closing by the back key or an outside touch, so the next
                    // showDialog() builds a new dialog.
                    mLoadingDialog = null;
                }
            });
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    /**
     * Acts only when the held dialog is showing; it then clears the shared reference, so the next
     * getInstance() returns a new helper.
     */
    public synchronized void dismissDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
                if (mWeakReference != null) {
                    mWeakReference.clear();
                }
                mWeakReference = null;
            }
        }
    }
}
