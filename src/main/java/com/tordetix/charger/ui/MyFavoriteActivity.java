/*
 * Hosts the favorite chargers as a single tab with the tab bar hidden, and adds an edit mode
 * toggled from the title bar. Entering or leaving edit mode is broadcast as a FavoriteEditEvent
 * and shows or hides a footer delete button, whose click posts a DelFavoriteEvent. The right
 * button, back and AddSuccessEvent all leave edit mode, so the title text, the footer visibility
 * and mIsDeleteStatus must change together in all three places.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.FavoriteEditEvent;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.charger.event.DelFavoriteEvent;
import com.tordetix.common.base.BaseTabActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavoriteActivity extends BaseTabActivity {

    private AppCompatButton mDelBtn;

    /**
     * True while in edit mode; back leaves edit mode instead of closing the screen.
     */
    private boolean mIsDeleteStatus;

    @Override
    protected void addFragments() {
        mFragments.add(new FavoriteChargerFragment());
    }

    @Override
    public void onRightClick() {
        if (!mIsDeleteStatus) {
            EventBus.getDefault().post(new FavoriteEditEvent(true));
            mDynamicFooterView.setVisibility(View.VISIBLE);
            mTitleBar.getRightText().setText(R.string.dialogCancel);
            mIsDeleteStatus = true;
        } else {
            EventBus.getDefault().post(new FavoriteEditEvent(false));
            mDynamicFooterView.setVisibility(View.GONE);
            mIsDeleteStatus = false;
            mTitleBar.getRightText().setText(R.string.labelRightTextEdit);
        }
    }

    @Override
    public void initView() {
        super.initView();
        setCustomTitle(R.string.titleMyFavorite);
        mTitleBar.getRightText().setText(R.string.labelRightTextEdit);
        mTitleBar.getRightText().setTextSize(14);
        mTitleBar.getRightText().setVisibility(View.VISIBLE);
        // The footer layout is inflated without a parent and added to mDynamicFooterView, so
        // mDeleteBtn is looked up within the footer.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_favorite_tab_bottom, null, false);
        mDynamicFooterView.addView(view);
        mDelBtn = (AppCompatButton) mDynamicFooterView.findViewById(R.id.mDeleteBtn);
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DelFavoriteEvent());
            }
        });
        // Only one fragment is added, so the tab bar is hidden.
        mTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only exits edit mode; a second back press closes the screen.
        if (mIsDeleteStatus) {
            EventBus.getDefault().post(new FavoriteEditEvent(false));
            mDynamicFooterView.setVisibility(View.GONE);
            mIsDeleteStatus = false;
            mTitleBar.getRightText().setText(R.string.labelRightTextEdit);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDel(AddSuccessEvent event) {
        EventBus.getDefault().post(new FavoriteEditEvent(false));
        mDynamicFooterView.setVisibility(View.GONE);
        mIsDeleteStatus = false;
        mTitleBar.getRightText().setText(R.string.labelRightTextEdit);
    }

    @Override
    protected int getTabLabelId() {
        return R.array.tab_bar_favorite_labels;
    }
}
