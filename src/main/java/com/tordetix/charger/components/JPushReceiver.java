/*
 * Handles JPush broadcasts in two stages. process first applies any state change carried in the
 * push's extra JSON, and a PushEvent is then posted for every broadcast. For opened notifications,
 * the same extra JSON is parsed again into a PushEntity, and its noteType decides which screen to
 * start. openMsg starts the message list, either through the trip package's launch intent or
 * directly, depending on the isAppAlive check. printBundle formats a bundle's keys and values into
 * a log-style string.
 */
package com.tordetix.charger.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.entity.PushEntity;
import com.tordetix.common.GlobalApplication;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.UserAuthEntity;
import com.tordetix.common.event.PushEvent;
import com.tordetix.common.event.UserAuthStateEvent;
import com.tordetix.common.util.GsonUtils;
import com.tordetix.common.util.Logger;
import com.tordetix.middleware.util.CommonUtils;

import java.text.MessageFormat;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [JPush receiver]
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // process runs before the PushEvent is posted, so subscribers see any auth state it has
        // already updated.
        process(bundle);
        EventBus.getDefault().post(new PushEvent());
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            String json = bundle.getString("cn.jpush.android.MESSAGE");
            if (json.contains("{")) {
                if (json.contains("?")) { // json & url
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // A missing or unparseable extra yields no PushEntity, and then no screen is opened.
            PushEntity pushEntity = GsonUtils.fromJson(bundle.getString("cn.jpush.android.EXTRA"), PushEntity.class);
            if (pushEntity != null) {
                // noteType routing: 1 opens the recharge detail web page, 2 opens order details,
                // 998 opens lease car details, 3 does nothing, and any other value opens the
                // message list.
                switch (pushEntity.noteType) {
                    case 1:
                        Intent intent1 = new Intent(context, LocalWebActivity.class);
                        intent1.putExtra("title", context.getString(R.string.titleChargeMoneyDetails));
                        // MessageFormat fills {0} with the current token and {1} with orderNo to
                        // build the page URL.
                        intent1.putExtra("url", MessageFormat.format("https://api.app.example/pages/app/Recharge-details.html?token={0}&id={1}&ishttps=1", GlobalApplication.getInstance().getToken(), pushEntity.orderNo));
                        // NEW_TASK is required because the activity is started from a receiver
                        // context rather than from an Activity.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent1);
                        break;
                    case 2:
                        Intent detailIntent = new Intent();
                        // The target is named by its class-name string, so no compile-time
                        // reference to that activity class is needed.
                        detailIntent.setClassName(context, "com.tordetix.charger.ui.OrderDetailsActivity");
                        detailIntent.putExtra("title", context.getString(R.string.titleOrderDetails));
                        detailIntent.putExtra("url",
                                MessageFormat.format("https://api.app.example/pages/app/Order-details.html?token={0}&orderNo={1}&ishttps=1",
                                        GlobalApplication.getInstance().getToken(), pushEntity.orderNo));
                        // The raw order number is passed next to the URL so the activity can use
                        // it directly.
                        detailIntent.putExtra("order_no", pushEntity.orderNo);
                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(detailIntent);
                        break;
                    case 998:
                        Intent intent2 = new Intent();
                        intent2.setClassName(context, "com.tordetix.lease.ui.LeaseCarDetailsActivity");
                        // Skips the extra when orderNo is empty or the literal text "null".
                        // Otherwise order_id is passed as an Integer, and a value that is not a
                        // decimal integer is logged and skipped.
                        if (!(TextUtils.isEmpty(pushEntity.orderNo) || TextUtils.equals(pushEntity.orderNo, "null"))) {
                            try {
                                intent2.putExtra("order_id", Integer.valueOf(pushEntity.orderNo));
                            } catch (NumberFormatException e) {
                                Logger.gLog().e("order number is not an integer: " + pushEntity.orderNo);
                            }
                        }
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent2);
                        break;
                    // Type 3 is deliberately consumed with no navigation, so it does not fall
                    // through to the message list.
                    case 3:
                        break;
                    default:
                        openMsg(context);
                        break;

                }

            }
        }
    }

    /**
     * 打开消息列表
     */
    private void openMsg(Context context) {
        // When isAppAlive reports that the trip package is not running, the app is started through
        // its launch intent. Otherwise the message list is opened directly.
        if (!CommonUtils.isAppAlive(context, "com.tordetix.trip")) {
            Logger.gLog().e("the app process is dead");
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tordetix.trip");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle bundle = new Bundle();
            // The nested bundle under launch_activity names the activity to show once the launched
            // entry point is running.
            bundle.putString("content", "json");
            bundle.putString("activity", "com.tordetix.charger.ui.MessageListActivity");
            launchIntent.putExtra("launch_activity", bundle);
            context.startActivity(launchIntent);
        } else {
            Intent intent = new Intent();
            intent.setClassName(context, "com.tordetix.charger.ui.MessageListActivity");
            // Only NEW_TASK is set here, so an existing message list is not cleared from the back
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Each key is read with its expected type: NOTIFICATION_ID as an int, CONNECTION_CHANGE as a
     * boolean, EXTRA expanded key by key from its JSON, and everything else as a string. For
     * example, an EXTRA of {"noteType":1} adds the line "key:cn.jpush.android.EXTRA, value:
     * [noteType - 1]".
     */
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle == null || bundle.keySet() == null) {
            return "";
        }
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra is logged and skipped, so no line is added for it.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Logger.gLog().e("This message has no Extra data");
                    continue;
                }
                Logger.gLog().e(bundle.getString("cn.jpush.android.EXTRA"));
                try {
                    JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + jsonObject.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.gLog().e("Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Applies state side effects before any navigation happens. A null bundle, or one with no
     * extra, is ignored.
     */
    private void process(Bundle bundle) {
        if (bundle == null || bundle.keySet() == null) {
            return;
        }
        if (bundle.containsKey("cn.jpush.android.EXTRA")) {
            PushEntity pushEntity = GsonUtils.fromJson(bundle.getString("cn.jpush.android.EXTRA"), PushEntity.class);
            if (pushEntity != null) {
                switch (pushEntity.noteType) {

                    // For 101, the stored rent user auth is read and written back, and
                    // UserAuthStateEvent is posted even when that entity is null. All other
                    // noteType values are ignored here.
                    case 101:
                        UserAuthEntity entity = AppApplication.getInstance().getRentUserAuth();
                        if (entity != null) {
                            AppApplication.getInstance().setRentUserAuth(entity);
                        } else {
                            Logger.gLog().e("userAuthEntity is null ");
                        }
                        EventBus.getDefault().post(new UserAuthStateEvent());
                        break;
                }
            }
        }
    }
}
