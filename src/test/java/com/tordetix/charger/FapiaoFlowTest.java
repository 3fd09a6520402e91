/*
 * Drives the invoice screens with a logged-in seeded phone: choosing chargeable orders, submitting
 * a person or company invoice, managing saved titles, cancelling an issued invoice and opening the
 * instructions. pickTwoChargingOrders is the shared entry, ticking the first two rows of the
 * can-be-invoiced list and following the next-step button to FapiaoSubmitActivity, and fill writes
 * title, tax number and email there. List state is read through rows(), which returns shown list
 * children that carry a given view id, so counts rise and fall with the backend data between
 * screens.
 */
package com.tordetix.charger;

import static com.tordetix.charger.Ui.findText;
import static com.tordetix.charger.Ui.lastToast;
import static com.tordetix.charger.Ui.next;
import static com.tordetix.charger.Ui.row;
import static com.tordetix.charger.Ui.start;
import static com.tordetix.charger.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.tordetix.charger.ui.FapiaoDetailsActivity;
import com.tordetix.charger.ui.FapiaoInfoActivity;
import com.tordetix.charger.ui.FapiaoListActivity;
import com.tordetix.charger.ui.FapiaoSubmitActivity;
import com.tordetix.charger.ui.FapiaoTitleAddActivity;
import com.tordetix.charger.ui.FapiaoTitleListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Invoices (fapiao) through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen, so every row of the short lists is laid out
public class FapiaoFlowTest {

    @Before
    public void setUp() {
        // Each test starts from reset backend data, so counts such as the number of invoiceable
        // orders compare within one test.
        TestBackend.start();
        TestBackend.reset();
        TestBackend.login("13800138000");
    }

