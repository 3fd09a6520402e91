package com.tordetix.common.api.util;

import android.app.Activity;

import com.tordetix.middleware.R;
import com.tordetix.middleware.dialog.DialogHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for API calls: the request runs on an io thread, results arrive on the main
 * thread, the stream ends with the screen's lifecycle, and a loading dialog with the given
 * message is shown while it runs.
 */
public class RxHelper<T> {

    private CharSequence loadingMsg;

    public RxHelper() {
    }

    public RxHelper(CharSequence loadingMsg) {
        this.loadingMsg = loadingMsg;
    }

    /**
     * Shows the loading dialog only if this helper was given a message.
     */
    public <U> FlowableTransformer<U, U> io_main(final RxAppCompatActivity context) {
        return io_main(context, loadingMsg != null);
    }

    /**
     * isShowDialog only controls the loading dialog; without a message the dialog shows the
     * default loading text.
     */
    public <U> FlowableTransformer<U, U> io_main(final RxAppCompatActivity context, final boolean isShowDialog) {
        return new FlowableTransformer<U, U>() {
            @Override
            public Publisher<U> apply(Flowable<U> upstream) {
                return withDialog(upstream.subscribeOn(Schedulers.io()), context, isShowDialog)
                        .compose(context.<U>bindToLifecycle());
            }
        };
    }

    public <U> FlowableTransformer<U, U> io_main_fragment(final RxFragment fragment) {
        return new FlowableTransformer<U, U>() {
            @Override
            public Publisher<U> apply(Flowable<U> upstream) {
                return withDialog(upstream.subscribeOn(Schedulers.io()), fragment.getActivity(), loadingMsg != null)
                        .compose(fragment.<U>bindToLifecycle());
            }
        };
    }

    private <U> Flowable<U> withDialog(Flowable<U> flowable, final Activity activity, final boolean isShowDialog) {
        if (!isShowDialog || activity == null) {
            return flowable.observeOn(AndroidSchedulers.mainThread());
        }
        final CharSequence message = loadingMsg != null ? loadingMsg : activity.getText(R.string.loading);
        final Action dismiss = new Action() {
            @Override
            public void run() {
                DialogHelper.getInstance().dismissDialog();
            }
        };
        return flowable
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) {
                        DialogHelper.getInstance().showDialog(activity, message, true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(dismiss)
                .doOnCancel(dismiss);
    }
}
