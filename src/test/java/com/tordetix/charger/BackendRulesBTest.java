package com.tordetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import backend.BackendServer;

/**
 * Rules of the backend stand-in's wallet, coupon, invoice, comment, chat and enrolment endpoints (issues 8, 11, 12,
 * 14, 16), over HTTP as the app calls them; the PHP host is reached through the proxy setting like the app does.
 */
public class BackendRulesBTest {

    private static final String PHONE = "13800138000";
    private String base;
    private String token;

    @Before
    public void setUp() throws Exception {
        int port = BackendServer.startOnce(Integer.getInteger("backend.port", 18084));
        BackendServer.reset();
        base = "http://127.0.0.1:" + port + "/";
        token = call("user/login.json", "username", PHONE, "password", "e10adc3949ba59abbe56e057f20f883e")
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** POSTs the form (pairs of name, value) to a BASEURL path or an absolute URL and returns the reply. */
    private JsonObject call(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        URL url = new URL(path.startsWith("http") ? path : base + path + "?gladEyeKey=x");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }

    private JsonObject user(String path, String... form) throws Exception {
        String[] all = new String[form.length + 2];
        all[0] = "token";
        all[1] = token;
        System.arraycopy(form, 0, all, 2, form.length);
        return call(path, all);
    }

    private static boolean ok(JsonObject r) {
        return r.get("code").getAsInt() == 200;
    }

    private static JsonArray list(JsonObject r) {
        JsonElement data = r.get("data");
        return data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("list");
    }

    private double balance() throws Exception {
        return user("user/getMyAccount.json").getAsJsonObject("data").get("amount").getAsDouble();
    }

    @Test
    public void withdrawalLowersTheBalanceAndIsListedButNotBeyondIt() throws Exception {
        assertFalse(ok(user("refund/appRefund.json", "refundAmt", "100.01", "refundProrestiesIds", "a", "remark", "")));
        JsonObject r = user("refund/appRefund.json", "refundAmt", "12.5", "refundProrestiesIds", "费用过高,", "remark", "");
        assertTrue(ok(r));
        assertEquals("1", r.getAsJsonObject("data").get("jumpMark").getAsString());
        assertEquals(87.5, balance(), 0.001);
        assertEquals("12.5", list(user("refund/list.json")).get(0).getAsJsonObject().get("refundAmt").getAsString());
        assertTrue(ok(user("refundUserInfo/refundUserInfoRegister.json", "refundId",
                r.getAsJsonObject("data").get("refundId").getAsString(), "refundWay", "1",
                "alipayAccount", "pay@example.com", "accountName", "张三")));
        // with an account on file the next withdrawal needs no form
        assertEquals("", user("refund/appRefund.json", "refundAmt", "1", "refundProrestiesIds", "a", "remark", "")
                .getAsJsonObject("data").get("jumpMark").getAsString());
    }

    @Test
    public void wechatTopUpStaysUnpaidAndTheMinimumHolds() throws Exception {
        assertFalse(ok(user("pay/createPayRecord.json", "payType", "1", "type", "1", "amt", "0.5")));
        assertTrue(ok(user("pay/createPayRecord.json", "payType", "1", "type", "1", "amt", "50")));
        assertEquals(100.0, balance(), 0.001);
        assertEquals(1, list(user("pay/list.json")).get(0).getAsJsonObject().get("payStatus").getAsInt());
        // a card top-up is paid from the balance, and not beyond it
        assertFalse(ok(user("accountRecharge/rechargeForCard.json", "cardCode", "C100000001", "amt", "100.01")));
        assertTrue(ok(user("accountRecharge/rechargeForCard.json", "cardCode", "C100000001", "amt", "30")));
        assertEquals(70.0, balance(), 0.001);
    }

    @Test
    public void claimedCouponMovesToMyCoupons() throws Exception {
        JsonArray claimable = list(user("coupon/getCouponList.json"));
        assertEquals(1, claimable.size());
        String id = claimable.get(0).getAsJsonObject().get("id").getAsString();
        assertTrue(ok(user("coupon/userGetCoupon.json", "couponId", id)));
        assertFalse(ok(user("coupon/userGetCoupon.json", "couponId", id)));
        assertEquals(0, list(user("coupon/getCouponList.json")).size());
        assertEquals(id, list(user("coupon/couponList.json")).get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void invoicedOrdersLeaveTheListUntilTheInvoiceIsCancelled() throws Exception {
        JsonArray orders = list(user("invoice/getUserOrerCanInvoice.json"));
        assertEquals(2, orders.size());
        String nos = orders.get(0).getAsJsonObject().get("orderNo").getAsString() + ","
                + orders.get(1).getAsJsonObject().get("orderNo").getAsString() + ",";
        assertFalse(ok(user("invoice/userInvoice.json", "orderNos", nos, "invoiceType", "1", "invoiceYpe", "1",
                "riseText", "某公司", "taxpayerIdentificationNumber", "", "email", "a@example.com")));
        assertTrue(ok(user("invoice/userInvoice.json", "orderNos", nos, "invoiceType", "2", "invoiceYpe", "1",
                "riseText", "张三", "taxpayerIdentificationNumber", "110101199001011234", "email", "a@example.com")));
        assertEquals(0, list(user("invoice/getUserOrerCanInvoice.json")).size());
        JsonObject invoice = list(user("invoice/findInvoice.json", "type", "1")).get(0).getAsJsonObject();
        assertEquals(51.2, invoice.get("totalInvoicing").getAsDouble(), 0.001);
        assertTrue(ok(user("invoice/cancelOrder.json", "invoiceId", invoice.get("id").getAsString())));
        assertEquals(2, list(user("invoice/getUserOrerCanInvoice.json")).size());
    }

    @Test
    public void issuedInvoiceCannotBeCancelled() throws Exception {
        String no = list(user("invoice/getUserOrerCanInvoice.json")).get(0).getAsJsonObject().get("orderNo").getAsString();
        assertTrue(ok(user("invoice/userInvoice.json", "orderNos", no + ",", "invoiceType", "2", "invoiceYpe", "1",
                "riseText", "张三", "taxpayerIdentificationNumber", "1", "email", "a@example.com")));
        BackendServer.advance(25L * 3600000);
        JsonObject invoice = list(user("invoice/findInvoice.json", "type", "1")).get(0).getAsJsonObject();
        assertEquals(2, invoice.get("processingStatus").getAsInt());
        assertFalse(ok(user("invoice/cancelOrder.json", "invoiceId", invoice.get("id").getAsString())));
    }

    @Test
    public void commentNeedsARatingAndOnlyItsAuthorDeletesIt() throws Exception {
        assertFalse(ok(user("comment/save.json", "siteId", "1002", "siteScore", "0", "comment", "不错")));
        assertTrue(ok(user("comment/save.json", "siteId", "1002", "siteScore", "3", "label", "2,5", "comment", "")));
        JsonObject list = user("comment/list.json", "siteId", "1002").getAsJsonObject("data");
        assertEquals(1, list.getAsJsonArray("labelList").get(1).getAsJsonObject().get("tabCount").getAsInt());
        assertEquals(3.0, user("site/get.json", "siteId", "1002").getAsJsonObject("data")
                .get("avgSiteScore").getAsDouble(), 0.001);
        String other = list(user("comment/list.json", "siteId", "1001")).get(0).getAsJsonObject().get("id").getAsString();
        assertTrue(ok(user("comment/saveStar.json", "id", other, "starStatus", "1")));
        assertEquals(1, list(user("comment/list.json", "siteId", "1001")).get(0).getAsJsonObject()
                .get("starNumber").getAsInt());
        assertFalse(ok(user("comment/delete.json", "siteId", "1001", "id", other)));
    }

    @Test
    public void sentChatMessageShowsInTheConversationAndItsList() throws Exception {
        String svc = "http://service-api.example/index.php?r=";
        assertFalse(ok(call(svc + "chat/appchat", "app_user_phone", PHONE, "cs_phone", "13700000001",
                "chat_type", "1", "content", " ")));
        JsonObject sent = call(svc + "chat/appchat", "app_user_phone", PHONE, "cs_phone", "13700000001",
                "chat_type", "1", "content", "想安装家用桩");
        assertTrue(sent.get("chat_id").getAsInt() > 0);
        JsonArray messages = list(call(svc + "chat/appgetmessagelist", "app_user_phone", PHONE,
                "cs_phone", "13700000001", "chat_type", "1", "page", "1"));
        assertEquals("app", messages.get(0).getAsJsonObject().get("user").getAsString());
        JsonArray conversations = list(call(svc + "chat/chatrecord", "type", "2", "app_user_phone", PHONE));
        assertEquals("王工", conversations.get(0).getAsJsonObject().get("cs_name").getAsString());
        assertEquals(0, list(call(svc + "chat/chatrecord", "type", "3", "app_user_phone", PHONE)).size());
        assertTrue(ok(call(svc + "chat/chatclean", "app_user_phone", PHONE, "type", "2")));
        assertEquals(0, list(call(svc + "chat/chatrecord", "type", "2", "app_user_phone", PHONE)).size());
    }

    @Test
    public void enrolmentNeedsANameAndAFreePlace() throws Exception {
        String svc = "http://service-api.example/index.php?r=";
        JsonObject r = call(svc + "activity/apply", "user_id", PHONE, "activity_id", "2", "user_name", "",
                "user_remarks", "", "phone", PHONE);
        assertEquals(1002, r.get("state").getAsInt());
        assertEquals(1001, call(svc + "activity/apply", "user_id", PHONE, "activity_id", "2", "user_name", "张三",
                "user_remarks", "", "phone", PHONE).get("state").getAsInt());
        assertEquals(1001, call(svc + "activity/apply", "user_id", "13900139000", "activity_id", "2",
                "user_name", "李四", "user_remarks", "", "phone", "13900139000").get("state").getAsInt());
        JsonObject details = call(svc + "activity/detail", "user_id", PHONE, "activity_id", "2")
                .getAsJsonObject("result");
        assertEquals(1, details.get("apply_number_full").getAsInt());
        assertEquals(1, details.get("apply_state").getAsInt());
    }

    @Test
    public void aWishIsVotedOnceAndGoesWithItsLastVote() throws Exception {
        assertTrue(ok(user("wishstation/saveWishstation.json", "latitude", "39.91", "longitude", "116.41",
                "place", "王府井", "city", "北京市")));
        JsonObject wish = null;
        for (JsonElement e : list(user("wishstation/wishstationList.json"))) {
            if (e.getAsJsonObject().get("place").getAsString().equals("王府井")) {
                wish = e.getAsJsonObject();
            }
        }
        assertEquals(1, wish.get("isMySelf").getAsInt());
        String id = wish.get("id").getAsString();
        assertFalse(ok(user("wishstation/existWishstationAdd.json", "wishId", id)));
        assertTrue(ok(user("wishstation/cancleWish.json", "wishId", id)));
        assertFalse(ok(user("wishstation/cancleWish.json", "wishId", id)));
    }
}
