// Part of the backend stand-in: stands in for the charging platform's wallet endpoints (balance,
// top-up orders, records, withdrawals, coupons, charging and gift cards).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The wallet of a user is {@link Store.User#balance}; coupons and cards live in the core store.
 * <ul>
 * <li>A WeChat top-up (pay/createPayRecord) only creates a waiting pay record and the prepay request:
 * WeChat pay is a billing service that nothing here pays, so the balance never changes by it.</li>
 * <li>A charging-card top-up from the wallet (accountRecharge/rechargeForCard) moves money from the balance
 * to the card.</li>
 * <li>A withdrawal (refund/appRefund) lowers the balance at once and is listed as pending; the first one
 * of a user asks for an account to pay it to (jumpMark), which refundUserInfoRegister records.</li>
 * </ul>
 */
public class WalletRoutes implements Module {

    /** Smallest top-up in yuan and the preset amounts of the top-up screen. */
    static final String MIN_RECHARGE = "10";
    static final String PRESET_AMOUNTS = "50,100,200,500";

    static class PayRecord {
        int id;
        String recordNo;
        String phone;
        double amt;
        /** 1 wallet top-up, 2 charging-card top-up, 3 arrears. */
        int type;
        /** 1 WeChat, 2 Alipay, 4 mini program, 5 balance, 10 card. */
        int payType;
        /** 1 waiting, 2 paid, 3 failed. */
        int payStatus;
        String cardCode = "";
        long createTime;
        long updateTime;
        String remark = "";
    }

    static class Withdrawal {
        int id;
        String phone;
        double amt;
        String reasons;
        String remark;
        long createTime;
        /** 0 pending, 1 done, 2 failed. */
        int refundStatus = 0;
        /** 1 back along the way it was paid, 2 to an account the user gave. */
        int refundType = 1;
        boolean needsAccount;
    }

    static class RefundAccount {
        /** 1 Alipay, 2 bank card. */
        int way;
        String alipayAccount = "";
        String accountName = "";
        String bankCard = "";
        String bankOfDeposit = "";
    }

    private final List<PayRecord> payRecords = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final Map<String, RefundAccount> refundAccounts = new LinkedHashMap<>();
    /** Gift-card redeem codes not yet used: code -> value. */
    private final Map<String, Double> giftCodes = new LinkedHashMap<>();

    @Override
    public void reset(Store store) {
        payRecords.clear();
        withdrawals.clear();
        refundAccounts.clear();
        giftCodes.clear();
        giftCodes.put("GIFT0050", 50.0);
        giftCodes.put("GIFT0100", 100.0);
        giftCodes.put("GIFT0200", 200.0);
        // charging cards the operator has issued and nobody has bound yet
        for (String no : new String[]{"C100000002", "C100000003"}) {
            if (store.card(no) == null) {
                Store.Card c = new Store.Card();
                c.cardNo = no;
                c.cardName = "充电卡";
                c.cardType = 2;
                c.amount = 0;
                c.owner = "";
                store.cards.add(c);
            }
        }
        // the seed user's earlier top-up, paid with WeChat
        Store.User u = store.user(Store.SEED_PHONE);
        if (u != null) {
            PayRecord r = addPayRecord(store, u.phone, 100, 1, 1, 2, "");
            r.createTime = store.now() - 7L * 24 * 3600000;
            r.updateTime = r.createTime + 5000;
        }
    }

    private PayRecord addPayRecord(Store store, String phone, double amt, int type, int payType, int payStatus,
                                   String cardCode) {
        PayRecord r = new PayRecord();
        r.id = store.nextId();
        r.recordNo = "R" + store.newOrderNo();
        r.phone = phone;
        r.amt = amt;
        r.type = type;
        r.payType = payType;
        r.payStatus = payStatus;
        r.cardCode = cardCode;
        r.createTime = store.now();
        r.updateTime = r.createTime;
        payRecords.add(r);
        return r;
    }

    @Override
    public void install(BackendServer.Registry r) {
        r.add("user/getMyAccount.json", this::wallet);
        r.add("pay/getPayRecordRange.json", this::rechargeRange);
        r.add("chargelimit/getChargeLimit.json", this::chargeLimit);
        r.add("pay/createPayRecord.json", this::createPayRecord);
        r.add("accountRecharge/rechargeForCard.json", this::rechargeForCard);
        r.add("pay/list.json", this::payList);
        r.add("pay/get.json", this::payRecord);
        r.add("refund/appRefund.json", this::withdraw);
        r.add("refundUserInfo/refundUserInfoRegister.json", this::registerRefundAccount);
        r.add("refund/list.json", this::withdrawList);
        r.add("coupon/couponList.json", this::myCoupons);
        r.add("coupon/couponPayList.json", this::payCoupons);
        r.add("coupon/getCouponList.json", this::claimableCoupons);
        r.add("coupon/getCouponCount.json", this::claimableCount);
        r.add("coupon/userGetCoupon.json", this::claimCoupon);
        r.add("card/cardList.json", this::cardList);
        r.add("card/saveGiftCard.json", this::redeemGiftCard);
        r.add("card/saveChargeCard.json", this::bindChargeCard);
        r.add("card/deleteCard.json", this::deleteCard);
    }

