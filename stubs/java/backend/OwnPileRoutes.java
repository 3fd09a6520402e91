// Part of the backend stand-in: private (own) chargers of the operator's platform — binding, status,
// start/stop, reservations, members and charging statistics.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** pile/*, reserveCharge/*, charge/chargingChartData; own-pile start via charge/newBeginCharge (isOpen 1). */
public class OwnPileRoutes implements Module {

    static final long WEEK = 7L * 24 * 3600000;

    @Override
    public void reset(Store s) {
    }

    static boolean canUse(Store.Pile p, String phone) {
        if (phone.equals(p.owner)) {
            return true;
        }
        for (Store.Member m : p.members) {
            if (m.phone.equals(phone)) {
                return true;
            }
        }
        return false;
    }

    static boolean isOwnerOf(Store s, Store.Order o, Store.User u) {
        Store.Pile p = s.pile(o.terminalCode);
        return p != null && p.own && u.phone.equals(p.owner);
    }

    /** Starts due reservations: at its start time a waiting reservation begins charging for its user. */
    static void runReservation(Store s, Store.Pile p) {
        Store.Reservation rv = p.reservation;
        long now = s.now();
        if (rv == null || rv.status != 1 || now < rv.start) {
            return;
        }
        rv.status = 2;
        Store.User u = s.user(rv.userPhone);
        if (u != null && s.activeOrderOnPile(p.terminalCode) == null) {
            Store.Order o = s.startOrder(u, p, 1, 1, u.phone);
            o.startTime = rv.start;
            if (rv.end > 0 && now >= rv.end) {
                s.stopOrder(o, rv.end);
            }
        }
    }

    /** 0 idle, 1 charging, 2 reserved. */
    static int chargeStatus(Store s, Store.Pile p) {
        // Due reservations start only when a pile's status is read here, not at their start time.
        // A reservation whose whole window passed unseen is started and stopped in this one call,
        // with its stored start and end times.
        runReservation(s, p);
        Store.Order o = s.activeOrderOnPile(p.terminalCode);
        if (o != null) {
            Store.Reservation rv = p.reservation;
            if (rv != null && rv.status == 2 && rv.end > 0 && s.now() >= rv.end) {
                s.stopOrder(o, rv.end);
                return 0;
            }
            return 1;
        }
        return p.reservation != null && p.reservation.status == 1 ? 2 : 0;
    }

    static int gun(int chargeStatus) {
        return chargeStatus == 1 ? 4 : chargeStatus == 2 ? 3 : 2;
    }

    private static Store.Pile usablePile(Req r, Store.User u) {
        Store.Pile p = r.store.pile(r.need("terminalCode"));
        if (p == null || !p.own || !canUse(p, u.phone)) {
            throw new Fail("您没有该充电桩的使用权限");
        }
        return p;
    }

    private static Store.Pile ownedPile(Req r, Store.User u) {
        Store.Pile p = r.store.pile(r.need("terminalCode"));
        if (p == null || !p.own || !u.phone.equals(p.owner)) {
            throw new Fail("只有桩主可以操作");
        }
        return p;
    }

    static Object startOwn(Req r, Store.User u, Store.Pile p) {
        if (!p.own || !canUse(p, u.phone)) {
            throw new Fail("您没有该充电桩的使用权限");
        }
        if (chargeStatus(r.store, p) == 1) {
            throw new Fail("充电桩正在充电");
        }
        if (p.reservation != null && p.reservation.status == 1) {
            p.reservation.status = 2;
        }
        Store.Order o = r.store.startOrder(u, p, 1, 1, u.phone);
        return Envelope.ok("启动成功", Json.obj("orderNo", o.orderNo, "activitySite", 0));
    }

