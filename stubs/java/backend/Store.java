// Part of the backend stand-in: stands in for the operator's charging platform in tests and runs.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's in-memory state shared by all modules: users and sessions, SMS codes, sites and piles,
 * charging orders, coupons and cards. Modules keep further state of their own (see {@link Module}).
 * All access happens under the server's lock (routes run synchronized on the store).
 */
public class Store {

    public static final String SEED_PHONE = "13800138000";
    public static final String SEED_PASSWORD_MD5 = "e10adc3949ba59abbe56e057f20f883e"; // md5("123456")
    public static final String SECOND_PHONE = "13900139000";
    public static final String SECOND_PASSWORD_MD5 = "c33367701511b4f6020ec61ded352059"; // md5("654321")
    public static final String FREE_PUBLIC_PILE = "10010001";
    public static final String OWN_PILE = "88880001";
    public static final String UNBOUND_OWN_PILE = "88880002";
    /** QR codes: public piles "QR" + terminal code; own piles 16 digits (CodeValidateUtils.isCodeNo). */
    public static final String FREE_PUBLIC_PILE_QR = "QR10010001";
    public static final String OWN_PILE_QR = "6000000088880001";
    public static final String UNBOUND_OWN_PILE_QR = "6000000088880002";

    /** Battery size assumed for the state of charge of a DC order (kWh). */
    public static final double BATTERY_KWH = 60.0;

    public static class User {
        public int id;
        public String phone;
        /** md5 hex of the login password as the app sends it; "" = none set. */
        public String password = "";
        /** md5 hex of the payment password; "" = none set. */
        public String payPassword = "";
        public String nickname;
        public Integer gender = 1;
        public String avatarId = "0";
        public double balance;
        public String carToken;
        /** WeChat binding; openId null = not bound. */
        public String openId;
        public int wechatBindId;
        public String wechatNickname;
        public String wechatHead;
        public long wechatBindTime;
        public String vin = "";
        public String vinStatus = "0";
        public final List<String> plates = new ArrayList<>();
        public long createTime;
    }

    public static class Site {
        public String id;
        public String name;
        public String address;
        public String number;
        public double lat;
        public double lon;
        public String cityCode = "010";
        public String cityName = "北京市";
        /** DC and AC prices per kWh and per hour of parking. */
        public double dcCharge = 1.2, dcService = 0.8, dcParking = 0;
        public double acCharge = 1.0, acService = 0.6, acParking = 0;
        public String parkingDescription = "";
        public int company = 1;
        public final List<String> images = new ArrayList<>();
        /** Maintained by the comments module. */
        public int commentCount;
        public float avgSiteScore = 5.0f;
    }

    public static class Pile {
        public String terminalCode;
        public String qrCode;
        public String name;
        /** 1 DC (fast), 2 AC (slow). */
        public int pileType;
        public String siteId;
        /** false: faulty / offline (pileState 0). */
        public boolean online = true;
        /** Own (private) piles: owner phone ("" = not yet bound), alias, members, reservation. */
        public boolean own;
        public String owner = "";
        public String alias = "";
        public final List<Member> members = new ArrayList<>();
        public Reservation reservation;
        public int groundLock;
    }

    public static class Member {
        public int id;
        public String phone;
        public String alias;
        public long createTime;
    }

    public static class Reservation {
        public String orderNo;
        public String userPhone;
        public long start;
        /** <= 0: open end. */
        public long end;
        public long createTime;
        /** 1 waiting, 2 started charging, 3 cancelled. */
        public int status = 1;
    }

    public enum Phase { CHARGING, STOPPED, PAID, FAILED, CANCELLED }

    public static class Order {
        public int id;
        public String orderNo;
        public String userPhone;
        public String siteId;
        public String siteName;
        public String terminalCode;
        public int pileType;
        /** 0 public pile, 1 own pile. */
        public int isOpen;
        public Phase phase = Phase.CHARGING;
        public long startTime;
        public long stopTime;
        public double startSoc = 30;
        public double chargePrice, servicePrice, parkingPrice;
        /** Payment means chosen at start: cardType 1 balance (cardNo = phone), 2 card, 3 gift card. */
        public int cardType = 1;
        public String cardNo;
        public String plate = "";
        public int couponId;
        public double paidAmount;
        public double discount;
        public long payTime;
        public int collected;
        public boolean deleted;
        public boolean invoiced;

