/*
 * Hosts the app's bottom-tab shell: four fragments are created once and swapped into R.id.content
 * by hide/show transactions, while icon and text alpha mark the selected tab. initData asks for
 * location-related permissions, starts LocationService unless it is already listed as running, and
 * queries two update endpoints whose replies feed the same in-app updater. onPostCreate uses
 * stored preferences to decide whether to open the splash advertisement or a once-a-day pop-up ad.
 * EventBus handlers react to upgrade, forced-logout and tab-switch events, and a QR scan result
 * comes back through onActivityResult under request code 1.
 */
package com.tordetix.charger.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.bugly.beta.Beta;
import com.umeng.socialize.UMShareAPI;
import com.tordetix.charger.AppApplication;
import com.tordetix.charger.BuildConfig;
import com.tordetix.charger.R;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.components.LocationService;
import com.tordetix.charger.engine.ChargeHelper;
import com.tordetix.charger.entity.ADEntity;
import com.tordetix.charger.entity.UpdateEntity;
import com.tordetix.charger.event.AmapHttpEvent;
import com.tordetix.charger.event.UpgradeEvent;
import com.tordetix.charger.fragment.ChargeOrderListFragment;
import com.tordetix.charger.fragment.HomeFragment;
import com.tordetix.charger.fragment.MyWalletFragment;
import com.tordetix.charger.fragment.UserCenterFragment;
import com.tordetix.charger.ui.dialog.PopAdDialog;
import com.tordetix.charger.utils.AsyncTaskUtils;
import com.tordetix.charger.utils.MyLocationManager;
import com.tordetix.charger.widget.GradientIconView;
import com.tordetix.charger.widget.GradientTextView;
import com.tordetix.common.base.BaseActivity;
import com.tordetix.common.base.LocalWebActivity;
import com.tordetix.common.bean.Response;
import com.tordetix.common.event.ForcedOffLineEvent;
import com.tordetix.common.event.TabEvent;
import com.tordetix.common.util.Logger;
import com.tordetix.common.util.UIHelper;
import com.tordetix.middleware.dialog.DialogHelper;
import com.tordetix.middleware.util.PreferencesUtils;
import com.tordetix.middleware.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DefaultSubscriber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import update.UpdateAppUtils;

public class MainActivity extends BaseActivity {
    /**
     * Tab icons in the order home, wallet, order, me. The list index is the tab index used by
     * mCurIndex and onTabSelected, so the order of the add calls in initView must match that
     * numbering.
     */
    List<GradientIconView> mTabIconViews;
    /**
     * Tab labels, kept in the same index order as mTabIconViews so one index selects both views of
     * a tab.
     */
    List<GradientTextView> mTabTextViews;

    // 需要偏移的View
    View mViewNeedOffset;

    private ViewGroup mActivityGroupContainer;

    /**
     * Selected tab: 0 home, 1 wallet, 2 orders, 3 me. It keeps its old value when a login check
     * sends the user to LoginActivity instead of switching.
     */
    private int mCurIndex = 0;
    /**
     * Uptime of the last back press that showed the exit toast. A later press within 3000 ms of it
     * finishes the activity.
     */
    private long mBackPressedTime;

    private Button mScanBtn;

    CharSequence[] mLabels;

    /**
     * Request code matched in onRequestPermissionsResult; results under any other code go to the
     * superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1000;
    /**
     * Permissions checked below API 29 on builds outside the vivo channel.
     */
    private static final String[] permissionsArray = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Checked below API 29 on the vivo channel. On that channel requestPermissions is never
     * called, so missing entries are only collected and logged.
     */
    private static final String[] permissionsArray_VIVO = new String[]{

            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Checked from API 29 on, where background location is a separate permission from fine
     * location.
     */
    private static final String[] permissionsArray_Q = new String[]{

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    };

    /**
     * The four tab fragments are built once in onCreate and reused, so each keeps its state while
     * hidden.
     */
    private HomeFragment homeFragment;
    private ChargeOrderListFragment orderListFragment;
    private UserCenterFragment userCenterFragment;
    private MyWalletFragment myWalletFragment;
    /**
     * Fragment now visible in R.id.content. Only switchFragment updates it, and it decides what
     * the next transaction hides.
     */
    private Fragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are added into this container by id in switchFragment.
        mActivityGroupContainer = (ViewGroup) findViewById(R.id.content);
        // onTabSelected reads mTabIconViews and mTabTextViews, so initView must already have
        // filled them by this point.
        onTabSelected(mCurIndex);

        homeFragment = new HomeFragment();
        orderListFragment = new ChargeOrderListFragment();
        userCenterFragment = new UserCenterFragment();
        myWalletFragment = new MyWalletFragment();
        // On the first switch currentFragment is still null, so nothing is hidden and home is only
        // added.
        switchFragment(homeFragment).commit();
    }

