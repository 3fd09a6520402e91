/*
 * Drives the app's main screen under Robolectric against TestBackend, which every test starts and
 * resets first so logins, settings and orders from one test do not carry into the next. Most tests
 * open MainActivity through ScreenSupport and act on it by view id. They then check which activity
 * it asked to start, which fragment is visible, which dialog is showing or which preference it
 * wrote. Scan tests chain three steps: the scan button's request intent, CaptureActivity2 reading
 * a generated QR image whose path is passed in a system property, and that result handed back to
 * the main screen. After every test, cleanup goes to ScreenSupport.closeAll.
 */
package com.tordetix.charger;

import static com.tordetix.charger.ScreenSupport.click;
import static com.tordetix.charger.ScreenSupport.follow;
import static com.tordetix.charger.ScreenSupport.lastToast;
import static com.tordetix.charger.ScreenSupport.open;
import static com.tordetix.charger.ScreenSupport.root;
import static com.tordetix.charger.ScreenSupport.showsText;
import static com.tordetix.charger.ScreenSupport.started;
import static com.tordetix.charger.ScreenSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tordetix.charger.components.LocationService;
import com.tordetix.map.LocationEvent;
import com.tordetix.charger.fragment.ChargeOrderListFragment;
import com.tordetix.charger.fragment.HomeFragment;
import com.tordetix.charger.fragment.MyWalletFragment;
import com.tordetix.charger.fragment.UserCenterFragment;
import com.tordetix.charger.ui.AdvertisementActivity;
import com.tordetix.charger.ui.CaptureActivity2;
import com.tordetix.charger.ui.ChargeStartActivity;
import com.tordetix.charger.ui.ChargerDetailsActivity;
import com.tordetix.charger.ui.LoginActivity;
import com.tordetix.charger.ui.MainActivity;
import com.tordetix.charger.ui.MyChargerActivity;
import com.tordetix.charger.ui.dialog.PopAdDialog;
import com.tordetix.charger.utils.AsyncTaskUtils;
import com.tordetix.middleware.AppConfig;
import com.tordetix.middleware.util.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The main screen as the app starts it: tabs, home list, scan, adverts, logout, location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningServicesShadow.class)
public class MainScreenTest {

    /**
     * Phone number the logged-in tests sign in with through TestBackend.login.
     */
    private static final String SEED = "13800138000";
    private Application app;

    @Before
    public void setUp() {
        TestBackend.start();
        // Reset comes after start so each test begins from the backend's initial data; the
        // expired-token test relies on it dropping an issued token.
        TestBackend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ScreenSupport.closeAll();
    }

