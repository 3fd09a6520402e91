/*
 * Shows COUNT preset avatars in a grid, marks the current one, and saves a tapped one. Saving runs
 * two requests in sequence: updateUserInfo, then, only if it succeeds, getUserInfo. The refreshed
 * info is stored and announced before the screen closes.
 */
package com.tordetix.charger.ui;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.utils.AppUtils;
import com.tordetix.common.api.ApiException;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.bean.UserInfo;
import com.tordetix.common.event.UserInfoEvent;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

/**
 * Picks one of the preset avatars (ids 0..4, drawn by AppUtils.getAvatar) and saves it with
 * updateUserInfo; the refreshed user info is stored, so AppApplication.getAvatarId returns it.
 */
public class AvatarSetActivity extends BaseActivity {

    /**
     * Must not exceed the number of children in avatar_grid, since getChildAt returns null past
     * the end and the loops would then fail.
     */
    private static final int COUNT = 5;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar_set;
    }

    @Override
    public void initView() {
        setCustomTitle(R.string.title_avatar);
        ViewGroup grid = findView(R.id.avatar_grid);
        for (int i = 0; i < COUNT; i++) {
            // Assumes each of the first COUNT children is an AppCompatImageView; any other child
            // type makes this cast throw.
            AppCompatImageView item = (AppCompatImageView) grid.getChildAt(i);
            item.setImageResource(AppUtils.getAvatar(i));
            // The Integer tag marks a view as an avatar, so onClick can tell avatar taps from
            // other clicks that pass through the base class.
            item.setTag(i);
            item.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        String current = AppApplication.getInstance().getAvatarId();
        ViewGroup grid = findView(R.id.avatar_grid);
        for (int i = 0; i < COUNT; i++) {
            // Matches by string, so a stored id "3" selects child 3; a null or unknown id selects
            // no avatar.
            grid.getChildAt(i).setSelected(String.valueOf(i).equals(current));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getTag() instanceof Integer) {
            // String.valueOf on the Integer tag gives the id string, such as 2 becoming "2".
            save(String.valueOf(v.getTag()));
        }
    }

    private void save(String avatarId) {
        final String token = AppApplication.getInstance().getToken();
        APIWrapper.getAPIService().updateUserInfo(token, avatarId)
                .flatMap(new Function<Response, Publisher<Response<UserInfo>>>() {
                    @Override
                    public Publisher<Response<UserInfo>> apply(Response response) throws Exception {
                        if (response.isSuccess()) {
                            // The user info is fetched again only after a successful update, so
                            // the stored copy reflects the new avatar.
                            return APIWrapper.getInstance().getUserInfo(token);
                        }
                        // A failed update becomes a stream error, so _onError shows its text;
                        // String.valueOf turns a null message into "null".
                        return Flowable.error(new ApiException(String.valueOf(response.message)));
                    }
                })
                .compose(new RxHelper<Response<UserInfo>>(getString(R.string.loading)).io_main(this))
                .subscribe(new RxSubscriber<Response<UserInfo>>(this) {
                    @Override
                    public void _onNext(Response<UserInfo> response) {
                        if (response.isSuccess() && response.data != null) {
                            // Saved before the event is posted, so anything that reads
                            // AppApplication on UserInfoEvent sees the new avatar.
                            AppApplication.getInstance().saveUserInfo(response.data);
                            EventBus.getDefault().post(new UserInfoEvent(1));
                            ToastUtil.show(AvatarSetActivity.this, R.string.user_info_update_success);
                            finish();
                        } else {
                            // Also reached when getUserInfo succeeds but returns no data; the
                            // screen then stays open.
                            ToastUtil.show(AvatarSetActivity.this, R.string.user_info_failed);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        ToastUtil.show(AvatarSetActivity.this, message);
                    }
                });
    }
}
