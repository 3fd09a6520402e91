/*
 * Shows and edits the signed-in user's profile: nickname, gender, avatar and car-owner
 * verification status, along with a masked phone number. initData fills the fields from the
 * UserInfo passed in the intent. onResume refreshes the avatar and verification status from the
 * application singleton. The title bar's save button sends the edited values through APIWrapper,
 * then stores them locally and finishes on success. Gender lives as text in its label and is
 * turned back into a code by getSexId, so the label strings and the list order must stay in step.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.GenderEntity;
import com.tordetix.charger.utils.AppUtils;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.Logger;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.util.ToastUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人信息activity
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {


    RelativeLayout mAvatarLayout;
    AppCompatImageView mAvatarImg;

    RelativeLayout mNickNameLayout;
    AppCompatEditText mNickNameLabel;

    RelativeLayout mGenderLayout;
    AppCompatTextView mGenderLabel;

    RelativeLayout mCarOwnerLayout;
    AppCompatTextView mCarOwnerStatusLabel;

    AppCompatTextView mPhoneLabel;

    private ArrayList<GenderEntity> mGendersValue;
    /**
     * Gender labels indexed by gender code: female at 0 and male at 1, matching the codes getSexId
     * returns.
     */
    private ArrayList<String> mGendersValueStr;

    @Override
    public void initView() {
        mAvatarLayout = findView(R.id.mAvatarLayout);
        mAvatarImg = findView(R.id.mAvatarImg);

        mNickNameLayout = findView(R.id.mNickNameLayout);
        mCarOwnerLayout = findView(R.id.mCarOwnerLayout);
        mNickNameLabel = findView(R.id.mNickNameLabel);

        mGenderLayout = findView(R.id.mGenderLayout);
        mCarOwnerStatusLabel = findView(R.id.mCarOwnerStatusLabel);
        mPhoneLabel = findView(R.id.mPhoneLabel);
        mGenderLabel = findView(R.id.mGenderLabel);

        mNickNameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mAvatarLayout.setOnClickListener(this);
        mCarOwnerLayout.setOnClickListener(this);

        findView(R.id.rootview).setOnClickListener(this);

        setCustomTitle(R.string.titleUserInfoActivity);
        mTitleBar.getRightButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightButton().setText("保存");

        InputFilter[] filters = {new NameLengthFilter(30)};
        mNickNameLabel.setFilters(filters);
    }

    /**
     * Caps the nickname at MAX_EN units. Each character in the regex range 4E00 to 9FA5 counts as
     * two units and every other character as one. It also rejects any single insertion carrying
     * more than 15 such characters.
     */
    private class NameLengthFilter implements InputFilter {
        int MAX_EN;
        String regEx="[\\u4e00-\\u9fa5]";

        public NameLengthFilter(int mAX_EN) {
            MAX_EN = mAX_EN;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String dist = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            int cc = getChineseCount(dist);
            // The current text is counted without the range being replaced.
            cc += dist.length();

            // Weighted length of the insertion: its plain length plus one extra unit per matching
            // CJK character.
            int contentLen = source.toString().length() + getChineseCount(source.toString());
            int cl1 = cc + contentLen;

            int cl2 = getChineseCount(source.toString()); // 计算 中文的长度

            // The whole insertion is accepted or dropped, never trimmed. With 28 units already
            // present, one CJK character makes 30 and passes; two make 32, and returning an empty
            // string discards both.
            if (cl1 <= MAX_EN && cl2 <= 15) {
                return source;
            } else {
                return "";
            }
        }

        private int getChineseCount(String str) {
            int count=0;
            Pattern p=Pattern.compile(regEx);
            Matcher m=p.matcher(str);
            while (m.find()) {
                // The pattern has no groups, so groupCount is 0 and the loop adds exactly one per
                // match. The result is the number of matching characters.
                for (int i = 0; i <= m.groupCount(); i++) {
                    count=count+1;
                }
            }

            return count;
        }

    }


    private UserInfo userInfo;

    @Override
    public void initData() {
        mGendersValue = new ArrayList<>();
        mGendersValue.add(new GenderEntity(getString(R.string.user_info_male), 1));
        mGendersValue.add(new GenderEntity( getString(R.string.user_info_female), 0));

        // Ordered so that a gender code can be used directly as an index, unlike mGendersValue,
        // which lists male first.
        mGendersValueStr = new ArrayList<>();
        mGendersValueStr.add(getString(R.string.user_info_female));
        mGendersValueStr.add(getString(R.string.user_info_male));

        userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");

        if(userInfo != null) {
            mNickNameLabel.setText(TextUtils.isEmpty(userInfo.spitzname)?"":userInfo.spitzname);

            String phone = AppApplication.getInstance().getUserId_2();
            if(!TextUtils.isEmpty(phone)) {
                // Keeps the first three characters, adds four stars and keeps everything from
                // index 7 on, so 12345678901 becomes 123****8901. The value needs at least seven
                // characters, or substring throws StringIndexOutOfBoundsException.
                phone = phone.substring(0, phone.length() - phone.substring(3).length()) + "****" + phone.substring(7);
            } else {
                phone = "";
            }
            mPhoneLabel.setText(phone);

            // The gender code is used as a list index, so only 0 and 1 are valid. A null gender
            // shows male.
            mGenderLabel.setText(userInfo.gender == null?mGendersValueStr.get(1):mGendersValueStr.get(userInfo.gender));

        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so values the application stored while another screen was on
        // top appear on return.
        loadAvatar(AppApplication.getInstance().getAvatarId());
        mCarOwnerStatusLabel.setText(AppUtils.getRentCarStatus());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mNickNameLayout:
                Logger.gLog().e("mNickNameLayout");
                mNickNameLabel.requestFocus();
                // Focuses the nickname field with the cursor at the end of its text.
                mNickNameLabel.setSelection(mNickNameLabel.getEditableText().toString().length());
                break;
            case R.id.mGenderLayout:
                chooseSex();
                break;
            case R.id.mAvatarLayout:
                gotoActivity(AvatarSetActivity.class);
                break;
            case R.id.mCarOwnerLayout:
                //进入认证页面
                int status;
                // Any failure reading the nested status, such as a missing auth record, falls back
                // to 200.
                try {
                    status = AppApplication.getInstance().getRentUserAuth().authLicense.status;
                } catch (Exception e) {
                    status = 200;
                }
                Intent i = new Intent();
                i.putExtra("extra2_car_auth_status", status);
                // Code 200 and every unlisted code open the first verification step; 299 and 201
                // to 203 open the submit screen. The targets are class-name strings resolved in
                // this app's package, so a wrong name only fails at startActivity.
                switch (status) {
                    default:
                    case 200:
                        i.setClassName(this, "com.tordetix.lease.ui.IDAuthStep1Activity");
                        break;
                    case 299:
                        i.setClassName(this, "com.tordetix.lease.ui.IDAuthSubmitActivity");
                        break;
                    case 201:
                    case 202:
                    case 203:
                        i.setClassName(this, "com.tordetix.lease.ui.IDAuthSubmitActivity");
                        break;
                }
                startActivity(i);
                break;
            // Both this id and onRightClick lead to the same save.
            case R.id.widget_right_text:
                handUpdateInfo();
                break;
            case R.id.rootview:
                hideKeyboard(mNickNameLabel);
                break;

        }
    }

    @Override
    public void onRightClick() {
        handUpdateInfo();
    }


    private void chooseSex() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_sex, null, false);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        // Preselects the radio button matching the current label; unknown text defaults to male.
        if (mGenderLabel.getText().toString().trim().equals(getResources().getString(R.string.user_info_male))) {
            radioGroup.check(R.id.male_rbtn);
        } else if (mGenderLabel.getText().toString().trim().equals(getResources().getString(R.string.user_info_female))) {
            radioGroup.check(R.id.female_rbtn);
        } else {
            radioGroup.check(R.id.male_rbtn);
        }

        final AlertDialog builder = new AlertDialog
                .Builder(this)
                .setTitle(R.string.user_choose_sex)
                .setView(view).show();

        // The listener is attached after the preselecting check, so only the user's own pick
        // updates the label and dismisses the dialog.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = view.findViewById(group.getCheckedRadioButtonId());
                mGenderLabel.setText(button.getText().toString());

                builder.dismiss();
            }
        });
    }

    private int getSexId(String sex) {
        // Text matching neither label maps to 1, the male code.
        int id = 1;
        if (sex.equals(getString(R.string.user_info_male))) {
            id = 1;
        } else if (sex.equals(getString(R.string.user_info_female))) {
            id = 0;
        }
        return id;
    }

    private void handUpdateInfo() {
        // A blank trimmed nickname aborts before any request and marks the field with an error.
        if (TextUtils.isEmpty(mNickNameLabel.getText().toString().trim())) {
            mNickNameLabel.requestFocus();
            mNickNameLabel.setError(getString(R.string.user_nickname_empty));
            return;
        }

        // This local UserInfo shadows the field, and only it is saved once the server accepts the
        // update.
        final UserInfo userInfo = new UserInfo();
        userInfo.spitzname = mNickNameLabel.getText().toString().trim();
        userInfo.gender = getSexId(mGenderLabel.getText().toString().trim());
        userInfo.avatarId = AppApplication.getInstance().getAvatarId();
        String phone = AppApplication.getInstance().getUserId_2();
        userInfo.username = TextUtils.isEmpty(phone) ? "" : phone.trim();
        APIWrapper.getInstance()
                .updateUserInfo(
                        AppApplication.getInstance().getProperty("user.token"),
                        userInfo.gender, userInfo.avatarId, userInfo.spitzname, userInfo.username
                )
                .compose(new RxHelper<Response>(getString(R.string.update_user_info))
                        .io_main(this))
                .subscribe(new RxSubscriber<Response>(this) {

                    @Override
                    public void _onNext(Response response) {
                        // On success the profile is stored locally, UserInfoEvent(0) is posted,
                        // and the screen closes. A failed response shows its own message, or a
                        // generic one when the message is empty.
                        if (response.isSuccess()) {
                            ToastUtil.show(UserInfoActivity.this, R.string.user_info_update_success);

                            AppApplication.getInstance().saveUserInfo(userInfo);
                            EventBus.getDefault().post(new UserInfoEvent(0));
                            UserInfoActivity.this.finish();
                        } else {
                            if (!TextUtils.isEmpty(response.message)) {
                                ToastUtil.show(UserInfoActivity.this, response.message);
                            } else
                                ToastUtil.show(UserInfoActivity.this, R.string.user_info_failed);

                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.show(UserInfoActivity.this, msg);
                    }
                });
    }

    private int avatarIndex;

    private void loadAvatar(String avatar) {
        // Values starting with http load as a round remote image with a placeholder. Any other
        // value must parse as an integer index into the built-in avatars, or Integer.parseInt
        // throws NumberFormatException. A null value throws before either branch.
        if (avatar.startsWith("http")) {
            ImageLoaderUtil.getInstance().loadCircleImage(avatar, R.mipmap.ic_avatar0, mAvatarImg);
        } else {
            avatarIndex = Integer.parseInt(avatar);
            mAvatarImg.setImageResource(AppUtils.getAvatar(avatarIndex));
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, a touch outside the focused EditText clears its focus and hides the
        // keyboard, then the event is dispatched as usual. Other actions go to the window and then
        // to onTouchEvent if it is unhandled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                mNickNameLabel.clearFocus();
                hideKeyboard(mNickNameLabel);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the EditText's window bounds using strict inequalities, so a
     * touch on an edge counts as outside. With the field at left 0, top 200, 1080 wide and 100
     * high, y 250 returns false and y 400 returns true. A null or non-EditText view returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }


}
