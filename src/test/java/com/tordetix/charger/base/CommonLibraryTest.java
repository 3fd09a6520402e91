/*
 * Before each test, TestBackend is started and reset, and the test instance registers on the
 * default EventBus so that onForcedOffLine counts ForcedOffLineEvent posts. tearDown unregisters
 * it. Tests call TestBackend.login(SEED) and open a screen with open(), which builds it through
 * Robolectric and drains the main looper. They then poll with waitUntil, because answers from the
 * backend may arrive after idle() returns. Backend data such as the number of orders is read and
 * changed directly through storeCall, which invokes store methods by reflection. The network and
 * proxy tests change global state (the stored token, the active network, the HTTP proxy port) and
 * put it back before they end.
 */
package com.tordetix.charger.base;

import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.charger.AppApplication;
import com.tordetix.charger.R;
import com.tordetix.charger.TestBackend;
import com.tordetix.charger.ui.ChangePhoneStep2Activity;
import com.tordetix.charger.ui.ChargeOrderListActivity;
import com.tordetix.charger.ui.ChargePaySuccessActivity;
import com.tordetix.charger.ui.SetPasswordActivity;
import com.tordetix.charger.ui.WithdrawSuccessActivity;
import com.tordetix.common.event.FinishEvent;
import com.tordetix.common.event.ForcedOffLineEvent;
import com.tordetix.common.widget.ErrorLayout;
import com.tordetix.middleware.dialog.DialogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.ServerSocket;

