package com.tordetix.charger.ui;

import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown after a 礼品卡 was added. It tells the card screens (the add form, the card list) to close
 * or reload through AddSuccessEvent; "完成" returns to the list.
 */
public class AddGiftCardSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_card_success;
    }

    @Override
    public void initView() {
        setCustomTitle("礼品卡");
        TextView info = findView(R.id.mInfoText);
        info.setText("礼品卡兑换成功");
        findView(R.id.mDoneBtn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        EventBus.getDefault().post(new AddSuccessEvent());
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mDoneBtn) {
            finish();
        }
    }
}
