/*
 * Robolectric tests that drive the app's car-life screens against TestBackend: the home banner
 * opening an activity's details, enrolling in and cancelling activities, the rental-benefit list,
 * route planning, choosing a car by criteria or brand, and proposing and voting for a wish
 * charging site. Most screens are BaseFragmentActivity hosts whose display-type extra picks the
 * screen, and screen() builds that intent. A test starts a screen, acts on its views, then either
 * waits with waitUntil on a condition re-evaluated on each check or reads the Intent the screen
 * recorded and starts it itself to follow the flow. The wish test reads the cluster overlay's
 * markers by reflection and hands marker taps to the activity directly.
 */
package com.tordetix.charger;

import static com.tordetix.charger.Ui.findText;
import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.next;
import static com.tordetix.charger.Ui.start;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.tordetix.charger.api.APIWrapper;
import com.tordetix.charger.base.BaseFragmentActivity;
import com.tordetix.charger.cluster.utils.Cluster;
import com.tordetix.charger.engine.adapter.ChargerAdapter;
import com.tordetix.charger.entity.ChargerEntity;
import com.tordetix.charger.entity.WishPileEntity;
import com.tordetix.charger.ui.CarRecommendActivity;
import com.tordetix.charger.ui.CarSeriesActivity;
import com.tordetix.charger.ui.ChooseCarActivity;
import com.tordetix.charger.ui.MainActivity;
import com.tordetix.charger.ui.SearchPositionActivity;
import com.tordetix.charger.ui.WishBuildPileActivity;
import com.tordetix.map.LocationEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Activities and enrolment, rental benefits, route planning, car choice, wish-build-pile. */
@RunWith(RobolectricTestRunner.class)
public class CarLifeFlowTest {

    /**
     * Used both for the login and as the phone typed into the enrolment form, so the enrollee and
     * the logged-in user share one number.
     */
    private static final String PHONE = "13800138000";
    /**
     * Set as the address of the posted location, then used on the second user's map to find the
     * marker of the wish proposed there.
     */
    private static final String PLACE = "上海市黄浦区人民广场";

