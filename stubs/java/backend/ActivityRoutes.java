// Part of the backend stand-in: stands in for the PHP "service" host's activities and enrolments,
// the "car-info" host (brands, series, car-lovers news and banners) and the platform's wish-build-pile endpoints.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activities with enrolments per user (PHP envelope: "state" 1001 and "result"), the car catalogue the car-choice
 * screens filter by the codes B (price band), E (class), C (range), F (country), D (drive) with the index of the
 * option, car-lovers news, and wish-build-pile sites that users vote for.
 */
public class ActivityRoutes implements Module {

    static final String CAR = "http://car-info.example/index.php?/ajax/";
    static final int PHP_OK = 1001;
    static final int PHP_FAIL = 1002;

    static class Activity {
        int id;
        String title;
        /** 1 car club, 2 promotion. */
        int type;
        String amount;
        String content;
        String activityPlace;
        String assemblyPlace;
        String activityTime;
        long signupStart;
        long signupEnd;
        int capacity;
    }

    static class Enrolment {
        String orderId;
        int activityId;
        String userId;
        String name;
        String phone;
        String remarks;
        long time;
    }

    static class Series {
        int id;
        int brand;
        String name;
        /** price band in 10k yuan, e.g. "13.98-17.98" (the app appends 万). */
        String price;
        String life;
        /** option indexes: B price, E class, C range, F country, D drive. */
        final Map<Character, Integer> codes = new LinkedHashMap<>();
    }

    static class Wish {
        int id;
        double lat;
        double lon;
        String place;
        String city;
        long createTime;
        final Set<String> voters = new LinkedHashSet<>();
    }

    static final String[][] BRANDS = {{"1", "比亚迪"}, {"2", "特斯拉"}, {"3", "大众"}, {"4", "理想"}, {"5", "五菱"}};

    private final List<Activity> activities = new ArrayList<>();
    private final List<Enrolment> enrolments = new ArrayList<>();
    private final List<Series> series = new ArrayList<>();
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final List<Wish> wishes = new ArrayList<>();
    private int enrolSeq;

    @Override
    public void reset(Store store) {
        activities.clear();
        enrolments.clear();
        series.clear();
        news.clear();
        wishes.clear();
        enrolSeq = 0;
        long now = store.now();
        long day = 24L * 3600000;
        addActivity(1, "新能源车友自驾游", 1, "50", "<p>周末一起出发，沿途站点免费充电。</p>", "北京市怀柔区雁栖湖",
                "天安门东充电站", "2026-12-26 09:00", now - 2 * day, now + 7 * day, 20);
        addActivity(2, "充电优惠体验日", 2, "免费", "<p>活动当天到场充电享服务费五折。</p>", "前门充电站", "",
                "2026-12-28 10:00", now - day, now + 5 * day, 2);
        addActivity(3, "春季试驾会", 1, "", "<p>多款新能源车型现场试驾。</p>", "崇文门充电站", "",
                "2026-04-12 14:00", now - 60 * day, now - 30 * day, 50);
        addSeries(1, 1, "秦PLUS EV", "13.98-17.98", "续航420-610km", 1, 2, 3, 0, 0);
        addSeries(2, 1, "汉EV", "21.98-29.98", "续航506-715km", 3, 3, 4, 0, 0);
        addSeries(3, 1, "宋PLUS DM-i", "15.98-18.98", "纯电续航51-110km", 2, 4, 0, 0, 1);
        addSeries(4, 1, "元PLUS", "13.58-16.58", "续航430-510km", 1, 4, 3, 0, 0);
        addSeries(5, 2, "Model 3", "23.19-33.19", "续航556-713km", 3, 3, 4, 3, 0);
        addSeries(6, 2, "Model Y", "26.39-35.39", "续航554-688km", 3, 4, 4, 3, 0);
        addSeries(7, 3, "ID.4 CROZZ", "19.99-27.99", "续航425-555km", 2, 4, 3, 1, 0);
        addSeries(8, 4, "理想L7", "31.98-37.98", "纯电续航210-225km", 4, 4, 1, 0, 2);
        addSeries(9, 5, "宏光MINI EV", "2.98-4.99", "续航120-215km", 0, 0, 0, 0, 0);
        addNews(1, "冬季电动车续航保养指南", "用车", 1, now - day);
        addNews(2, "新款车型上市：续航再升级", "新车", 2, now - 2 * day);
        addNews(3, "充电桩使用小常识", "充电", 1, now - 3 * day);
        addWish(store, 39.9200, 116.4300, "东直门地铁站", "北京市", now - 10 * day, Store.SECOND_PHONE)
                .voters.addAll(java.util.Arrays.asList("13700000011", "13700000012"));
        addWish(store, 39.8800, 116.3700, "陶然亭公园", "北京市", now - 4 * day, Store.SECOND_PHONE);
    }

