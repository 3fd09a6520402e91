// Part of the backend stand-in: stations near a position, charger lookup by code, public charging
// from start to statement and payment, the user's orders and occupancy fees, as the operator's platform answers them.
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** site/screeningSite, site/qrCodeGet, card/pullDownCardList, charge/*, order/* (but collect*), orderOccupyFee/*. */
public class ChargeRoutes implements Module {

    /** Site whose orders carry the car-park coupon offer (activitySite 1). */
    static final String ACTIVITY_SITE = "1001";
    /** Site that asks for the car's plate before charging. */
    static final String PLATE_SITE = "1002";

    private final Set<String> parkCouponOrders = new HashSet<>();

    @Override
    public void reset(Store s) {
        parkCouponOrders.clear();
    }

    @Override
    public void install(BackendServer.Registry reg) {
        reg.add("site/screeningSite.json", this::nearSites);
        reg.add("site/qrCodeGet.json", this::byCode);
        reg.add("card/pullDownCardList.json", this::payTypes);
        reg.add("charge/newBeginCharge.json", this::start);
        reg.add("charge/newStopCharge.json", this::stop);
        reg.add("order/userFinishOrder.json", r -> {
            Store.Order o = ownOrder(r, r.need("orderNo"));
            if (o.phase != Store.Phase.CHARGING) {
                throw new Fail("订单已结束");
            }
            r.store.stopOrder(o, r.now());
            return Envelope.ok("订单已结束", null);
        });
        reg.add("order/getCurrentChargingSituation.json", this::situation);
        reg.add("order/checkOrder.json", r -> {
            Store.Order o = r.store.order(r.need("orderNo"));
            if (o == null) {
                throw new Fail("订单不存在");
            }
            return Json.obj("orderNo", o.orderNo, "orderStatus", enCharging(o), "chargingTime", o.elapsed(r.now()));
        });
        reg.add("order/checkOrderInfo.json", r -> {
            Store.User u = r.user();
            Store.Order o = r.store.openPublicOrder(u.phone);
            if (o == null) {
                return null;
            }
            Map<String, Object> m = details(r.store, o);
            m.put("orderStatus", o.phase == Store.Phase.CHARGING ? 1 : 2);
            return m;
        });
        reg.add("order/get.json", r -> details(r.store, ownOrder(r, r.need("orderNo"))));
        reg.add("order/list.json", this::orderList);
        reg.add("order/delOrder.json", r -> {
            Store.User u = r.user();
            Store.Order o = r.store.orderById(r.intv("id", -1));
            if (o == null || !o.userPhone.equals(u.phone) || o.deleted) {
                throw new Fail("订单不存在");
            }
            if (o.phase == Store.Phase.CHARGING || o.phase == Store.Phase.STOPPED) {
                throw new Fail("订单未完成，不能删除");
            }
            o.deleted = true;
            return Envelope.ok("删除成功", null);
        });
        reg.add("order/payRecord.json", this::pay);
        reg.add("weiXinUser/etcpCoupon.json", r -> {
            Store.Order o = ownOrder(r, r.need("orderNo"));
            if (!ACTIVITY_SITE.equals(o.siteId)) {
                throw new Fail("该站点暂无停车优惠活动");
            }
            if (!parkCouponOrders.add(o.orderNo)) {
                throw new Fail("该订单已领取过停车券");
            }
            return Envelope.ok("停车券领取成功", null);
        });
        reg.add("orderOccupyFee/getOrderOccupyFeeList.json", r -> {
            Store.User u = r.user();
            List<Object> list = new ArrayList<>();
            for (int i = r.store.occupyFees.size() - 1; i >= 0; i--) {
                Store.OccupyFee f = r.store.occupyFees.get(i);
                if (f.userPhone.equals(u.phone)) {
                    list.add(fee(f));
                }
            }
            return r.page(list);
        });
        reg.add("orderOccupyFee/getOrderOccupyFee.json", r -> {
            Store.User u = r.user();
            int id = r.intv("orderOccupyFeeId", r.intv("id", -1));
            for (Store.OccupyFee f : r.store.occupyFees) {
                if (f.id == id && f.userPhone.equals(u.phone)) {
                    return fee(f);
                }
            }
            throw new Fail("占位费订单不存在");
        });
    }

    // ------------------------------------------------------------------------------ stations, codes