    /** Shown rows of a list that carry the given view (list rows, not the list's header/footer). */
    private static List<View> rows(RecyclerView list, int id) {
        List<View> rows = new ArrayList<>();
        // A null or hidden list yields an empty list rather than failing, which lets waits begin
        // before the list exists; only attached children are seen.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            // Header and footer children lack the id and are skipped.
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static FapiaoSubmitActivity pickTwoChargingOrders(FapiaoListActivity list) {
        // At least two rows must be laid out before the first two are ticked.
        waitUntil("orders that can be invoiced", () -> rows(list.findViewById(R.id.recycler_view_charge_list_can),
                R.id.mCheckBoxCharge).size() >= 2);
        List<View> rows = rows(list.findViewById(R.id.recycler_view_charge_list_can), R.id.mCheckBoxCharge);
        ((CheckBox) rows.get(0).findViewById(R.id.mCheckBoxCharge)).setChecked(true);
        ((CheckBox) rows.get(1).findViewById(R.id.mCheckBoxCharge)).setChecked(true);
        // The label 已选2个订单 confirms both ticks registered before moving on.
        waitUntil("count", () -> "已选2个订单".equals(((TextView) list.findViewById(R.id.mSelectedCountCharge)).getText().toString()));
        list.findViewById(R.id.mNextStepCharge).performClick();
        return next(list, FapiaoSubmitActivity.class);
    }

    private static void fill(FapiaoSubmitActivity submit, String title, String taxNo) {
        ((EditText) submit.findViewById(R.id.mFapiaoNameEt)).setText(title);
        ((EditText) submit.findViewById(R.id.mFapiaoNoEt)).setText(taxNo);
        ((EditText) submit.findViewById(R.id.mEmailEt)).setText("me@example.com");
    }

    @Test
    public void submitTwoOrdersToAPersonAndFindTheInvoiceIssued() {
        FapiaoListActivity list = start(FapiaoListActivity.class);
        FapiaoSubmitActivity submit = pickTwoChargingOrders(list);
        // The first char of mTotalCharge is dropped, so a label "X12.50" gives "12.50", which the
        // submit screen's total must match exactly.
        String total = ((TextView) list.findViewById(R.id.mTotalCharge)).getText().toString().substring(1);
        assertEquals(total, ((TextView) submit.findViewById(R.id.mTotalMoneyTv)).getText().toString());
        assertEquals("共2笔订单", ((TextView) submit.findViewById(R.id.mTotalOrderTv)).getText().toString());

        ((RadioButton) submit.findViewById(R.id.mTypePerson)).setChecked(true);
        // The person type is chosen before filling, and that form's tax field takes the given
        // number.
        fill(submit, "李四", "110105194912310021");
        submit.findViewById(R.id.mSubmitBtn).performClick();
        // A successful submit finishes the submit screen, shows 提交成功 and also finishes the order
        // list it came from.
        waitUntil("submitted", submit::isFinishing);
        assertEquals("提交成功", lastToast());
        assertTrue("the order list closes after a submit", list.isFinishing());

        FapiaoListActivity again = start(FapiaoListActivity.class);
        // A new list screen's invoiced tab must show the same total on an issued invoice row; the
        // invoiced list is null-checked first because it may not exist before the tab is chosen.
        again.findViewById(R.id.mRadioChargeButtonInvoiced).performClick();
        waitUntil("issued invoice listed", () -> again.findViewById(R.id.recycler_view_charge_list_invoiced) != null
                && findText(again.findViewById(R.id.recycler_view_charge_list_invoiced), total) != null);
    }

    @Test
    public void companyTitleWithoutTaxNumberIsRefused() {
        FapiaoListActivity list = start(FapiaoListActivity.class);
        FapiaoSubmitActivity submit = pickTwoChargingOrders(list);
        ((RadioButton) submit.findViewById(R.id.mTypeCompany)).setChecked(true);
        fill(submit, "某某科技有限公司", "");
        submit.findViewById(R.id.mSubmitBtn).performClick();
        // A company title with an empty tax number is caught on the form: the field's error is set
        // and the screen stays open.
        assertEquals("请输入税号", ((EditText) submit.findViewById(R.id.mFapiaoNoEt)).getError().toString());
        assertFalse(submit.isFinishing());
    }

    @Test
    public void addATitleEditItAndMakeItTheDefault() {
        FapiaoTitleListActivity titles = start(FapiaoTitleListActivity.class);
        titles.findViewById(R.id.mAddBtn).performClick();
        // The same FapiaoTitleAddActivity serves adding and, when a listed row is tapped, editing
        // with its fields filled in.
        FapiaoTitleAddActivity add = next(titles, FapiaoTitleAddActivity.class);
        ((EditText) add.findViewById(R.id.mFapiaoNameEt)).setText("测试科技有限公司");
        ((EditText) add.findViewById(R.id.mFapiaoNoEt)).setText("91110000000000000X");
        ((EditText) add.findViewById(R.id.mEmailEt)).setText("tax@example.com");
        add.findViewById(R.id.mSubmitBtn).performClick();
        waitUntil("added", add::isFinishing);

        RecyclerView list = titles.findViewById(R.id.recycler_view);
        waitUntil("title listed", () -> row(list, "测试科技有限公司") != null);
        row(list, "测试科技有限公司").performClick();
        FapiaoTitleAddActivity edit = next(titles, FapiaoTitleAddActivity.class);
        assertEquals("91110000000000000X", ((EditText) edit.findViewById(R.id.mFapiaoNoEt)).getText().toString());
        ((EditText) edit.findViewById(R.id.mFapiaoNameEt)).setText("测试科技股份公司");
        ((Switch) edit.findViewById(R.id.mDefaultSwitch)).setChecked(true);
        edit.findViewById(R.id.mSubmitBtn).performClick();
        waitUntil("saved", edit::isFinishing);

        // The renamed title must show the default marker, and the old name must match no row, so
        // the edit replaced the title instead of adding one.
        waitUntil("edited title listed", () -> row(list, "测试科技股份公司") != null);
        View edited = row(list, "测试科技股份公司");
        assertEquals("测试科技股份公司", ((TextView) edited.findViewById(R.id.mFapiaoTitleLabel)).getText().toString());
        assertEquals(View.VISIBLE, edited.findViewById(R.id.mDefaultLabel).getVisibility());
        assertEquals(null, row(list, "测试科技有限公司"));
    }

    @Test
    public void cancelAnIssuedInvoiceAndItsOrdersCanBeInvoicedAgain() {
        FapiaoListActivity list = start(FapiaoListActivity.class);
        FapiaoSubmitActivity submit = pickTwoChargingOrders(list);
        // The count is taken while both ticked orders are still listed, so after issuing the list
        // must hold two fewer.
        int before = rows(list.findViewById(R.id.recycler_view_charge_list_can), R.id.mCheckBoxCharge).size();
        fill(submit, "某某科技有限公司", "91110000000000000X");
        submit.findViewById(R.id.mSubmitBtn).performClick();
        waitUntil("submitted", submit::isFinishing);

        FapiaoListActivity issued = start(FapiaoListActivity.class);
        waitUntil("invoiced orders left the list", () -> issued.findViewById(R.id.error_layout_charge_list_can) != null
                && rows(issued.findViewById(R.id.recycler_view_charge_list_can), R.id.mCheckBoxCharge).size() == before - 2);
        issued.findViewById(R.id.mRadioChargeButtonInvoiced).performClick();
        // After a reset and one submit, exactly one issued invoice is expected.
        waitUntil("invoice listed", () -> rows(issued.findViewById(R.id.recycler_view_charge_list_invoiced),
                R.id.mFapiaoStatus).size() == 1);
        rows(issued.findViewById(R.id.recycler_view_charge_list_invoiced), R.id.mFapiaoStatus).get(0).performClick();

        FapiaoDetailsActivity details = next(issued, FapiaoDetailsActivity.class);
        assertNotNull(findText(details, "发票号码"));
        // mCancelBtn must become VISIBLE before it is tapped.
        waitUntil("cancel offered", () -> details.findViewById(R.id.mCancelBtn).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.mCancelBtn).performClick();
        waitUntil("cancelled", details::isFinishing);
        assertEquals("取消成功", lastToast());

        FapiaoListActivity after = start(FapiaoListActivity.class);
        // Cancelling returns both orders, bringing the count back to before.
        waitUntil("orders back in the list", () -> rows(after.findViewById(R.id.recycler_view_charge_list_can),
                R.id.mCheckBoxCharge).size() == before);
    }

    @Test
    public void titleBarInfoOpensTheInvoiceInstructions() {
        FapiaoListActivity list = start(FapiaoListActivity.class);
        // The list's title-bar right button opens FapiaoInfoActivity, checked by the text 纳税人识别号.
        list.onRightClick();
        FapiaoInfoActivity info = next(list, FapiaoInfoActivity.class);
        assertNotNull(findText(info, "纳税人识别号"));
    }
}
