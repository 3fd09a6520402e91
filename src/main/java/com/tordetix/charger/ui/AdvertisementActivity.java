/*
 * Launch advertisement screen: it shows a cached advert image with a countdown, and on leaving it
 * posts TabEvent(0) and finishes. initView loads the advert saved in preferences and, only when
 * that advert has an image URL, shows the image and makes it clickable. initData wires up the
 * countdown so that its end, or a tap on it, leaves the screen. The countdown starts in onStart,
 * and the back key is swallowed, so the screen is left through the countdown or the advert.
 */
package com.tordetix.charger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tordetix.charger.R;
import com.tordetix.charger.entity.ADEntity;
import com.tordetix.charger.utils.AsyncTaskUtils;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.event.TabEvent;
import com.tordetix.common.util.Logger;
import com.tordetix.common.util.NetUtil;
import com.tordetix.common.widget.CountDownView;
import com.tordetix.imageloader.ImageLoaderUtil;
import com.tordetix.middleware.util.PreferencesUtils;
import com.tordetix.middleware.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动广告页
 */
public class AdvertisementActivity extends AppCompatActivity {

  private ImageView mSplashImage;
  private CountDownView mCountdownVew;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_advertisement);

    initView();
    initData();
  }

  public void initView() {
    mSplashImage = (ImageView) findViewById(R.id.splash);
    mCountdownVew = (CountDownView) findViewById(R.id.count_down);

    // The advert entity and an image URL are cached separately in preferences. A non-empty
    // advert_image_url overrides the entity's imageUrl, but nothing loads unless the entity itself
    // has an image URL.
    ADEntity adEntity = PreferencesUtils.get(this, "advert", ADEntity.class);
    String advertImageUrl = PreferencesUtils.getString(this, "advert_image_url");
    if (!(adEntity == null || TextUtils.isEmpty(adEntity.imageUrl))) {
      String imageurl = adEntity.imageUrl;
      if (!TextUtils.isEmpty(advertImageUrl)) {
        imageurl = advertImageUrl;
      }
      Logger.gLog().e(" imageurl = " + imageurl);
      // R.mipmap.ic_adv is passed to the loader along with the URL, and the advert click is set up
      // only in this branch.
      ImageLoaderUtil.getInstance().loadImage(imageurl, R.mipmap.ic_adv, mSplashImage);
      mSplashImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap while offline only shows a toast and keeps the screen open. A tap while online
          // reports the view, opens the target and leaves.
          if (NetUtil.isNetConnected(AdvertisementActivity.this)) {
            //如果网络是通的，上报广告点击统计
            AsyncTaskUtils.viewAds(adEntity.id);
            Intent intent = new Intent();
            // urlProperty 0 opens pageUrl in LocalWebActivity, but only when it starts with
            // "http". A value of 1 opens the activity page by class name, passing its id and
            // display type 4. Any other value, or a 0 without a usable URL, sets no component, so
            // nothing is started, yet the screen still closes.
            if (adEntity.urlProperty == 0) {
              if (!TextUtils.isEmpty(adEntity.pageUrl)
                  && adEntity.pageUrl.startsWith("http")) {
                intent.setClass(AdvertisementActivity.this, LocalWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", adEntity.pageUrl);
                intent.putExtras(bundle);
              }
            } else if (adEntity.urlProperty == 1) {//跳转活动页面
              intent.setClassName(getBaseContext(), "com.tordetix.charger.base.BaseFragmentActivity");
              intent.putExtra("title", R.string.label_activity);
              intent.putExtra("activity_id", adEntity.activityId);
              intent.putExtra("BUNDLE_KEY_DISPLAY_TYPE", 4);
            }
            if (intent.getComponent() != null) {
              startActivity(intent);
            }
            // The countdown is stopped before leaving, as in the countdown tap handler.
            mCountdownVew.stop();
            EventBus.getDefault().post(new TabEvent(0));
            finish();
          } else {
            ToastUtil.show(AdvertisementActivity.this,
                getText(R.string.network_disconnected_hint));
          }
        }
      });
    }
  }

  public void initData() {
    // The end of the countdown and a tap on it both post TabEvent(0) and finish. The tap stops the
    // count first.
    mCountdownVew.setCountDownTimerListener(new CountDownView.CountDownTimerListener() {
      @Override
      public void onStartCount() {
      }

      @Override
      public void onFinishCount() {
        EventBus.getDefault().post(new TabEvent(0));
        finish();
      }
    });

    mCountdownVew.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mCountdownVew.stop();
        EventBus.getDefault().post(new TabEvent(0));
        finish();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // start is called every time the screen becomes visible, not only when it is created.
    mCountdownVew.start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mCountdownVew = null;
    mSplashImage = null;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A first back press is consumed and does nothing. Only the repeated key events of a held key
    // reach the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
}