    @Override
    public void install(BackendServer.Registry reg) {
        reg.add("pile/findMyPileList.json", r -> {
            Store.User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Store.Pile p : r.store.piles.values()) {
                if (p.own && canUse(p, u.phone)) {
                    list.add(row(r.store, p, u));
                }
            }
            Map<String, Object> data = r.page(list);
            data.put("siteCommentCount", list.size());
            data.put("labelList", new ArrayList<>());
            data.put("driveStatus", 0);
            return data;
        });
        reg.add("pile/getPileByTerminalCode.json", r -> {
            Store.Pile p = r.store.pile(r.need("terminalCode"));
            if (p == null) {
                throw new Fail("充电桩不存在");
            }
            int status = chargeStatus(r.store, p);
            return Json.obj("id", 0, "gunEventState", gun(status), "pileState", p.online ? 1 : 0);
        });
        reg.add("reserveCharge/getReserveCharge.json", r -> {
            Store.Pile p = r.store.pile(r.need("terminalCode"));
            if (p == null) {
                throw new Fail("充电桩不存在");
            }
            int status = chargeStatus(r.store, p);
            Store.Reservation rv = p.reservation;
            if (rv == null) {
                return null;
            }
            return Json.obj("id", 0, "orderNo", rv.orderNo, "terminalCode", p.terminalCode, "cardNo", rv.userPhone,
                    "reserveStartTime", rv.start, "reserveEndTime", rv.end, "reserveStatus", rv.status,
                    "createTime", rv.createTime, "gunEventState", gun(status), "brandName", "家用交流桩",
                    "pileType", p.pileType);
        });
        reg.add("reserveCharge/startReserveCharge.json", r -> {
            Store.User u = r.user();
            Store.Pile p = usablePile(r, u);
            long now = r.now();
            long start = r.lng("reserveStartTime", -1);
            long end = r.lng("reserveEndTime", -1);
            if (start < now - 60000) {
                throw new Fail("请选择当前时间之后的时间");
            }
            if (start > now + WEEK) {
                throw new Fail("只能预约7天内的时间");
            }
            if (end > 0 && end <= start) {
                throw new Fail("结束时间需要晚于开始时间");
            }
            int status = chargeStatus(r.store, p);
            if (status == 1) {
                throw new Fail("充电桩正在充电");
            }
            if (status == 2) {
                throw new Fail("充电桩已有预约");
            }
            Store.Reservation rv = new Store.Reservation();
            rv.orderNo = r.store.newOrderNo();
            rv.userPhone = u.phone;
            rv.start = start;
            rv.end = end;
            rv.createTime = now;
            p.reservation = rv;
            return Envelope.ok("预约成功", null);
        });
        reg.add("reserveCharge/cancelReserveCharge.json", r -> {
            Store.User u = r.user();
            Store.Pile p = usablePile(r, u);
            Store.Reservation rv = p.reservation;
            if (rv == null || rv.status != 1 || (r.has("orderNo") && !rv.orderNo.equals(r.str("orderNo")))) {
                throw new Fail("没有可取消的预约");
            }
            rv.status = 3;
            return Envelope.ok("预约已取消", null);
        });
        reg.add("charge/chargingChartData.json", r -> {
            Store.User u = r.user();
            Store.Pile p = usablePile(r, u);
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(r.now());
            int months = 6;
            double[] perMonth = new double[months];
            int count = 0;
            double total = 0;
            for (Store.Order o : r.store.orders) {
                if (!o.terminalCode.equals(p.terminalCode)) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(o.startTime);
                int back = (now.get(Calendar.YEAR) - c.get(Calendar.YEAR)) * 12
                        + now.get(Calendar.MONTH) - c.get(Calendar.MONTH);
                if (back >= 0 && back < months) {
                    double e = o.energy(r.now());
                    perMonth[months - 1 - back] += e;
                    count++;
                    total += e;
                }
            }
            Map<String, Object> dates = Json.obj();
            for (int i = 0; i < months; i++) {
                dates.put(String.valueOf(i + 1), Store.round2(perMonth[i]));
            }
            return Json.obj("countNum", count, "totalDegree", Store.round2(total), "dateData", dates);
        });
        reg.add("pile/bindChargingPile.json", r -> {
            Store.User u = r.user();
            Store.Pile p = r.store.pile(r.need("terminalCode"));
            if (p == null || !p.own) {
                throw new Fail("充电桩编号不存在");
            }
            if (!p.owner.isEmpty()) {
                throw new Fail(p.owner.equals(u.phone) ? "您已绑定该充电桩" : "该充电桩已被绑定");
            }
            String phone = r.str("username", u.phone);
            if (!r.store.useCode(phone, r.need("code"))) {
                throw new Fail("验证码错误");
            }
            p.owner = u.phone;
            p.alias = r.str("alias", p.name);
            return Envelope.ok("绑定成功", null);
        });
        reg.add("pile/deleteUserChargingPile.json", r -> {
            Store.User u = r.user();
            Store.Pile p = usablePile(r, u);
            if (chargeStatus(r.store, p) == 1) {
                throw new Fail("充电桩正在充电，不能删除");
            }
            if (u.phone.equals(p.owner)) {
                p.owner = "";
                p.alias = "";
                p.members.clear();
                p.reservation = null;
            } else {
                p.members.removeIf(m -> m.phone.equals(u.phone));
            }
            return Envelope.ok("删除成功", null);
        });
        reg.add("pile/bindPileUser.json", r -> {
            Store.User u = r.user();
            Store.Pile p = ownedPile(r, u);
            String phone = r.need("slavePhone");
            if (!UserRoutes.isPhone(phone)) {
                throw new Fail("请输入正确的手机号");
            }
            if (phone.equals(u.phone)) {
                throw new Fail("不能添加自己为成员");
            }
            if (r.store.user(phone) == null) {
                throw new Fail("该手机号未注册");
            }
            for (Store.Member m : p.members) {
                if (m.phone.equals(phone)) {
                    throw new Fail("该成员已添加");
                }
            }
            Store.Member m = new Store.Member();
            m.id = r.store.nextId();
            m.phone = phone;
            m.alias = r.str("alias", phone);
            m.createTime = r.now();
            p.members.add(m);
            return Envelope.ok("添加成功", null);
        });
        reg.add("pile/cancelBindSlave.json", r -> {
            Store.User u = r.user();
            Store.Pile p = ownedPile(r, u);
            String phone = r.need("slavePhone");
            if (!p.members.removeIf(m -> m.phone.equals(phone))) {
                throw new Fail("成员不存在");
            }
            return Envelope.ok("删除成功", null);
        });
        reg.add("pile/findPileUserList.json", r -> {
            Store.User u = r.user();
            Store.Pile p = ownedPile(r, u);
            List<Object> list = new ArrayList<>();
            for (Store.Member m : p.members) {
                list.add(Json.obj("id", m.id, "alias", m.alias, "slavePhone", m.phone, "createTime", m.createTime,
                        "terminalCode", p.terminalCode));
            }
            return r.page(list);
        });
    }

    static Map<String, Object> row(Store s, Store.Pile p, Store.User u) {
        int status = chargeStatus(s, p);
        int count = 0;
        double degree = 0;
        for (Store.Order o : s.orders) {
            if (o.terminalCode.equals(p.terminalCode)) {
                count++;
                degree += o.energy(s.now());
            }
        }
        Store.Site site = s.site(p.siteId);
        return Json.obj("id", Integer.parseInt(p.terminalCode), "terminalCode", p.terminalCode,
                "alias", p.alias.isEmpty() ? p.name : p.alias, "pileName", p.name, "pileType", p.pileType,
                "siteId", Integer.parseInt(p.siteId), "siteName", site == null ? p.name : site.name,
                "masterSlaveType", u.phone.equals(p.owner) ? 1 : 2, "chargeStatus", status,
                "gunEventState", gun(status), "faultState", 0, "pileState", p.online ? 1 : 0,
                "chargeNumbe", count, "chargeDegree", Store.round2(degree));
    }
}
