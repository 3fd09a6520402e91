package com.tordetix.charger.ui;

import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown after a 充电卡 was added. It tells the screens behind it (the add form, the list) to close
 * or reload through AddSuccessEvent; "完成" returns to the list. The other "added" screens extend it.
 */
public class AddChargerCardSuccessActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_card_success;
    }

    @Override
    public void initView() {
        show("充电卡", "充电卡绑定成功");
    }

    protected void show(String title, String info) {
        setCustomTitle(title);
        ((TextView) findView(R.id.mInfoText)).setText(info);
        findView(R.id.mDoneBtn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        EventBus.getDefault().post(new AddSuccessEvent());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mDoneBtn) {
            finish();
        }
    }
}