    // ------------------------------------------------------------------------------ balance, top-up

    private Object wallet(Req req) {
        Store.User u = req.user();
        double balance = Store.round2(u.balance);
        return Json.obj("amount", balance, "userAmount", Math.max(0, balance), "carAmount", 0.0);
    }

    private Object rechargeRange(Req req) {
        return Json.obj("money", MIN_RECHARGE, "rangeMoney", PRESET_AMOUNTS);
    }

    private Object chargeLimit(Req req) {
        return Json.obj("limitMoney", MIN_RECHARGE);
    }

    private static double amount(Req req, String name) {
        double amt;
        try {
            amt = Double.parseDouble(req.need(name));
        } catch (NumberFormatException e) {
            throw new Fail("金额格式错误");
        }
        if (amt <= 0 || Double.isNaN(amt) || Double.isInfinite(amt)) {
            throw new Fail("金额必须大于0");
        }
        return Store.round2(amt);
    }

    /**
     * A top-up order (type 1 wallet, 2 charging card cardCode, 3 arrears) paid with WeChat (payType 1): the
     * record waits for a payment that never comes; the reply is the request the WeChat SDK would get.
     */
    private Object createPayRecord(Req req) {
        Store.User u = req.user();
        double amt = amount(req, "amt");
        int type = req.intv("type", 1);
        int payType = req.intv("payType", 1);
        if (type < 1 || type > 3) {
            throw new Fail("充值类型错误");
        }
        if (payType != 1) {
            throw new Fail("不支持的支付方式");
        }
        if (type == 3) {
            if (u.balance >= 0) {
                throw new Fail("当前没有欠费");
            }
        } else if (amt < Double.parseDouble(MIN_RECHARGE)) {
            throw new Fail("最低充值金额为" + MIN_RECHARGE + "元");
        }
        String cardCode = "";
        if (type == 2) {
            Store.Card c = ownCard(req, u, req.need("cardCode"));
            if (c.cardType != 2) {
                throw new Fail("礼品卡不能充值");
            }
            cardCode = c.cardNo;
        }
        PayRecord r = addPayRecord(req.store, u.phone, amt, type, payType, 1, cardCode);
        String nonce = req.store.randomHex(32);
        String timestamp = String.valueOf(req.now() / 1000);
        String prepayId = "wx" + req.store.randomHex(30);
        // The sign here is random hex, not a signature computed over these fields as WeChat Pay
        // requires, so the WeChat client would not accept this payment request.
        return Json.obj("partnerid", "1900000109", "prepayid", prepayId, "noncestr", nonce,
                "timestamp", timestamp, "sign", req.store.randomHex(32).toUpperCase(Locale.ROOT),
                "parametersStr", "", "subject", "账户充值", "body", "账户充值" + Store.money(amt) + "元",
                "notify_url", "", "total_fee", String.valueOf(Math.round(amt * 100)),
                "recordno", r.recordNo, "recordNo", r.recordNo);
    }

    /** Tops a charging card up from the wallet balance. */
    private Object rechargeForCard(Req req) {
        Store.User u = req.user();
        Store.Card c = ownCard(req, u, req.need("cardCode"));
        if (c.cardType != 2) {
            throw new Fail("礼品卡不能充值");
        }
        double amt = amount(req, "amt");
        if (amt < Double.parseDouble(MIN_RECHARGE)) {
            throw new Fail("最低充值金额为" + MIN_RECHARGE + "元");
        }
        if (Store.round2(u.balance) < amt) {
            throw new Fail("账户余额不足");
        }
        u.balance = Store.round2(u.balance - amt);
        c.amount = Store.round2(c.amount + amt);
        addPayRecord(req.store, u.phone, amt, 2, 5, 2, c.cardNo).remark = "充值卡" + c.cardNo;
        return Envelope.ok("充值成功", null);
    }

    private static Map<String, Object> payRecordEntity(PayRecord r) {
        return Json.obj("id", r.id, "recordNo", r.recordNo, "amt", Store.money(r.amt), "createTime", r.createTime,
                "updateTime", r.updateTime, "type", r.type, "payType", r.payType, "payStatus", r.payStatus,
                "remark", r.remark);
    }

    private Object payList(Req req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (int i = payRecords.size() - 1; i >= 0; i--) {
            if (payRecords.get(i).phone.equals(u.phone)) {
                list.add(payRecordEntity(payRecords.get(i)));
            }
        }
        return req.page(list);
    }

