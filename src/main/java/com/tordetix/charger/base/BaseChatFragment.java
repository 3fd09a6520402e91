package com.tordetix.charger.base;

import android.support.v4.app.Fragment;

import com.tordetix.middleware.util.ToastUtil;

/**
 * Base of the panels under the chat input (emoji grid, photo functions).
 */
public abstract class BaseChatFragment extends Fragment {

    protected void toastShow(String message) {
        if (getActivity() != null) {
            ToastUtil.show(getActivity(), message);
        }
    }
}