    private void addActivity(int id, String title, int type, String amount, String content, String place,
                             String assembly, String time, long signupStart, long signupEnd, int capacity) {
        Activity a = new Activity();
        a.id = id;
        a.title = title;
        a.type = type;
        a.amount = amount;
        a.content = content;
        a.activityPlace = place;
        a.assemblyPlace = assembly;
        a.activityTime = time;
        a.signupStart = signupStart;
        a.signupEnd = signupEnd;
        a.capacity = capacity;
        activities.add(a);
    }

    private void addSeries(int id, int brand, String name, String price, String life, int b, int e, int c, int f, int d) {
        Series s = new Series();
        s.id = id;
        s.brand = brand;
        s.name = name;
        s.price = price;
        s.life = life;
        s.codes.put('B', b);
        s.codes.put('E', e);
        s.codes.put('C', c);
        s.codes.put('F', f);
        s.codes.put('D', d);
        series.add(s);
    }

    private void addNews(int id, String title, String category, int type, long time) {
        news.add(Json.obj("id", id, "title", title, "category", category,
                "createdate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time)),
                "img", CAR + "img&name=news" + id, "url", CAR + "page&id=" + id, "type", type));
    }

    private Wish addWish(Store store, double lat, double lon, String place, String city, long time, String voter) {
        Wish w = new Wish();
        w.id = store.nextId();
        w.lat = lat;
        w.lon = lon;
        w.place = place;
        w.city = city;
        w.createTime = time;
        w.voters.add(voter);
        wishes.add(w);
        return w;
    }

    @Override
    public void install(BackendServer.Registry r) {
        r.add("svc:activity/list", this::activityList);
        r.add("svc:activity/detail", this::activityDetails);
        r.add("svc:activity/apply", this::enrol);
        r.add("svc:activity/apply-list", this::enrolmentList);
        r.add("svc:activity/del-apply", this::cancelEnrolment);
        r.add("svc:activity/del-applys", this::cancelEnrolments);
        r.add("car:brands", this::brands);
        r.add("car:carlist", this::carList);
        r.add("car:carinfo/type/", this::carLovers);
        r.add("car:img", this::image);
        r.add("car:page", this::newsPage);
        r.add("wishstation/wishstationList.json", this::wishList);
        r.add("wishstation/saveWishstation.json", this::saveWish);
        r.add("wishstation/existWishstationAdd.json", this::voteWish);
        r.add("wishstation/cancleWish.json", this::cancelWish);
    }

    // ------------------------------------------------------------------------------ activities (PHP)

    private static Envelope php(Object result) {
        return Envelope.ok(null).put("state", PHP_OK).put("result", result).put("size", 0);
    }

    /** A PHP failure: the app tests state == 1001 and shows "message". */
    private static Envelope phpFail(String message) {
        return new Envelope(Envelope.FAILED, message, 0, null).put("state", PHP_FAIL).put("result", null);
    }

