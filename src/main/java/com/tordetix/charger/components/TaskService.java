/*
 * Polls a charging order's status while it runs. A start command with action 502 and an order
 * number begins a loop: the status request runs on the io scheduler, and results are handled on
 * the main thread. Completed requests repeat after 30 s, and failed ones are retried after 30 s.
 * When the status reaches 2 or 3, a ChargeStopEvent is posted, the charging entity is marked 91,
 * and the loop ends. All polls are disposed in onDestroy. sample and sendSingleLineNotification
 * build and post a notification.
 */
package com.tordetix.charger.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.entity.CheckOrderStatusEntity;
import com.tordetix.charger.event.ChargeStopEvent;
import com.tordetix.common.bean.Response;
import com.tordetix.common.util.Logger;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class TaskService extends Service {
    NotificationCompat.Builder builder;
    NotificationManager manager;

    private int downloadId;
    private String mFilePath;

    /**
     * Holds every running poll, so onDestroy can cancel all of them together.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mDisposables.dispose();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Without the action extra the value is -1, and nothing starts.
            int action = intent.getIntExtra("extra2_download_service_action", -1);
            switch (action) {
                case 502:
                    // A second 502 command starts a parallel poll with its own stop flag.
                    checkOrderStatus(intent.getStringExtra("extra2_task_service_orderno"));
                    break;
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkOrderStatus(final String orderNo) {
        // A one-element array lets the inner classes set the stop flag.
        final boolean[] stopCharge = {false};
        mDisposables.add(APIWrapper.getAPIService().checkOrderStatus(orderNo).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                        if (stopCharge[0]) {
                            return objectFlowable.take(0);
                        }
                        return objectFlowable.delay(30, TimeUnit.SECONDS);
                    }
                })
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
                        return throwableFlowable.delay(30, TimeUnit.SECONDS);
                    }
                })
                .subscribe(new Consumer<Response<CheckOrderStatusEntity>>() {
                    @Override
                    public void accept(Response<CheckOrderStatusEntity> response) throws Exception {
                        if (response.isSuccess()) {
                            // Statuses 2 and 3 end charging. For example, status 1 does nothing,
                            // and the next check comes 30 s later.
                            if (response.data.orderStatus == 2
                                    || response.data.orderStatus == 3) {
                                EventBus.getDefault().post(new ChargeStopEvent(orderNo));
                                AppApplication.getChargingEntity().setOrderStatus(91);
                                stopCharge[0] = true;
                            }
                            if (stopCharge[0]) {
                                // Throwing inside the consumer cancels the upstream and goes
                                // straight to the error consumer, bypassing retryWhen. This is
                                // what ends the poll.
                                throw new Exception("stop");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the stop above ends the poll here; retryWhen repeats a failed
                        // request after 30 s.
                        Logger.gLog().e(throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }));
    }

    /**
     * Only configures the shared builder and manager fields, and posts nothing. The notification
     * is ongoing and also cancels itself when tapped.
     */
    public void sample(String ticker, String title, String content, int iconResId, PendingIntent pendingIntent, boolean sound, boolean vibrate, boolean lights) {
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setColor(Color.RED);
        builder.setSmallIcon(iconResId);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        // The chosen flags are combined with OR. For example, sound plus lights gives
        // DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5.
        int defaults = 0;
        if (sound) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }

        if (vibrate) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        if (lights) {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        builder.setOngoing(true);

    }

    public void sendSingleLineNotification(String ticker, String title, String content, int iconResId, PendingIntent pendingIntent, boolean sound, boolean vibrate, boolean lights) {
        // sample must run first, because send relies on the manager and builder fields it sets.
        sample(ticker, title, content, iconResId, pendingIntent, sound, vibrate, lights);
        send(builder.build());
    }

    private void send(Notification notification) {
        // Random is seeded with a fixed 1000, so every call gets the same id, and each new
        // notification replaces the previous one.
        manager.notify(new Random(1000).nextInt(), notification);
    }
}
