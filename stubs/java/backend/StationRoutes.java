// Part of the backend stand-in: stands in for the charging platform's station endpoints
// (details, price bands, favourite stations and orders, comments, repair reports, cities, route planning).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Station details and what hangs off a station: price bands, favourites, comments with tags and likes,
 * repair reports, the city list and the stations along a planned route. Favourite orders flip the
 * {@link Store.Order#collected} flag of the core store.
 */
public class StationRoutes implements Module {

    /** Comment tags 1..TAG_COUNT (dialog_comment_publish numbers its tag boxes 1..6, strings commentTag1..6). */
    static final int TAG_COUNT = 6;

    static final String[] REPAIR_KINDS = {"充电枪损坏", "屏幕不显示", "无法启动充电", "扫码无反应", "车位被占", "其他"};

    static class Favourite {
        int id;
        String phone;
        String siteId;
        long createTime;
    }

    static class Comment {
        int id;
        String siteId;
        String phone;
        float score;
        final Set<Integer> tags = new LinkedHashSet<>();
        String text;
        long createTime;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static class Repair {
        int id;
        String phone;
        String siteId;
        String terminalCode;
        String details;
        String attachRelaId;
        long createTime;
    }

    private final List<Favourite> favourites = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    final List<Repair> repairs = new ArrayList<>();

    @Override
    public void reset(Store store) {
        favourites.clear();
        comments.clear();
        repairs.clear();
        // one comment of the second user at the first station, liked by nobody
        Store.User other = store.user(Store.SECOND_PHONE);
        if (other != null && store.site("1001") != null) {
            Comment c = new Comment();
            c.id = store.nextId();
            c.siteId = "1001";
            c.phone = other.phone;
            c.score = 4;
            c.tags.add(1);
            c.tags.add(3);
            c.text = "充电速度很快，环境不错";
            c.createTime = store.now() - 2L * 24 * 3600000;
            comments.add(c);
            updateSiteScore(store, "1001");
        }
    }

    @Override
    public void install(BackendServer.Registry r) {
        r.add("site/get.json", this::details);
        r.add("site/pileStrategyList.json", this::priceBands);
        r.add("site/saveCollectSite.json", this::addFavourite);
        r.add("site/deleteSiteCollect.json", this::deleteFavourite);
        r.add("site/deleteAllSiteCollect.json", this::deleteFavourites);
        r.add("site/siteCollectList.json", this::favouriteList);
        r.add("order/collect.json", this::collectOrders);
        r.add("order/collectList.json", this::collectedOrders);
        r.add("comment/list.json", this::commentList);
        r.add("comment/save.json", this::publishComment);
        r.add("comment/delete.json", this::deleteComment);
        r.add("comment/saveStar.json", this::likeComment);
        r.add("city/list.json", this::cities);
        r.add("repairs/listRepairs.json", this::repairKinds);
        r.add("repairs/saveRepairRecord.json", this::submitRepair);
        r.add("attachmentController/uploadAjax.action", this::upload);
        r.add("site/pathPlanning.json", this::sitesAlongRoute);
        r.add("site/findFilterSiteList.json", this::filterSites);
    }

    // ------------------------------------------------------------------------------ station details

    static Store.Site needSite(Req req, String siteId) {
        Store.Site s = req.store.site(siteId);
        if (s == null) {
            throw new Fail("站点不存在");
        }
        return s;
    }

    /** Counts of DC (pileType 1) and AC (pileType 2) piles at the site and how many of them are free. */
    static int[] pileCounts(Store store, String siteId) {
        int[] n = new int[4]; // dTotal, dFree, eTotal, eFree
        for (Store.Pile p : store.pilesOf(siteId)) {
            boolean free = store.publicPileState(p) == 2;
            if (p.pileType == 1) {
                n[0]++;
                if (free) n[1]++;
            } else {
                n[2]++;
                if (free) n[3]++;
            }
        }
        return n;
    }

    /** A ChargerEntity of the site; distance in metres from (lat, lon) when both are known, else "0". */
    static Map<String, Object> siteEntity(Store store, Store.Site s, double lat, double lon, int collected) {
        int[] n = pileCounts(store, s.id);
        double distance = lat > 0 && lon > 0 ? Store.distance(lat, lon, s.lat, s.lon) : 0;
        return Json.obj("id", s.id, "siteName", s.name, "siteAddress", s.address, "siteNumber", s.number,
                "latitude", s.lat, "longitude", s.lon, "cityCode", s.cityCode, "cityName", s.cityName,
                "siteSate", "1", "distance", String.valueOf(Math.round(distance)),
                "dPileNumber", n[0], "dPileFreeNumber", n[1], "ePileNumber", n[2], "ePileFreeNumber", n[3],
                "chargerFastFree", String.valueOf(n[1]), "chargerSlowFree", String.valueOf(n[3]),
                "company", s.company, "siteCollectStatus", collected, "whetherChargingStatus", 0,
                "attaList", new ArrayList<>(s.images),
                "exchangeCharge", Store.money(s.dcCharge), "exchangeService", Store.money(s.dcService),
                "exchangeParking", Store.money(s.dcParking), "directCharge", Store.money(s.acCharge),
                "directService", Store.money(s.acService), "directParking", Store.money(s.acParking),
                "parkingDescription", s.parkingDescription == null ? "" : s.parkingDescription,
                "commentCount", s.commentCount, "avgSiteScore", s.avgSiteScore);
    }

    private Object details(Req req) {
        Store.Site s = needSite(req, req.need("siteId"));
        Store.User u = req.userOrNull();
        return siteEntity(req.store, s, req.dbl("latitude", -1), req.dbl("longitude", -1), collected(u, s.id));
    }

    /** The site's tariff for DC (pileType 1) or AC (2) piles: one band for the whole day. */
    private Object priceBands(Req req) {
        Store.Site s = needSite(req, req.need("siteId"));
        int type = req.intv("pileType", 1);
        double charge = type == 1 ? s.dcCharge : s.acCharge;
        double service = type == 1 ? s.dcService : s.acService;
        double parking = type == 1 ? s.dcParking : s.acParking;
        List<Object> bands = new ArrayList<>();
        bands.add(Json.obj("id", 1, "startPeriod", "00:00", "endPeriod", "24:00",
                "directCharge", charge, "directService", service, "directParking", parking,
                "exchangeCharge", charge, "exchangeService", service, "exchangeParking", parking));
        return req.page(bands);
    }

    /** Where the parking of a station is: 1 above ground, 2 underground (filter "isPosition"). */
    static int position(Store.Site s) {
        return "1002".equals(s.id) || "2001".equals(s.id) ? 2 : 1;
    }

    /**
     * Stations within radius km of (latitude, longitude), nearest first, narrowed by the filter screen's
     * comma lists: siteStatus 1 with a free pile / 2 all; pileType 1 has DC / 2 has AC piles; companyType 1
     * own network / 2, 3 others; isPosition 1 above ground / 2 underground.
     */
    private Object filterSites(Req req) {
        double lat = req.dbl("latitude", -1);
        double lon = req.dbl("longitude", -1);
        double radiusM = req.dbl("radius", 50) * 1000;
        Set<String> status = req.values("siteStatus");
        Set<String> pileType = req.values("pileType");
        Set<String> company = req.values("companyType");
        Set<String> where = req.values("isPosition");
        Store.User u = req.userOrNull();
        List<Object[]> hits = new ArrayList<>();
        for (Store.Site s : req.store.sites.values()) {
            int[] n = pileCounts(req.store, s.id);
            if (n[0] + n[2] == 0) {
                continue;
            }
            double d = lat > 0 && lon > 0 ? Store.distance(lat, lon, s.lat, s.lon) : 0;
            if (d > radiusM) {
                continue;
            }
            if (!status.isEmpty() && !status.contains("2") && n[1] + n[3] == 0) {
                continue;
            }
            if (!pileType.isEmpty() && !(pileType.contains("1") && n[0] > 0) && !(pileType.contains("2") && n[2] > 0)) {
                continue;
            }
            if (!company.isEmpty() && !company.contains(s.company == 1 ? "1" : "2")
                    && !(s.company != 1 && company.contains("3"))) {
                continue;
            }
            if (!where.isEmpty() && !where.contains(String.valueOf(position(s)))) {
                continue;
            }
            hits.add(new Object[]{d, siteEntity(req.store, s, lat, lon, collected(u, s.id))});
        }
        return Json.sortedByKey(hits);
    }

    // ------------------------------------------------------------------------------ favourite stations

    private Favourite favourite(String phone, String siteId) {
        for (Favourite f : favourites) {
            if (f.phone.equals(phone) && f.siteId.equals(siteId)) {
                return f;
            }
        }
        return null;
    }

    /** siteCollectStatus: 1 when the (logged-in) user keeps the site as a favourite. */
    private int collected(Store.User u, String siteId) {
        return u != null && favourite(u.phone, siteId) != null ? 1 : 0;
    }

    private Object addFavourite(Req req) {
        Store.User u = req.user();
        Store.Site s = needSite(req, req.need("siteId"));
        if (favourite(u.phone, s.id) != null) {
            throw new Fail("已收藏该站点");
        }
        Favourite f = new Favourite();
        f.id = req.store.nextId();
        f.phone = u.phone;
        f.siteId = s.id;
        f.createTime = req.now();
        favourites.add(f);
        return Envelope.ok("收藏成功", null);
    }

    private Object deleteFavourite(Req req) {
        Store.User u = req.user();
        Favourite f = favourite(u.phone, req.need("siteId"));
        if (f == null) {
            throw new Fail("未收藏该站点");
        }
        favourites.remove(f);
        return Envelope.ok("已取消收藏", null);
    }

    /** ids: favourite-record ids, comma separated. */
    private Object deleteFavourites(Req req) {
        Store.User u = req.user();
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(req.need("ids").split(",")));
        int removed = 0;
        for (int i = favourites.size() - 1; i >= 0; i--) {
            Favourite f = favourites.get(i);
            if (f.phone.equals(u.phone) && ids.contains(String.valueOf(f.id))) {
                favourites.remove(i);
                removed++;
            }
        }
        if (removed == 0) {
            throw new Fail("没有可删除的收藏");
        }
        return Envelope.ok("删除成功", null);
    }

    private Object favouriteList(Req req) {
        Store.User u = req.user();
        double lat = req.dbl("start_latitude", -1);
        double lon = req.dbl("start_longitude", -1);
        List<Object> list = new ArrayList<>();
        for (int i = favourites.size() - 1; i >= 0; i--) {
            Favourite f = favourites.get(i);
            Store.Site s = req.store.site(f.siteId);
            if (!f.phone.equals(u.phone) || s == null) {
                continue;
            }
            int[] n = pileCounts(req.store, s.id);
            double distance = lat > 0 && lon > 0 ? Math.round(Store.distance(lat, lon, s.lat, s.lon)) : 0;
            list.add(Json.obj("id", f.id, "siteId", s.id, "siteName", s.name, "dPileNumber", n[0],
                    "dPileFreeNumber", n[1], "ePileNumber", n[2], "ePileFreeNumber", n[3],
                    "latitude", s.lat, "longitude", s.lon, "avgSiteScore", s.avgSiteScore,
                    "distance", distance, "attaList", new ArrayList<>(s.images)));
        }
        return req.page(list);
    }

    // ------------------------------------------------------------------------------ favourite orders

    /** orderNos: comma list of the user's order numbers; collected 1 adds them, 0 removes them. */
    private Object collectOrders(Req req) {
        Store.User u = req.user();
        int collected = req.intv("collected", 1) == 1 ? 1 : 0;
        int changed = 0;
        for (String no : req.need("orderNos").split(",")) {
            Store.Order o = req.store.order(no.trim());
            if (o != null && o.userPhone.equals(u.phone) && !o.deleted) {
                o.collected = collected;
                changed++;
            }
        }
        if (changed == 0) {
            throw new Fail("订单不存在");
        }
        return Envelope.ok(collected == 1 ? "收藏成功" : "已取消收藏", null);
    }

    private Object collectedOrders(Req req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (Store.Order o : req.store.ordersOf(u.phone)) {
            if (o.collected == 1) {
                list.add(orderRow(req.store, o));
            }
        }
        return req.page(list);
    }

    /** A ChargerOrderEntity row (as in the order lists): orderStatus 1 running/unpaid, 2 paid. */
    static Map<String, Object> orderRow(Store store, Store.Order o) {
        long now = store.now();
        return Json.obj("id", o.id, "orderNo", o.orderNo, "siteName", o.siteName, "createTime", o.startTime,
                "startTime", o.startTime, "endTime", o.phase == Store.Phase.CHARGING ? 0 : o.stopTime,
                "chargingDegree", o.energy(now), "chargingTimeStr", ChargeRoutes.duration(o.elapsed(now)),
                "orderAmount", Store.money(o.amount(now)), "orderStatus", ChargeRoutes.orderStatus(o),
                "enCharging", ChargeRoutes.enCharging(o), "isOpen", o.isOpen, "collected", o.collected,
                "pileType", o.pileType);
    }

    // ------------------------------------------------------------------------------ comments

    private Object commentList(Req req) {
        String siteId = req.need("siteId");
        needSite(req, siteId);
        Store.User u = req.userOrNull();
        int[] tagCounts = new int[TAG_COUNT + 1];
        List<Object> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (!c.siteId.equals(siteId)) {
                continue;
            }
            for (int t : c.tags) {
                tagCounts[t]++;
            }
            Store.User author = req.store.user(c.phone);
            list.add(Json.obj("id", c.id, "avatarId", author == null ? "0" : author.avatarId,
                    "spitzName", author == null ? "" : author.nickname, "comment", c.text,
                    "starNumber", c.likes.size(), "starStatus", u != null && c.likes.contains(u.phone) ? 1 : 0,
                    "siteScore", c.score, "commentStatus", u != null && u.phone.equals(c.phone) ? 1 : 0,
                    "createTime", c.createTime, "label", joinTags(c.tags)));
        }
        List<Object> labels = new ArrayList<>();
        for (int t = 1; t <= TAG_COUNT; t++) {
            labels.add(Json.obj("tab", String.valueOf(t), "tabCount", tagCounts[t]));
        }
        Map<String, Object> data = req.page(list);
        data.put("siteCommentCount", list.size());
        data.put("labelList", labels);
        data.put("driveStatus", 1);
        return data;
    }

    private static String joinTags(Set<Integer> tags) {
        StringBuilder sb = new StringBuilder();
        for (int t : tags) {
            if (sb.length() > 0) sb.append(',');
            sb.append(t);
        }
        return sb.toString();
    }

    /** siteScore 1..5 is required; label "1,3" (tag numbers 1..6) and comment text, at least one of them. */
    private Object publishComment(Req req) {
        Store.User u = req.user();
        Store.Site s = needSite(req, req.need("siteId"));
        double score = req.dbl("siteScore", 0);
        if (score < 1 || score > 5) {
            throw new Fail("请为站点评分");
        }
        Comment c = new Comment();
        if (req.has("label")) {
            for (String t : req.str("label").split(",")) {
                if (t.trim().isEmpty()) {
                    continue;
                }
                int tag;
                try {
                    tag = Integer.parseInt(t.trim());
                } catch (NumberFormatException e) {
                    throw new Fail("标签无效");
                }
                if (tag < 1 || tag > TAG_COUNT) {
                    throw new Fail("标签无效");
                }
                c.tags.add(tag);
            }
        }
        c.text = req.str("comment", "").trim();
        if (c.text.isEmpty() && c.tags.isEmpty()) {
            throw new Fail("请输入评价内容或选择标签");
        }
        if (c.text.length() > 500) {
            throw new Fail("评价内容不能超过500字");
        }
        c.id = req.store.nextId();
        c.siteId = s.id;
        c.phone = u.phone;
        c.score = (float) score;
        c.createTime = req.now();
        comments.add(c);
        updateSiteScore(req.store, s.id);
        return Envelope.ok("发表成功", null);
    }

    private Comment comment(Req req) {
        int id = req.intv("id", -1);
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        throw new Fail("评论不存在");
    }

    private Object deleteComment(Req req) {
        Store.User u = req.user();
        Comment c = comment(req);
        if (!c.phone.equals(u.phone)) {
            throw new Fail("只能删除自己的评论");
        }
        comments.remove(c);
        updateSiteScore(req.store, c.siteId);
        return Envelope.ok("删除成功", null);
    }

    /** starStatus 1 likes the comment, 0 takes the like back. */
    private Object likeComment(Req req) {
        Store.User u = req.user();
        Comment c = comment(req);
        if (req.intv("starStatus", 1) == 1) {
            c.likes.add(u.phone);
        } else {
            c.likes.remove(u.phone);
        }
        return Envelope.ok(Json.obj("starNumber", c.likes.size()));
    }

    private void updateSiteScore(Store store, String siteId) {
        Store.Site s = store.site(siteId);
        if (s == null) {
            return;
        }
        int n = 0;
        double sum = 0;
        for (Comment c : comments) {
            if (c.siteId.equals(siteId)) {
                n++;
                sum += c.score;
            }
        }
        s.commentCount = n;
        s.avgSiteScore = n == 0 ? 5.0f : (float) (Math.round(sum / n * 10) / 10.0);
    }

    // ------------------------------------------------------------------------------ cities

    private static final Map<String, double[]> CITY_CENTRES = new LinkedHashMap<>();

    static {
        CITY_CENTRES.put("北京市", new double[]{39.904200, 116.407396});
        CITY_CENTRES.put("上海市", new double[]{31.230416, 121.473701});
    }

    /** The cities that have stations, with their centre (a CityEntity: cityName, latitude, longitude as text). */
    private Object cities(Req req) {
        Map<String, Object> byName = new LinkedHashMap<>();
        for (Store.Site s : req.store.sites.values()) {
            if (byName.containsKey(s.cityName)) {
                continue;
            }
            double[] c = CITY_CENTRES.get(s.cityName);
            double lat = c == null ? s.lat : c[0];
            double lon = c == null ? s.lon : c[1];
            byName.put(s.cityName, Json.obj("cityName", s.cityName, "cityCode", s.cityCode,
                    "latitude", String.valueOf(lat), "longitude", String.valueOf(lon)));
        }
        return new ArrayList<>(byName.values());
    }

    // ------------------------------------------------------------------------------ repairs

    private Object repairKinds(Req req) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < REPAIR_KINDS.length; i++) {
            list.add(Json.obj("id", i + 1, "content", REPAIR_KINDS[i]));
        }
        return req.page(list);
    }

    /** A report names a station (siteNumber, or its id) or a pile (terminalCode) and says what is wrong. */
    private Object submitRepair(Req req) {
        Store.User u = req.user();
        String terminalCode = req.str("terminalCode", "");
        String siteNumber = req.str("siteNumber", "");
        Store.Site site = null;
        if (!terminalCode.isEmpty()) {
            Store.Pile p = req.store.pile(terminalCode);
            if (p == null) {
                throw new Fail("充电桩不存在");
            }
            site = req.store.site(p.siteId);
        } else if (!siteNumber.isEmpty()) {
            for (Store.Site s : req.store.sites.values()) {
                if (siteNumber.equals(s.number) || siteNumber.equals(s.id)) {
                    site = s;
                }
            }
            if (site == null) {
                throw new Fail("站点不存在");
            }
        } else {
            throw new Fail("请指定报修的站点或充电桩");
        }
        String details = req.str("repairDetails", "").trim();
        if (details.isEmpty()) {
            throw new Fail("请描述故障情况");
        }
        Repair r = new Repair();
        r.id = req.store.nextId();
        r.phone = u.phone;
        r.siteId = site == null ? "" : site.id;
        r.terminalCode = terminalCode;
        r.details = details;
        r.attachRelaId = req.str("attachRelaId", "");
        r.createTime = req.now();
        repairs.add(r);
        return Envelope.ok("提交成功", Json.obj("id", r.id));
    }

    /**
     * The file server's upload (multipart: file, pathKey, gladEyeKey, attachRelaId), used for the repair photo:
     * answered as a FileResponse {statusCode, message, attaId, fileName, lookupName, callbackType}.
     */
    private Object upload(Req req) {
        int size = req.intv("file.size", 0);
        if (size <= 0) {
            return Envelope.fail("请选择文件").put("statusCode", 500).put("attaId", "");
        }
        String attaId = String.valueOf(req.store.nextId());
        String name = req.str("pathKey", "file") + "-" + attaId + ".jpg";
        return Envelope.ok("上传成功", null).put("statusCode", 200).put("attaId", attaId).put("fileName", name)
                .put("lookupName", name).put("callbackType", "1");
    }

    // ------------------------------------------------------------------------------ route planning

    /**
     * Stations within runAway km of the straight line between startCoordinate and endCoordinate
     * ("lng,lat" each), ordered from the start. Answered in the comment-list envelope the app declares.
     */
    private Object sitesAlongRoute(Req req) {
        double[] a = lngLat(req.need("startCoordinate"));
        double[] b = lngLat(req.need("endCoordinate"));
        double runAway = req.dbl("runAway", 5) * 1000;
        if (runAway <= 0) {
            runAway = 5000;
        }
        Store.User u = req.userOrNull();
        List<Object[]> hits = new ArrayList<>();
        for (Store.Site s : req.store.sites.values()) {
            if (req.store.pilesOf(s.id).isEmpty()) {
                continue;
            }
            double[] d = offRoute(a, b, s.lon, s.lat);
            if (d[0] <= runAway) {
                hits.add(new Object[]{d[1], siteEntity(req.store, s, a[1], a[0], collected(u, s.id))});
            }
        }
        List<Object> list = Json.sortedByKey(hits);
        Map<String, Object> data = req.page(list);
        data.put("siteCommentCount", list.size());
        data.put("labelList", new ArrayList<>());
        data.put("driveStatus", 0);
        return data;
    }

    private static double[] lngLat(String s) {
        String[] p = s.split(",");
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            throw new Fail("坐标格式错误");
        }
    }

    /** {distance of the point from segment a-b in metres, position along the segment 0..1}; points are lng,lat. */
    private static double[] offRoute(double[] a, double[] b, double lon, double lat) {
        double k = Math.cos(Math.toRadians((a[1] + b[1]) / 2));
        double ax = a[0] * k, ay = a[1], bx = b[0] * k, by = b[1], px = lon * k, py = lat;
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len2));
        double cx = (ax + t * dx) / k, cy = ay + t * dy;
        return new double[]{Store.distance(lat, lon, cy, cx), t};
    }
}