    private Activity activity(int id) {
        for (Activity a : activities) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** 0 sign-up not started, 1 open, 2 ended. */
    private static int signupState(Activity a, long now) {
        return now < a.signupStart ? 0 : now > a.signupEnd ? 2 : 1;
    }

    private List<Enrolment> enrolmentsOf(int activityId) {
        List<Enrolment> list = new ArrayList<>();
        for (Enrolment e : enrolments) {
            if (e.activityId == activityId) {
                list.add(e);
            }
        }
        return list;
    }

    private Enrolment enrolmentOf(int activityId, String userId) {
        for (Enrolment e : enrolments) {
            if (e.activityId == activityId && e.userId.equals(userId)) {
                return e;
            }
        }
        return null;
    }

    private Map<String, Object> activityEntity(Req req, Activity a, String userId) {
        long now = req.now();
        List<Enrolment> in = enrolmentsOf(a.id);
        List<Object> users = new ArrayList<>();
        for (Enrolment e : in) {
            Store.User u = req.store.user(e.userId);
            users.add(Json.obj("username", e.userId, "avatar_id", u == null ? "0" : u.avatarId));
        }
        Enrolment mine = userId == null || userId.isEmpty() ? null : enrolmentOf(a.id, userId);
        int state = signupState(a, now);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return Json.obj("id", a.id, "activity_id", a.id, "title", a.title, "type", a.type, "amount", a.amount,
                "image", CAR + "img&name=activity" + a.id, "order_id", mine == null ? "" : mine.orderId,
                "apply_number_full", in.size() >= a.capacity ? 1 : 0, "apply_state", mine == null ? 0 : 1,
                "apply_user", users, "signup_time", f.format(new java.util.Date(a.signupStart)) + " 至 "
                        + f.format(new java.util.Date(a.signupEnd)),
                "content", a.content, "assembly_place", a.assemblyPlace, "activity_place", a.activityPlace,
                "activity_time", a.activityTime, "signup_expired", state, "expired", state == 2 ? 1 : 0);
    }

    private Object activityList(Req req) {
        String userId = req.str("user_id", "");
        List<Object> list = new ArrayList<>();
        for (Activity a : activities) {
            list.add(activityEntity(req, a, userId));
        }
        return php(req.page(list));
    }

    private Object activityDetails(Req req) {
        Activity a = activity(req.intv("activity_id", -1));
        if (a == null) {
            return phpFail("活动不存在");
        }
        return php(activityEntity(req, a, req.str("user_id", "")));
    }

    /** The user_id of a known user, or null. */
    private static String knownUser(Req req) {
        String userId = req.str("user_id", "");
        return userId.isEmpty() || req.store.user(userId) == null ? null : userId;
    }

    /** Enrols the user (name and a mobile number required) while sign-up is open and places are left. */
    private Object enrol(Req req) {
        String userId = knownUser(req);
        if (userId == null) {
            return phpFail("请先登录");
        }
        Activity a = activity(req.intv("activity_id", -1));
        if (a == null) {
            return phpFail("活动不存在");
        }
        String name = req.str("user_name", "").trim();
        String phone = req.str("phone", "").trim();
        if (name.isEmpty()) {
            return phpFail("请输入姓名");
        }
        if (!phone.matches("1[3-9]\\d{9}")) {
            return phpFail("请输入正确的电话号码");
        }
        int state = signupState(a, req.now());
        if (state != 1) {
            return phpFail(state == 0 ? "报名尚未开始" : "报名已结束");
        }
        if (enrolmentOf(a.id, userId) != null) {
            return phpFail("您已报名该活动");
        }
        if (enrolmentsOf(a.id).size() >= a.capacity) {
            return phpFail("报名人数已满");
        }
        Enrolment e = new Enrolment();
        e.orderId = "A" + req.store.newOrderNo().substring(0, 14) + String.format("%04d", ++enrolSeq);
        e.activityId = a.id;
        e.userId = userId;
        e.name = name;
        e.phone = phone;
        e.remarks = req.str("user_remarks", "");
        e.time = req.now();
        enrolments.add(e);
        return php(Json.obj("order_id", e.orderId, "activity_id", a.id));
    }

    private Object enrolmentList(Req req) {
        String userId = knownUser(req);
        if (userId == null) {
            return phpFail("请先登录");
        }
        List<Object> list = new ArrayList<>();
        for (int i = enrolments.size() - 1; i >= 0; i--) {
            Enrolment e = enrolments.get(i);
            Activity a = activity(e.activityId);
            if (e.userId.equals(userId) && a != null) {
                list.add(activityEntity(req, a, userId));
            }
        }
        return php(req.page(list));
    }

    private boolean cancel(String userId, String orderId) {
        for (Enrolment e : enrolments) {
            if (e.orderId.equals(orderId) && e.userId.equals(userId)) {
                enrolments.remove(e);
                return true;
            }
        }
        return false;
    }

    private Object cancelEnrolment(Req req) {
        String userId = knownUser(req);
        if (userId == null) {
            return phpFail("请先登录");
        }
        if (!cancel(userId, req.str("order_id", "").trim())) {
            return phpFail("报名记录不存在");
        }
        return php(null);
    }

    private Object cancelEnrolments(Req req) {
        String userId = knownUser(req);
        if (userId == null) {
            return phpFail("请先登录");
        }
        int n = 0;
        for (String id : req.str("order_ids", "").split(",")) {
            if (!id.trim().isEmpty() && cancel(userId, id.trim())) {
                n++;
            }
        }
        if (n == 0) {
            return phpFail("报名记录不存在");
        }
        return php(null);
    }

    // ------------------------------------------------------------------------------ car info

    private Object brands(Req req) {
        List<Object> list = new ArrayList<>();
        for (String[] b : BRANDS) {
            list.add(Json.obj("id", Integer.parseInt(b[0]), "name", b[1], "img", CAR + "img&name=brand" + b[0]));
        }
        return req.page(list);
    }

    private static Map<String, Object> seriesEntity(Series s) {
        return Json.obj("id", s.id, "img", CAR + "img&name=series" + s.id, "price", s.price, "name", s.name,
                "life", s.life, "url", CAR + "page&id=" + (100 + s.id));
    }

    /** Codes like "B1,E4": letter = group, number = index of the option; a series matches all of them. */
    static Map<Character, Integer> parseCodes(String nums) {
        Map<Character, Integer> codes = new LinkedHashMap<>();
        for (String part : nums.split(",")) {
            String p = part.trim();
            if (p.length() < 2) {
                continue;
            }
            try {
                codes.put(Character.toUpperCase(p.charAt(0)), Integer.parseInt(p.substring(1)));
            } catch (NumberFormatException e) {
                throw new Fail("筛选条件错误");
            }
        }
        return codes;
    }

    /** type "screen": series matching nums; with cid (type "brand"): the series of that brand; else the brands. */
    private Object carList(Req req) {
        String type = req.str("type", "");
        List<Object> list = new ArrayList<>();
        if ("screen".equals(type)) {
            Map<Character, Integer> codes = parseCodes(req.str("nums", ""));
            for (Series s : series) {
                boolean ok = true;
                for (Map.Entry<Character, Integer> c : codes.entrySet()) {
                    if (!c.getValue().equals(s.codes.get(c.getKey()))) {
                        ok = false;
                    }
                }
                if (ok) {
                    list.add(seriesEntity(s));
                }
            }
        } else if (req.has("cid")) {
            int cid = req.intv("cid", -1);
            for (Series s : series) {
                if (s.brand == cid) {
                    list.add(seriesEntity(s));
                }
            }
        } else {
            return brands(req);
        }
        return req.page(list);
    }

    /** type "img": the banner pictures; type "info": the news, paged. */
    private Object carLovers(Req req) {
        if ("img".equals(req.str("type", ""))) {
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                list.add(Json.obj("id", i, "img", CAR + "img&name=banner" + i, "title", "车友活动" + i,
                        "url", CAR + "page&id=" + (200 + i)));
            }
            return req.page(list);
        }
        return req.page(new ArrayList<Object>(news));
    }

