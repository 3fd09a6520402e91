// Part of the backend stand-in: accounts, SMS codes, tokens, passwords, profile, WeChat binding,
// plates and VIN of the operator's platform.
package backend;

import java.util.ArrayList;
import java.util.Map;

/** user/*, weiXinUser/* (account part), parkingManage/*, vin/*. */
public class UserRoutes implements Module {

    /** openId of the WeChat identity bound to the seed user 13800138000. */
    public static final String SEED_OPEN_ID = "wx-openid-13800138000";

    @Override
    public void reset(Store s) {
        bind(s, s.user(Store.SEED_PHONE), SEED_OPEN_ID, null, null);
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.trim().matches("1\\d{10}");
    }

    /** Opens a session for the user: the TokenEntity of a login. */
    static Map<String, Object> tokenEntity(Store s, Store.User u) {
        return Json.obj("id", u.id, "token", s.newSession(u), "carToken", u.carToken, "status", 1,
                "pwStatus", u.password.isEmpty() ? 0 : 1);
    }

    static Map<String, Object> userInfo(Store.User u, String token) {
        return Json.obj("user_id", u.phone, "username", u.phone, "phone", u.phone, "token", token,
                "carToken", u.carToken, "nickname", u.nickname, "spitzname", u.nickname, "avatarId", u.avatarId,
                "gender", u.gender, "pwStatus", u.payPassword.isEmpty() ? 0 : 1);
    }

    private static String phoneParam(Req r, String name) {
        String phone = r.need(name);
        if (!isPhone(phone)) {
            throw new Fail("请输入正确的手机号");
        }
        return phone;
    }

    private static void needCode(Req r, String phone) {
        String code = r.need("code");
        if (!r.store.useCode(phone, code)) {
            throw new Fail("验证码错误");
        }
    }

