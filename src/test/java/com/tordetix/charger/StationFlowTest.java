/*
 * Exercises the station-side screens under Robolectric against TestBackend: details, the price
 * dialog, favourites, comments, repair reports, charger-code entry, the city list, the filter and
 * address search. Each test instance registers on the default EventBus in setUp and unregisters in
 * tearDown. Its two subscriber methods append every CityChangeEvent and FilterEvent to events,
 * which the city and filter tests read in posting order. setUp also resets the backend, logs in,
 * clears the stored filter and records privacy consent for AMap search. openDetails and
 * openComments start a screen for site SITE and wait until its backend data shows before a test
 * acts on it.
 */
package com.tordetix.charger;

import static com.tordetix.charger.Ui.findText;
import static com.tordetix.charger.Ui.idle;
import static com.tordetix.charger.Ui.intent;
import static com.tordetix.charger.Ui.itemOf;
import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.latestDialog;
import static com.tordetix.charger.Ui.next;
import static com.tordetix.charger.Ui.nextIntent;
import static com.tordetix.charger.Ui.start;
import static com.tordetix.charger.Ui.text;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.help.Tip;
import com.tordetix.charger.entity.ChargerByCodeEntity;
import com.tordetix.charger.entity.event.FilterEvent;
import com.tordetix.charger.ui.ChargeStartActivity;
import com.tordetix.charger.ui.ChargerCodeActivity;
import com.tordetix.charger.ui.ChargerDetailsActivity;
import com.tordetix.charger.ui.ChargerFilterActivity;
import com.tordetix.charger.ui.ChargerRepairActivity;
import com.tordetix.charger.ui.CityListActivity;
import com.tordetix.charger.ui.CommentListActivity;
import com.tordetix.charger.ui.MyFavoriteActivity;
import com.tordetix.charger.ui.SearchPositionActivity;
import com.tordetix.charger.widget.AutoWarpGroup;
import com.tordetix.common.event.CityChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Station details, prices, favourites, comments, repair, code entry, city, filter, address search. */
@RunWith(RobolectricTestRunner.class)
public class StationFlowTest {

    /**
     * SITE is the site number the backend serves. SITE_NAME is the name the details screen shows
     * once loaded; it serves as the readiness signal and as the text used to find rows.
     */
    private static final String SITE = "1001";
    private static final String SITE_NAME = "天安门东充电站";

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * list. Index 0 is the first event posted during the test.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onCity(CityChangeEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onFilter(FilterEvent e) {
        events.add(e);
    }

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.reset();
        TestBackend.login("13800138000");
        // The filter is held by AppApplication rather than by the test, so it is cleared here to
        // let the filter test start empty.
        AppApplication.clearFilter();
        // the user agreed to the privacy terms, which AMap's search part asks for before routing
        ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        // Registration comes last in setUp. Together with the unregister in tearDown, it keeps
        // earlier test instances from receiving later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static ChargerDetailsActivity openDetails() {
        // Both extras carry the site number. The wait ends when the name label equals SITE_NAME,
        // which means the details request has been answered.
        Intent i = intent(ChargerDetailsActivity.class);
        i.putExtra("extra2_charger_entity", SITE);
        i.putExtra("extra2_charger_entity_site_number", SITE);
        final ChargerDetailsActivity a = start(ChargerDetailsActivity.class, i);
        waitUntil("station details", () -> SITE_NAME.equals(text(a, R.id.mChargeNameLabel)));
        return a;
    }

    @Test
    public void detailsShowNamePricesAndPiles() {
        ChargerDetailsActivity a = openDetails();
        assertTrue(text(a, R.id.mAddressLabel).length() > 0);
        // the DC row shows 1.20 + 0.80, the AC row 1.00 + 0.60
        String prices = text(a, R.id.mDCElectricityLabel) + text(a, R.id.mDCServiceChargeLabel)
                + text(a, R.id.mACElectricityLabel) + text(a, R.id.mACServiceChargeLabel);
        // Each price is shown with the yuan sign, two decimals and a per-unit suffix, in the order
        // DC electricity, DC service, AC electricity, AC service.
        assertEquals("￥1.20/度￥0.80/度￥1.00/度￥0.60/度", prices);
        // site 1001 has three DC piles (two free) and one free AC pile, each count in its own row, "空闲" once
        assertEquals("直流快充空闲 2 个共快充 3 个价格详情", rowText(findText(a, "直流快充")));
        assertEquals("交流慢充空闲 1 个共慢充 1 个价格详情", rowText(findText(a, "交流慢充")));
        assertEquals(a.getString(R.string.labelPaymentTellus), text(a, R.id.mPaymentLabel));
    }

