// Part of the backend stand-in: stands in for the charging platform's invoice (fapiao) endpoints.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Invoice titles and invoices. A paid public charging order ({@link Store.Order#invoiced}) or a paid occupancy fee
 * ({@link Store.OccupyFee#invoiced}) can be invoiced once;
 * an invoice is being issued (processingStatus 1) for a day of the stand-in's clock and is issued
 * (2) after that; while it is being issued it can be cancelled, which makes its orders invoiceable again.
 */
public class InvoiceRoutes implements Module {

    static final long ISSUE_DELAY = 24L * 3600000;

    static class Title {
        int id;
        String phone;
        /** 1 company, 2 personal. */
        int invoiceType;
        String riseText;
        String taxNo;
        String email;
        /** 1 default, 2 not. */
        int defaultSelection = 2;
    }

    static class Invoice {
        String id;
        String phone;
        /** 1 charging orders, 2 occupancy fees. */
        int invoiceYpe;
        int invoiceType;
        int titleId;
        String riseText;
        String taxNo;
        String email;
        double chargingFee;
        double serviceFee;
        double total;
        final List<String> orderNos = new ArrayList<>();
        long applyTime;
        boolean cancelled;
    }

    private final List<Title> titles = new ArrayList<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private int invoiceSeq;

    @Override
    public void reset(Store store) {
        titles.clear();
        invoices.clear();
        invoiceSeq = 0;
        Store.User u = store.user(Store.SEED_PHONE);
        if (u != null) {
            Title t = new Title();
            t.id = store.nextId();
            t.phone = u.phone;
            t.invoiceType = 2;
            t.riseText = "张三";
            t.taxNo = "110101199001011234";
            t.email = "zhangsan@example.com";
            t.defaultSelection = 1;
            titles.add(t);
        }
    }

    @Override
    public void install(BackendServer.Registry r) {
        r.add("invoice/getInvoiceRiseList.json", this::titleList);
        r.add("invoice/saveInvoiceRise.json", this::saveTitle);
        r.add("invoice/getUserOrerCanInvoice.json", this::chargeOrdersToInvoice);
        r.add("invoice/getUserorderOccupyFeeCanInvoice.json", this::occupyFeesToInvoice);
        r.add("invoice/userInvoice.json", this::submit);
        r.add("invoice/findInvoice.json", this::invoiceList);
        r.add("invoice/findInvoiceInfo.json", this::invoiceDetails);
        r.add("invoice/cancelOrder.json", this::cancel);
    }

    // ------------------------------------------------------------------------------ titles

    private static Map<String, Object> titleEntity(Title t) {
        return Json.obj("id", t.id, "userId", t.phone, "riseText", t.riseText,
                "taxpayerIdentificationNumber", t.taxNo, "email", t.email,
                "status", t.invoiceType == 1 ? 1 : 0, "defaultSelection", t.defaultSelection,
                "invoiceType", t.invoiceType);
    }

    private Object titleList(Req req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (Title t : titles) {
            if (t.phone.equals(u.phone)) {
                list.add(titleEntity(t));
            }
        }
        return list;
    }

    /** Checks shared by titles and invoices: a name, a tax number for a company, a valid e-mail address. */
    static void checkTitle(int invoiceType, String riseText, String taxNo, String email) {
        if (invoiceType != 1 && invoiceType != 2) {
            throw new Fail("请选择抬头类型");
        }
        if (riseText == null || riseText.trim().isEmpty()) {
            throw new Fail("请输入发票抬头");
        }
        if (invoiceType == 1) {
            if (taxNo == null || taxNo.trim().isEmpty()) {
                throw new Fail("企业抬头须填写税号");
            }
            if (!taxNo.trim().matches("[0-9A-Za-z]{15,20}")) {
                throw new Fail("税号格式错误");
            }
        }
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail("邮箱格式错误");
        }
    }

    /** Creates (no id) or updates a title of the user; defaultSelection 1 makes it the only default. */
    private Object saveTitle(Req req) {
        Store.User u = req.user();
        int type = req.intv("invoiceType", 0);
        String riseText = req.str("riseText", "").trim();
        String taxNo = req.str("taxpayerIdentificationNumber", "").trim();
        String email = req.str("email", "").trim();
        checkTitle(type, riseText, taxNo, email);
        Title t = null;
        if (req.has("id")) {
            int id = req.intv("id", -1);
            for (Title x : titles) {
                if (x.id == id && x.phone.equals(u.phone)) {
                    t = x;
                }
            }
            if (t == null) {
                throw new Fail("发票抬头不存在");
            }
        } else {
            t = new Title();
            t.id = req.store.nextId();
            t.phone = u.phone;
            titles.add(t);
        }
        t.invoiceType = type;
        t.riseText = riseText;
        t.taxNo = taxNo;
        t.email = email;
        boolean hasOtherDefault = false;
        for (Title x : titles) {
            if (x != t && x.phone.equals(u.phone) && x.defaultSelection == 1) {
                hasOtherDefault = true;
            }
        }
        t.defaultSelection = req.intv("defaultSelection", 2) == 1 || !hasOtherDefault ? 1 : 2;
        if (t.defaultSelection == 1) {
            for (Title x : titles) {
                if (x != t && x.phone.equals(u.phone)) {
                    x.defaultSelection = 2;
                }
            }
        }
        return Envelope.ok("保存成功", null);
    }

    // ------------------------------------------------------------------------------ what can be invoiced

    /** The amount an order is invoiced for: what was paid for it. */
    static double invoiceAmount(Store store, Store.Order o) {
        return Store.round2(o.paidAmount > 0 ? o.paidAmount : o.amount(store.now()));
    }

    private static boolean invoiceable(Store.Order o, String phone) {
        return o.userPhone.equals(phone) && o.phase == Store.Phase.PAID && o.isOpen == 0 && !o.invoiced;
    }

    private Object chargeOrdersToInvoice(Req req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (Store.Order o : req.store.ordersOf(u.phone)) {
            if (invoiceable(o, u.phone)) {
                Map<String, Object> row = StationRoutes.orderRow(req.store, o);
                row.put("orderAmount", Store.money(invoiceAmount(req.store, o)));
                list.add(row);
            }
        }
        return list;
    }

    private static boolean invoiceable(Store.OccupyFee f, String phone) {
        return phone.equals(f.userPhone) && f.status == 2 && !f.invoiced;
    }

    /** Paid occupancy fees not yet invoiced (OrderOccupyFreeEntity rows). */
    private Object occupyFeesToInvoice(Req req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (int i = req.store.occupyFees.size() - 1; i >= 0; i--) {
            Store.OccupyFee f = req.store.occupyFees.get(i);
            if (invoiceable(f, u.phone)) {
                Map<String, Object> row = ChargeRoutes.fee(f);
                row.put("userId", u.id);
                list.add(row);
            }
        }
        return list;
    }

    /** The user's occupancy fee by its charging order number (what the app sends) or its own number. */
    private static Store.OccupyFee fee(Store store, String no, String phone) {
        for (Store.OccupyFee f : store.occupyFees) {
            if (phone.equals(f.userPhone) && (no.equals(f.orderNo) || no.equals(f.occupyOrderNo))) {
                return f;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------ invoices

    private Object submit(Req req) {
        Store.User u = req.user();
        int kind = req.intv("invoiceYpe", 1);
        if (kind != 1 && kind != 2) {
            throw new Fail("发票类型错误");
        }
        int type = req.intv("invoiceType", 0);
        String riseText = req.str("riseText", "").trim();
        String taxNo = req.str("taxpayerIdentificationNumber", "").trim();
        String email = req.str("email", "").trim();
        checkTitle(type, riseText, taxNo, email);
        Set<String> nos = req.values("orderNos");
        if (nos.isEmpty()) {
            throw new Fail("请选择要开票的订单");
        }
        List<Store.Order> orders = new ArrayList<>();
        List<Store.OccupyFee> fees = new ArrayList<>();
        for (String no : nos) {
            if (kind == 2) {
                Store.OccupyFee f = fee(req.store, no, u.phone);
                if (f == null) {
                    throw new Fail("订单不存在: " + no);
                }
                if (!invoiceable(f, u.phone)) {
                    throw new Fail(f.invoiced ? "订单已开票: " + no : "订单未支付，不能开票: " + no);
                }
                fees.add(f);
                continue;
            }
            Store.Order o = req.store.order(no);
            if (o == null || o.deleted || !o.userPhone.equals(u.phone)) {
                throw new Fail("订单不存在: " + no);
            }
            if (!invoiceable(o, u.phone)) {
                throw new Fail(o.invoiced ? "订单已开票: " + no : "订单未支付，不能开票: " + no);
            }
            orders.add(o);
        }
        Invoice inv = new Invoice();
        inv.id = "J" + req.store.newOrderNo().substring(0, 14) + String.format("%04d", ++invoiceSeq);
        inv.phone = u.phone;
        inv.invoiceYpe = kind;
        inv.invoiceType = type;
        inv.titleId = req.intv("riseTextId", 0);
        inv.riseText = riseText;
        inv.taxNo = taxNo;
        inv.email = email;
        inv.applyTime = req.now();
        for (Store.Order o : orders) {
            long stop = o.stopTime;
            inv.chargingFee += o.charge(stop);
            inv.serviceFee += o.service(stop);
            inv.total += invoiceAmount(req.store, o);
            inv.orderNos.add(o.orderNo);
            o.invoiced = true;
        }
        for (Store.OccupyFee f : fees) {
            inv.total += f.orderAmount;
            inv.orderNos.add(f.orderNo);
            f.invoiced = true;
        }
        inv.chargingFee = Store.round2(inv.chargingFee);
        inv.serviceFee = Store.round2(inv.serviceFee);
        inv.total = Store.round2(inv.total);
        invoices.add(inv);
        return Envelope.ok("提交成功", Json.obj("id", inv.id));
    }

    private boolean issued(Req req, Invoice inv) {
        return req.now() - inv.applyTime >= ISSUE_DELAY;
    }

    private Map<String, Object> invoiceEntity(Req req, Invoice inv) {
        boolean issued = issued(req, inv);
        List<Object> orders = new ArrayList<>();
        for (String no : inv.orderNos) {
            orders.add(Json.obj("orderNo", no));
        }
        return Json.obj("id", inv.id, "userId", inv.phone, "applyTime", inv.applyTime,
                "riseText", inv.riseText, "riseTextId", inv.titleId, "taxpayerIdentificationNumber", inv.taxNo,
                "email", inv.email, "remarks", "", "invoiceYpe", inv.invoiceYpe, "invoiceType", inv.invoiceType,
                "grantTime", issued ? inv.applyTime + ISSUE_DELAY : 0, "totalInvoicing", inv.total,
                "processingStatus", issued ? 2 : 1, "userType", inv.invoiceType, "orderNum", inv.orderNos.size(),
                "chargingFee", inv.chargingFee, "serviceFee", inv.serviceFee,
                "accountNumber", issued ? "0" + inv.id.substring(1) : "", "ifReInvoice", 1,
                "invoiceOrderList", orders);
    }

    private Invoice invoice(Req req, Store.User u) {
        String id = req.need("invoiceId");
        for (Invoice inv : invoices) {
            if (inv.id.equals(id) && inv.phone.equals(u.phone) && !inv.cancelled) {
                return inv;
            }
        }
        throw new Fail("发票不存在");
    }

    private Object invoiceList(Req req) {
        Store.User u = req.user();
        int kind = req.intv("type", 1);
        List<Object> list = new ArrayList<>();
        for (int i = invoices.size() - 1; i >= 0; i--) {
            Invoice inv = invoices.get(i);
            if (inv.phone.equals(u.phone) && inv.invoiceYpe == kind && !inv.cancelled) {
                list.add(invoiceEntity(req, inv));
            }
        }
        return list;
    }

    private Object invoiceDetails(Req req) {
        return invoiceEntity(req, invoice(req, req.user()));
    }

    private Object cancel(Req req) {
        Store.User u = req.user();
        Invoice inv = invoice(req, u);
        if (issued(req, inv)) {
            throw new Fail("发票已开具，不能取消");
        }
        inv.cancelled = true;
        for (String no : inv.orderNos) {
            if (inv.invoiceYpe == 2) {
                Store.OccupyFee f = fee(req.store, no, u.phone);
                if (f != null) {
                    f.invoiced = false;
                }
                continue;
            }
            Store.Order o = req.store.order(no);
            if (o != null) {
                o.invoiced = false;
            }
        }
        return Envelope.ok("取消成功", null);
    }
}