    private Object nearSites(Req r) {
        double lat = r.dbl("latitude", 0);
        double lon = r.dbl("longitude", 0);
        double radiusKm = r.dbl("radius", 50);
        List<Object[]> found = new ArrayList<>();
        for (Store.Site s : r.store.sites.values()) {
            if (r.store.pilesOf(s.id).isEmpty()) {
                continue; // private-pile sites are not listed
            }
            double d = Store.distance(lat, lon, s.lat, s.lon);
            if (d <= radiusKm * 1000) {
                found.add(new Object[]{d, StationRoutes.siteEntity(r.store, s, lat, lon, 0)});
            }
        }
        return Json.sortedByKey(found);
    }

    private Object byCode(Req r) {
        Store.Pile p = null;
        if (r.has("qrCode")) {
            p = r.store.pileByQr(r.str("qrCode"));
            if (p == null) {
                p = r.store.pile(r.str("qrCode"));
            }
        } else if (r.has("terminalCode")) {
            p = r.store.pile(r.str("terminalCode"));
        }
        if (p == null) {
            throw new Fail("未找到该充电桩，请核对编号");
        }
        Store.User u = r.userOrNull();
        Store.Site s = r.store.site(p.siteId);
        boolean dc = p.pileType == 1;
        int isBinding = 0;
        int pileState;
        if (p.own) {
            isBinding = u != null && OwnPileRoutes.canUse(p, u.phone) ? 1 : 0;
            pileState = r.store.activeOrderOnPile(p.terminalCode) != null ? 3 : 2;
        } else {
            pileState = r.store.publicPileState(p);
        }
        int askPlate = 2;
        String plate = u == null || u.plates.isEmpty() ? "" : u.plates.get(0);
        if (PLATE_SITE.equals(p.siteId)) {
            askPlate = plate.isEmpty() ? 0 : 1;
        }
        return Json.obj("id", Integer.parseInt(p.siteId), "terminalCode", p.terminalCode, "pileName", p.name,
                "siteName", s == null ? p.name : s.name, "siteId", Integer.parseInt(p.siteId), "pileType", p.pileType,
                "pileState", pileState, "charge", s == null ? 0 : dc ? s.dcCharge : s.acCharge,
                "service", s == null ? 0 : dc ? s.dcService : s.acService,
                "parking", s == null ? 0 : dc ? s.dcParking : s.acParking, "siteParkFee", "",
                "sitePlateNumber", 0, "isSitePlateNumber", askPlate, "licensePlateNumber", plate,
                "groundLockOrder", "", "isBinding", isBinding);
    }

    private Object payTypes(Req r) {
        Store.User u = r.user();
        List<Object> list = new ArrayList<>();
        list.add(Json.obj("id", 0, "cardType", 1, "cardNo", u.phone, "cardAmount", Store.round2(u.balance),
                "physicalCardNo", ""));
        for (Store.Card c : r.store.cards) {
            if (u.phone.equals(c.owner)) {
                list.add(Json.obj("id", 0, "cardType", c.cardType, "cardNo", c.cardNo,
                        "cardAmount", Store.round2(c.amount), "physicalCardNo", ""));
            }
        }
        return r.page(list);
    }

    // ------------------------------------------------------------------------------ charging

    private Object start(Req r) {
        Store.User u = r.user();
        Store.Pile p = r.store.pile(r.need("terminalCode"));
        if (p == null) {
            throw new Fail("充电桩不存在");
        }
        int isOpen = r.intv("isOpen", 0);
        if (isOpen == 1) {
            return OwnPileRoutes.startOwn(r, u, p);
        }
        if (p.own) {
            throw new Fail("该充电桩为私人充电桩");
        }
        if (!p.online) {
            throw new Fail("充电桩离线，请更换充电桩");
        }
        if (r.store.activeOrderOnPile(p.terminalCode) != null) {
            throw new Fail("充电桩正在使用中");
        }
        Store.Order open = r.store.openPublicOrder(u.phone);
        if (open != null) {
            throw new Fail(open.phase == Store.Phase.CHARGING ? "您有正在充电的订单" : "您有未支付的订单，请先支付");
        }
        int cardType = r.intv("cardType", 1);
        String cardNo = r.str("cardNo", u.phone);
        if (cardType == 1) {
            if (u.balance < 1) {
                throw new Fail("账户余额不足，请先充值");
            }
            cardNo = u.phone;
        } else {
            Store.Card c = r.store.card(cardNo);
            if (c == null || !u.phone.equals(c.owner)) {
                throw new Fail("卡号不存在");
            }
            if (c.amount < 1) {
                throw new Fail("卡内余额不足");
            }
        }
        Store.Order o = r.store.startOrder(u, p, 0, cardType, cardNo);
        return Envelope.ok("启动成功", Json.obj("orderNo", o.orderNo,
                "activitySite", ACTIVITY_SITE.equals(p.siteId) ? 1 : 0));
    }