        public double powerKw() {
            return pileType == 1 ? 60.0 : 7.0;
        }

        /** Charging time in ms up to now (or to the stop). */
        public long elapsed(long now) {
            long end = phase == Phase.CHARGING ? now : stopTime;
            return Math.max(0, end - startTime);
        }

        public double energy(long now) {
            return round2(powerKw() * elapsed(now) / 3600000.0);
        }

        public double charge(long now) {
            return round2(energy(now) * chargePrice);
        }

        public double service(long now) {
            return round2(energy(now) * servicePrice);
        }

        public double parking(long now) {
            return 0;
        }

        public double amount(long now) {
            return round2(charge(now) + service(now) + parking(now));
        }

        public int soc(long now) {
            return (int) Math.min(100, startSoc + energy(now) / BATTERY_KWH * 100.0);
        }
    }

    public static class Coupon {
        public int id;
        /** Owner phone; "" = still claimable. */
        public String owner = "";
        /** 1 cash (needs amount > fullMoney), 2 discount (couponDiscount = fraction paid), 3 deduction. */
        public int couponType = 3;
        public double couponAmount;
        public double couponDiscount = 1;
        public double fullMoney;
        /** 1 whole order, 2 parking, 3 service, 4 charge. */
        public int couponOption = 1;
        public long start;
        public long end;
        public boolean used;
        /** Site ids the coupon is valid at; empty = everywhere. */
        public final List<String> siteIds = new ArrayList<>();
    }

    public static class Card {
        public String cardNo;
        public String cardName;
        /** 2 charging card, 3 gift card. */
        public int cardType;
        public double amount;
        public String owner;
        public String idCard = "";
        public String holder = "";
    }

    public static class OccupyFee {
        public int id;
        public String orderNo;
        public String occupyOrderNo;
        public String pileNo;
        public String userPhone;
        public long startTime;
        public long endTime;
        /** Minutes the space was occupied; the first freeParkingTime minutes are free. */
        public int occupyTime;
        public int freeParkingTime;
        public double orderAmount;
        /** 1 unpaid, 2 paid. */
        public int status = 2;
        public boolean invoiced;
    }

    private final Random random = new Random();
    private long clockOffset;
    private int nextId = 1000;
    private long nextOrderSeq = 1;

    public final Map<String, User> users = new LinkedHashMap<>();
    /** token -> phone */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** phone -> last code sent; phone + "#" + codeType -> code of that type. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    public final Map<String, Site> sites = new LinkedHashMap<>();
    public final Map<String, Pile> piles = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    public final List<OccupyFee> occupyFees = new ArrayList<>();
    /** Free-form switches a test or run may set through BackendServer.setting (e.g. "versionCode"). */
    public final Map<String, String> settings = new LinkedHashMap<>();

    public Store() {
        seed();
    }

    // ---------------------------------------------------------------- time, ids

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the stand-in's clock forward (charging orders grow, reservations start). */
    public void advance(long ms) {
        clockOffset += ms;
    }

    public int nextId() {
        return ++nextId;
    }

