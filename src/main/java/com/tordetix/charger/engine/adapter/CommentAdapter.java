/*
 * Binds comment entries to rows that show avatar, author, time, star count, rating and text, and
 * adds a throttled star toggle and a delete action for a logged-in user. The star toggle sends the
 * opposite of the entity's starStatus to starComment. Only after a successful response does it
 * flip starStatus, adjust starNumber in place and redraw the label with a floating +1 or -1.
 * Deletion confirms, calls delComment with the current mSiteId and the comment id, and posts
 * CommentRefreshEvent on success.
 */
package com.tordetix.charger.engine.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RatingBar;

import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.CommentEntity;
import com.tordetix.charger.event.CommentRefreshEvent;
import com.tordetix.charger.utils.AppUtils;
import com.tordetix.common.api.util.RxHelper;
import com.tordetix.common.api.util.RxSubscriber;
import com.tordetix.common.base.ListBaseAdapter;
import com.tordetix.common.base.SuperViewHolder;
import com.tordetix.common.bean.Response;
import com.tordetix.common.widget.PraiseView;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.util.DisplayUtil;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class CommentAdapter extends ListBaseAdapter<CommentEntity> {
    /**
     * Site id for delComment, read when a delete is confirmed rather than when the row is bound,
     * so setSiteId also affects rows already on screen.
     */
    private String mSiteId;
    
    public CommentAdapter(Context mContext, String siteId) {
        super(mContext);
        mSiteId = siteId;
    }
    
    public void setSiteId(String siteId) {
        mSiteId = siteId;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.item_list_comment;
    }
    
    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final CommentEntity entity = mDataList.get(position);
        AppCompatImageView mAvatarImg = holder.getView(R.id.mAvatarImg);
        AppCompatTextView mUserNameLabel = holder.getView(R.id.mUserNameLabel);
        AppCompatTextView mPublishTimeLabel = holder.getView(R.id.mPublishTimeLabel);
        final AppCompatTextView mStreakLabel = holder.getView(R.id.mStreakLabel);
        RatingBar mStarNoBar = holder.getView(R.id.mStarNoBar);
        AppCompatTextView mCommentContentLabel = holder.getView(R.id.mCommentContentLabel);
        final AppCompatTextView mDeleteBtn = holder.getView(R.id.mDeleteBtn);

        // There are three avatar paths: a null or empty avatarId, a value containing "http" loaded
        // as an image with ic_avatar0 as the placeholder, and anything else parsed as a number for
        // AppUtils.getAvatar.
        if (TextUtils.isEmpty(entity.avatarId)) {
            int avatar = -1;
            // parseInt throws on null or empty input, so in this branch the catch leaves avatar at
            // -1 before AppUtils.getAvatar is called.
            try {
                avatar = Integer.parseInt(entity.avatarId);
            } catch (Exception e) {

            }

            mAvatarImg.setImageResource(AppUtils.getAvatar(avatar));
        } else if (entity.avatarId.contains("http")) {
            ImageLoaderUtil.getInstance().loadImage(entity.avatarId,R.mipmap.ic_avatar0,mAvatarImg);
        } else {
            // A non-numeric value such as "abc" is swallowed by the catch and also ends at -1.
            int avatar = -1;
            try {
                avatar = Integer.parseInt(entity.avatarId);
            } catch (Exception e) {

            }
            mAvatarImg.setImageResource(AppUtils.getAvatar(avatar));
        }
        mUserNameLabel.setText(entity.spitzName);
        mPublishTimeLabel.setText(DateFormat.format("yyyy-MM-dd HH:mm",entity.createTime));
        // Appending "" turns the count into text; an int passed directly would select setText's
        // resource-id overload.
        mStreakLabel.setText(entity.starNumber + "");
        mStarNoBar.setRating(entity.siteScore);
        mCommentContentLabel.setText(entity.comment);

        // The delete button shows only when commentStatus is 1, but its click listener is attached
        // only inside the login check below.
        if (entity.commentStatus == 1){
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
        }

        // setCompoundDrawables draws with the drawable's own bounds, so they are first set to its
        // minimum size, and the 4dp padding is converted to pixels by DisplayUtil.dip2px.
        if (entity.starStatus == 1){
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_streak_true);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mStreakLabel.setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 4.0f));
            mStreakLabel.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_streak_false);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mStreakLabel.setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 4.0f));
            mStreakLabel.setCompoundDrawables(drawable, null, null, null);
        }

        if (AppApplication.getInstance().isLogin()){
            // throttleFirst passes the first tap and drops further taps for the next 2 seconds, so
            // quick repeats send a single request.
            RxView.clicks(mStreakLabel)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object aVoid) throws Exception {
                            // The request asks for the opposite of the current state, so
                            // starStatus 0 sends 1. The entity is not changed until the response
                            // succeeds, so a failed request leaves the row as it was.
                            int status = entity.starStatus == 1 ? 0:1;
                            APIWrapper.getAPIService().starComment(AppApplication.getInstance().getToken(),entity.id,status)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new RxSubscriber<Response>(mContext) {
                                        @Override
                                        public void _onNext(Response t) {
                                            if (t.isSuccess()) {
                                                // starStatus still holds the old value here, so
                                                // status repeats the value that was sent: 0 shows
                                                // "-1" above the label and 1 shows "+1".
                                                int status = entity.starStatus == 1 ? 0:1;
                                                PraiseView title = new PraiseView(mContext);
                                                title.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                                                if (status == 0){
                                                    title.setText("-1");
                                                } else {
                                                    title.setText("+1");
                                                }
                                                title.show(mStreakLabel);
                                                // For example, starStatus 0 with starNumber 5 gives
                                                // s = 1, starNumber 6 and the filled icon. From
                                                // starStatus 1 and starNumber 0 the decrement gives
                                                // -1, which is clamped to 0. The count changes
                                                // before starStatus is overwritten because the
                                                // branch tests the old state.
                                                int s = entity.starStatus == 1 ? 0: 1;
                                                if (entity.starStatus == 0) {
                                                    entity.starNumber ++;
                                                } else {
                                                    entity.starNumber--;
                                                    if (entity.starNumber < 0)
                                                        entity.starNumber = 0;
                                                }
                                                entity.starStatus = s;
                                                if (entity.starStatus ==  1) {
                                                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_streak_true);
                                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                                    mStreakLabel.setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 4.0f));
                                                    mStreakLabel.setCompoundDrawables(drawable, null, null, null);
                                                } else {
                                                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_streak_false);
                                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                                    mStreakLabel.setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 4.0f));
                                                    mStreakLabel.setCompoundDrawables(drawable, null, null, null);
                                                }
                                                // The entity is the object held in mDataList, so a
                                                // later rebind of this position shows the new count
                                                // and icon without a reload.
                                                mStreakLabel.setText(entity.starNumber + "");
                                                // Only a successful response is toasted; a response
                                                // reporting failure shows nothing.
                                                ToastUtil.show(mContext,t.message);
                                            }
                                        }

                                        @Override
                                        public void _onError(String msg) {
                                            ToastUtil.show(mContext, msg);
                                        }
                                    });
                        }
                    });

            mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.dialogOpenGpsTitle)
                            .setMessage(R.string.dialogDelContent)
                            .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The comment is identified by mSiteId together with
                                    // entity.id, and the cast requires mContext to be an
                                    // RxAppCompatActivity. Success posts CommentRefreshEvent
                                    // instead of removing the row here, and a failed response or
                                    // an error is toasted.
                                    APIWrapper.getAPIService().delComment(AppApplication.getInstance().getToken(),
                                            mSiteId,
                                            entity.id)
                                            .compose(new RxHelper<Response>("...").io_main((RxAppCompatActivity) mContext))
                                            .subscribe(new RxSubscriber<Response>(mContext) {
                                                @Override
                                                public void _onNext(Response t) {
                                                    if (t.isSuccess())
                                                        EventBus.getDefault().post(new CommentRefreshEvent());
                                                    else
                                                        ToastUtil.show(mContext, t.message);
                                                }

                                                @Override
                                                public void _onError(String msg) {
                                                    ToastUtil.show(mContext, msg);
                                                }
                                            });
                                }
                            })
                            .setCancelable(false)
                            .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create().show();
                }
            });
        }
    }
}