/**
 * The shared library (common, middleware), through the app's own screens: the paged
 * list of BaseListActivity, RxSubscriber's error message, FinishEvent, the TitleBar, and the
 * phone and password rules of CommonUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

    /**
     * The eleven-digit number used to log in and to own the orders that the list tests count.
     */
    private static final String SEED = "13800138000";

    /**
     * JUnit creates a new instance for every test method, so this count starts at zero in each
     * test.
     */
    private int forcedOffLine;

    @Before
    public void setUp() {
        // The server is started before it is reset, and both happen before registration, so only
        // events posted during the test body are counted.
        TestBackend.start();
        TestBackend.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without unregistering, EventBus would keep this finished test's instance and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the default posting thread mode, this runs on whichever thread posts the event. The
     * tests observe the count through waitUntil.
     */
    @Subscribe
    public void onForcedOffLine(ForcedOffLineEvent event) {
        forcedOffLine++;
    }

    // ---- BaseListActivity (ChargeOrderListActivity) ----

    @Test
    public void orderListLoadsFirstPageThenTheNext() {
        TestBackend.login(SEED);
        // Only the shortfall is added. For example, with 3 existing orders, 9 are added, giving
        // 12. If more than 12 already exist, the count is negative, the loop adds nothing, and the
        // page figures below no longer hold.
        addPaidOrders(SEED, 12 - ordersOf(SEED)); // 12 orders: a page of 10 and a page of 2
        ChargeOrderListActivity list = open(ChargeOrderListActivity.class);
        // Page one fills the adapter with 10 rows. totalPage 2 follows from 12 orders at 10 per
        // page.
        waitUntil("page 1", () -> list.mListAdapter.getItemCount() == 10);
        assertEquals(ErrorLayout.HIDE_LAYOUT, errorLayout(list).getErrorState());
        assertEquals(2, list.totalPage);

        // The list is scrolled to its end and comes to rest there.
        list.mRecyclerView.scrollToPosition(list.mRecyclerViewAdapter.getItemCount() - 1);
        idle();
        // scrollToPosition jumps without any scroll-state change. The idle state is therefore
        // dispatched by hand so the list runs the check it does when scrolling comes to rest.
        list.mRecyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitUntil("page 2", () -> list.mListAdapter.getItemCount() == 12);
        // After the second load, the adapter holds all 12 rows and the current page is 2.
        assertEquals(2, list.mCurrentPage);
    }

    @Test
    public void orderListOfChargerWithoutOrdersShowsEmptyTip() {
        TestBackend.login(SEED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeOrderListActivity.class);
        // The extra restricts the list to one charger's orders.
        intent.putExtra("extra2_order_list", "88880002"); // a charger nobody has charged at yet
        ChargeOrderListActivity list = open(ChargeOrderListActivity.class, intent);
        waitUntil("empty view", () -> errorLayout(list).getErrorState() == ErrorLayout.NODATA);
        assertEquals("没有订单,快去充电吧~", tipOf(list));
        assertEquals(0, list.mListAdapter.getItemCount());
        // An empty but successful answer must not be treated as a lost session.
        assertEquals(0, forcedOffLine);
    }

    @Test
    public void expiredTokenPostsForcedOffLine() {
        TestBackend.login(SEED);
        // Overwriting the token after login makes the backend refuse the request. The expected
        // result is exactly one ForcedOffLineEvent and an empty list showing NODATA.
        AppApplication.getInstance().setProperty("user.token", "expired-token");
        ChargeOrderListActivity list = open(ChargeOrderListActivity.class);
        waitUntil("forced off line", () -> forcedOffLine == 1);
        waitUntil("no rows", () -> errorLayout(list).getErrorState() == ErrorLayout.NODATA);
        assertEquals(0, list.mListAdapter.getItemCount());
    }

    @Test
    public void failedLoadWithoutNetworkShowsErrorViewAndTapReloads() {
        TestBackend.login(SEED);
        // The valid token is kept so it can be restored before the retry.
        String token = AppApplication.getInstance().getToken();
        // With both an expired token and no active network, the test expects the error layout to
        // show NETWORK_ERROR rather than NODATA.
        AppApplication.getInstance().setProperty("user.token", "expired-token");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With a null active NetworkInfo, getActiveNetworkInfo returns null, which the screen must
        // read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ChargeOrderListActivity list = open(ChargeOrderListActivity.class);
        waitUntil("error view", () -> errorLayout(list).getErrorState() == ErrorLayout.NETWORK_ERROR);
        assertEquals(list.getString(R.string.error_view_network_error_click_to_refresh), tipOf(list));

        AppApplication.getInstance().setProperty("user.token", token);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // Token and network are restored first, so the reload that the tap on the error layout
        // starts can succeed.
        errorLayout(list).performClick();
        int orders = ordersOf(SEED);
        // The expected row count is capped at one page: 12 orders give 10 rows, 3 orders give 3
        // rows.
        waitUntil("rows after retry", () -> list.mListAdapter.getItemCount() == Math.min(orders, 10));
        assertEquals(ErrorLayout.HIDE_LAYOUT, errorLayout(list).getErrorState());
    }

    // ---- RxSubscriber: a call that cannot reach its server ends in _onError with a message ----

    @Test
    public void unreachableServerBecomesErrorToast() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        int deadPort;
        // Port 0 makes the system pick a free port. Closing the socket at once leaves a port with
        // nothing listening, so connections through the proxy are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        // idle connections to the stand-in would be reused whatever the proxy setting says
        java.lang.reflect.Field retrofit = com.tordetix.charger.api.util.RetrofitUtil.class.getDeclaredField("mRetrofit");
        // mRetrofit is static, so it is read with a null target. Null means no client has been
        // built yet, so there are no pooled connections to evict.
        retrofit.setAccessible(true);
        if (retrofit.get(null) != null) {
            ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(null)).callFactory()).connectionPool().evictAll();
        }
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
            intent.putExtra("title", "活动");
            intent.putExtra("activity_id", 1);
            // The display type makes BaseFragmentActivity show the benefits-detail page for
            // activity 1, whose load goes to the server and fails.
            intent.putExtra(BaseFragmentActivity.BUNDLE_KEY_DISPLAY_TYPE,
                    BaseFragmentActivity.DISPLAY_CAR_RENTAL_BENEFITS_DETAILS);
            BaseFragmentActivity details = open(BaseFragmentActivity.class, intent);
            waitUntil("error toast", () -> lastToast() != null);
            assertEquals("连接服务器失败，请稍后重试", lastToast());
            // The title comes from the "title" extra even though the load failed.
            assertEquals("活动", ((TextView) details.findViewById(R.id.widget_center_title)).getText().toString());
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    // ---- BaseActivity: FinishEvent and the title bar ----

    @Test
    public void finishEventClosesOnlyTheNamedScreen() {
        WithdrawSuccessActivity withdraw = open(WithdrawSuccessActivity.class);
        ChargePaySuccessActivity paid = open(ChargePaySuccessActivity.class);
        // FinishEvent carries a class name. Only the screen whose class matches must finish, even
        // though both screens are open and subscribed.
        EventBus.getDefault().post(new FinishEvent(WithdrawSuccessActivity.class.getName()));
        idle();
        assertTrue(withdraw.isFinishing());
        assertFalse(paid.isFinishing());
    }

    @Test
    public void titleBarLeftButtonClosesTheScreen() {
        WithdrawSuccessActivity withdraw = open(WithdrawSuccessActivity.class);
        // widget_left_button is the title bar's left button. A click followed by idle() must
        // finish the screen.
        withdraw.findViewById(R.id.widget_left_button).performClick();
        idle();
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void loadingDialogShownAsNotCancelableStaysOnBack() {
        WithdrawSuccessActivity screen = open(WithdrawSuccessActivity.class);
        DialogHelper.getInstance().dismissDialog(); // one left showing by an earlier screen
        // The third argument false makes the dialog not cancelable. Android's Dialog.onBackPressed
        // cancels only cancelable dialogs, so Back leaves it showing.
        DialogHelper.getInstance().showDialog(screen, "...", false);
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.onBackPressed();
        assertTrue(loading.isShowing());
    }

    // ---- CommonUtils rules as the screens apply them ----

    @Test
    public void phoneRuleRefusesMalformedNumberAndSendsCodeToValidOne() {
        TestBackend.login(SEED);
        ChangePhoneStep2Activity change = open(ChangePhoneStep2Activity.class);
        EditText phone = change.findViewById(R.id.mPhoneLabel);
        // Ten digits is one short, so the phone rule sets error_mobile on the field.
        phone.setText("1380013800");
        change.findViewById(R.id.get_verify_code).performClick();
        idle();
        assertEquals(change.getString(R.string.error_mobile), String.valueOf(phone.getError()));

        // Eleven digits but a second digit of 2 is still refused, and no SMS code reaches the
        // backend for that number.
        phone.setText("12800128000");
        change.findViewById(R.id.get_verify_code).performClick();
        idle();
        assertEquals(change.getString(R.string.error_mobile), String.valueOf(phone.getError()));
        assertEquals(null, TestBackend.smsCode("12800128000"));

        // The old error is cleared so that the null check at the end reflects only this valid
        // attempt.
        phone.setError(null);
        phone.setText("13700137000");
        change.findViewById(R.id.get_verify_code).performClick();
        // The valid number passes the rule, and the request stores a code on the backend.
        waitUntil("code sent", () -> TestBackend.smsCode("13700137000") != null);
        assertEquals(null, phone.getError());
    }

    @Test
    public void passwordRuleNeedsLettersAndDigits() {
        TestBackend.login(SEED);
        SetPasswordActivity set = open(SetPasswordActivity.class);
        EditText password = set.findViewById(R.id.password_editor);
        // The three rejected passwords are digits only, letters only, and letters and digits with
        // a space. Each must set input_maxlength_password and keep the screen open.
        for (String bad : new String[]{"12345678", "abcdefgh", "abc 1234"}) {
            // The error is cleared on every pass, so each assertion sees only the error set by
            // that attempt.
            password.setError(null);
            password.setText(bad);
            set.findViewById(R.id.next).performClick();
            idle();
            // The first argument names the rejected password in the failure message.
            assertEquals(bad, set.getString(R.string.input_maxlength_password), String.valueOf(password.getError()));
            assertFalse(set.isFinishing());
        }
        password.setError(null);
        password.setText("abc12345");
        set.findViewById(R.id.next).performClick();
        // abc12345 mixes letters and digits. The screen finishes once the backend has saved it.
        waitUntil("password saved", set::isFinishing);
    }

    // ---- helpers ----

    /** Finished charges on the user's own pile, added to the stand-in's orders. */
    private static void addPaidOrders(String phone, int count) {
        Object user = storeCall("user", phone);
        Object pile = storeCall("pile", "88880001");
        for (int i = 0; i < count; i++) {
            // Each order is started on pile "88880001" and stopped at once with the current time,
            // so it counts as finished. A count of zero or less adds nothing.
            Object order = storeCall("startOrder", user, pile, 1, 0, null);
            storeCall("stopOrder", order, System.currentTimeMillis());
        }
    }

    private static int ordersOf(String phone) {
        return ((java.util.List<?>) storeCall("ordersOf", phone)).size();
    }

    private static Object storeCall(String name, Object... args) {
        try {
            // The class is loaded through the system class loader, and store() is called
            // statically on it.
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
            Object store = server.getMethod("store").invoke(null);
            // A method is matched by name and argument count only. Parameter types are not
            // checked, so a wrong argument type surfaces as an IllegalArgumentException from
            // invoke.
            for (Method m : store.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    // The store's monitor is held during the call, which excludes any other code
                    // that synchronizes on the same store.
                    synchronized (store) {
                        return m.invoke(store, args);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError. A name with no matching method falls
            // through to the error below.
            throw new AssertionError(e);
        }
        throw new AssertionError("no Store." + name);
    }

    private static ErrorLayout errorLayout(Activity a) {
        return a.findViewById(R.id.error_layout);
    }

    private static String tipOf(Activity a) {
        // The tip text is the text_tip view nested inside error_layout.
        return ((TextView) a.findViewById(R.id.error_layout).findViewById(R.id.text_tip)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume. idle() then runs the tasks posted so far, but
        // answers that arrive later still need waitUntil.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // idle() runs only the tasks that are due now and does not advance the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
