/*
 * Renders coupon cards for a coupon list that runs in one of two modes chosen at construction. In
 * selection mode each card shows a checkbox, and checking one coupon clears the others. Each
 * entity's isChecked flag holds the selection and survives rebinds. Binding turns the coupon's
 * type, option, time window, city limit and expiry into labels and colours. Used or unusable
 * coupons lose their click handling and may get an overlay.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.CouponEntity;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.util.DisplayUtil;

/**
 * <pre>
 * desc   : 优惠券使用中的列表
 * </pre>
 */

public class CouponAdapter extends ListBaseAdapter<CouponEntity> {

    /**
     * Fixed at construction: when true, the checkbox is shown and wired to the exclusive-selection
     * listener, and expiry uses the numeric yyyy-MM-dd form; when false, expiry uses the
     * yyyy年MM月dd日 form.
     */
    private boolean mIsSelect ;

    public CouponAdapter(Context context , boolean isSelect) {
        super(context);
        this.mIsSelect = isSelect ;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list_coupon;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        CheckBox mCheckCoupon = (CheckBox)holder.getView(R.id.mCheckCoupon);
        TextView mCanUseMoneyLabel = (TextView)holder.getView(R.id.mCanUseMoneyLabel);
        TextView mCouponPriceLabel = (TextView)holder.getView(R.id.mCouponPriceLabel);
        TextView mCouponTypeLabel = (TextView)holder.getView(R.id.mCouponTypeLabel);
        TextView mCouponScopeLabel = (TextView)holder.getView(R.id.mCouponScopeLabel);
        TextView mCouponTimeLabel = (TextView)holder.getView(R.id.mCouponTimeLabel);
        TextView mCouponRmbLabel = (TextView)holder.getView(R.id.mCouponRMBLabel);
        View mLeftView = (View)holder.getView(R.id.mLeftView);
        View mCouponLayout = (View)holder.getView(R.id.mCouponLayout);
        // 已使用过遮罩
        View mExpiredImg = (View)holder.getView(R.id.mExpiredImg);

        // Keeps RecyclerView from reusing this holder for another position. The branches below
        // only ever show the overlay, hide the RMB label or disable the checkbox, and never undo
        // those changes.
        holder.setIsRecyclable(false);

        final CouponEntity entity = mDataList.get(position);
        // Copied from the entity before the listener is replaced, so the displayed state follows
        // the data rather than whatever the view held.
        mCheckCoupon.setChecked(entity.isChecked);

        if(mIsSelect){
            mCheckCoupon.setVisibility(View.VISIBLE);

            // A check clears every other checked coupon first, so at most one entity has isChecked
            // true. An uncheck clears this entity's isChecked.
            mCheckCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    // Logs the position concatenated with the new state, e.g. position 3 being
                    // checked logs "3true".
                    Logger.gLog().e(""+position+isChecked);
                    if(isChecked){
                        // 清除下其他选项
                        for(int i = 0 ; i < mDataList.size() ; i++){
                            if(mDataList.get(i).isChecked){
                                Logger.gLog().e(""+position+isChecked);
                                mDataList.get(i).isChecked = false;
                                // Each cleared row is refreshed on its own, and the
                                // notifyDataSetChanged below then rebinds every row with the final
                                // flags.
                                notifyItemChanged(i);
                            }
                        }
                        entity.isChecked = true;
                        notifyDataSetChanged();
                    } else {
                        entity.isChecked = false;
                    }
                }
            });
        }

        // 可使用金额
        if( entity.couponType == 1) {
            // For couponType 1 the formatCouponMoney string gets fullMoney and couponAmount as
            // text. Any other type hides this label.
            mCanUseMoneyLabel.setVisibility(View.VISIBLE);
            mCanUseMoneyLabel.setText(mContext.getString(R.string.formatCouponMoney, ""+entity.fullMoney,""+entity.couponAmount));
        }else if(entity.couponType == 2){
            mCanUseMoneyLabel.setVisibility(View.GONE);
        }else{
            mCanUseMoneyLabel.setVisibility(View.GONE);
        }

        // 可使用金额
        if( entity.couponType == 1) {
            mCouponPriceLabel.setText(""+entity.couponAmount);
        } else if(entity.couponType == 2){
            // The discount is scaled by ten before the 折 suffix, so a couponDiscount of 0.8
            // displays as 8.0折. The RMB sign is hidden because the value is not an amount.
            mCouponPriceLabel.setText((entity.couponDiscount * 10f) + "折");
            mCouponRmbLabel.setVisibility(View.GONE);
        }

        // Options 2, 3 and 4 get their own label and colour. Option 0, option 1 and any unlisted
        // value all fall through to the green 通用券 style.
        switch (entity.couponOption){
            case 2:
                mCouponTypeLabel.setText("停车券");
                mCouponTypeLabel.setTextColor(mContext.getResources().getColor(R.color.coupon_bg_text_yellow));
                mLeftView.setBackgroundColor(mContext.getResources().getColor(R.color.coupon_bg_text_yellow));
                break;
            case 3:
                mCouponTypeLabel.setText("免服务费券");
                mCouponTypeLabel.setTextColor(mContext.getResources().getColor(R.color.coupon_bg_text_blue));
                mLeftView.setBackgroundColor(mContext.getResources().getColor(R.color.coupon_bg_text_blue));
                break;
            case 4:
                mCouponTypeLabel.setText("电费券");
                mCouponTypeLabel.setTextColor(mContext.getResources().getColor(R.color.coupon_bg_text_green));
                mLeftView.setBackgroundColor(mContext.getResources().getColor(R.color.coupon_bg_text_green));
                break;
            case 0:
            default:
                mCouponTypeLabel.setText("通用券");
                mCouponTypeLabel.setTextColor(mContext.getResources().getColor(R.color.coupon_bg_text_green));
                mLeftView.setBackgroundColor(mContext.getResources().getColor(R.color.coupon_bg_text_green));
                break;
            case 1:
                mCouponTypeLabel.setText("通用券");
                mCouponTypeLabel.setTextColor(mContext.getResources().getColor(R.color.coupon_bg_text_green));
                mLeftView.setBackgroundColor(mContext.getResources().getColor(R.color.coupon_bg_text_green));
                break;
        }

        // Shows the window as "start-end", replaced by 无限制 when timeLimitType is 1.
        String mTimeStr = entity.startTimeStr+"-"+entity.endTimeStr;
        if(entity.timeLimitType==1){
            mTimeStr="无限制";
        }

        // couponDistrict 1 means no city restriction. Any other value appends "(限<couponCity>使用)"
        // after two spaces.
        if(entity.couponDistrict == 1){
            mCouponScopeLabel.setText("时段限制: "+mTimeStr);
        }else{
            mCouponScopeLabel.setText("时段限制: "+mTimeStr+"  (限"+entity.couponCity+"使用)");
        }


        if(mIsSelect){
            mCouponTimeLabel.setText("有效期至: " + DateFormat.format("yyyy-MM-dd", entity.couponTerm ));
        }else{
            mCouponTimeLabel.setText("有效期至: " + DateFormat.format("yyyy年MM月dd日", entity.couponTerm ));
        }

        // Tapping anywhere on the card flips the checkbox. In selection mode this goes through the
        // exclusive-check listener, so it has the same effect as tapping the box.
        mCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckCoupon.setChecked(!mCheckCoupon.isChecked());
            }
        });

        // Runs after the card click is set so that it can remove it: a coupon with employStatus 0
        // or useStatus 1 can be neither checked nor tapped.
        if(entity.employStatus == 0 || entity.useStatus == 1){
            mCheckCoupon.setEnabled(false);
            mCouponLayout.setOnClickListener(null);
        }
        // couponStatus 2 or useStatus 1 shows the overlay and also removes the card tap. A used
        // coupon (useStatus 1) matches both checks.
        if(entity.couponStatus == 2 || entity.useStatus == 1){
            mExpiredImg.setVisibility(View.VISIBLE);
            mCouponLayout.setOnClickListener(null);
        }

        // Only the first row gets fresh layout params with a 10dp top margin, converted to pixels
        // by DisplayUtil.dip2px. Other rows keep the params from inflation.
        if(position == 0){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DisplayUtil.dip2px(mContext,10),0,0);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }
}