    public void update() {

        // Two separate requests run on the IO scheduler and deliver on the main thread. Each
        // successful reply goes through updateAction, in whichever order they arrive.
        APIWrapper.getAPIService().appUpdate("1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Response<UpdateEntity>>() {
                    @Override
                    public void onNext(Response<UpdateEntity> response) {
                        updateAction(response);
                    }

                    // Errors are dropped: no retry and no message to the user.
                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        APIWrapper.getAPIService().appUpdate2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Response<UpdateEntity>>() {
                    @Override
                    public void onNext(Response<UpdateEntity> response) {
                        updateAction(response);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Acts only when the response reports success, carries data, and its versionCode is above 90.
     * For example, versionCode 91 with isForce 0 gives an optional update, isForce 1 makes it
     * forced, and versionCode 90 does nothing. Wi-Fi and MD5 checks are switched on for the
     * download.
     */
    private void updateAction(Response<UpdateEntity> response) {
        if (response.isSuccess() && response.data != null) {
            if (response.data.versionCode > 90) {
                UpdateAppUtils
                        .init(this);

                UpdateConfig updateConfig = new UpdateConfig();
                updateConfig.setCheckWifi(true);
                updateConfig.setNeedCheckMd5(true);
                updateConfig.setNotifyImgRes(R.mipmap.logo);
                updateConfig.setForce(response.data.isForce == 1);
                UiConfig uiConfig = new UiConfig();
                // The UI type is passed to the update library as a plain string.
                uiConfig.setUiType("PLENTIFUL");

                // Download URL, text and both configs come from this one response. All four
                // download callbacks below are left empty, so this class takes no part in progress
                // or errors.
                UpdateAppUtils.getInstance()
                        .apkUrl(response.data.downloadUrl)
                        .updateTitle("版本更新")
                        .updateContent(response.data.updateInfo)
                        .uiConfig(uiConfig)
                        .updateConfig(updateConfig)
                        .setUpdateDownloadListener(new UpdateDownloadListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onDownload(int progress) {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        })
                        .update();

            }
        }
    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        mScanBtn = (Button) findViewById(R.id.mScanBtn);
        GradientIconView homeIconView = (GradientIconView) findViewById(R.id.menu_home_icon);
        GradientIconView walletIconView = (GradientIconView) findViewById(R.id.menu_wallet_icon);
        GradientIconView messageIconView = (GradientIconView) findViewById(R.id.menu_order_icon);
        GradientIconView meIconView = (GradientIconView) findViewById(R.id.menu_me_icon);

        // The add order here fixes the tab index: 0 home, 1 wallet, 2 order, 3 me.
        mTabIconViews = new ArrayList<>();
        mTabIconViews.add(homeIconView);
        mTabIconViews.add(walletIconView);
        mTabIconViews.add(messageIconView);
        mTabIconViews.add(meIconView);

        GradientTextView homeTextView = (GradientTextView) findViewById(R.id.menu_home_text);
        GradientTextView walletTextView = (GradientTextView) findViewById(R.id.menu_wallet_text);
        GradientTextView orderTextView = (GradientTextView) findViewById(R.id.menu_order_text);
        GradientTextView meTextView = (GradientTextView) findViewById(R.id.menu_me_text);

        mTabTextViews = new ArrayList<>();
        mTabTextViews.add(homeTextView);
        mTabTextViews.add(walletTextView);
        mTabTextViews.add(orderTextView);
        mTabTextViews.add(meTextView);

        mViewNeedOffset = findViewById(R.id.container);

        mLabels = getResources().getStringArray(R.array.title_bar_labels);

        findViewById(R.id.tab_home_layout).setOnClickListener(this);
        findViewById(R.id.tab_wallet_layout).setOnClickListener(this);
        findViewById(R.id.tab_order_layout).setOnClickListener(this);
        // The onClick switch has no case for this id. A click on it falls to default and only
        // re-applies the highlight of the current tab.
        findViewById(R.id.tab_car_lovers_layout).setOnClickListener(this);
        findViewById(R.id.tab_me_layout).setOnClickListener(this);
        findViewById(R.id.mScanBtn).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        new HashSet<>();
        // The permission request is issued before the location service is started.
        checkRequiredPermission(this);
        // The service is started only if its class name is not found among the running services.
        openService(this, LocationService.class);

        // Bugly upgrade check, run alongside the two server queries in update().
        Beta.checkUpgrade(false, true);
        update();

        new MyLocationManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, including the first one after creation.
        EventBus.getDefault().post(new AmapHttpEvent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The default of true marks the first launch. That launch writes the flags so that no
        // splash ad opens and the pop-up ad stays allowed. Later launches open
        // AdvertisementActivity only when show_advert is true and an advert_id other than -1 is
        // stored.
        if (PreferencesUtils.getBoolean(this, "first_open", true)) {
            PreferencesUtils.put(this, new Pair<String, Object>("first_open", false),
                    new Pair<String, Object>("show_advert", false),
                    new Pair<String, Object>("show_pop_advert", true));
        } else {
            //显示广告页
            int id = PreferencesUtils.getInt(this, "advert_id", -1);
            boolean isShow = PreferencesUtils.getBoolean(this, "show_advert");
            Logger.gLog().e("Main isShow =  " + isShow);
            if (isShow && id != -1) {
                gotoActivity(AdvertisementActivity.class);
            }
        }

        // The pop-up needs three things together: the flag, a stored ADEntity, and a non-empty
        // image URL.
        ADEntity adEntity = PreferencesUtils.get(this, "pop_advert", ADEntity.class);
        boolean isShowPop = PreferencesUtils.getBoolean(this, "show_pop_advert");

        // A new calendar day forces the pop-up back on. Cancelling it today sets show_pop_advert
        // false, which holds until show_pop_date no longer matches the current date.
        if (isTodayFirstOpenApp()) {
            isShowPop = true;
        }

        String imgUrl = PreferencesUtils.getString(this, "pop_advert_image_url");
        Logger.gLog().e("Main isShopPop =  " + isShowPop + " imageurl = " + imgUrl);
        if (isShowPop && adEntity != null && !TextUtils.isEmpty(imgUrl)) {
            PopAdDialog.getInstance().setImages(imgUrl).setCanceledOnTouchOutside(true)
                    .setOnImageClickListener(new PopAdDialog.OnImageClickListener() {
                        @Override
                        public void onImageClick(View view) {

                            // Reports the click for this ad id before leaving the screen.
                            AsyncTaskUtils.viewAds(adEntity.id);

                            // Clearing the flag keeps the pop-up from showing again on the same
                            // day.
                            PreferencesUtils.putBoolean(MainActivity.this, "show_pop_advert", false);

                            Bundle bundle = new Bundle();
                            bundle.putString("title", adEntity.title);
                            bundle.putString("url", adEntity.pageUrl);
                            // Opens the ad's page in LocalWebActivity, with its title and URL
                            // passed as extras.
                            gotoActivity(LocalWebActivity.class, false, bundle);
                        }
                    }).setOnCancelListener(new PopAdDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.e("MainActivity", "onCancel");
                    PreferencesUtils.putBoolean(MainActivity.this, "show_pop_advert", false);
                }
            }).show(getFragmentManager());

            // The date is stored when the pop-up is shown, not when it is dismissed.
            // isTodayFirstOpenApp therefore returns false for the rest of the day.
            PreferencesUtils.putString(this, "show_pop_date", DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE));

        }
    }

    /**
     * Compares the stored show_pop_date with today's date, both formatted with FORMAT_SHOW_DATE.
     * Any difference, including a missing stored value, counts as the first open today.
     * TextUtils.equals accepts null on either side.
     */
    private boolean isTodayFirstOpenApp() {
        String date = PreferencesUtils.getString(this, "show_pop_date");
        String issueTime = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);

        if (!TextUtils.equals(date, issueTime)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, but onBackPressed runs only on ACTION_UP,
        // so one physical press counts once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 10000 ms shows the toast and stores 10000. A press at 12500
        // (2500 ms later) finishes the activity, while one at 14000 (4000 ms later) shows the
        // toast again and stores 14000.
        long now = SystemClock.uptimeMillis();
        if (now - mBackPressedTime < 3000) {
            finish();
        } else {
            mBackPressedTime = now;
            ToastUtil.show(this, getString(R.string.tip_double_click_exit), Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Held across events so that a second UpgradeEvent is ignored while this dialog is on screen.
     */
    private AlertDialog mDialog;

    /**
     * Events with no info are ignored. An upgradeType of 2 turns the negative button into Exit,
     * which finishes the activity; other types turn it into a cancel that only closes the dialog.
     * setCancelable(false) keeps the back key from dismissing it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgrade(final UpgradeEvent event) {
        if (event.mInfo == null) {
            return;
        }

        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialogOpenGpsTitle)
                .setMessage(R.string.dialogUpdateMsg)
                .setPositiveButton(R.string.dialog2Update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(MainActivity.this, UpdateActivity.class);
                        startActivity(i);
                        mDialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setNegativeButton(event.mInfo.upgradeType == 2 ? R.string.dialogExit : R.string.dialogCancelUpdate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (event.mInfo.upgradeType == 2) {
                            finish();
                        }
                    }
                })
                .create();

        if (mDialog.isShowing()) {
            return;
        }

        mDialog.show();
    }

    /**
     * Looks for an exact class-name match among at most 300 running services returned by
     * ActivityManager.
     */
    private boolean isServiceRunning(String ServiceName, Context context) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(300);

        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开启服务
     */
    private void openService(Context context, Class<?> service) {
        // Starting the service only when it is not found running avoids sending it a repeated
        // start intent.
        if (!isServiceRunning(service.getName(), context)) {
            Intent intent = new Intent(context, service);
            context.startService(intent);
        }
    }


    /**
     * Filled by checkRequiredPermission with the permissions that are still denied. It is a field
     * and nothing in this file clears it.
     */
    private List<String> permissionsList = new ArrayList<>();

    private void checkRequiredPermission(final Activity activity) {
        Logger.gLog().e("checkRequiredPermission");
        boolean agree = PreferencesUtils.getBoolean(this, "preferences_disagree_location", false);

        // From API 29 fine and background location are checked. That branch returns early so the
        // request at the end is not made a second time.
        if (Build.VERSION.SDK_INT >= 29 ) {
            for (String p : permissionsArray_Q) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(p);
                }
            }

            Logger.gLog().e("permissionsList.size():" + permissionsList.size());
            // Vivo-channel builds never show the system prompt, even when this list is not empty.
            if (permissionsList.size() != 0 && !BuildConfig.IS_VIVO_CHANNEL) {
                Logger.gLog().e("requestPermissions");
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            return;
        } else {
            // Below API 29 the candidate set depends on the build channel.
            if (BuildConfig.IS_VIVO_CHANNEL) {
                for (String p : permissionsArray_VIVO) {
                    if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(p);
                    }
                }
            } else {
                for (String p : permissionsArray) {
                    if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(p);
                    }
                }
            }
        }

        Logger.gLog().e("permissionsList.size():" + permissionsList.size());
        // Same channel rule as in the API 29 branch: only builds outside vivo request.
        if (permissionsList.size() != 0 && !BuildConfig.IS_VIVO_CHANNEL) {
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * One denied entry is enough to set the flag. An empty grantResults array, or a request code
     * that is not ours, leaves isAllowed true and writes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isAllowed = true;
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // the request may hold only one permission, so check every result
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isAllowed = false;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (isAllowed) {
        } else {
            // Stays set once written; nothing in this file sets it back to false.
            PreferencesUtils.putBoolean(this, "preferences_disagree_location", true);
        }
    }

    /**
     * Scan, wallet and orders need a logged-in user. Without one, the user is sent to
     * LoginActivity and the early return leaves both the shown fragment and the tab highlight
     * unchanged. Home and me open without a login.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.mScanBtn:
                if (!AppApplication.getInstance().isLogin()) {
                    gotoActivity(LoginActivity.class);
                    return;
                }
                Intent intent = new Intent(this, CaptureActivity2.class);
                // onActivityResult handles only this request code; the Home tab's scan is
                // handled by HomeFragment.
                startActivityForResult(intent, 1);
                break;
            case R.id.tab_home_layout:
                mCurIndex = 0;
                switchFragment(homeFragment).commit();
                break;
            case R.id.tab_wallet_layout:
                if (!AppApplication.getInstance().isLogin()) {
                    gotoActivity(LoginActivity.class);
                    return;
                }
                mCurIndex = 1;
                switchFragment(myWalletFragment).commit();

                break;
            case R.id.tab_order_layout:
                if (!AppApplication.getInstance().isLogin()) {
                    gotoActivity(LoginActivity.class);
                    return;
                }
                mCurIndex = 2;
                switchFragment(orderListFragment).commit();
                break;
            case R.id.tab_me_layout:
                mCurIndex = 3;
                switchFragment(userCenterFragment).commit();
                break;
            default:
                break;
        }
        // Reached for every id that does not return early, including the scan button and unhandled
        // ids. For those, the current tab's highlight is simply applied again.
        onTabSelected(mCurIndex);
    }

    /**
     * Clears every tab to alpha 0, then lights the chosen one at full alpha. The index must be in
     * 0..3 to match the four entries in each list.
     */
    public void onTabSelected(int index) {
        resetOtherTabs();
        mTabIconViews.get(index).setIconAlpha(1.0f);
        mTabTextViews.get(index).setTextViewAlpha(1.0f);
    }

    private void resetOtherTabs() {
        resetOtherTabIcons();
        resetOtherTabText();
    }

    private void resetOtherTabText() {
        for (int i = 0; i < mTabTextViews.size(); ++i) {
            mTabTextViews.get(i).setTextViewAlpha(0);
        }
    }

    private void resetOtherTabIcons() {
        for (int i = 0; i < mTabIconViews.size(); ++i) {
            mTabIconViews.get(i).setIconAlpha(0);
        }
    }

    /**
     * Shows the expired-token message, logs the user out in AppApplication, and opens the login
     * screen. This activity is not finished here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForcedOffLineEvent(ForcedOffLineEvent event) {

        Logger.gLog().e("onForcedOffLineEvent");

        ToastUtil.show(this, R.string.tip_token_expired);
        AppApplication.getInstance().logout();
        UIHelper.showLoginActivity(this);
    }

    /**
     * Only index 0 is acted on. Events carrying any other index change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchTab(TabEvent event) {
        int index = event.index;
        if (index == 0) {
            mCurIndex = index;
            switchFragment(homeFragment).commit();
            onTabSelected(mCurIndex);
        }
    }

    /**
     * Returns an uncommitted transaction, so each caller must commit it. A fragment is added once,
     * tagged with its class name, and after that is only shown while the current one is hidden.
     * Choosing the fragment already shown hides and shows it in the same transaction.
     * currentFragment is updated before the commit.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        if (!targetFragment.isAdded()) {
            if (null != currentFragment) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.content, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }

        currentFragment = targetFragment;
        return transaction;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI before the scan filter below, so results for the
        // sharing SDK still reach it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the scan started from the mScanBtn branch of onClick.
        if (requestCode != 1) return;

        // Only RESULT_OK is handled; a cancelled scan does nothing.
        switch (resultCode) {
            case RESULT_OK:
                DialogHelper.getInstance().dismissDialog();
                // When a charging entity exists, the scanned code is not used. Order status 90
                // opens ChargeStartActivity with the start flag set, 91 opens the statement for
                // that order number, and any other status does nothing.
                if (AppApplication.getChargingEntity() != null) {
                    if (AppApplication.getChargingEntity().getOrderStatus() == 90) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("extra2_charger_start_bool", true);
                        gotoActivity(ChargeStartActivity.class, bundle2);
                    } else if (AppApplication.getChargingEntity().getOrderStatus() == 91) {
                        Intent intent2 = new Intent(this, ChargeStatementActivity.class);
                        intent2.putExtra("extra2_charger_statement_order", AppApplication.getChargingEntity().getOrderNo());
                        startActivity(intent2);
                    }
                } else {

                    // On a successful scan without a charging entity, data and its extras must be
                    // present. The isOwn extra chooses between ownChargerAction and getInfoByCode
                    // for the scanned string.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");

                    if (bundle.getBoolean("isOwn")) {
                        new ChargeHelper().ownChargerAction(result, this);
                    } else {
                        new ChargeHelper().getInfoByCode(result, null, this);
                    }
                }

                break;
        }
    }
}