    /**
     * A fragment counts as visible only if it is found under a tag equal to its class's full name,
     * is attached and is not hidden; a missing fragment gives false rather than an exception.
     */
    private static boolean shown(MainActivity main, Class<? extends Fragment> cls) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(cls.getName());
        return f != null && f.isAdded() && !f.isHidden();
    }

    @Test
    public void tabsSwitchFragmentsAndWalletAndOrdersNeedLogin() {
        MainActivity main = open(MainActivity.class);
        assertTrue(shown(main, HomeFragment.class));
        // As a guest, the wallet and order tabs start LoginActivity instead of switching
        // fragments.
        click(main, R.id.tab_wallet_layout);
        assertTrue(started(main, LoginActivity.class));
        // Takes the wallet tab's login request first, so the next started check concerns the order
        // tab alone.
        ScreenSupport.nextStarted(main);
        click(main, R.id.tab_order_layout);
        assertTrue(started(main, LoginActivity.class));
        assertTrue("guest stays home", shown(main, HomeFragment.class));
        click(main, R.id.tab_me_layout);
        assertTrue(shown(main, UserCenterFragment.class));
        assertFalse(shown(main, HomeFragment.class));

        // Logging in on the backend while the screen stays open shows that the tabs check login at
        // tap time, not when the screen was created.
        TestBackend.login(SEED);
        click(main, R.id.tab_wallet_layout);
        assertTrue(shown(main, MyWalletFragment.class));
        click(main, R.id.tab_order_layout);
        assertTrue(shown(main, ChargeOrderListFragment.class));
        assertFalse(shown(main, MyWalletFragment.class));
        click(main, R.id.tab_home_layout);
        assertTrue(shown(main, HomeFragment.class));
        // The selected tab's label must carry colorAccent.
        int selected = main.getResources().getColor(R.color.colorAccent);
        assertEquals(selected, ((TextView) main.findViewById(R.id.menu_home_text)).getCurrentTextColor());
    }

    @Test
    public void homeListsNearbyStationsAndOpensDetails() {
        MainActivity main = open(MainActivity.class);
        String station = "天安门东充电站";
        // The station list fills asynchronously, so the test polls until the station name is on
        // screen.
        waitFor("station rows", () -> showsText(root(main), station));
        View row = rowShowing(root(main), station);
        // DC (Z) and AC (J) electricity prices of the station
        assertEquals("1.20元1.00元", ((TextView) row.findViewById(R.id.mZPrice)).getText() + "" + ((TextView) row.findViewById(R.id.mJPrice)).getText());
        // Tapping the row starts ChargerDetailsActivity carrying the site number extra.
        row.performClick();
        Intent details = ScreenSupport.nextStarted(main);
        assertEquals(ChargerDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertNotNull(details.getStringExtra("extra2_charger_entity_site_number"));
    }

    /** The RecyclerView row holding a TextView with this text. */
    private static View rowShowing(View root, String text) {
        View label = find(root, text);
        View v = label;
        ViewParent p = v.getParent();
        // Climbs from the label up to the view whose parent is the RecyclerView, which is the row
        // itself. A null label or a label outside any RecyclerView ends in an exception instead of
        // a result.
        while (!(p instanceof RecyclerView)) {
            v = (View) p;
            p = v.getParent();
        }
        return v;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text exactly, or null.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File qrImage(String content) throws Exception {
        // Encodes the content as a 300 by 300 QR matrix; each pixel is then copied into an RGB
        // image, black where the matrix bit is set and white elsewhere.
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The PNG goes into a fresh temp file named scan*.png, whose path the capture screen is
        // given.
        File f = File.createTempFile("scan", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /** A scan button → CaptureActivity2 reading the QR image → result back to the screen that asked. */
    private MainActivity scan(int button, String content) throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, button);
        Intent request = ScreenSupport.nextStarted(main);
        assertEquals(CaptureActivity2.class.getName(), request.getComponent().getClassName());
        // The image path is published through this property before CaptureActivity2 is created,
        // because the capture screen reads the QR code from that file.
        System.setProperty(CaptureActivity2.PROP_IMAGE, qrImage(content).getAbsolutePath());
        try {
            CaptureActivity2 capture = ScreenSupport.open(CaptureActivity2.class, request);
            // The capture screen must decode the image during start-up and already be finishing
            // with RESULT_OK.
            assertTrue(capture.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            Intent result = shadowOf(capture).getResultIntent();
            // Robolectric does not route results between activities, so the capture result is
            // delivered by hand to the main screen with the original request intent.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        } finally {
            // Cleared in finally so a failed decode does not leave the path set for later tests.
            System.clearProperty(CaptureActivity2.PROP_IMAGE);
        }
        return main;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedPublicChargerOpensChargeStart() throws Exception {
        TestBackend.login(SEED);
        // A URL carrying a code parameter leads, once logged in, to ChargeStartActivity with a
        // start entity extra.
        MainActivity main = scan(R.id.mScanBtn, "http://127.0.0.1/scan?code=QR10010001");
        waitFor("charge start", () -> started(main, ChargeStartActivity.class));
        assertNotNull(ScreenSupport.nextStarted(main).getSerializableExtra("extra2_charger_start_entity"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeQuickScanOpensOneChargeScreen() throws Exception {
        TestBackend.login(SEED);
        MainActivity main = scan(R.id.quick_view_0, "http://127.0.0.1/scan?code=QR10010001");
        waitFor("charge start", () -> started(main, ChargeStartActivity.class));
        // Takes the first launch; after settling 500 ms no second ChargeStartActivity may follow
        // from the same quick scan.
        ScreenSupport.nextStarted(main);
        Ui.settle(500);
        assertFalse("opened once", started(main, ChargeStartActivity.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedOwnChargerOpensMyCharger() throws Exception {
        TestBackend.login(SEED);
        // A bare numeric code opens MyChargerActivity; for 6000000088880001 the extra must be
        // 88880001, its last eight digits.
        MainActivity main = scan(R.id.mScanBtn, "6000000088880001");
        waitFor("own charger", () -> started(main, MyChargerActivity.class));
        assertEquals("88880001", ScreenSupport.nextStarted(main).getStringExtra("extra2_my_charger"));
    }

    @Test
    public void scanNeedsLogin() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.mScanBtn);
        assertTrue(started(main, LoginActivity.class));
    }

    private static android.app.Dialog shownDialogWith(String text) {
        // Goes through every dialog Robolectric recorded as shown and returns the first one that
        // is still showing and holds the text anywhere in its window; dismissed dialogs are
        // skipped.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && showsText(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void asksForLocationAndRemembersADenial() {
        MainActivity main = open(MainActivity.class);
        // Opening the screen shows a rationale dialog and asks for fine and background location
        // together.
        assertNotNull("rationale", shownDialogWith("位置信息权限使用说明"));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, asked);
        // Feeds a denial of both permissions back to the activity, which must then record it in
        // the disagree preference.
        main.onRequestPermissionsResult(1000, asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED,
                android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(PreferencesUtils.getBoolean(app, "preferences_disagree_location"));
    }

    @Test
    public void serverUpdateAboveVersion90OpensTheUpdateDialog() {
        open(MainActivity.class);
        // Lets pending work run so a late-arriving dialog cannot make the following absence check
        // pass too early.
        ScreenSupport.idle();
        assertNull("same version: no prompt", shownDialogWith("立即更新"));

        // With a higher server version and forceUpdate set, a freshly opened screen shows the
        // release notes and no later button.
        TestBackend.setting("versionCode", "91");
        TestBackend.setting("forceUpdate", "1");
        open(MainActivity.class);
        waitFor("update dialog", () -> shownDialogWith("1. 优化充电流程\n2. 修复已知问题") != null);
        android.app.Dialog update = shownDialogWith("立即更新");
        assertFalse("forced: no later button", showsText(update.getWindow().getDecorView(), "暂不更新"));
    }

    @Test
    public void buglyUpgradeOpensTheUpdateScreen() throws Exception {
        MainActivity main = open(MainActivity.class);
        AppApplication.getInstance().dealyInit();
        // Unsafe.allocateInstance creates an UpgradeInfo without running any constructor; only the
        // fields the screens read are then set by hand.
        java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        com.tencent.bugly.beta.UpgradeInfo info = (com.tencent.bugly.beta.UpgradeInfo)
                ((sun.misc.Unsafe) f.get(null)).allocateInstance(com.tencent.bugly.beta.UpgradeInfo.class);
        info.versionCode = 91;
        info.upgradeType = 1;
        info.newFeature = "新的充电地图";
        // Calls the registered listener directly as if an upgrade had been found; the prompt's
        // positive button must lead to UpdateActivity.
        com.tencent.bugly.beta.Beta.upgradeListener.onUpgrade(0, info, false, false);
        ScreenSupport.idle();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) shownDialogWith(main.getString(R.string.dialogUpdateMsg));
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenSupport.idle();
        com.tordetix.charger.ui.UpdateActivity update = follow(main, com.tordetix.charger.ui.UpdateActivity.class);
        // A second call after the update screen is open must enable its button and show the new
        // feature text.
        com.tencent.bugly.beta.Beta.upgradeListener.onUpgrade(0, info, false, false);
        ScreenSupport.idle();
        assertTrue(update.findViewById(R.id.mUpdateBtn).isEnabled());
        assertEquals("新的充电地图", ScreenSupport.text(update, R.id.mNewVersionDisLabel));
    }

    @Test
    public void cachedSplashAdvertShowsAndItsSkipLeadsHome() {
        AsyncTaskUtils.checkAdVersion(app);
        // Polls until the preference names an image file that exists, meaning the advert download
        // finished.
        waitFor("advert cached", () -> {
            String img = PreferencesUtils.getString(app, "advert_image_url");
            return !TextUtils.isEmpty(img) && new File(img).exists();
        });
        // Marks the app as already started once, since a first start shows no splash advert.
        PreferencesUtils.putBoolean(app, "first_open", false);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tab_me_layout);
        AdvertisementActivity ad = follow(main, AdvertisementActivity.class);
        // Tapping the countdown finishes the advert, and the main screen stays on the home tab.
        click(ad, R.id.count_down);
        assertTrue(ad.isFinishing());
        assertTrue(shown(main, HomeFragment.class));
    }

    @Test
    public void firstStartShowsNoSplashAdvert() {
        // Even with an advert id and the show flag stored, a first start must not launch the
        // advert.
        PreferencesUtils.putInt(app, "advert_id", 3);
        PreferencesUtils.putBoolean(app, "show_advert", true);
        MainActivity main = open(MainActivity.class);
        assertFalse(started(main, AdvertisementActivity.class));
        // Reading with default true proves the screen actually wrote false.
        assertFalse(PreferencesUtils.getBoolean(app, "first_open", true));
    }

    /** The pop-up advert this main screen shows, if any. */
    private static PopAdDialog popUp(MainActivity main) {
        // Searches the framework fragment manager, not the support one, for an attached
        // PopAdDialog whose dialog is showing.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof PopAdDialog && f.isAdded() && ((PopAdDialog) f).getDialog().isShowing()) {
                return (PopAdDialog) f;
            }
        }
        return null;
    }

    @Test
    public void popUpAdvertShowsOnceADay() {
        PreferencesUtils.putBoolean(app, "first_open", false);
        AsyncTaskUtils.checkPopAdVersion(app);
        waitFor("pop advert cached", () -> {
            String img = PreferencesUtils.getString(app, "pop_advert_image_url");
            // The stored image URL turns into a local path once the image is downloaded, so a
            // value no longer starting with http means it is cached.
            return !TextUtils.isEmpty(img) && !img.startsWith("http");
        });
        PopAdDialog first = popUp(open(MainActivity.class));
        assertTrue(first.getDialog().isShowing());
        // Closing the pop-up must clear show_pop_advert; reopening on the same day then shows
        // none.
        first.getDialog().findViewById(R.id.iv_close).performClick();
        ScreenSupport.idle();
        assertFalse(PreferencesUtils.getBoolean(app, "show_pop_advert"));

        assertNull("same day: no second pop-up", popUp(open(MainActivity.class)));

        // A stored date that cannot equal today's formatted date, such as yesterday, makes the
        // next open treat it as a new day; that open shows the pop-up again and stores today's
        // date formatted with FORMAT_SHOW_DATE.
        PreferencesUtils.putString(app, "show_pop_date", "yesterday");
        assertNotNull("next day", popUp(open(MainActivity.class)));
        assertEquals(DateUtils.formatDateTime(app, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE),
                PreferencesUtils.getString(app, "show_pop_date"));
    }

    @Test
    public void expiredTokenForcesLogoutAndOpensLogin() {
        TestBackend.login(SEED);
        MainActivity main = open(MainActivity.class);
        // Resetting the backend after login makes the screen's token unknown, so the order tab's
        // request is answered as expired, logs the user out, shows the expired-token toast and
        // opens login.
        TestBackend.reset();
        click(main, R.id.tab_order_layout);
        waitFor("forced logout", () -> !AppApplication.getInstance().isLogin());
        assertEquals(main.getString(R.string.tip_token_expired), lastToast());
        assertTrue(started(main, LoginActivity.class));
    }

    /**
     * EventBus subscriber that keeps every LocationEvent posted while it is registered; the class
     * and method are public, as EventBus needs for subscribers.
     */
    public static class LocationEvents {
        final List<LocationEvent> events = new ArrayList<>();

        @Subscribe
        public void on(LocationEvent e) {
            events.add(e);
        }
    }

    @Test
    public void locationServiceStoresThePositionAndPostsLocationEvent() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.41);
        // An enabled GPS provider with a last known fix lets the service read a position as soon
        // as it is created.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationEvents listener = new LocationEvents();
        // Registered before the service starts so the event posted during creation is caught, and
        // removed in finally so the default bus keeps no listener into later tests.
        EventBus.getDefault().register(listener);
        try {
            Robolectric.setupService(LocationService.class);
            // Exactly one event is posted, and the coordinates are stored in AppConfig as strings,
            // for example 39.91 and 116.41.
            assertEquals(1, listener.events.size());
            assertEquals("39.91", AppConfig.getAppConfig(app).get("latitude"));
            assertEquals("116.41", AppConfig.getAppConfig(app).get("longitude"));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
