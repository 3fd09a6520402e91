/*
 * Renders unclaimed coupons, one row per CouponEntity, and turns the entity's numeric codes into
 * display text: the coupon kind, the time-of-day restriction, and whether the coupon applies
 * nationwide or in one city. The expiry date and amount are formatted inline, and only the first
 * row gets a top margin.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.CouponEntity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.middleware.util.DisplayUtil;

public class UnclaimedCouponAdapter extends ListBaseAdapter<CouponEntity> {

    public UnclaimedCouponAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        CouponEntity item = (CouponEntity) getDataList().get(position);
        TextView name = (TextView) holder.getView(R.id.coupon_name);
        TextView value = (TextView) holder.getView(R.id.coupon_value);
        TextView validDate = (TextView) holder.getView(R.id.expire_time);
        TextView limitedTime = (TextView) holder.getView(R.id.restricted_area);
        TextView summary = (TextView) holder.getView(R.id.coupon_summary);

        value.setText(item.couponAmount + "");
        String timeRange = item.startTimeStr + "-" + item.endTimeStr;
        // A timeLimitType of 1 replaces the start-end range with 无限制 (no limit). Any other value
        // keeps the range, so a startTimeStr of 08:00 and an endTimeStr of 22:00 give 08:00-22:00.
        if (item.timeLimitType == 1) {
            timeRange = "无限制";
        }
        validDate.setText("有效期至: " + DateFormat.format("yyyy-MM-dd", item.couponTerm));
        // A couponDistrict of 1 marks a nationwide coupon. Any other value names couponCity, so
        // with the range above and a couponCity of Hangzhou the line reads 时段限制: 08:00-22:00
        // (限Hangzhou使用).
        if (item.couponDistrict == 1) {
            limitedTime.setText("时段限制: " + timeRange + "  (全国通用)");
        } else {
            limitedTime.setText("时段限制: " + timeRange + "  (限" + item.couponCity + "使用)");
        }
        // Codes 1 to 4 pick the general, parking, service-fee-waiver and electricity labels.
        // Unknown codes fall back to the general label.
        switch (item.couponOption) {
            case 1:
                name.setText("通用券");
                break;
            case 2:
                name.setText("停车券");
                break;
            case 3:
                name.setText("免服务费券");
                break;
            case 4:
                name.setText("电费券");
                break;
            default:
                name.setText("通用券");
                break;
        }
        // The conditions line is the same fixed text for every coupon.
        summary.setText("无使用条件");
        // The first row gets a 10dp top margin, converted to pixels for the screen density. Other rows get none.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, position == 0 ? DisplayUtil.dip2px(mContext, 10.0F) : 0, 0, 0);
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_coupon_unclaimed;
    }

}