    /**
     * Runs before every test in this order: the backend is reset before the login, so the login is
     * made on the reset state.
     */
    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.reset();
        TestBackend.login(PHONE);
    }

    /**
     * The host reads three extras: the display type picks the screen, activity_id picks the
     * activity or benefit (the tests pass -1 to list screens), and title is fixed for all.
     */
    private static BaseFragmentActivity screen(int type, int activityId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
        intent.putExtra("title", "活动");
        intent.putExtra("activity_id", activityId);
        intent.putExtra(BaseFragmentActivity.BUNDLE_KEY_DISPLAY_TYPE, type);
        return start(BaseFragmentActivity.class, intent);
    }

    /**
     * Throws ClassCastException if the id names a view that is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Climbs from the view showing the text up to the ancestor whose parent is list, which is that
     * text's row; returns null when findText finds nothing. Tests click the row, not the label,
     * since the row may be what holds the listener.
     */
    private static View rowOf(View list, String text) {
        View v = findText(list, text);
        while (v != null && v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    @Config(shadows = RunningServicesShadow.class)
    public void homeBannerActivityOpensItsDetails() {
        MainActivity main = start(MainActivity.class);
        // One-element array so the lambda, which can capture only effectively final locals, can
        // hand the found pager back to the test.
        ViewPager[] pages = new ViewPager[1];
        waitUntil("banner pages", () -> {
            View banner = main.findViewById(R.id.banner);
            // The banner may exist before its pager is built or filled, so the pager is searched
            // for again on every check.
            pages[0] = banner == null ? null : firstPager(banner);
            return pages[0] != null && pages[0].getChildCount() > 0;
        });
        // Tap the banner pages until the one of an activity (type 1) opens its details.
        Intent opened = null;
        // Stops at the first page whose click started a BaseFragmentActivity, or after the
        // adapter's last page.
        for (int i = 0; i < pages[0].getAdapter().getCount() && opened == null; i++) {
            pages[0].setCurrentItem(i, false);
            // Idling the main looper lets the page change and its layout settle before the clicks.
            shadowOf(Looper.getMainLooper()).idle();
            // Every attached child is clicked, since the pager keeps neighbouring pages attached
            // and which child is the current page is not known here.
            for (int c = 0; c < pages[0].getChildCount(); c++) {
                pages[0].getChildAt(c).performClick();
            }
            // All recorded starts are drained each round so those from banners of other types are
            // not read in later rounds; only a start of BaseFragmentActivity is kept.
            for (Intent it = shadowOf(main).getNextStartedActivity(); it != null; it = shadowOf(main).getNextStartedActivity()) {
                if (it.getComponent() != null && BaseFragmentActivity.class.getName().equals(it.getComponent().getClassName())) {
                    opened = it;
                }
            }
        }
        assertNotNull("a banner of an activity", opened);
        // Robolectric only records a start, so the captured intent is started here to open the
        // details.
        BaseFragmentActivity details = start(BaseFragmentActivity.class, opened);
        waitUntil("details shown", () -> ((TextView) details.findViewById(R.id.title)).getText().length() > 0);
        assertEquals("我要报名", ((TextView) details.findViewById(R.id.enroll_text)).getText().toString());
    }

    private static ViewPager firstPager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = firstPager(g.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void enrolWithNameAndPhoneThenCancelTwoInMyEnrolments() {
        BaseFragmentActivity details = screen(BaseFragmentActivity.DISPLAY_CAR_RENTAL_BENEFITS_DETAILS, 1);
        TextView enroll = details.findViewById(R.id.enroll_text);
        // The title is read only after enrolling is enabled, so trip holds the loaded title later
        // used to find the enrolment's row.
        waitUntil("enrolment open", enroll::isEnabled);
        String trip = ((TextView) details.findViewById(R.id.title)).getText().toString();
        enroll.performClick();
        // next returns the activity that details started, here the enrolment form.
        BaseFragmentActivity form = next(details, BaseFragmentActivity.class);
        type(form, R.id.name_editor, "张三");
        type(form, R.id.phone_editor, PHONE);
        type(form, R.id.remark_editor, "两人");
        form.findViewById(R.id.confirm_text).performClick();
        // The form finishes itself once enrolling succeeds; finishing is the sign the reply
        // arrived.
        waitUntil("enrolled", form::isFinishing);
        assertEquals("报名成功!", lastToast());
        // The same enroll view of the still-open details screen now offers cancelling, without the
        // screen being reopened.
        assertEquals("取消报名", enroll.getText().toString());
        // A second enrolment, for activity 2, made straight through the API so the records list
        // holds two rows to cancel together.
        APIWrapper.getAPIService().enrollActivity(PHONE, "2", "张三", "", PHONE).blockingFirst(); // a second one

        BaseFragmentActivity mine = screen(BaseFragmentActivity.DISPLAY_ENROLL_RECORDS, -1);
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        waitUntil("enrolments listed", () -> findText(list, trip) != null && findText(list, "充电优惠体验日") != null);
        // The right-hand title text switches the list into selection mode, which shows each row's
        // check box.
        mine.findViewById(R.id.widget_right_text).performClick();
        waitUntil("selection mode", () -> rowOf(list, trip).findViewById(R.id.check_box).getVisibility() == View.VISIBLE);
        // rowOf is called again for each tap because the list may rebind its rows between taps.
        rowOf(list, trip).findViewById(R.id.check_box).performClick();
        rowOf(list, "充电优惠体验日").findViewById(R.id.check_box).performClick();
        mine.findViewById(R.id.mDeleteText).performClick();
        waitUntil("both cancelled", () -> findText(list, trip) == null && findText(list, "充电优惠体验日") == null);
        assertEquals("取消报名成功!", lastToast());
    }

    @Test
    public void enrollingWithoutANameIsRefused() {
        // The form is opened directly with only the phone typed, leaving the name empty.
        BaseFragmentActivity form = screen(BaseFragmentActivity.DISPLAY_ENROLL_INFO, 1);
        type(form, R.id.phone_editor, PHONE);
        form.findViewById(R.id.confirm_text).performClick();
        // Read right after the click with no wait, so the refusal is checked as happening
        // synchronously, and the form stays open.
        assertEquals("请输入姓名", lastToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void rentalBenefitListOpensABenefit() {
        BaseFragmentActivity benefits = screen(BaseFragmentActivity.DISPLAY_CAR_RENTAL_BENEFITS, -1);
        RecyclerView list = benefits.findViewById(R.id.recycler_view);
        // Waits until any row's thumbnail is bound, then climbs from it to the row, a direct child
        // of the list.
        waitUntil("benefits listed", () -> list.findViewById(R.id.thumb) != null);
        View row = list.findViewById(R.id.thumb);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Only the first recorded start is read; its display type must be the benefit details.
        Intent opened = shadowOf(benefits).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.DISPLAY_CAR_RENTAL_BENEFITS_DETAILS,
                opened.getIntExtra(BaseFragmentActivity.BUNDLE_KEY_DISPLAY_TYPE, 0));
        BaseFragmentActivity details = start(BaseFragmentActivity.class, opened);
        waitUntil("details shown", () -> ((TextView) details.findViewById(R.id.title)).getText().length() > 0);
    }

    /** Picks a point for the start or end row through SearchPositionActivity's result. */
    private static void pick(BaseFragmentActivity host, int row, String name, double lat, double lon) {
        // Tapping the row starts a search for result; nothing of SearchPositionActivity runs in
        // the test.
        host.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SearchPositionActivity.class.getName(), request.intent.getComponent().getClassName());
        Intent result = new Intent();
        result.putExtra("lp", new LatLonPoint(lat, lon));
        result.putExtra("title", name);
        // The result is shaped as the search screen returns it: the point under lp and the name
        // under title.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void routePlanningListsTheStationsOnTheWay() {
        BaseFragmentActivity route = screen(BaseFragmentActivity.DISPLAY_ROUTE_PLANNING, -1);
        // With only the start picked, planning is refused with a toast asking for the end point.
        pick(route, R.id.start_text, "天安门东", 39.9087, 116.4075);
        route.findViewById(R.id.plan_text).performClick();
        assertEquals("请选择终点", lastToast());

        pick(route, R.id.end_text, "崇文门", 39.8970, 116.4170);
        assertEquals("崇文门", ((TextView) route.findViewById(R.id.end_text)).getText().toString());
        route.findViewById(R.id.plan_text).performClick();
        // The adapter is read directly so station names come from its data rather than from bound
        // views.
        ChargerAdapter stations = (ChargerAdapter) ((RecyclerView) route.findViewById(R.id.recycler_view)).getAdapter();
        waitUntil("stations listed", () -> stations.getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (ChargerEntity e : stations.getDataList()) {
            names.add(e.siteName);
        }
        // The name list is the failure message, so a failing run shows every station found.
        assertTrue(names.toString(), names.contains("天安门东充电站") && names.contains("崇文门充电站"));
        assertTrue(names.toString(), !names.contains("人民广场充电站"));
    }

    @Test
    public void chooseCarCriteriaShowsTheCountAndOpensTheMatchingSeries() {
        ChooseCarActivity choose = start(ChooseCarActivity.class);
        TextView match = choose.findViewById(R.id.match_condition_text);
        // Each criterion tap updates the count text; picking a price and then a class narrows the
        // count from 2 to 1.
        rowOf(choose.findViewById(R.id.car_price_recycler_view), "10-15万").performClick();
        waitUntil("count for price", () -> match.getText().toString().equals("共有2个车系符合条件"));
        rowOf(choose.findViewById(R.id.level_recycler_view), "SUV").performClick();
        waitUntil("count for price and class", () -> match.getText().toString().equals("共有1个车系符合条件"));

        // The count text is itself the button that opens the matching series.
        match.performClick();
        CarSeriesActivity series = next(choose, CarSeriesActivity.class);
        // The criteria reach the series screen as one sift extra, the chosen codes joined by a
        // comma.
        assertEquals("B1,E4", series.getIntent().getStringExtra("sift"));
        waitUntil("matching series", () -> findText(series, "元PLUS") != null);
        assertNull(findText(series, "秦PLUS EV"));

        // Reset is checked with no wait: the count returns to 0 and the button is disabled at
        // once.
        choose.findViewById(R.id.reset_condition_text).performClick();
        assertEquals("共有0个车系符合条件", match.getText().toString());
        assertTrue(!match.isEnabled());
    }

    @Test
    public void newCarBrandsLeadToTheirSeriesAndToCarChoice() {
        CarRecommendActivity brands = start(CarRecommendActivity.class);
        RecyclerView list = brands.findViewById(R.id.recycler_view);
        waitUntil("brands listed", () -> findText(list, "特斯拉") != null);
        rowOf(list, "特斯拉").performClick();
        CarSeriesActivity series = next(brands, CarSeriesActivity.class);
        waitUntil("brand series", () -> findText(series, "Model Y") != null);
        assertNull(findText(series, "汉EV"));

        // The right-hand title text leads from the brand list to ChooseCarActivity, which next
        // asserts was started.
        brands.findViewById(R.id.widget_right_text).performClick();
        next(brands, ChooseCarActivity.class);
    }

    @Test
    public void proposeAWishSiteThenAnotherUserVotesForItAndCancels() {
        // The user accepted the privacy notice at launch, which AMap's search (GeocodeSearch) needs.
        AMapLocationClient.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        AMapLocationClient.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        // Granted before the activity starts, so any location permission check it makes on
        // creation passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        WishBuildPileActivity wish = start(WishBuildPileActivity.class);
        // A fixed location is posted as a LocationEvent, the way the screen receives its position
        // here; the my-location tap then proposes a wish at it.
        AMapLocation here = new AMapLocation("test");
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setAddress(PLACE);
        here.setCity("上海市");
        EventBus.getDefault().post(new LocationEvent(here));
        wish.findViewById(R.id.my_location_text).performClick();
        assertEquals("提交心愿", popupButton().getText().toString());
        popupButton().performClick();
        waitUntil("wish saved", () -> "提交成功".equals(lastToast()));

        // Logging in as another user makes the proposed wish someone else's, so isMySelf reads 0
        // and the popup offers voting.
        TestBackend.login("13900139000");
        WishBuildPileActivity other = start(WishBuildPileActivity.class);
        waitUntil("the wish on the map", () -> markerOf(other, PLACE) != null);
        // entity is the object inside the marker's cluster; the later waits read its count, so
        // they rely on the activity updating this same object.
        WishPileEntity entity = entityOf(markerOf(other, PLACE));
        assertEquals(0, entity.isMySelf);
        // Called directly because the map cannot deliver taps here, as markerOf's comment says.
        other.onMarkerClick(markerOf(other, PLACE));
        assertEquals("心愿数：1", ((TextView) popup().getContentView().findViewById(R.id.wish_count_text)).getText().toString());
        popupButton().performClick();
        // Count goes from 1 (the proposer's wish) to 2 with this vote, and the popup closes.
        waitUntil("voted", () -> entity.count == 2 && !popup().isShowing());

        // Reopening the same wish now offers cancelling, which takes the count back to 1.
        other.onMarkerClick(markerOf(other, PLACE));
        assertEquals("取消心愿", popupButton().getText().toString());
        popupButton().performClick();
        waitUntil("vote cancelled", () -> entity.count == 1 && !popup().isShowing());

        // the list drawn again (the map loading after it) replaces the wish's marker, adds none
        Marker drawn = markerOf(other, PLACE);
        // drawn is compared by identity: the redraw must yield a new marker object and remove the
        // old one.
        other.onMapLoaded();
        waitUntil("drawn again", () -> markerOf(other, PLACE) != null && markerOf(other, PLACE) != drawn);
        assertTrue(drawn.isRemoved());
    }

    /**
     * The marker the clustering overlay drew for the single wish at that place. The map cannot
     * deliver taps (or list its markers) without its native renderer, so the markers are read from
     * the overlay and the tap is handed to the activity as the map would.
     */
    private static Marker markerOf(WishBuildPileActivity activity, String place) {
        try {
            Field overlay = WishBuildPileActivity.class.getDeclaredField("mClusterOverlay");
            overlay.setAccessible(true);
            Object o = overlay.get(activity);
            // Null until the overlay exists, which lets waitUntil keep polling.
            if (o == null) {
                return null;
            }
            Field markers = o.getClass().getDeclaredField("mMarkers");
            markers.setAccessible(true);
            // Iterates a copy, so the overlay replacing markers during a redraw does not disturb
            // the loop.
            for (Marker m : new ArrayList<>((List<Marker>) markers.get(o))) {
                Cluster c = (Cluster) m.getObject();
                // Only single-item clusters are matched, because entityOf reads just the first
                // item and a cluster of several wishes has no one place.
                if (c.getClusterItems().size() == 1 && place.equals(entityOf(m).place)) {
                    return m;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Expects the marker's object to be a Cluster with at least one item, and returns the first
     * item's entity.
     */
    private static WishPileEntity entityOf(Marker marker) {
        return ((Cluster) marker.getObject()).getClusterItems().get(0).getEntity();
    }

    /**
     * The latest popup shown anywhere in the application; callers rely on the wish popup being the
     * most recent.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static TextView popupButton() {
        // Its label switches between submitting a wish and cancelling one, depending on the wish
        // shown.
        return popup().getContentView().findViewById(R.id.commit_wish_text);
    }
}
