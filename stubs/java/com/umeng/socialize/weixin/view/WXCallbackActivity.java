// Stand-in for Umeng share (com.umeng.socialize.weixin.view.WXCallbackActivity), the base of the
// screen WeChat calls back (WXEntryActivity). Written from the app's callers only: it hands the
// incoming WeChat intent to the WeChat SDK (served), which calls onReq/onResp; the sign-in of the
// stand-in UMShareAPI never goes through WeChat, so a response has nothing to hand on; the subclass
// decides whether the screen closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this, null, false);
            api.handleIntent(intent, this);
        } catch (RuntimeException e) {
            // Not a WeChat intent: nothing to hand over.
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
