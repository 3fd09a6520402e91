/*
 * Gives every screen a fixed start-up order. Layout first, then the title bar with this activity
 * as its click target, then EventBus registration, and only then initView and initData. Subclasses
 * can therefore use mTitleBar and receive events from inside those hooks. Registration is undone
 * in onDestroy. Events can also close a screen by class name, and the gotoActivity overloads wrap
 * intent building.
 */
package com.tordetix.common.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.tordetix.common.event.FinishEvent;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.Logger;
import com.tordetix.common.widget.TitleBar;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Skeleton of the app's screens: onCreate sets the layout of getLayoutId(), finds the TitleBar
 * (the first one in the layout; a layout without one gets one above it), registers on the
 * EventBus, then calls initView() and initData().
 */
public abstract class BaseActivity extends RxAppCompatActivity
        implements View.OnClickListener, TitleBar.OnTitleBarClickListener {

    protected TitleBar mTitleBar;

    protected abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // android.R.id.content is the frame that holds the inflated layout.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // A depth-first search, so the first TitleBar in layout order wins.
        mTitleBar = findTitleBar(content);
        if (mTitleBar == null) {
            mTitleBar = addTitleBar(content);
        }
        // Title bar clicks reach this activity: the left one finishes it by default.
        mTitleBar.setTitleBarClick(this);
        // The check prevents registering twice, which EventBus refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // These hooks run last, after the title bar and the EventBus are ready.
        initView();
        initData();
    }

    private static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Puts a TitleBar above the layout's views. */
    private TitleBar addTitleBar(ViewGroup content) {
        // The layout root is removed before re-parenting, because a view that still has a parent
        // cannot be added to another.
        View layout = content.getChildAt(0);
        content.removeAllViews();
        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        TitleBar titleBar = new TitleBar(this, null);
        // 48dp in pixels, for example 96 at density 2.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        wrapper.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (layout != null) {
            // Zero height with weight 1 lets the layout fill all the space under the title bar.
            wrapper.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return titleBar;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event reaches a screen being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // An unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    public void setCustomTitle(int resId) {
        mTitleBar.setTitle(resId);
    }

    public void setCustomTitle(String title) {
        mTitleBar.setTitle(title);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void gotoActivity(Class<?> cls) {
        gotoActivity(cls, false, null);
    }

    public void gotoActivity(Class<?> cls, boolean finishCurrent) {
        gotoActivity(cls, finishCurrent, null);
    }

    public void gotoActivity(Class<?> cls, Bundle extras) {
        gotoActivity(cls, false, extras);
    }

    /**
     * The current screen is finished only after the new one is started.
     */
    public void gotoActivity(Class<?> cls, boolean finishCurrent, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (finishCurrent) {
            finish();
        }
    }

    /** Opens an activity by class name, e.g. one of a plugin that may not be installed. */
    public void gotoActivity(String className) {
        // The class is looked up in this app's package; if it is missing, the failure is logged
        // and nothing opens.
        Intent intent = new Intent();
        intent.setClassName(this, className);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.gLog().e(e);
        }
    }

    /** The user logged in or out or changed; screens showing user data override this. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChangedEvent(UserInfoEvent event) {
    }

    /** Closes this screen when the event names its class. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        // Matches the full class name exactly, so a subclass closes only on its own name; a null
        // event is ignored.
        if (event != null && getClass().getName().equals(event.activityName)) {
            finish();
        }
    }
}