    private Object image(Req req) {
        String name = req.str("name", "");
        int h = name.hashCode();
        return new Raw(200, "image/png", ChatRoutes.png(0x60 + (h & 0x5f), 0x60 + ((h >> 8) & 0x5f), 0x60 + ((h >> 16) & 0x5f)));
    }

    private Object newsPage(Req req) {
        String id = req.str("id", "0");
        String html = "<html><head><meta charset=\"utf-8\"><title>" + id + "</title></head><body><p>资讯 " + id
                + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------ wish-build-pile

    private Map<String, Object> wishEntity(Wish w, Store.User u) {
        return Json.obj("id", w.id, "latitude", w.lat, "longitude", w.lon, "place", w.place, "city", w.city,
                "count", w.voters.size(), "isMySelf", u != null && w.voters.contains(u.phone) ? 1 : 0,
                "status", 0, "createTime", String.valueOf(w.createTime));
    }

    private Object wishList(Req req) {
        Store.User u = req.userOrNull();
        List<Object> list = new ArrayList<>();
        for (Wish w : wishes) {
            list.add(wishEntity(w, u));
        }
        return list;
    }

    private Wish wish(Req req) {
        int id = req.intv("wishId", -1);
        for (Wish w : wishes) {
            if (w.id == id) {
                return w;
            }
        }
        throw new Fail("许愿地点不存在");
    }

    /** Proposes a site; a place already proposed gets the user's vote instead. */
    private Object saveWish(Req req) {
        Store.User u = req.user();
        String place = req.need("place");
        double lat = req.dbl("latitude", 0);
        double lon = req.dbl("longitude", 0);
        if (lat == 0 || lon == 0) {
            throw new Fail("请选择许愿地点");
        }
        for (Wish w : wishes) {
            if (w.place.equals(place)) {
                if (!w.voters.add(u.phone)) {
                    throw new Fail("您已在此地点许愿");
                }
                return Envelope.ok("许愿成功", null);
            }
        }
        addWish(req.store, lat, lon, place, req.str("city", ""), req.now(), u.phone);
        return Envelope.ok("许愿成功", null);
    }

    private Object voteWish(Req req) {
        Store.User u = req.user();
        Wish w = wish(req);
        if (!w.voters.add(u.phone)) {
            throw new Fail("您已在此地点许愿");
        }
        return Envelope.ok("许愿成功", null);
    }

    /** Takes the user's vote back; a place nobody wants any more disappears. */
    private Object cancelWish(Req req) {
        Store.User u = req.user();
        Wish w = wish(req);
        if (!w.voters.remove(u.phone)) {
            throw new Fail("您未在此地点许愿");
        }
        if (w.voters.isEmpty()) {
            wishes.remove(w);
        }
        return Envelope.ok("已取消许愿", null);
    }
}