    private Object payRecord(Req req) {
        Store.User u = req.user();
        String no = req.need("recordNo");
        for (PayRecord r : payRecords) {
            if (r.phone.equals(u.phone) && r.recordNo.equals(no)) {
                return payRecordEntity(r);
            }
        }
        throw new Fail("充值记录不存在");
    }

    // ------------------------------------------------------------------------------ withdrawals

    private Object withdraw(Req req) {
        Store.User u = req.user();
        double amt = amount(req, "refundAmt");
        if (amt > Store.round2(u.balance)) {
            throw new Fail("提现金额不能大于可提现余额");
        }
        Withdrawal w = new Withdrawal();
        w.id = req.store.nextId();
        w.phone = u.phone;
        w.amt = amt;
        w.reasons = req.str("refundProrestiesIds", "");
        w.remark = req.str("remark", "");
        w.createTime = req.now();
        w.needsAccount = !refundAccounts.containsKey(u.phone);
        w.refundType = w.needsAccount ? 2 : 1;
        withdrawals.add(w);
        u.balance = Store.round2(u.balance - amt);
        return Json.obj("jumpMark", w.needsAccount ? "1" : "", "refundId", String.valueOf(w.id));
    }

    /** refundWay 1: Alipay (alipayAccount, accountName); 2: bank (bankCard, accountName, bankOfDeposit). */
    private Object registerRefundAccount(Req req) {
        Store.User u = req.user();
        int id = req.intv("refundId", -1);
        Withdrawal w = null;
        for (Withdrawal x : withdrawals) {
            if (x.id == id && x.phone.equals(u.phone)) {
                w = x;
            }
        }
        if (w == null) {
            throw new Fail("提现申请不存在");
        }
        RefundAccount a = new RefundAccount();
        a.way = req.intv("refundWay", 0);
        a.accountName = req.need("accountName");
        if (a.way == 1) {
            a.alipayAccount = req.need("alipayAccount");
        } else if (a.way == 2) {
            a.bankCard = req.need("bankCard");
            a.bankOfDeposit = req.need("bankOfDeposit");
            if (!a.bankCard.replace(" ", "").matches("\\d{12,19}")) {
                throw new Fail("银行卡号格式错误");
            }
        } else {
            throw new Fail("请选择退款方式");
        }
        refundAccounts.put(u.phone, a);
        w.needsAccount = false;
        w.refundType = 2;
        return Envelope.ok("提交成功", null);
    }

    /** 12.5 -> "12.5", 110 -> "110". */
    static String plain(double d) {
        return new java.math.BigDecimal(Store.money(d)).stripTrailingZeros().toPlainString();
    }

