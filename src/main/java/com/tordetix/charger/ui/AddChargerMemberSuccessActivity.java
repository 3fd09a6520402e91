package com.tordetix.charger.ui;

import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.event.AddSuccessEvent;
import com.tordetix.common.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown after a member was added to an own charger. It posts AddSuccessEvent so the screens behind it (the add form, the list)
 * close or reload; "完成" returns to the list.
 */
public class AddChargerMemberSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_charger_success;
    }

    @Override
    public void initView() {
        setCustomTitle("成员管理");
        TextView info = findView(R.id.mInfoText);
        info.setText("成员添加成功");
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
