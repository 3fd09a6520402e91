/*
 * Drives the user center screen. It binds the menu views to one click handler, shows either the
 * logged-in profile or a not-logged-in placeholder, and keeps a message badge in step with the
 * server's unread count. Profile data flows from getUserInfo, or from the application's cached
 * UserInfo, into the userInfo field and then into fillData, which draws the nickname, avatar and
 * auth text. EventBus events trigger the same refreshes from elsewhere: UserInfoEvent reloads the
 * profile, UserAuthStateEvent redoes the auth text and PushEvent lights the badge. onResume and
 * onHiddenChanged repeat the login check so the screen follows logins and logouts.
 */
package com.tordetix.charger.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.Constants;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.UnReadMsgEntity;
import com.tordetix.charger.ui.BindVinActivity;
import com.tordetix.charger.ui.FapiaoListActivity;
import com.tordetix.charger.ui.FeedbackActivity;
import com.tordetix.charger.ui.LoginActivity;
import com.tordetix.charger.ui.MessageListActivity;
import com.tordetix.charger.ui.MyChargerActivity;
import com.tordetix.charger.ui.MyFavoriteActivity;
import com.tordetix.charger.ui.MyWalletActivity;
import com.tordetix.charger.ui.SettingsActivity;
import com.tordetix.charger.ui.UserCouponsListActivity;
import com.tordetix.charger.ui.UserInfoActivity;
import com.tordetix.charger.ui.UserOrderListActivity;
import com.tordetix.charger.utils.AppUtils;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseFragment;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.event.PushEvent;
import com.tordetix.common.event.UserAuthStateEvent;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.common.util.Logger;
import com.tordetix.common.widget.BadgeTextView;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.util.DisplayUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    AppCompatTextView feedback;
    AppCompatTextView mWallet;
    AppCompatTextView useOrder;
    AppCompatTextView myInfo;
    AppCompatImageView avatarImg;
    TextView nickname;
    View avatarLayout;
    ImageButton msgBtn;
    AppCompatTextView wishBuildPileText;
    View mMsgView;
    AppCompatTextView authStatusText;
    AppCompatTextView fapiaoText;
    AppCompatTextView bindVinText;
    /**
     * Holds the latest profile, taken from the application cache or the server. It stays null
     * until one of those sets it, and fillData draws nothing while it is null. It is also what the
     * avatar row passes to UserInfoActivity as "user_info".
     */
    private UserInfo userInfo;
    /**
     * 消息小红点
     */
    BadgeTextView mMsgBadge;
    /**
     * Stays -1 until fillData parses a numeric avatar id, after which it holds the index handed to
     * AppUtils.getAvatar.
     */
    private int avatarIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center;
    }

    @Override
    public void initView(View view) {
        feedback = (AppCompatTextView) findView(view, R.id.my_feedback);
        mWallet = (AppCompatTextView) findView(view, R.id.mMyPacket);
        useOrder = (AppCompatTextView) findView(view, R.id.user_order);
        myInfo = (AppCompatTextView) findView(view, R.id.my_info);
        avatarImg = (AppCompatImageView) findView(view, R.id.avatar_image);
        nickname = (TextView) findView(view, R.id.nickname);
        avatarLayout = findView(view, R.id.avatar_layout);
        msgBtn = (ImageButton) findView(view, R.id.mMsgBtn);
        wishBuildPileText = (AppCompatTextView) findView(view, R.id.wish_build_pile_text);
        mMsgView = findView(view, R.id.mMsgView);
        authStatusText = (AppCompatTextView) findView(view, R.id.auth_status_text);
        fapiaoText = (AppCompatTextView) findView(view, R.id.fapiao_text);
        bindVinText = (AppCompatTextView) findView(view, R.id.bind_vin_text);
        // Every clickable row shares onClick, which tells the rows apart by view id.
        wishBuildPileText.setOnClickListener(this);
        feedback.setOnClickListener(this);
        mWallet.setOnClickListener(this);
        useOrder.setOnClickListener(this);
        myInfo.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        msgBtn.setOnClickListener(this);
        fapiaoText.setOnClickListener(this);
        bindVinText.setOnClickListener(this);
        findView(view, R.id.my_coupon).setOnClickListener(this);
        findView(view, R.id.my_favorite).setOnClickListener(this);
        findView(view, R.id.my_chargers).setOnClickListener(this);
        findView(view, R.id.help_info).setOnClickListener(this);


        mMsgBadge = (BadgeTextView) findView(view, R.id.just_new_feature);
        mMsgBadge.setHighLightMode();
        // initTitle needs mMsgView, so it runs only after all the findView lookups.
        initTitle();
    }

    @Override
    public void initData() {
        Logger.gLog().e("initData");
        // Logged-out users get no profile request; the not-logged-in placeholder is drawn by
        // onResume instead.
        if (AppApplication.getInstance().isLogin()) {
            getUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the shown state matters here: hiding the fragment does nothing, while showing it
        // repeats the same login check as onResume.
        if (!hidden) {
            if (AppApplication.getInstance().isLogin()) {
                // Reloads the cached profile into the field and asks for the unread count.
                // fillData is not called here, so the drawn name and avatar change only through
                // getUserInfo or a UserInfoEvent.
                userInfo = AppApplication.getInstance().getUserInfo();
                getUnReadMsg();
            } else {
                // When logged out, this hides the badge and auth text and restores the "not logged
                // in" label, its button background and the default avatar, undoing what fillData
                // drew.
                mMsgBadge.setVisibility(View.GONE);
                nickname.setText(R.string.not_login);
                nickname.setBackgroundResource(R.drawable.shape_common_stroke_transparent_button);
                ImageLoaderUtil.getInstance().loadImage(R.mipmap.ic_avatar0, avatarImg);
                authStatusText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the badge and the logged-out placeholder follow logins and
        // logouts made in other screens.
        if (AppApplication.getInstance().isLogin()) {
            userInfo = AppApplication.getInstance().getUserInfo();
            getUnReadMsg();
        } else {
            mMsgBadge.setVisibility(View.GONE);
            nickname.setText(R.string.not_login);
            nickname.setBackgroundResource(R.drawable.shape_common_stroke_transparent_button);
            ImageLoaderUtil.getInstance().loadImage(R.mipmap.ic_avatar0, avatarImg);
            authStatusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Help and the common-questions page are checked before the login test, so they open even
        // when no one is logged in.
        if (id == R.id.help_info) {
            gotoSettings();
            return;
        }
        if (id == R.id.wish_build_pile_text) {
            Bundle data = new Bundle();
            data.putString("title", getString(R.string.title_common_questions));
            data.putString("url", Constants.URL_COMMON_PROBLEM);
            gotoActivity(LocalWebActivity.class, false, data);
            return;
        }
        // Every remaining id needs a session. Without one, the user is sent to the login screen,
        // whatever row was tapped.
        if (!AppApplication.getInstance().isLogin()) {
            gotoActivity(LoginActivity.class);
            return;
        }

        if (id == R.id.avatar_layout) {
            Bundle data = new Bundle();
            // The avatar row passes the current userInfo, which may be null, while the my_info row
            // opens the same screen with no extras.
            data.putSerializable("user_info", userInfo);
            gotoActivity(UserInfoActivity.class, false, data);
        } else if (id == R.id.my_info) {
            gotoActivity(UserInfoActivity.class);
        } else if (id == R.id.my_feedback) {
            gotoActivity(FeedbackActivity.class);
        } else if (id == R.id.mMyPacket) {
            gotoActivity(MyWalletActivity.class);
        } else if (id == R.id.user_order) {
            gotoActivity(UserOrderListActivity.class);
        } else if (id == R.id.my_favorite) {
            gotoActivity(MyFavoriteActivity.class);
        } else if (id == R.id.my_coupon) {
            gotoActivity(UserCouponsListActivity.class);
        } else if (id == R.id.mMsgBtn) {
            gotoActivity(MessageListActivity.class);
        } else if (id == R.id.my_chargers) {
            gotoActivity(MyChargerActivity.class);
        } else if (id == R.id.fapiao_text) {
            gotoActivity(FapiaoListActivity.class);
        } else if (id == R.id.bind_vin_text) {
            gotoActivity(BindVinActivity.class);
        }

    }

    public void gotoSettings() {
        Bundle data = new Bundle();
        data.putBoolean("isFirst", true);
        gotoActivity(SettingsActivity.class, data);
    }

    private void fillData() {
        if (userInfo != null) {
            // Shows the spitzname, or the username when the spitzname is null or empty. Setting
            // the background to 0 removes the placeholder background set while logged out.
            nickname.setText(TextUtils.isEmpty(userInfo.spitzname) ? userInfo.username : userInfo.spitzname);
            nickname.setBackgroundResource(0);
            String avatarId = AppApplication.getInstance().getAvatarId();
            // An avatar id beginning with "http" is loaded as a circular remote image, with
            // ic_avatar0 as the placeholder. Any other id must be a decimal integer, since
            // Integer.parseInt throws on anything else; for example "3" becomes avatarIndex 3 and
            // AppUtils.getAvatar(3).
            if (avatarId.startsWith("http")) {
                ImageLoaderUtil.getInstance().loadCircleImage(avatarId, R.mipmap.ic_avatar0, avatarImg);
            } else {
                avatarIndex = Integer.parseInt(avatarId);
                ImageLoaderUtil.getInstance().loadImage(AppUtils.getAvatar(avatarIndex), avatarImg);
            }
            setAuthStatus();
        }
    }

    private void setAuthStatus(){
        // The string resource is formatted with AppUtils.getRentCarStatus(), but the view is
        // hidden right after, so the text is set while the view stays out of sight.
        String text= String.format(getString(R.string.auth_status), AppUtils.getRentCarStatus());
        authStatusText.setText(text);
        authStatusText.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoEvent event) {
        Logger.gLog().e("UserInfoEvent event.type = " + event.type);
        if (AppApplication.getInstance().isLogin()) {
            // Type 0 redraws from the application cache without a request, and any other type
            // fetches fresh data through getUserInfo. Events are ignored while logged out.
            if (event.type == 0) {
                userInfo = AppApplication.getInstance().getUserInfo();
                fillData();
            } else {
                getUserInfo();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAuthStateChanged(UserAuthStateEvent event) {
        Logger.gLog().e("onUserAuthStateChanged");
        // Auth changes redo only the auth text, not the whole profile.
        setAuthStatus();
    }

    protected void initTitle() {
        // 获取布局对象
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置Margin和Gravity属性
        lp.setMargins(10, DisplayUtil.dip2px(getActivity(), 25), 10, 10);
        // Pins the message view to the parent's right edge. Replacing its LayoutParams with this
        // new object drops any rules the layout file gave it.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 设置layout
        mMsgView.setLayoutParams(lp);
    }

    //---------------------------------------消息小红点---------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverPush(PushEvent event) {
        // Any push lights the badge without asking the server. The next getUnReadMsg call, on
        // resume or when the fragment is shown again, hides it again if the count is zero.
        mMsgBadge.setVisibility(View.VISIBLE);
    }

    private void getUnReadMsg() {
        APIWrapper.getAPIService().getUnReadMsgNum(AppApplication.getInstance().getToken())
                .compose(new RxHelper<Response<UnReadMsgEntity>>().io_main_fragment(this))
                .subscribe(new RxSubscriber<Response<UnReadMsgEntity>>(getActivity()) {
                    @Override
                    public void _onNext(Response<UnReadMsgEntity> response) {
                        // The badge shows only for a successful response with a count above zero.
                        // A zero count, a failed response or an error all hide it.
                        if (response.isSuccess()) {
                            if (response.data.num > 0) {
                                mMsgBadge.setVisibility(View.VISIBLE);
                            } else {
                                mMsgBadge.setVisibility(View.GONE);
                            }
                        } else {
                            mMsgBadge.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        mMsgBadge.setVisibility(View.GONE);
                    }
                });
    }

    //---------------------------------------加载个人信息--------------------------------------
    private void getUserInfo() {
        APIWrapper.getAPIService().getUserInfo(AppApplication.getInstance().getToken())
                .compose(new RxHelper<Response<UserInfo>>().io_main_fragment(this))
                .subscribe(new RxSubscriber<Response<UserInfo>>(getActivity()) {
                    @Override
                    public void _onNext(Response<UserInfo> response) {
                        if (response.isSuccess()) {
                            // This local name shadows the field, hence the qualified assignment
                            // below. The profile is saved to the application before drawing, so
                            // later cache reads in onResume get it too.
                            UserInfo userInfo = response.data;
                            if (userInfo != null) {
                                AppApplication.getInstance().saveUserInfo(userInfo);
                                UserCenterFragment.this.userInfo = userInfo;
                                fillData();
                            }
                        }
                    }

                    // Errors are dropped silently, leaving whatever profile was drawn before.
                    @Override
                    public void _onError(String msg) {
                    }
                });
    }
}