    /** A 20-digit order number. */
    public String newOrderNo() {
        String time = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date(now()));
        return time + String.format("%06d", nextOrderSeq++ % 1000000);
    }

    public String randomHex(int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- users, sessions, codes

    public User user(String phone) {
        return phone == null ? null : users.get(phone.trim());
    }

    public User userByToken(String token) {
        String phone = sessions.get(token);
        return phone == null ? null : users.get(phone);
    }

    public boolean isKnownToken(String token) {
        return sessions.containsKey(token) && users.containsKey(sessions.get(token));
    }

    public User addUser(String phone, String passwordMd5, String nickname) {
        User u = new User();
        u.id = nextId();
        u.phone = phone;
        u.password = passwordMd5 == null ? "" : passwordMd5;
        u.nickname = nickname == null || nickname.isEmpty() ? "用户" + phone.substring(Math.max(0, phone.length() - 4)) : nickname;
        u.carToken = randomHex(32);
        u.createTime = now();
        users.put(phone, u);
        return u;
    }

    /** Opens a session for the user and returns its token. */
    public String newSession(User u) {
        String token = randomHex(32);
        sessions.put(token, u.phone);
        return token;
    }

    public void dropSessions(String phone) {
        sessions.values().removeIf(p -> p.equals(phone));
    }

    /** Makes, remembers and "sends" (logs) a 6-digit code for the phone. */
    public String sendCode(String phone, String codeType) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsCodes.put(phone + "#" + codeType, code);
        System.out.println("[backend] SMS to " + phone + " (type " + codeType + "): " + code);
        return code;
    }

    /** True if the code is the last one sent to the phone (of any type). */
    public boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.trim().equals(smsCodes.get(phone.trim()));
    }

    /** Like {@link #checkCode} and then forgets the code (one use). */
    public boolean useCode(String phone, String code) {
        if (!checkCode(phone, code)) {
            return false;
        }
        smsCodes.remove(phone.trim());
        smsCodes.keySet().removeIf(k -> k.startsWith(phone.trim() + "#"));
        return true;
    }

    public static boolean md5Equals(String a, String b) {
        return a != null && b != null && !a.isEmpty() && a.trim().equalsIgnoreCase(b.trim());
    }

    // ---------------------------------------------------------------- sites, piles, orders

    public Site site(String id) {
        return id == null ? null : sites.get(id.trim());
    }

    public Pile pile(String terminalCode) {
        return terminalCode == null ? null : piles.get(terminalCode.trim());
    }

    public Pile pileByQr(String qrCode) {
        if (qrCode == null) {
            return null;
        }
        for (Pile p : piles.values()) {
            if (qrCode.trim().equals(p.qrCode)) {
                return p;
            }
        }
        return null;
    }

    public Order order(String orderNo) {
        if (orderNo == null) {
            return null;
        }
        for (Order o : orders) {
            if (o.orderNo.equals(orderNo.trim())) {
                return refresh(o);
            }
        }
        return null;
    }

    public Order orderById(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return refresh(o);
            }
        }
        return null;
    }

    /** The running (CHARGING) order on the pile, if any. */
    public Order activeOrderOnPile(String terminalCode) {
        for (Order o : orders) {
            refresh(o);
            if (o.phase == Phase.CHARGING && o.terminalCode.equals(terminalCode)) {
                return o;
            }
        }
        return null;
    }

    /** The user's newest public order that is still charging or unpaid, if any. */
    public Order openPublicOrder(String phone) {
        Order found = null;
        for (Order o : orders) {
            refresh(o);
            if (o.userPhone.equals(phone) && o.isOpen == 0
                    && (o.phase == Phase.CHARGING || o.phase == Phase.STOPPED)) {
                found = o;
            }
        }
        return found;
    }

    /** The user's orders, newest start first, without deleted ones. */
    public List<Order> ordersOf(String phone) {
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = refresh(orders.get(i));
            if (o.userPhone.equals(phone) && !o.deleted) {
                list.add(o);
            }
        }
        list.sort((x, y) -> Long.compare(y.startTime, x.startTime));
        return list;
    }

    /** Starts a charging order on the pile for the user. */
    public Order startOrder(User u, Pile p, int isOpen, int cardType, String cardNo) {
        Site s = site(p.siteId);
        Order o = new Order();
        o.id = nextId();
        o.orderNo = newOrderNo();
        o.userPhone = u.phone;
        o.siteId = p.siteId;
        o.siteName = s == null ? p.name : s.name;
        o.terminalCode = p.terminalCode;
        o.pileType = p.pileType;
        o.isOpen = isOpen;
        o.startTime = now();
        o.cardType = cardType;
        o.cardNo = cardNo == null ? u.phone : cardNo;
        if (s != null) {
            o.chargePrice = p.pileType == 1 ? s.dcCharge : s.acCharge;
            o.servicePrice = p.pileType == 1 ? s.dcService : s.acService;
            o.parkingPrice = p.pileType == 1 ? s.dcParking : s.acParking;
        } else {
            o.chargePrice = 0.6;
        }
        if (isOpen == 1) {
            o.servicePrice = 0;
        }
        if (!u.plates.isEmpty()) {
            o.plate = u.plates.get(0);
        }
        orders.add(o);
        return o;
    }

    public void stopOrder(Order o, long at) {
        if (o.phase == Phase.CHARGING) {
            o.phase = Phase.STOPPED;
            o.stopTime = at;
            if (o.isOpen == 1) {
                // own piles: nothing to pay, the order is finished at once
                o.phase = Phase.PAID;
                o.payTime = at;
            }
        }
    }

    /**
     * Brings a charging order up to the stand-in's clock: it stops by itself when the battery is full
     * (DC: state of charge 100 %), or, paid from the balance or a card, when its amount reaches what is left there.
     */
    public Order refresh(Order o) {
        if (o.phase != Phase.CHARGING) {
            return o;
        }
        long now = now();
        double perHourKwh = o.powerKw();
        double pricePerKwh = o.chargePrice + o.servicePrice;
        double fullKwh = BATTERY_KWH * (100 - o.startSoc) / 100.0;
        long limit = o.startTime + (long) (fullKwh / perHourKwh * 3600000.0);
        double funds = fundsFor(o);
        if (pricePerKwh > 0 && funds < Double.MAX_VALUE) {
            limit = Math.min(limit, o.startTime + (long) (Math.max(0, funds) / pricePerKwh / perHourKwh * 3600000.0));
        }
        if (now >= limit && now - o.startTime > 60000) {
            stopOrder(o, Math.max(limit, o.startTime + 60000));
        }
        return o;
    }

    private double fundsFor(Order o) {
        if (o.isOpen == 1) {
            return Double.MAX_VALUE;
        }
        if (o.cardType == 1) {
            User u = user(o.userPhone);
            return u == null ? 0 : u.balance;
        }
        for (Card c : cards) {
            if (c.cardNo.equals(o.cardNo)) {
                return c.amount;
            }
        }
        return Double.MAX_VALUE;
    }

    /** Charger state of a pile: 0 fault, 2 free, 3 in use (public piles, ChargerByCodeEntity.pileState). */
    public int publicPileState(Pile p) {
        if (!p.online) {
            return 0;
        }
        return activeOrderOnPile(p.terminalCode) != null ? 3 : 2;
    }

    public List<Pile> pilesOf(String siteId) {
        List<Pile> list = new ArrayList<>();
        for (Pile p : piles.values()) {
            if (siteId.equals(p.siteId) && !p.own) {
                list.add(p);
            }
        }
        return list;
    }

    public List<Coupon> couponsOf(String phone) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if (phone.equals(c.owner)) {
                list.add(c);
            }
        }
        return list;
    }

    public Coupon coupon(int id) {
        for (Coupon c : coupons) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    public Card card(String cardNo) {
        for (Card c : cards) {
            if (c.cardNo.equals(cardNo)) {
                return c;
            }
        }
        return null;
    }

    /** Distance in metres between two points. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double round2(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    public static String money(double d) {
        return String.format(java.util.Locale.US, "%.2f", d);
    }

    // ---------------------------------------------------------------- seed data

    private void seed() {
        long now = now();
        User a = addUser(SEED_PHONE, SEED_PASSWORD_MD5, "测试用户");
        a.balance = 100.00;
        a.payPassword = SEED_PASSWORD_MD5;
        a.gender = 1;
        a.avatarId = "0";
        a.plates.add("京A12345");
        a.carToken = "cartoken-13800138000-0000000000000000";
        User b = addUser(SECOND_PHONE, SECOND_PASSWORD_MD5, "第二用户");
        b.balance = 0;
        b.gender = 0;
        b.avatarId = "1";

        addSite("1001", "天安门东充电站", "北京市东城区东长安街1号", 39.9087, 116.4075, 1);
        addSite("1002", "前门充电站", "北京市东城区前门大街8号", 39.8990, 116.3980, 1);
        addSite("1003", "崇文门充电站", "北京市东城区崇文门外大街3号", 39.8970, 116.4170, 0);
        Site far = addSite("2001", "人民广场充电站", "上海市黄浦区人民大道100号", 31.2304, 121.4737, 1);
        far.cityCode = "021";
        far.cityName = "上海市";
        Site home = addSite("3001", "家用充电桩", "北京市东城区和平里小区", 39.9500, 116.4150, 0);
        home.acService = 0;

        addPile(FREE_PUBLIC_PILE, "1001", 1, "1号快充桩");
        addPile("10010002", "1001", 1, "2号快充桩");
        addPile("10010003", "1001", 2, "3号慢充桩");
        addPile("10010009", "1001", 1, "9号快充桩").online = false;
        addPile("10020001", "1002", 2, "1号慢充桩");
        addPile("10020002", "1002", 1, "2号快充桩");
        addPile("10030001", "1003", 2, "1号慢充桩");
        addPile("20010001", "2001", 1, "1号快充桩");
        Pile own = addPile(OWN_PILE, "3001", 2, "家用桩");
        own.own = true;
        own.owner = SEED_PHONE;
        own.alias = "我的家桩";
        own.qrCode = OWN_PILE_QR;
        Pile unbound = addPile(UNBOUND_OWN_PILE, "3001", 2, "家用桩2");
        unbound.own = true;
        unbound.qrCode = UNBOUND_OWN_PILE_QR;

        // two finished, paid orders of the seed user
        Order o1 = startOrder(a, pile("10010003"), 0, 1, SEED_PHONE);
        o1.startTime = now - 3L * 24 * 3600000;
        o1.stopTime = o1.startTime + 3600000;
        o1.phase = Phase.PAID;
        o1.payTime = o1.stopTime + 60000;
        o1.paidAmount = o1.amount(now);
        Order o2 = startOrder(a, pile("10020002"), 0, 1, SEED_PHONE);
        o2.startTime = now - 24L * 3600000;
        o2.stopTime = o2.startTime + 20 * 60000;
        o2.phase = Phase.PAID;
        o2.payTime = o2.stopTime + 60000;
        o2.paidAmount = o2.amount(now);
        // own-pile charges 2 and 40 days ago (charging analytics)
        Order o3 = startOrder(a, own, 1, 1, SEED_PHONE);
        o3.startTime = now - 2L * 24 * 3600000;
        o3.stopTime = o3.startTime + 2 * 3600000;
        o3.phase = Phase.PAID;
        Order o4 = startOrder(a, own, 1, 1, SEED_PHONE);
        o4.startTime = now - 40L * 24 * 3600000;
        o4.stopTime = o4.startTime + 3 * 3600000;
        o4.phase = Phase.PAID;

        // coupons of the seed user: deduction 5 off everywhere, discount 80 % at site 1001, one claimable
        Coupon c1 = addCoupon(SEED_PHONE, 3, 5, 1, 0, now);
        c1.couponOption = 1;
        Coupon c2 = addCoupon(SEED_PHONE, 2, 0, 0.8, 0, now);
        c2.siteIds.add("1001");
        addCoupon("", 1, 10, 1, 50, now);

        // the car stayed 45 minutes after yesterday's DC charge: 15 free, 30 at 0.10/min
        OccupyFee fee = new OccupyFee();
        fee.id = nextId();
        fee.orderNo = o2.orderNo;
        fee.occupyOrderNo = "Z" + o2.orderNo.substring(1);
        fee.pileNo = o2.terminalCode;
        fee.userPhone = SEED_PHONE;
        fee.startTime = o2.stopTime;
        fee.endTime = o2.stopTime + 45 * 60000;
        fee.occupyTime = 45;
        fee.freeParkingTime = 15;
        fee.orderAmount = 3.00;
        occupyFees.add(fee);

        Card card = new Card();
        card.cardNo = "C100000001";
        card.cardName = "充电卡";
        card.cardType = 2;
        card.amount = 50;
        card.owner = SEED_PHONE;
        cards.add(card);
    }

    private Site addSite(String id, String name, String address, double lat, double lon, int company) {
        Site s = new Site();
        s.id = id;
        s.name = name;
        s.address = address;
        s.number = "S" + id;
        s.lat = lat;
        s.lon = lon;
        s.company = company;
        sites.put(id, s);
        return s;
    }

    private Pile addPile(String terminalCode, String siteId, int pileType, String name) {
        Pile p = new Pile();
        p.terminalCode = terminalCode;
        p.qrCode = "QR" + terminalCode;
        p.siteId = siteId;
        p.pileType = pileType;
        p.name = name;
        piles.put(terminalCode, p);
        return p;
    }

    private Coupon addCoupon(String owner, int type, double amount, double discount, double fullMoney, long now) {
        Coupon c = new Coupon();
        c.id = nextId();
        c.owner = owner;
        c.couponType = type;
        c.couponAmount = amount;
        c.couponDiscount = discount;
        c.fullMoney = fullMoney;
        c.start = now - 24L * 3600000;
        c.end = now + 30L * 24 * 3600000;
        coupons.add(c);
        return c;
    }
}
