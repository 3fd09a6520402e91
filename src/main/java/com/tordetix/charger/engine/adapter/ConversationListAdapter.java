/*
 * Binds conversation entries to rows with an avatar loaded from cs_img, the cs_name label and a
 * divider hidden on the first row, and opens ConversationActivity when a row is tapped. openChat
 * maps the entry's chat_type to the chat type extra. It passes the type given to the constructor
 * together with the entry's phone, name and image.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.ConversationListEntity;
import com.tordetix.charger.ui.ConversationActivity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.widget.CircleImageView;
import com.tordetix.imageloader.ImageLoaderUtil;

public class ConversationListAdapter extends ListBaseAdapter<ConversationListEntity> {
    /**
     * Service type given at construction, sent unchanged as extra2_service_type for every row.
     */
    private int mType;
    public ConversationListAdapter(Context mContext,int type) {
        super(mContext);
        mType = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_conversation_list;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final ConversationListEntity entity = mDataList.get(position);
        CircleImageView mAvatarImg = holder.getView(R.id.mAvatarImg);
        TextView mUserNameLabel = holder.getView(R.id.mUserNameLabel);
        View lineV = holder.getView(R.id.mLine);

        // The divider is set in both branches because a recycled holder keeps its previous
        // visibility.
        if (position == 0){
            lineV.setVisibility(View.GONE);
        } else {
            lineV.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChat(entity.chat_type ,entity);
            }
        });

        // ic_avatar0 is passed to the loader as the placeholder image for cs_img.
        ImageLoaderUtil.getInstance().loadImage(entity.cs_img,R.mipmap.ic_avatar0,mAvatarImg);
        mUserNameLabel.setText(entity.cs_name);
    }

    private void openChat(int type ,ConversationListEntity entity){
        int chat_type ;
        // Only chat_type 1 maps to 113; every other value, such as 0 or 2, maps to 114.
        if(type == 1){
            chat_type = 113;
        }else {
            chat_type = 114;
        }
        Intent chatIntent = new Intent(mContext, ConversationActivity.class);
        chatIntent.putExtra("extra2_service_type", mType);
        chatIntent.putExtra("extra2_chat_type",chat_type);
        chatIntent.putExtra("extra2_chat_phone",entity.cs_phone);
        chatIntent.putExtra("extra2_chat_name",entity.cs_name);
        chatIntent.putExtra("extra2_chat_headimg",entity.cs_img);
        mContext.startActivity(chatIntent);
    }
}