    private Object withdrawList(Req req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            Withdrawal w = withdrawals.get(i);
            if (w.phone.equals(u.phone)) {
                list.add(Json.obj("id", w.id, "refundAmt", plain(w.amt), "createTime", w.createTime,
                        "refundStatus", w.refundStatus, "refundType", w.refundType));
            }
        }
        return req.page(list);
    }

    // ------------------------------------------------------------------------------ coupons

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(ms));
    }

    /** A CouponEntity; couponStatus 2 used, 0 expired, 1 usable; useStatus 1 = used. */
    static Map<String, Object> couponEntity(Store.Coupon c, long now, int employStatus) {
        int status = c.used ? 2 : c.end < now ? 0 : 1;
        return Json.obj("id", c.id, "couponStatus", status, "couponType", c.couponType,
                "couponAmount", c.couponAmount, "couponDiscount", c.couponDiscount, "fullMoney", c.fullMoney,
                "couponOption", c.couponOption, "timeLimitType", 0, "couponTerm", c.end,
                "startTimeStr", day(c.start), "endTimeStr", day(c.end), "useStatus", c.used ? 1 : 0,
                "employStatus", employStatus, "couponCity", c.siteIds.isEmpty() ? "全国" : "指定站点",
                "couponDistrict", c.siteIds.isEmpty() ? 1 : 0, "isChecked", false);
    }

    private Object myCoupons(Req req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        List<Store.Coupon> mine = req.store.couponsOf(u.phone);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Store.Coupon c = mine.get(i);
            list.add(couponEntity(c, req.now(), !c.used && c.end >= req.now() ? 1 : 0));
        }
        return req.page(list);
    }

    /** The user's coupons that can pay an order at siteId: unused, in their period, valid at the site. */
    private Object payCoupons(Req req) {
        Store.User u = req.user();
        String siteId = req.str("siteId", "");
        long now = req.now();
        List<Object> list = new ArrayList<>();
        for (Store.Coupon c : req.store.couponsOf(u.phone)) {
            if (c.used || c.end < now || c.start > now) {
                continue;
            }
            if (!c.siteIds.isEmpty() && !c.siteIds.contains(siteId)) {
                continue;
            }
            list.add(couponEntity(c, now, 1));
        }
        return req.page(list);
    }

    private static List<Store.Coupon> claimable(Store store) {
        List<Store.Coupon> list = new ArrayList<>();
        for (Store.Coupon c : store.coupons) {
            if ((c.owner == null || c.owner.isEmpty()) && !c.used && c.end >= store.now()) {
                list.add(c);
            }
        }
        return list;
    }

    private Object claimableCoupons(Req req) {
        req.user();
        List<Object> list = new ArrayList<>();
        for (Store.Coupon c : claimable(req.store)) {
            list.add(couponEntity(c, req.now(), 1));
        }
        return req.page(list);
    }

    private Object claimableCount(Req req) {
        req.user();
        return Json.obj("couponCount", claimable(req.store).size());
    }

    private Object claimCoupon(Req req) {
        Store.User u = req.user();
        Store.Coupon c = req.store.coupon(req.intv("couponId", -1));
        if (c == null) {
            throw new Fail("优惠券不存在");
        }
        if (c.owner != null && !c.owner.isEmpty()) {
            throw new Fail(c.owner.equals(u.phone) ? "您已领取该优惠券" : "优惠券已被领完");
        }
        if (c.end < req.now()) {
            throw new Fail("优惠券已过期");
        }
        c.owner = u.phone;
        return Envelope.ok("领取成功", null);
    }

    // ------------------------------------------------------------------------------ cards

    private static Store.Card ownCard(Req req, Store.User u, String cardNo) {
        Store.Card c = req.store.card(cardNo.trim());
        if (c == null || !u.phone.equals(c.owner)) {
            throw new Fail("卡不存在");
        }
        return c;
    }

    /**
     * cardType 2 charging cards, 3 gift cards; each is answered as card kind 3 (cash; 2, a VIP card, has no
     * top-up). byGreyType 1 greys out a used-up gift card.
     */
    private Object cardList(Req req) {
        Store.User u = req.user();
        int type = req.intv("cardType", 2);
        List<Object> list = new ArrayList<>();
        for (Store.Card c : req.store.cards) {
            if (u.phone.equals(c.owner) && c.cardType == type) {
                int grey = type == 3 && c.amount <= 0 ? 1 : 0;
                list.add(Json.obj("cardNo", c.cardNo, "cardName", c.cardName == null ? "" : c.cardName,
                        "cardAmount", Store.money(c.amount), "cardType", 3,
                        "msg", grey == 1 ? "礼品卡余额已用完" : "", "byGreyType", grey));
            }
        }
        return req.page(list);
    }

    /** A redeem code turns into a gift card of its value (card number = the code), once. */
    private Object redeemGiftCard(Req req) {
        Store.User u = req.user();
        String code = req.need("redeemCode").toUpperCase(Locale.ROOT);
        Double value = giftCodes.remove(code);
        if (value == null) {
            throw new Fail("兑换码无效或已被使用");
        }
        Store.Card c = new Store.Card();
        c.cardNo = code;
        c.cardName = "礼品卡";
        c.cardType = 3;
        c.amount = value;
        c.owner = u.phone;
        req.store.cards.add(c);
        return Envelope.ok("兑换成功", Json.obj("cardNo", c.cardNo, "cardAmount", Store.money(c.amount)));
    }

    /** Binds an issued charging card: the holder's phone must confirm with the SMS code it got (codeType 3). */
    private Object bindChargeCard(Req req) {
        Store.User u = req.user();
        String cardNo = req.need("cardNo");
        String phone = req.need("username");
        String idCard = req.need("idCard");
        String code = req.need("code");
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            throw new Fail("身份证号格式错误");
        }
        if (!req.store.checkCode(phone, code)) {
            throw new Fail("验证码错误");
        }
        Store.Card c = req.store.card(cardNo);
        if (c == null || c.cardType != 2) {
            throw new Fail("卡号不存在");
        }
        if (c.owner != null && !c.owner.isEmpty()) {
            throw new Fail(c.owner.equals(u.phone) ? "您已绑定该卡" : "该卡已被绑定");
        }
        req.store.useCode(phone, code);
        c.owner = u.phone;
        c.idCard = idCard;
        c.holder = phone;
        return Envelope.ok("绑定成功", null);
    }

    private Object deleteCard(Req req) {
        Store.User u = req.user();
        Store.Card c = ownCard(req, u, req.need("cardNo"));
        if (c.cardType == 3) {
            req.store.cards.remove(c);
        } else {
            // an issued charging card goes back to the operator with what is left on it
            c.owner = "";
            c.idCard = "";
            c.holder = "";
        }
        return Envelope.ok("删除成功", null);
    }
}
