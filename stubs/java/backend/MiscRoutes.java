// Part of the backend stand-in: adverts, home banners, the version check, the day counter of the
// operator's platform, and its images and web pages (order details, agreements, help).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** fudian/*, homepage/list, user/versionUpdate, the update path of the outside JSON host, img/*, pages/*. */
public class MiscRoutes implements Module {

    public static final int CURRENT_VERSION = 90;

    @Override
    public void reset(Store s) {
    }

    static String base() {
        return "http://127.0.0.1:" + BackendServer.port() + "/";
    }

    @Override
    public void install(BackendServer.Registry reg) {
        reg.add("fudian/advertising/findAdvertising.json", r -> {
            int type = r.intv("type", 1);
            if ("0".equals(r.store.settings.get("adverts"))) {
                return null;
            }
            if (type == 1) {
                return ad(1, 1, "开业充电优惠", "img/ad-splash.png");
            }
            if (type == 2) {
                return ad(2, 2, "充值送券活动", "img/ad-popup.png");
            }
            return null;
        });
        reg.add("fudian/advertising/advertisingClicks.json", r -> {
            int id = r.intv("id", -1);
            if (id != 1 && id != 2) {
                throw new Fail("广告不存在");
            }
            return null;
        });
        reg.add("homepage/list.json", r -> {
            List<Object> list = new ArrayList<>();
            list.add(Json.obj("id", 1, "imageUrl", base() + "img/banner-1.png", "type", 0, "activityId", 0,
                    "pageUrl", base() + "pages/app/Recharge-explain.html"));
            list.add(Json.obj("id", 2, "imageUrl", base() + "img/banner-2.png", "type", 0, "activityId", 0,
                    "pageUrl", base() + "pages/app/Common-problem.html"));
            // activity 1 of the PHP service host (ActivityRoutes)
            list.add(Json.obj("id", 3, "imageUrl", base() + "img/banner-3.png", "type", 1, "activityId", 1,
                    "pageUrl", ""));
            return list;
        });
        Route update = r -> {
            int code = CURRENT_VERSION;
            try {
                code = Integer.parseInt(r.store.settings.getOrDefault("versionCode", "" + CURRENT_VERSION));
            } catch (NumberFormatException ignored) {
                // keep the current version
            }
            boolean newer = code > CURRENT_VERSION;
            return Json.obj("versionCode", code, "versionName", newer ? "2.2." + (code - 90) : "2.2.0",
                    "downloadUrl", newer ? base() + "download/charger-" + code + ".apk" : "",
                    "updateInfo", newer ? "1. 优化充电流程\n2. 修复已知问题" : "",
                    "isForce", "1".equals(r.store.settings.get("forceUpdate")) ? 1 : 0);
        };
        reg.add("user/versionUpdate.json", update);
        reg.add("demo-user/json/charger", update);
        reg.add("fudian/privatePileUser/activeDayNum.json", r -> null);
        // Every path under img/ gets a generated single-colour 64x64 PNG, with the colour taken
        // from the name's hash, rather than a stored picture.
        reg.addPrefix("img/", r -> new Raw(200, "image/png", png(r.key)));
        // The download body is a short text naming the requested path, not an installable APK,
        // even though it is served with the APK content type.
        reg.addPrefix("download/", r -> new Raw(200, "application/vnd.android.package-archive",
                ("stand-in package " + r.key).getBytes(StandardCharsets.UTF_8)));
        reg.addPrefix("pages/", this::page);
    }

    private static Map<String, Object> ad(int id, int type, String title, String image) {
        return Json.obj("id", id, "type", type, "advStatus", 1, "activityId", 0, "urlProperty", 0, "title", title,
                "createTime", "2026-01-01 00:00:00", "updateTime", "2026-01-01 00:00:00",
                "pageUrl", base() + "pages/app/Recharge-explain.html", "imageUrl", base() + image);
    }

    // ------------------------------------------------------------------------------ pages

    private Object page(Req r) {
        String name = r.key.substring(r.key.lastIndexOf('/') + 1).replace(".html", "");
        StringBuilder body = new StringBuilder();
        String title;
        if ("Order-details".equals(name)) {
            title = "订单详情";
            Store.User u = r.userOrNull();
            Store.Order o = r.store.order(r.str("orderNo"));
            if (u == null || o == null || !o.userPhone.equals(u.phone)) {
                body.append("<p>订单不存在</p>");
            } else {
                Map<String, Object> d = ChargeRoutes.details(r.store, o);
                body.append("<p>订单号: ").append(o.orderNo).append("</p>")
                        .append("<p>站点: ").append(o.siteName).append("</p>")
                        .append("<p>充电桩: ").append(o.terminalCode).append("</p>")
                        .append("<p>电量: ").append(d.get("chargingDegree")).append(" 度</p>")
                        .append("<p>时长: ").append(d.get("chargingTimeStr")).append("</p>")
                        .append("<p>金额: ").append(Store.money(o.amount(r.now()))).append(" 元</p>")
                        .append("<p>实付: ").append(Store.money(o.paidAmount)).append(" 元</p>");
            }
        } else if ("Charger-net-error".equals(name)) {
            title = "充电桩异常";
            body.append("<p>充电桩暂时无法使用，请更换充电桩或联系客服 4000000000。</p>");
        } else {
            // Every page name other than the two handled above gets a generated page whose title
            // and only text is the name with hyphens turned into spaces, for example "Common
            // problem".
            title = name.replace('-', ' ');
            body.append("<p>").append(title).append("</p>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------ images

    /** A 64x64 PNG of one colour derived from the name, so different images look different. */
    static byte[] png(String name) {
        return png(name.hashCode() & 0xFFFFFF, 64);
    }

    /** A size x size PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb, int size) {
        int w = size;
        int h = size;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8 & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