    @Override
    public void install(BackendServer.Registry reg) {
        reg.add("user/newSendCode.json", r -> {
            String phone = phoneParam(r, "username");
            String type = r.str("codeType", "1");
            if ("4".equals(type) && r.store.user(phone) == null) {
                throw new Fail("该手机号未注册");
            }
            r.store.sendCode(phone, type);
            return Envelope.ok("验证码已发送", null);
        });
        reg.add("user/checkCode.json", r -> {
            String phone = phoneParam(r, "username");
            if (!r.store.checkCode(phone, r.need("code"))) {
                throw new Fail("验证码错误");
            }
            return Envelope.ok("验证成功", null);
        });
        reg.add("user/login.json", r -> {
            String phone = phoneParam(r, "username");
            Store.User u = r.store.user(phone);
            if (u == null) {
                throw new Fail("该手机号未注册，请先注册", 10);
            }
            if (u.password.isEmpty()) {
                throw new Fail("该账号未设置密码，请使用验证码登录", 2);
            }
            if (!Store.md5Equals(u.password, r.str("password"))) {
                throw new Fail("账号或密码错误");
            }
            return Envelope.ok("登录成功", tokenEntity(r.store, u));
        });
        reg.add("user/newCodeLogin.json", r -> {
            String phone = phoneParam(r, "username");
            needCode(r, phone);
            Store.User u = r.store.user(phone);
            if (u == null) {
                u = r.store.addUser(phone, "", null);
            }
            return Envelope.ok("登录成功", tokenEntity(r.store, u));
        });
        reg.add("user/registerUserFirst.json", r -> {
            String phone = phoneParam(r, "username");
            if (r.store.user(phone) != null) {
                throw new Fail("该手机号已注册");
            }
            return null;
        });
        reg.add("user/newRegister.json", r -> {
            String phone = phoneParam(r, "username");
            if (r.store.user(phone) != null) {
                throw new Fail("该手机号已注册");
            }
            String pwd = r.need("password");
            needCode(r, phone);
            Store.User u = r.store.addUser(phone, pwd, r.str("spitzname"));
            return Envelope.ok("注册成功", tokenEntity(r.store, u));
        });
        reg.add("user/logout.json", r -> {
            r.user();
            r.store.sessions.remove(r.token());
            return Envelope.ok("退出成功", null);
        });
        reg.add("user/userCancellation.json", r -> {
            Store.User u = r.user();
            r.store.dropSessions(u.phone);
            r.store.users.remove(u.phone);
            return Envelope.ok("账号已注销", null);
        });
        reg.add("user/get.json", r -> userInfo(r.user(), r.token()));
        reg.add("user/update.json", r -> {
            Store.User u = r.user();
            if (r.has("gender")) {
                int g = r.intv("gender", -1);
                if (g != 0 && g != 1) {
                    throw new Fail("性别不正确");
                }
                u.gender = g;
            }
            if (r.has("avatarId")) {
                u.avatarId = r.str("avatarId");
            }
            if (r.has("spitzname")) {
                String nick = r.str("spitzname").trim();
                if (nick.isEmpty() || nick.length() + nick.replaceAll("[^\\u4e00-\\u9fa5]", "").length() > 30) {
                    throw new Fail("昵称最长30个字符，一个汉字算2个");
                }
                u.nickname = nick;
            }
            return Envelope.ok("修改成功", null);
        });
        reg.add("user/setPassword.json", r -> {
            Store.User u = r.user();
            u.password = r.need("password");
            return Envelope.ok("密码设置成功", null);
        });
        reg.add("user/updatePW.json", r -> {
            Store.User u = r.user();
            if (!Store.md5Equals(u.password, r.str("oldPassword"))) {
                throw new Fail("原密码错误");
            }
            u.password = r.need("password");
            return Envelope.ok("密码修改成功", null);
        });
        reg.add("user/retrievePW.json", r -> {
            String phone = phoneParam(r, "username");
            Store.User u = r.store.user(phone);
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            String pwd = r.need("password");
            needCode(r, phone);
            u.password = pwd;
            return Envelope.ok("密码重置成功", null);
        });
        reg.add("user/setPayPassword.json", r -> setPayPassword(r, "支付密码设置成功"));
        reg.add("user/retrievePayPassword.json", r -> setPayPassword(r, "支付密码重置成功"));
        reg.add("user/checkPayPassword.json", r -> {
            Store.User u = r.user();
            if (u.payPassword.isEmpty()) {
                throw new Fail("请先设置支付密码");
            }
            if (!Store.md5Equals(u.payPassword, r.str("payPassword"))) {
                throw new Fail("支付密码错误");
            }
            return Envelope.ok("验证成功", null);
        });
        reg.add("user/updatePayPassword.json", r -> {
            Store.User u = r.user();
            if (!Store.md5Equals(u.payPassword, r.str("oldPayPassword"))) {
                throw new Fail("原支付密码错误");
            }
            u.payPassword = r.need("payPassword");
            return Envelope.ok("支付密码修改成功", null);
        });

        // ---- WeChat
        reg.add("weiXinUser/weiXinLogin.json", r -> {
            String openId = r.need("openId");
            for (Store.User u : r.store.users.values()) {
                if (openId.equals(u.openId)) {
                    return Envelope.ok("登录成功", tokenEntity(r.store, u));
                }
            }
            return Json.obj("status", 0);
        });
        reg.add("weiXinUser/bindingWeiXinUser.json", r -> {
            String phone = phoneParam(r, "userName");
            Store.User u = r.store.user(phone);
            if (u == null) {
                throw new Fail("该手机号未注册", 10);
            }
            needCode(r, phone);
            bind(r.store, u, r.need("openId"), null, null);
            return Envelope.ok("绑定成功", tokenEntity(r.store, u));
        });
        reg.add("weiXinUser/weiXinRegister.json", r -> {
            String phone = phoneParam(r, "username");
            if (r.store.user(phone) != null) {
                throw new Fail("该手机号已注册");
            }
            String pwd = r.need("password");
            String openId = r.need("openId");
            needCode(r, phone);
            Store.User u = r.store.addUser(phone, pwd, r.str("spitzname"));
            bind(r.store, u, openId, r.str("spitzname"), r.str("headPortraitUrl"));
            return Envelope.ok("注册成功", tokenEntity(r.store, u));
        });
        reg.add("weiXinUser/loginBindingWeiXin.json", r -> {
            Store.User u = r.user();
            bind(r.store, u, r.need("openId"), r.str("nickname"), r.str("headPortraitUrl"));
            return Envelope.ok("绑定成功", null);
        });
        reg.add("weiXinUser/accountManagement.json", r -> {
            Store.User u = r.user();
            return Json.obj("id", u.id, "userName", u.phone, "bindingStatus", u.openId == null ? 0 : 1);
        });
        reg.add("weiXinUser/relieveWeiXin.json", r -> {
            Store.User u = r.user();
            if (u.openId == null) {
                return Json.obj("id", 0, "userId", u.id, "status", 0);
            }
            return Json.obj("id", u.wechatBindId, "userId", u.id, "openId", u.openId, "nickname", u.wechatNickname,
                    "headPortraitUrl", u.wechatHead == null ? "" : u.wechatHead, "status", 0,
                    "createTime", u.wechatBindTime, "updateTime", u.wechatBindTime);
        });
        reg.add("weiXinUser/notarizeRelieveWeiXin.json", r -> {
            Store.User u = r.user();
            if (u.openId == null || r.intv("id", -1) != u.wechatBindId) {
                throw new Fail("未绑定微信");
            }
            u.openId = null;
            u.wechatBindId = 0;
            return Envelope.ok("解绑成功", null);
        });
        reg.add("weiXinUser/changeOldUserName.json", r -> {
            Store.User u = r.user();
            String old = r.need("oldUserName");
            if (!old.equals(u.phone)) {
                throw new Fail("原手机号不正确");
            }
            needCode(r, old);
            return Envelope.ok("验证成功", null);
        });
        reg.add("weiXinUser/changeNewUserName.json", r -> {
            Store.User u = r.user();
            String phone = phoneParam(r, "newUserName");
            if (r.store.user(phone) != null) {
                throw new Fail("该手机号已注册");
            }
            needCode(r, phone);
            String old = u.phone;
            r.store.users.remove(old);
            u.phone = phone;
            r.store.users.put(phone, u);
            for (Map.Entry<String, String> e : r.store.sessions.entrySet()) {
                if (e.getValue().equals(old)) {
                    e.setValue(phone);
                }
            }
            for (Store.Order o : r.store.orders) {
                if (o.userPhone.equals(old)) {
                    o.userPhone = phone;
                }
            }
            for (Store.Pile p : r.store.piles.values()) {
                if (old.equals(p.owner)) {
                    p.owner = phone;
                }
            }
            for (Store.Coupon c : r.store.coupons) {
                if (old.equals(c.owner)) {
                    c.owner = phone;
                }
            }
            for (Store.Card c : r.store.cards) {
                if (old.equals(c.owner)) {
                    c.owner = phone;
                }
            }
            return Envelope.ok("手机号修改成功", null);
        });

        // ---- plates, car park coupons, VIN
        reg.add("parkingManage/getPlateNumber.json", r -> new ArrayList<>(r.user().plates));
        reg.add("parkingManage/bindPlateNumber.json", r -> {
            Store.User u = r.user();
            String plate = plate(r.need("plateNumber"));
            if (!u.plates.contains(plate)) {
                u.plates.add(0, plate);
            }
            return Envelope.ok("绑定成功", null);
        });
        reg.add("user/bindUpdatePlateNumber.json", r -> {
            Store.User u = r.user();
            String plate = plate(r.need("licensePlateNumber"));
            String old = r.str("oldLicensePlateNumber");
            if (old != null) {
                u.plates.remove(old.trim().toUpperCase());
            }
            u.plates.remove(plate);
            u.plates.add(0, plate);
            Store.Order o = r.store.openPublicOrder(u.phone);
            if (o != null) {
                o.plate = plate;
            }
            return Envelope.ok("车牌绑定成功", null);
        });
        reg.add("user/getCarParkCoupon.json", r -> {
            Store.User u = r.user();
            String plate = r.str("licensePlateNumber", u.plates.isEmpty() ? "" : u.plates.get(0));
            if (plate.isEmpty()) {
                throw new Fail("请先绑定车牌号");
            }
            return Envelope.ok("停车券已发放至车牌" + plate, null);
        });
        reg.add("vin/getUserVin.json", r -> {
            Store.User u = r.user();
            return Json.obj("vin", u.vin, "vinStatus", u.vinStatus);
        });
        reg.add("vin/bindingVin.json", r -> {
            Store.User u = r.user();
            String vin = r.need("vin").toUpperCase();
            if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
                throw new Fail("请输入正确的17位车辆识别码");
            }
            u.vin = vin;
            u.vinStatus = "1";
            return Envelope.ok("提交成功，等待审核", null);
        });
    }

    private static String plate(String p) {
        String plate = p.trim().toUpperCase();
        if (plate.length() < 7 || plate.length() > 8) {
            throw new Fail("请输入正确的车牌号");
        }
        return plate;
    }

    private static Object setPayPassword(Req r, String okMessage) {
        Store.User u = r.user();
        String phone = r.str("username", u.phone);
        if (!phone.equals(u.phone)) {
            throw new Fail("手机号与账号不符");
        }
        String pwd = r.need("payPassword");
        needCode(r, phone);
        u.payPassword = pwd;
        return Envelope.ok(okMessage, null);
    }

    private static void bind(Store s, Store.User u, String openId, String nickname, String head) {
        for (Store.User other : s.users.values()) {
            if (other != u && openId.equals(other.openId)) {
                throw new Fail("该微信已绑定其他账号");
            }
        }
        u.openId = openId;
        u.wechatBindId = s.nextId();
        u.wechatNickname = nickname == null ? "微信用户" : nickname;
        u.wechatHead = head == null ? "" : head;
        u.wechatBindTime = s.now();
    }
}
