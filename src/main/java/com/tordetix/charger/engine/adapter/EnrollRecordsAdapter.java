/*
 * Lists activity-enrollment records with an optional selection mode. The public isChecked flag
 * shows or hides each row's check icon. checkedList holds one SparseBooleanArray per row, and
 * entry i stores its state under key i. setChecked(false), updateData and addAll keep checkedList
 * sized to the data list. Tapping a row opens BaseFragmentActivity on the activity details.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;

import com.tordetix.charger.R;
import com.tordetix.charger.base.BaseFragmentActivity;
import com.tordetix.charger.entity.CarRentalBenefits;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;

import java.util.ArrayList;
import java.util.Collection;

public class EnrollRecordsAdapter extends ListBaseAdapter<CarRentalBenefits> {
    public boolean isChecked = false;
    /**
     * Rows read their state as checkedList.get(position).get(position), so there must be an entry
     * for every bound position, each keyed by its own index. Otherwise get throws
     * IndexOutOfBoundsException.
     */
    public ArrayList<SparseBooleanArray> checkedList = new ArrayList<SparseBooleanArray>();

    public EnrollRecordsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {

        // When checkedList is empty, adds one unchecked entry per current row. This gives
        // selection slots to data that did not arrive through addAll.
        if (checkedList.size() == 0)
            for (int i = 0; i < mDataList.size(); i++) {
                SparseBooleanArray booleanArray = new SparseBooleanArray();
                booleanArray.put(i, false);
                checkedList.add(booleanArray);
            }
        return R.layout.adapter_enroll_records;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        final CarRentalBenefits entity = (CarRentalBenefits) getDataList().get(position);

        AppCompatTextView title = (AppCompatTextView) holder.getView(R.id.title);
        AppCompatTextView status = (AppCompatTextView) holder.getView(R.id.status);
        AppCompatTextView activityPlaceText = (AppCompatTextView) holder.getView(R.id.activity_place_text);
        AppCompatTextView activityTime = (AppCompatTextView) holder.getView(R.id.activity_time_text);

        final AppCompatImageView checkBox = (AppCompatImageView) holder.getView(R.id.check_box);

        title.setText(entity.title);
        activityPlaceText.setText(entity.activity_place);
        activityTime.setText(entity.activity_time);

        // Type 1 is the yellow 车友会 badge and type 2 the red 促销 badge. Any other type leaves the
        // status view as it was inflated or last bound.
        switch (entity.type) {
            case 1:
                status.setText("车友会");
                status.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_text_67));
                status.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.text_yellow_field));
                break;
            case 2:
                status.setText("促销");
                status.setTextColor(ContextCompat.getColor(mContext, R.color.red_text_5f));
                status.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.text_red_field));
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the shared fragment host with title 活动详情, the record's activity_id and
                // order_id, and display type 4.
                Intent intent = new Intent(mContext, BaseFragmentActivity.class);
                intent.putExtra("title", "活动详情");
                intent.putExtra("activity_id", entity.activity_id);
                intent.putExtra("order_id", entity.order_id);
                intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", 4);
                mContext.startActivity(intent);
            }
        });

        if (isChecked) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // The icon and tag come from checkedList. The tag string mirrors the state so that the
        // click handler can toggle without reading checkedList back.
        if (checkedList.get(position).get(position))
        {
            checkBox.setImageResource(R.mipmap.ic_check);
            checkBox.setTag("true");
        } else{
            checkBox.setImageResource(R.mipmap.ic_yuan);
            checkBox.setTag("false");
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("checkBox", "" + position);

                // A null tag counts as unchecked. Each toggle updates the icon, the tag and this
                // row's checkedList entry together.
                if (checkBox.getTag() == null || checkBox.getTag().equals("false")) {
                    checkBox.setImageResource(R.mipmap.ic_check);
                    checkBox.setTag("true");
                    checkedList.get(position).put(position, true);
                } else if (checkBox.getTag().equals("true")) {
                    checkBox.setImageResource(R.mipmap.ic_yuan);
                    checkBox.setTag("false");
                    checkedList.get(position).put(position, false);
                }

            }
        });

        // The first row gets plain MATCH_PARENT/WRAP_CONTENT params with zero margins.
        if(position == 0){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0,0,0);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Entering selection mode keeps earlier picks. Leaving it rebuilds checkedList with all rows
     * unchecked. Nothing is notified here, so the icons change on the next bind.
     */
    public void setChecked(boolean isChecked1) {
        this.isChecked = isChecked1;
        if (!isChecked1) {
            checkedList.clear();
            for (int i = 0; i < mDataList.size(); i++) {
                SparseBooleanArray booleanArray = new SparseBooleanArray();
                booleanArray.put(i, false);
                checkedList.add(booleanArray);
            }
        }

    }


    /**
     * Resets every row to unchecked, sized to the current data list. Call it after the data list
     * is replaced.
     */
    public void updateData() {
        checkedList.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            SparseBooleanArray booleanArray = new SparseBooleanArray();
            booleanArray.put(i, false);
            checkedList.add(booleanArray);
        }
    }

    @Override
    public void addAll(Collection<CarRentalBenefits> collection) {
        for (int i = 0; i < collection.size(); i++) {
            SparseBooleanArray booleanArray = new SparseBooleanArray();
            // New keys continue from the current size: with 3 existing entries and 2 new items,
            // keys 3 and 4 are added. The slots are created before super.addAll so that they exist
            // before the new rows are bound.
            booleanArray.put(checkedList.size() + i, false);
            checkedList.add(booleanArray);
        }
        super.addAll(collection);
    }
}
