/*
 * Binds invoice-title entries to rows that show the title text and the taxpayer number, with a
 * default marker when the entry is flagged as default. Tapping a row opens FapiaoTitleAddActivity
 * with the whole entity passed under the "fapiao" extra.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.FapiaoTitleEntity;
import com.tordetix.charger.ui.FapiaoTitleAddActivity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

public class FapiaoTitleAdapter extends ListBaseAdapter<FapiaoTitleEntity> {

    public FapiaoTitleAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_fapiao_title;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final FapiaoTitleEntity entity = mDataList.get(position);

        TextView mFapiaoTitleLabel = (TextView) holder.getView(R.id.mFapiaoTitleLabel);
        TextView mDefaultLabel = (TextView) holder.getView(R.id.mDefaultLabel);
        TextView mFapiaoNoLabel = (TextView) holder.getView(R.id.mFapiaoNoLabel);

        mFapiaoNoLabel.setText(entity.taxpayerIdentificationNumber);
        mFapiaoTitleLabel.setText(entity.riseText);

        // Only the value 1 shows the marker. Any other value hides it, which also clears a marker
        // left on a recycled row.
        if(entity.defaultSelection == 1){
            mDefaultLabel.setVisibility(View.VISIBLE);
        }else {
            mDefaultLabel.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entity goes into the intent as an extra, so its class must be serializable
                // or parcelable for putExtra to accept it.
                Intent intent = new Intent(mContext, FapiaoTitleAddActivity.class);
                intent.putExtra("fapiao", entity);
                mContext.startActivity(intent);
            }
        });
    }
}