    private Object stop(Req r) {
        Store.User u = r.user();
        Store.Order o = null;
        if (r.has("orderNo")) {
            o = r.store.order(r.str("orderNo"));
        } else if (r.has("terminalCode")) {
            o = r.store.activeOrderOnPile(r.str("terminalCode"));
        }
        if (o == null || !(o.userPhone.equals(u.phone) || OwnPileRoutes.isOwnerOf(r.store, o, u))) {
            throw new Fail("订单不存在");
        }
        if (o.phase != Store.Phase.CHARGING) {
            return Envelope.ok("订单已结束", Json.obj("status", 2));
        }
        r.store.stopOrder(o, r.now());
        return Envelope.ok("停止成功", Json.obj("status", 0));
    }

    /** By orderNo (public charging screen) or by terminalCode (own-pile page). */
    private Object situation(Req r) {
        long now = r.now();
        if (r.has("orderNo")) {
            Store.Order o = r.store.order(r.str("orderNo"));
            if (o == null) {
                throw new Fail("订单不存在");
            }
            return info(o, now);
        }
        Store.Pile p = r.store.pile(r.need("terminalCode"));
        if (p == null) {
            throw new Fail("充电桩不存在");
        }
        Store.Order o = r.store.activeOrderOnPile(p.terminalCode);
        if (o == null) {
            for (Store.Order x : r.store.orders) {
                if (x.terminalCode.equals(p.terminalCode)) {
                    o = x;
                }
            }
        }
        if (o == null) {
            return null;
        }
        Map<String, Object> m = info(o, now);
        if (o.phase != Store.Phase.CHARGING) {
            m.put("gunEventState", 2);
        }
        return m;
    }

    static Map<String, Object> info(Store.Order o, long now) {
        boolean charging = o.phase == Store.Phase.CHARGING;
        int status = charging ? 2 : o.phase == Store.Phase.FAILED ? -1 : 1;
        double volt = o.pileType == 1 ? 500.0 : 220.0;
        double amp = charging ? Store.round2(o.powerKw() * 1000 / volt) : 0;
        int soc = o.soc(now);
        double remainKwh = Store.BATTERY_KWH * (100 - soc) / 100.0;
        int remaining = charging ? (int) (remainKwh / o.powerKw() * 3600) : 0;
        return Json.obj("id", o.id, "terminalCode", o.terminalCode, "orderNo", o.orderNo, "cardCode", o.cardNo,
                "pileType", o.pileType, "orderStatus", status, "pileName", o.terminalCode,
                "gunEventState", charging ? 4 : 3, "pileState", 1, "faultState", 0, "soc", soc,
                "chargingTimeRemaining", remaining, "username", o.userPhone, "outputVoltage", charging ? volt : 0.0,
                "outputCurrent", amp, "chargeTime", o.elapsed(now), "amount", o.amount(now),
                "chargingCapacity", o.energy(now), "chargeStartTime", o.startTime, "jiesuanType", 3);
    }

    // ------------------------------------------------------------------------------ orders

    private static Store.Order ownOrder(Req r, String orderNo) {
        Store.User u = r.user();
        Store.Order o = r.store.order(orderNo);
        if (o == null || o.deleted || !(o.userPhone.equals(u.phone) || OwnPileRoutes.isOwnerOf(r.store, o, u))) {
            throw new Fail("订单不存在");
        }
        return o;
    }

    /** 1 charging, 2 stopped (unpaid), 3 finished. */
    static int enCharging(Store.Order o) {
        return o.phase == Store.Phase.CHARGING ? 1 : o.phase == Store.Phase.STOPPED ? 2 : 3;
    }

    /** 1 running or unpaid, 2 paid, 0 cancelled or failed. */
    static int orderStatus(Store.Order o) {
        return o.phase == Store.Phase.PAID ? 2
                : o.phase == Store.Phase.CANCELLED || o.phase == Store.Phase.FAILED ? 0 : 1;
    }

    /** ChargerOrderDetailsEntity: orderStatus 1 running or unpaid (enCharging 1 / 2), 2 paid (enCharging 3). */
    static Map<String, Object> details(Store store, Store.Order o) {
        long now = store.now();
        return Json.obj("id", o.id, "orderNo", o.orderNo, "siteId", o.siteId, "siteName", o.siteName,
                "terminalCode", o.terminalCode, "pileType", o.pileType, "isOpen", o.isOpen,
                "chargingTimeStr", duration(o.elapsed(now)), "chargingDegree", o.energy(now),
                "createTime", o.startTime, "updateTime", o.phase == Store.Phase.CHARGING ? now : o.stopTime,
                "charge", o.charge(now), "service", o.service(now), "parking", o.parking(now),
                "orderAmount", o.amount(now), "enCharging", enCharging(o), "orderStatus", orderStatus(o),
                "collected", o.collected, "paidAmount", Store.round2(o.paidAmount));
    }

