/*
 * Shows a three-row wheel picker of payment options and reports each selection. The constructor
 * stores the entity list and the initial position. initView turns each non-null entity into a
 * label and loads the labels into the picker. Every selection posts a PayTypeEvent with the picker
 * position while the dialog stays open, and tapping the top area closes it.
 */
package com.tordetix.charger.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.PayTypeEntity;
import com.tordetix.charger.event.PayTypeEvent;
import com.tordetix.charger.widget.WheelCardPicker;
import com.tordetix.middleware.util.DisplayUtil;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付方式选择
 */
public class PayTypeDialog extends AlertDialog implements View.OnClickListener, WheelCardPicker.OnItemSelectedListener {

    private Context mContext;
    private WheelCardPicker mPicker;
    private OnClickListener mOnClickListener;
    private int mPosition;
    private View mTop;

    private List<PayTypeEntity> mData;


    /**
     * selectPosition is applied to the picker as its starting row before the labels are loaded.
     */
    public PayTypeDialog(Context context, List<PayTypeEntity> data, int selectPosition) {
        super(context,R.style.AdDialogStyle);
        this.mContext = context;
        this.mPosition = selectPosition;
        this.mData = data;
    }


    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_pay_type);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setLayout(-1, -1);
        initView();
    }

    private void initView() {
        mPicker = (WheelCardPicker) findViewById(R.id.mPayTypePicker);
        mTop = findViewById(R.id.mTop);

        mPicker.setOnSelectedListener(this);
        mTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayTypeDialog.this.dismiss();
            }
        });

        mPicker.setCurtain(false);
        mPicker.setCurved(false);
        mPicker.setVisibleItemCount(3);
        mPicker.setSelectedItemPosition(mPosition);
        mPicker.setItemTextSize(DisplayUtil.dip2px(mContext, 16));
        mPicker.setSelectedItemTextColor(R.color.gray_text_33);

        List<String> data = new LinkedList<>();
        DecimalFormat df = new DecimalFormat("#0.00");
        // Null entries are skipped, so picker positions count only the non-null entries; when
        // nulls are present, the position in PayTypeEvent indexes the label list rather than
        // mData.
        for(PayTypeEntity entity : mData) {
            if(entity == null) {
                continue;
            }

            String money = df.format(entity.cardAmount);
            // Labels depend on cardType, with the amount at two decimals: types 1 and 100 show a
            // fixed name and the amount, types 2 and 3 add cardNo, and any other type shows cardNo
            // alone. For example, type 2 with cardNo "A1" and amount 12.5 gives "充电卡 A1(12.50元)".
            switch (entity.cardType) {
                case 1:
                    data.add("账户零钱" + "(" + money + "元)");
                    break;
                case 2:
                    data.add("充电卡 " + entity.cardNo + "(" + money + "元)");
                    break;
                case 3:
                    data.add("礼品卡 " + entity.cardNo + "(" + money + "元)");
                    break;
                case 100:
                    data.add("微信余额" + "(" + money + "元)");
                    break;
                default:
                    data.add(entity.cardNo);
                    break;
            }
        }

        mPicker.initData(data);

    }

    @Override
    public void onClick(View v) {
        // Dismisses before forwarding, so the listener set through setOnClickListener runs with
        // the dialog already closing; a null listener is skipped.
        dismiss();
        if(mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    @Override
    public void onItemSelected(WheelCardPicker picker, int position) {
        // 已选中的支付方式
        EventBus.getDefault().post(new PayTypeEvent(position));
    }

    public interface OnClickListener {

        void onClick(View v);

    }
}
