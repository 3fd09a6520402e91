package com.tordetix.charger.ui;

import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown after a private charger was bound. It posts AddSuccessEvent so the screens behind it (the add form, the list)
 * close or reload; "完成" returns to the list.
 */
public class AddChargerSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_charger_success;
    }

    @Override
    public void initView() {
        setCustomTitle("私人桩");
        TextView info = findView(R.id.mInfoText);
        info.setText("电桩绑定成功");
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
