/*
 * Builds its view from a subclass layout and tracks whether the user can see it. Visibility has
 * two sources: the pager's user-visible hint and show/hide in a fragment transaction. isVisible
 * combines the two, and lazyLoad runs when the fragment turns visible while a view exists.
 * EventBus registration lasts from onCreate to onDestroy, so subscriber methods can run even when
 * no view exists.
 */
package com.tordetix.common.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.Logger;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Skeleton of the app's fragments: inflates getLayoutId(), then calls initView(view) and
 * initData(); registers on the EventBus while it exists. lazyLoad() runs each time the fragment
 * becomes visible to the user (pager page selected, or shown again).
 */
public abstract class BaseFragment extends RxFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView. The visibility callbacks treat non-null as
     * "a view exists to load into".
     */
    protected LayoutInflater mInflater;
    /** Whether the user sees this fragment. */
    protected boolean isVisible;

    protected abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void initData();

    /**
     * Empty by default. It can run many times, once each time the fragment becomes visible with a
     * view, so an override that must load only once needs its own guard.
     */
    protected void lazyLoad() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration needs at least one @Subscribe method, and onUserChangedEvent below
        // gives every subclass one. The check keeps the same instance from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(getLayoutId(), container, false);
        // Both conditions must hold. A pager page created off-screen has its hint false, so its
        // lazyLoad waits for setUserVisibleHint(true).
        isVisible = getUserVisibleHint() && !isHidden();
        initView(view);
        initData();
        if (isVisible) {
            lazyLoad();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Hints can arrive before onCreateView, because a pager sets them on pages it has not
        // built yet. In that case the null mInflater defers loading, and onCreateView then calls
        // lazyLoad itself if isVisible is true.
        if (isVisibleToUser && mInflater != null) {
            lazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden && getUserVisibleHint();
        if (isVisible && mInflater != null) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so a visibility change while the view is gone does not call
        // lazyLoad.
        mInflater = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected <T extends View> T findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public void gotoActivity(Class<?> cls) {
        gotoActivity(cls, false, null);
    }

    public void gotoActivity(Class<?> cls, Bundle extras) {
        gotoActivity(cls, false, extras);
    }

    /**
     * Extras are added only when given. The host activity is finished after startActivity, and
     * only if the fragment is still attached.
     */
    public void gotoActivity(Class<?> cls, boolean finishCurrent, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (finishCurrent && getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Opens an activity by class name, e.g. one of a plugin that may not be installed. */
    public void gotoActivity(String className) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getActivity(), className);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing activity is logged instead of crashing, so callers can try screens that
            // may not be installed.
            Logger.gLog().e(e);
        }
    }

    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The keyboard is hidden through the focused view's window token; with no focused view
        // nothing is hidden.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The user logged in or out or changed; fragments showing user data override this. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChangedEvent(UserInfoEvent event) {
    }
}