    /** ChargerOrderEntity row of the order lists. */
    static Map<String, Object> row(Store store, Store.Order o) {
        Map<String, Object> m = details(store, o);
        m.put("orderAmount", Store.money(o.amount(store.now())));
        m.put("startTime", o.startTime);
        m.put("endTime", o.phase == Store.Phase.CHARGING ? 0 : o.stopTime);
        return m;
    }

    static String duration(long ms) {
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private Object orderList(Req r) {
        Store.User u = r.user();
        String code = r.str("terminalCode");
        List<Object> list = new ArrayList<>();
        if (code != null && !code.isEmpty()) {
            Store.Pile p = r.store.pile(code);
            boolean owner = p != null && u.phone.equals(p.owner);
            List<Store.Order> found = new ArrayList<>();
            for (Store.Order o : r.store.orders) {
                r.store.refresh(o);
                if (o.terminalCode.equals(code) && !o.deleted && (owner || o.userPhone.equals(u.phone))) {
                    found.add(o);
                }
            }
            found.sort((x, y) -> Long.compare(y.startTime, x.startTime));
            for (Store.Order o : found) {
                list.add(row(r.store, o));
            }
        } else {
            for (Store.Order o : r.store.ordersOf(u.phone)) {
                list.add(row(r.store, o));
            }
        }
        return r.page(list);
    }

    /** What the user pays for the order with the coupon, as the statement screen computes it. */
    static double due(Store.Order o, Store.Coupon c, long now) {
        double amount = o.amount(now);
        if (c == null) {
            return amount;
        }
        double part;
        switch (c.couponOption) {
            case 2: part = o.parking(now); break;
            case 3: part = o.service(now); break;
            case 4: part = o.charge(now); break;
            default: part = amount;
        }
        double due;
        if (c.couponType == 2) {
            due = amount - part * (1 - c.couponDiscount);
        } else {
            due = amount - Math.min(part, c.couponAmount);
        }
        return Store.round2(Math.max(0, due));
    }

    private Object pay(Req r) {
        Store.User u = r.user();
        Store.Order o = ownOrder(r, r.need("orderNo"));
        if (o.phase == Store.Phase.CHARGING) {
            throw new Fail("订单正在充电，请先结束充电");
        }
        if (o.phase != Store.Phase.STOPPED) {
            throw new Fail("订单已支付");
        }
        long now = r.now();
        Store.Coupon c = null;
        if (r.has("couponId")) {
            c = r.store.coupon(r.intv("couponId", -1));
            if (c == null || !u.phone.equals(c.owner)) {
                throw new Fail("优惠券不存在");
            }
            if (c.used) {
                throw new Fail("优惠券已使用");
            }
            if (now < c.start || now > c.end) {
                throw new Fail("优惠券不在有效期内");
            }
            if (!c.siteIds.isEmpty() && !c.siteIds.contains(o.siteId)) {
                throw new Fail("该优惠券不适用于本站点");
            }
            if (c.couponType == 1 && !(o.amount(now) > c.fullMoney)) {
                throw new Fail("订单金额未满" + Store.money(c.fullMoney) + "元，不能使用该优惠券");
            }
        }
        double due = due(o, c, now);
        if (o.cardType == 1) {
            u.balance = Store.round2(u.balance - due);
        } else {
            Store.Card card = r.store.card(o.cardNo);
            if (card == null) {
                throw new Fail("卡号不存在");
            }
            card.amount = Store.round2(card.amount - due);
        }
        if (c != null) {
            c.used = true;
            o.couponId = c.id;
        }
        o.paidAmount = due;
        o.discount = Store.round2(o.amount(now) - due);
        o.phase = Store.Phase.PAID;
        o.payTime = now;
        return Envelope.ok("支付成功", null);
    }

    static Map<String, Object> fee(Store.OccupyFee f) {
        return Json.obj("id", f.id, "orderNo", f.orderNo, "occupyOrderNo", f.occupyOrderNo, "pileNo", f.pileNo,
                "startTime", f.startTime, "endTime", f.endTime, "occupyTime", f.occupyTime,
                "freeParkingTime", f.freeParkingTime, "orderAmount", f.orderAmount, "status", f.status);
    }
}