    /**
     * This joins, in child order, the text of every direct TextView child of the label's parent
     * and skips other views. A pile row thus reads as one string of label, free count, total and
     * price link, which the assertions compare whole.
     */
    private static String rowText(View label) {
        android.view.ViewGroup row = (android.view.ViewGroup) label.getParent();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                b.append(((TextView) row.getChildAt(i)).getText());
            }
        }
        return b.toString();
    }

    @Test
    public void priceDialogListsTimeBands() {
        ChargerDetailsActivity a = openDetails();
        // The price link opens a dialog. The time bands load later, so the test waits until the
        // first band label contains a dash. It then checks that the title is the fast-charge
        // string and that the second label holds the DC rate of 1.2.
        a.findViewById(R.id.mTVPriceDetailsZ).performClick();
        idle();
        final Dialog d = latestDialog();
        assertTrue(d.isShowing());
        waitUntil("price bands", () -> ((TextView) d.findViewById(R.id.mPriceDetailsLabel1)).getText().toString().contains("-"));
        assertEquals(a.getString(R.string.label_fast_money), ((TextView) d.findViewById(R.id.mPriceTitle)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.mPriceDetailsLabel2)).getText().toString().contains("1.2"));
    }

    @Test
    public void favouriteThenDeleteInMyFavourites() {
        final ChargerDetailsActivity a = openDetails();
        // Before the click, the button shows the not-favourited string. The click changes it to
        // the favourited string once the backend answers.
        assertEquals(a.getString(R.string.lable_favorite), text(a, R.id.mFavoriteBtn));
        a.findViewById(R.id.mFavoriteBtn).performClick();
        waitUntil("favourited", () -> a.getString(R.string.label_has_favorite).equals(text(a, R.id.mFavoriteBtn)));

        final MyFavoriteActivity fav = start(MyFavoriteActivity.class);
        waitUntil("favourite row", () -> findText(fav.getWindow().getDecorView(), SITE_NAME) != null);
        // itemOf gives the list row that contains the station name. Its delete button removes the
        // favourite, and the row's disappearance shows the backend agreed; reopening the details
        // then shows the not-favourited string again.
        View row = itemOf(findText(fav.getWindow().getDecorView(), SITE_NAME));
        row.findViewById(R.id.btnDelete1).performClick();
        waitUntil("row deleted", () -> findText(fav.getWindow().getDecorView(), SITE_NAME) == null);

        // the station is no longer a favourite
        ChargerDetailsActivity again = openDetails();
        assertEquals(again.getString(R.string.lable_favorite), text(again, R.id.mFavoriteBtn));
    }

    private static CommentListActivity openComments() {
        Intent i = intent(CommentListActivity.class);
        i.putExtra("extra_to_charge_success_id", SITE);
        final CommentListActivity a = start(CommentListActivity.class, i);
        // The seed comment belongs to another user and is present after a reset, so seeing it
        // means the list has loaded.
        waitUntil("seed comment", () -> findText(a.getWindow().getDecorView(), "充电速度很快") != null);
        return a;
    }

    private static Dialog openPublishDialog(CommentListActivity a) {
        // Clicking the comment field opens the publish dialog, which idle then lets show.
        a.findViewById(R.id.mPublishCommentEt).performClick();
        idle();
        Dialog d = latestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void publishLikeAndDeleteComment() {
        final CommentListActivity a = openComments();
        Dialog d = openPublishDialog(a);
        ((RatingBar) d.findViewById(R.id.mStarNoBar)).setRating(5);
        // The test gives five stars and checks the tag at index 1. That tag is the one the header
        // later counts as commentTag2 with (1).
        AutoWarpGroup tags = (AutoWarpGroup) d.findViewById(R.id.mTagsGroup);
        ((CheckBox) tags.getChildAt(1)).setChecked(true);
        ((EditText) d.findViewById(R.id.mCommentContentEt)).setText("车位很好停");
        // Publishing closes the dialog and lists the new comment once the backend answers.
        d.findViewById(R.id.mCommentBtn).performClick();
        waitUntil("new comment listed", () -> findText(a.getWindow().getDecorView(), "车位很好停") != null);
        assertFalse(d.isShowing());
        // the header counts the chosen tag
        waitUntil("tag count", () -> findText(a.getWindow().getDecorView(), a.getString(R.string.commentTag2) + "(1)") != null);

        // like the other user's comment
        View seed = itemOf(findText(a.getWindow().getDecorView(), "充电速度很快"));
        // The seed comment starts with 0 likes, and a tap on the count raises it to 1
        // asynchronously.
        final TextView likes = (TextView) seed.findViewById(R.id.mStreakLabel);
        assertEquals("0", likes.getText().toString());
        likes.performClick();
        waitUntil("liked", () -> "1".equals(likes.getText().toString()));

        // only the own comment can be deleted
        assertEquals(View.GONE, seed.findViewById(R.id.mDeleteBtn).getVisibility());
        View own = itemOf(findText(a.getWindow().getDecorView(), "车位很好停"));
        // Only the user's own comment shows the delete button. Deleting asks for confirmation, and
        // the positive button removes the comment.
        View delete = own.findViewById(R.id.mDeleteBtn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("comment deleted", () -> findText(a.getWindow().getDecorView(), "车位很好停") == null);
    }

    @Test
    public void commentWithoutRatingIsRefused() {
        final CommentListActivity a = openComments();
        Dialog d = openPublishDialog(a);
        ((EditText) d.findViewById(R.id.mCommentContentEt)).setText("没有评分的评论");
        // With no rating the dialog stays open and nothing is listed. Because the test checks that
        // nothing changed, there is nothing to poll for, so settle lets queued work run first.
        d.findViewById(R.id.mCommentBtn).performClick();
        Ui.settle(600);
        assertTrue(d.isShowing());
        assertNull(findText(a.getWindow().getDecorView(), "没有评分的评论"));
    }

    @Test
    public void submitRepairReportOfStation() {
        ChargerDetailsActivity details = openDetails();
        // onRightClick is the title-bar action. It starts the repair screen with the site number
        // as an extra, and the test then starts that screen itself from the intent.
        details.onRightClick();
        Intent i = nextIntent(details, ChargerRepairActivity.class);
        assertEquals(SITE, i.getStringExtra("extra2_charger_repair_site_number"));
        final ChargerRepairActivity a = start(ChargerRepairActivity.class, i);
        final AutoWarpGroup kinds = (AutoWarpGroup) a.findViewById(R.id.mRepairKindGroup);
        // Repair kinds arrive asynchronously as check boxes. The first kind is chosen and details
        // are typed, and a successful submit finishes the screen and toasts the success string.
        waitUntil("repair kinds", () -> kinds.getChildCount() > 0);
        ((CheckBox) kinds.getChildAt(0)).setChecked(true);
        ((EditText) a.findViewById(R.id.mRepairDetailsEt)).setText("枪头插不进去");
        a.findViewById(R.id.mSubmitRepairBtn).performClick();
        waitUntil("report sent", a::isFinishing);
        assertEquals(a.getString(R.string.tip_repair_success), lastToast());
    }

    @Test
    public void typedChargerCodeReachesChargeScreen() {
        ChargerCodeActivity a = start(ChargerCodeActivity.class);
        // An empty code sets an error on the field synchronously.
        a.findViewById(R.id.mChargeBtn).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.mChargerCodeEt)).getError());

        ((EditText) a.findViewById(R.id.mChargerCodeEt)).setText("10010001");
        a.findViewById(R.id.mChargeBtn).performClick();
        // Once the backend knows code 10010001, the charge screen is started. Its intent carries a
        // serialized ChargerByCodeEntity holding the terminal code and the name of site SITE.
        waitUntil("charge screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = nextIntent(a, ChargeStartActivity.class);
        ChargerByCodeEntity e = (ChargerByCodeEntity) i.getSerializableExtra("extra2_charger_start_entity");
        assertEquals("10010001", e.terminalCode);
        assertEquals(SITE_NAME, e.siteName);
    }

    @Test
    public void pickedCityIsPosted() {
        final CityListActivity a = start(CityListActivity.class);
        final ListView list = (ListView) a.findViewById(R.id.list_view);
        // The wait needs more than three entries so that position 3 exists. performItemClick
        // passes a null view and id 0, and picking a city posts a CityChangeEvent and finishes the
        // screen.
        waitUntil("cities", () -> list.getAdapter().getCount() > 3);
        list.performItemClick(null, 3, 0);
        idle();
        assertTrue(a.isFinishing());
        CityChangeEvent e = (CityChangeEvent) events.get(0);
        assertTrue(e.city.length() > 0);
        assertTrue(Double.parseDouble(e.latitude) != 0);
    }

    @Test
    public void chosenFilterIsStoredAndPosted() {
        ChargerFilterActivity a = start(ChargerFilterActivity.class);
        RadioGroup type = (RadioGroup) a.findViewById(R.id.mStationType);
        RadioGroup status = (RadioGroup) a.findViewById(R.id.mStationStatus);
        ((CheckBox) findText(type, "直流快充")).setChecked(true);
        ((CheckBox) status.getChildAt(0)).setChecked(true);
        a.findViewById(R.id.mFilterBtn).performClick();
        assertTrue(a.isFinishing());
        // 直流快充 asks for DC piles (pileType 1)
        assertEquals("1", AppApplication.getFilter().get("pileType"));
        // The first status option is stored as siteStatus 1, and the first event posted is a
        // STATUS_FILTER FilterEvent.
        assertEquals("1", AppApplication.getFilter().get("siteStatus"));
        assertEquals(FilterEvent.STATUS_FILTER, ((FilterEvent) events.get(0)).status);

        // reopened, the screen shows the stored filter; reset and confirm clears it
        ChargerFilterActivity again = start(ChargerFilterActivity.class);
        assertTrue(((CheckBox) findText(again.findViewById(R.id.mStationType), "直流快充")).isChecked());
        // onRightClick resets the form, and confirming then empties the stored filter and posts
        // STATUS_CLEAR as the second event.
        again.onRightClick();
        again.findViewById(R.id.mFilterBtn).performClick();
        assertTrue(AppApplication.getFilter().isEmpty());
        assertEquals(FilterEvent.STATUS_CLEAR, ((FilterEvent) events.get(1)).status);
    }

    @Test
    public void addressSearchBackArrowClosesIt() {
        SearchPositionActivity a = start(SearchPositionActivity.class);
        // The back arrow finishes the screen without returning a result.
        a.findViewById(R.id.back_img).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchedAddressReturnsPickedPoint() {
        Intent i = intent(SearchPositionActivity.class);
        i.putExtra("latlng", new LatLng(39.90, 116.40));
        final SearchPositionActivity a = start(SearchPositionActivity.class, i);
        // AMap's input-tips service cannot be reached here: its answer is handed to the screen
        Tip tip = new Tip();
        tip.setName("王府井");
        tip.setDistrict("北京市东城区");
        tip.setPostion(new LatLonPoint(39.914, 116.411));
        List<Tip> tips = new ArrayList<>();
        tips.add(tip);
        // The tips callback is called directly. Its second argument is the result code that AMap's
        // callback carries.
        a.onGetInputtips(tips, 1000);
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view);
        // Ui.row finds the recycler row showing the tip name. The start point and the tip are
        // about 1.8 km apart, and the distance label ends in km.
        waitUntil("tip row", () -> Ui.row(list, "王府井") != null);
        assertTrue(text(Ui.row(list, "王府井"), R.id.distance).endsWith("km"));
        // Picking a row sets RESULT_OK, returns the tip name as "title" and its point as "lp", and
        // finishes the screen.
        Ui.row(list, "王府井").performClick();
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("王府井", result.getStringExtra("title"));
        LatLonPoint lp = result.getParcelableExtra("lp");
        assertEquals(39.914, lp.getLatitude(), 1e-6);
    }
}
