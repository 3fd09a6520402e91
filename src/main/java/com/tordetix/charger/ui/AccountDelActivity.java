/*
 * Account deletion screen. The user must tick a checkbox whose label contains a tappable link to
 * the deletion notice, and then confirm in a dialog. Only after that is the server asked to delete
 * the account. On success it clears the charging entity, signs the analytics profile off, logs out
 * locally and opens the login screen. A private InputFilter weights Chinese characters as two
 * units when limiting label length.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.middleware.dialog.CommonDialog;
import com.tordetix.middleware.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountDelActivity extends BaseActivity {

    /**
     * Triggers the check, confirm and delete sequence in onClick.
     */
    AppCompatButton mDelAccountBtn;
    /**
     * Its checked state gates deletion; it also carries the linked label text.
     */
    CheckBox instruction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_del;
    }

    @Override
    public void initView() {
        mDelAccountBtn  = (AppCompatButton) findView(R.id.mDelAccountBtn);
        instruction = ((CheckBox)findView(R.id.instruction));
        mDelAccountBtn.setOnClickListener(this);
        // The label gets its spans here, before the filter below is attached.
        setText((CheckBox)instruction);
        InputFilter[] filters = {new NameLengthFilter(30)};
        // Filters on a TextView run only on text set after this point, so the spannable label set
        // above is not passed through this filter.
        instruction.setFilters(filters);
    }

    private void setText(TextView tv_privacy_tips) {
        String text = getResources().getString(R.string.label_del_account_checkbox);
        String key1 = getResources().getString(R.string.label_del_account_checkbox_key1);
        // key1 must occur in text. If it does not, indexOf returns -1 and setSpan rejects the
        // negative start.
        int start = text.indexOf(key1);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coupon_bg_text_green)), start, start + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes the 14 a size in dip rather than pixels.
        spannable.setSpan(new AbsoluteSizeSpan(14, true), start, start + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Tapping the key phrase opens the in-app web page for the deletion notice, passing its
        // title and URL as extras.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AccountDelActivity.this, LocalWebActivity.class);
                intent.putExtra("title", getString(R.string.title_instruction_del));
                intent.putExtra("url", Constants.URL_DEL_ACCOUNT);
                startActivity(intent);
            }

            // Not calling super keeps the default link colour and underline off, so the
            // ForegroundColorSpan above decides the colour.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start, start + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The transparent highlight hides the background flash when the link is pressed.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannable);
    }

    @Override
    public void initData() {
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.mDelAccountBtn) {

            // Deletion is refused until the notice checkbox is ticked.
            if(!instruction.isChecked()){
                ToastUtil.show(this,"请同意注销须知后再进行操作");
                return;
            }
            CommonDialog dialog = new CommonDialog(this,"提示","尊敬的用户，您确定要注销吗。","确定");
            dialog.setConfirmListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick() {
                    // The dialog is passed along so that it can be dismissed only after the server
                    // confirms deletion; on failure it stays open.
                    delAccount(dialog);
                }
            });
            dialog.show();

        }
    }

    /**
     * 注销账户
     */
    private void delAccount(CommonDialog dialog){
        // This uses the current login token; RxHelper runs the call off the main thread, shows a
        // progress indicator and delivers the result on the main thread.
        APIWrapper.getAPIService().delAccount(AppApplication.getInstance().getToken())
                .compose(new RxHelper<Response>("...").io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {
                    @Override
                    public void _onNext(Response response) {
                        if (response.isSuccess()) {
                            ToastUtil.show(AccountDelActivity.this,"注销成功");
                            dialog.dismiss();
                            // The local session is torn down in this order: clear the cached
                            // charging state, end the analytics profile, log out, then leave for
                            // the login screen.
                            AppApplication.setChargingEntity(null);
                            MobclickAgent.onProfileSignOff();
                            AppApplication.getInstance().logout();
                            gotoActivity(LoginActivity.class);
                        }else{
                            // A server-side refusal shows the server's message and leaves the
                            // dialog showing.
                            ToastUtil.show(AccountDelActivity.this,response.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(AccountDelActivity.this,msg);
                    }
                });
    }

    /**
     * 设置最大输入框长度，1个汉字=2个英文字母
     */
    private class NameLengthFilter implements InputFilter {
        /**
         * Limit in weighted units: an ASCII character counts 1 and a Chinese character counts 2,
         * so 30 allows 15 Chinese characters.
         */
        int MAX_EN;//最大英文/数字长度 一个汉字算2个字符
        /**
         * Matches a single character in the basic CJK ideograph block, U+4E00 to U+9FA5.
         */
        String regEx = "[\\u4e00-\\u9fa5]";//unicode编码，判断是否为汉字


        public NameLengthFilter(int mAX_EN) {
            MAX_EN = mAX_EN;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Weighted length is raw length plus the Chinese count. For example, dest "ab中" gives
            // 3 + 1 = 4 and source "文字" gives 2 + 2 = 4, so 8 ≤ 30 and the input is kept.
            int dExtra = getChineseCount(dest.toString());
            int destCount = dest.toString().length() + dExtra;//统计字数（已输入+新输入）
            int sExtra = getChineseCount(source.toString());
            int sourceCount = source.toString().length() + sExtra;//此次传入的字符串
            int sourceChineseCount = getChineseCount(source.toString());//此次传入字符串中的汉字个数

            // Input is accepted whole or rejected whole; an oversize paste is dropped rather than
            // truncated.
            if ((destCount + sourceCount) <= MAX_EN && sourceChineseCount<=15) {        //如果字数在可控范围内
                return source;//不做改动
            } else {
                return "";//否则舍弃此次内容
            }

        }

        //使用正则统计字符创中汉字个数
        private int getChineseCount(String str) {
            // The pattern is recompiled on every call.
            Matcher m = Pattern.compile(regEx).matcher(str);
            int extra = 0;
            while (m.find()) {
                // The pattern has no capture groups, so groupCount() is 0 and this loop adds
                // exactly 1 per match, making the result the number of Chinese characters.
                for (int i = 0; i <= m.groupCount(); i++) {
                    extra++;
                }
            }
            return extra;
        }

    }
}
