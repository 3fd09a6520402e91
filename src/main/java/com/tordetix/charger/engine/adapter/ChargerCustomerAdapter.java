/*
 * Binds service-provider rows with avatar, name and company, and distance. Tapping the install or
 * repair button opens ConversationActivity. The service type mType, fixed at construction, goes
 * with every chat request and hides the install button when it is 112.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.ChargerCustomerEntity;
import com.tordetix.charger.ui.ConversationActivity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.widget.CircleImageView;
import com.tordetix.imageloader.ImageLoaderUtil;

import java.text.DecimalFormat;

public class ChargerCustomerAdapter extends ListBaseAdapter<ChargerCustomerEntity> {

    /**
     * Service type given by the caller; it is forwarded to the chat screen as extra2_service_type.
     */
    private int mType;

    public ChargerCustomerAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder viewHolder, int position) {
        final ChargerCustomerEntity entity = mDataList.get(position);

        //头像
        CircleImageView mCirHeadImgLabel = viewHolder.getView(R.id.mAvatarImg);
        //用户名
        TextView mUserNameLabel = viewHolder.getView(R.id.mUserNameLabel);
        //用户距离
        TextView mDistanceLabel = viewHolder.getView(R.id.mDistanceLabel);
        //安装
        Button mInstallBtn = viewHolder.getView(R.id.mInstallBtn);
        Button mRepairBtn = viewHolder.getView(R.id.mRepairBtn);

        ImageLoaderUtil.getInstance().loadCircleImage(entity.img, R.mipmap.ic_avatar0, mCirHeadImgLabel);

        mUserNameLabel.setText(entity.name + "-" + entity.company);

        final DecimalFormat df = new DecimalFormat("#0.00");
        // The distance is divided by 1000 and shown with two decimals, e.g. 2500 gives "2.50".
        String mDistance = df.format(entity.distance / 1000.0f);
        mDistanceLabel.setText("距离您" + mDistance + "km");


        mInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Install requests use chat type 113 and repair requests use 114.
                openChat(113, entity);
            }
        });


        mRepairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(114, entity);
            }
        });

        // Visibility is only ever set to GONE here. Because mType is fixed per adapter, every row
        // of one adapter gets the same result.
        if (mType == 112) {
            mInstallBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Packs the service type, the chat type and the provider's phone, name and avatar image into
     * extras and starts the conversation screen.
     */
    private void openChat(int type, ChargerCustomerEntity entity) {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        intent.putExtra("extra2_service_type", mType);
        intent.putExtra("extra2_chat_type", type);
        intent.putExtra("extra2_chat_phone", entity.phone);
        intent.putExtra("extra2_chat_name", entity.name);
        intent.putExtra("extra2_chat_headimg", entity.img);
        mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_charger_coustomer;
    }


}
