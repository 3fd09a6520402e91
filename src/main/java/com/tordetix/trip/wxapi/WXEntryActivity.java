/*
 * Activity that receives WeChat SDK callbacks, built on the Umeng social library's
 * WXCallbackActivity, which handles each response first. On creation it builds an IWXAPI handle
 * and logs; new intents replace the current one. Requests and responses are logged, and a response
 * with error code -4 or -2 closes the activity.
 */
package com.tordetix.trip.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.tordetix.common.util.Logger;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The third argument false turns off the SDK's signature check for this handle.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        try {
			getIntent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    Logger.gLog().e("WXEntryActivity=>onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls return the newest callback
		// intent instead of the one that started the activity.
		setIntent(intent);
		Logger.gLog().e("WXEntryActivity=>onCreate");
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.gLog().e("onReq" + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		// The parent class processes the response first; the code below only logs and decides
		// whether to close.
		super.onResp(resp);
		Logger.gLog().e(resp.errCode);
		Logger.gLog().e("onResp:------>");
		Logger.gLog().e("error_code:---->"+resp.errCode);
        resp.getType();
        // Other error codes fall through the switch, leaving the activity as the parent class left
        // it.
        switch (resp.errCode) {
            // Code -4 has no break, so it runs into the -2 branch and both codes end the activity
            // the same way.
            case -4:
                finish();
                // fall through
            case -2:
                finish();
                break;
        }
	}
}
