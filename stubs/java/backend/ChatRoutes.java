// Part of the backend stand-in (the chat and the messages of the user centre): stands in for the PHP "service"
// host's engineer list and customer-service chat, and for the platform's messages and feedback endpoints.
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Engineers (cs/cslist) of the two service companies (type 2: chat types 1 install / 2 repair; type 3: chat
 * type 3), one conversation per (user phone, engineer phone, chat type) with its messages, and a pointer per
 * conversation up to which the engineer's messages were delivered to the app (chat/appgetnewmessage).
 * Pictures sent in the chat are kept and served at the service host ("r=file/img").
 */
public class ChatRoutes implements Module {

    static final String SVC = "http://service-api.example/index.php?r=";
    static final int CHAT_PAGE = 20;

    static class Engineer {
        int id;
        String name;
        String phone;
        String company;
        /** 2 or 3, the cs/cslist type. */
        int type;
        double lat;
        double lon;
        int status = 1;
    }

    static class ChatMessage {
        int id;
        /** "app" (the user) or "cs" (the engineer). */
        String user;
        /** 0 text, 1 picture (content is its address). */
        int type;
        String content;
        long time;
    }

    static class Conversation {
        int chatId;
        String userPhone;
        Engineer engineer;
        int chatType;
        final List<ChatMessage> messages = new ArrayList<>();
        /** Engineer messages before this index have reached the app. */
        int delivered;
        long updated;
    }

    static class Message {
        int id;
        String phone;
        String title;
        String text;
        long createTime;
        boolean read;
    }

    private final List<Engineer> engineers = new ArrayList<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();
    /** Not reset: a chat id is never given twice, so a screen still polling an old id reads nothing new. */
    private int chatSeq = 520;
    private int messageSeq;

    @Override
    public void reset(Store store) {
        engineers.clear();
        conversations.clear();
        images.clear();
        messages.clear();
        feedback.clear();
        messageSeq = 0;
        addEngineer(1, "王工", "13700000001", "星桥安装服务部", 2, 39.9100, 116.4100);
        addEngineer(2, "李工", "13700000002", "星桥维修服务部", 2, 39.9300, 116.3900);
        addEngineer(3, "赵工", "13700000003", "云驰售后服务部", 3, 39.8900, 116.4200);
        addEngineer(4, "孙工", "13700000004", "云驰售后服务部", 3, 31.2300, 121.4700);
        long now = store.now();
        addMessage(Store.SEED_PHONE, "欢迎使用", "欢迎使用充电服务，扫码即可开始充电。", now - 5L * 24 * 3600000);
        addMessage(Store.SEED_PHONE, "充电优惠", "新用户充电可领取优惠券，详见我的优惠券。", now - 24L * 3600000);
    }

    private void addEngineer(int id, String name, String phone, String company, int type, double lat, double lon) {
        Engineer e = new Engineer();
        e.id = id;
        e.name = name;
        e.phone = phone;
        e.company = company;
        e.type = type;
        e.lat = lat;
        e.lon = lon;
        engineers.add(e);
    }

    private void addMessage(String phone, String title, String text, long time) {
        Message m = new Message();
        m.id = ++messageSeq;
        m.phone = phone;
        m.title = title;
        m.text = text;
        m.createTime = time;
        messages.add(m);
    }

    @Override
    public void install(BackendServer.Registry r) {
        r.add("svc:cs/cslist", this::engineerList);
        r.add("svc:chat/appgetmessagelist", this::messageList);
        r.add("svc:chat/appgetnewmessage", this::newMessages);
        r.add("svc:chat/appchat", req -> says(req, "app"));
        r.add("svc:chat/cschat", req -> says(req, "cs"));
        r.add("svc:chat/appimgchat", this::uploadPicture);
        r.add("svc:chat/chatrecord", this::conversationList);
        r.add("svc:chat/chatclean", this::clean);
        r.add("svc:file/img", this::image);
        r.add("message/getMessage.json", this::systemMessages);
        r.add("message/getUnMessageNum.json", this::unread);
        r.add("feedback/save.json", this::saveFeedback);
    }

    // ------------------------------------------------------------------------------ engineers

    static String avatarUrl(String name) {
        return SVC + "file/img&name=" + name;
    }

    private static Map<String, Object> engineerEntity(Engineer e, double distance) {
        return Json.obj("id", e.id, "cs_id", e.id, "name", e.name, "phone", e.phone,
                "img", avatarUrl("cs" + e.id), "company", e.company, "distance", (float) Math.round(distance),
                "status", e.status, "status_t", e.status == 1 ? "在线" : "离线", "lal", e.lon + "," + e.lat);
    }

    /** Engineers of the company (type 2 or 3) nearest first from location "lng,lat". */
    private Object engineerList(Req req) {
        int type = req.intv("type", 2);
        double lon = -1;
        double lat = -1;
        String[] loc = req.str("location", "").split(",");
        if (loc.length == 2) {
            try {
                lon = Double.parseDouble(loc[0].trim());
                lat = Double.parseDouble(loc[1].trim());
            } catch (NumberFormatException ignored) {
                // no position: distances stay 0
            }
        }
        List<Object[]> hits = new ArrayList<>();
        for (Engineer e : engineers) {
            if (e.type == type) {
                double d = lat > 0 && lon > 0 ? Store.distance(lat, lon, e.lat, e.lon) : 0;
                hits.add(new Object[]{d, engineerEntity(e, d)});
            }
        }
        return req.page(Json.sortedByKey(hits));
    }

    // ------------------------------------------------------------------------------ chat

    private static String userPhone(Req req) {
        String phone = req.str("app_user_phone", "");
        if (phone.isEmpty() || req.store.user(phone) == null) {
            throw new Fail("请先登录");
        }
        return phone;
    }

    private Engineer engineer(Req req) {
        String phone = req.need("cs_phone");
        for (Engineer e : engineers) {
            if (e.phone.equals(phone)) {
                return e;
            }
        }
        throw new Fail("工程师不存在");
    }

    private static int chatType(Req req) {
        int t = req.intv("chat_type", 1);
        if (t < 1 || t > 3) {
            throw new Fail("咨询类型错误");
        }
        return t;
    }

    private Conversation find(String phone, Engineer e, int chatType) {
        for (Conversation c : conversations) {
            if (c.userPhone.equals(phone) && c.engineer == e && c.chatType == chatType) {
                return c;
            }
        }
        return null;
    }

    private Conversation findOrOpen(Req req) {
        String phone = userPhone(req);
        Engineer e = engineer(req);
        int type = chatType(req);
        Conversation c = find(phone, e, type);
        if (c == null) {
            c = new Conversation();
            c.chatId = ++chatSeq;
            c.userPhone = phone;
            c.engineer = e;
            c.chatType = type;
            c.updated = req.now();
            conversations.add(c);
        }
        return c;
    }

    private Map<String, Object> chatMsg(Req req, Conversation c, ChatMessage m) {
        boolean app = "app".equals(m.user);
        Store.User u = req.store.user(c.userPhone);
        return Json.obj("id", m.id, "type", m.type, "user", m.user, "content", m.content,
                "img", app ? (u == null ? "0" : u.avatarId) : avatarUrl("cs" + c.engineer.id),
                "phone", app ? c.userPhone : c.engineer.phone,
                "name", app ? (u == null ? c.userPhone : u.nickname) : c.engineer.name);
    }

    private static Envelope chatEnvelope(int chatId, int pages, int total, List<Object> list) {
        return Envelope.ok(Json.obj("chat_id", chatId, "pages", pages, "total", total, "list", list));
    }

    /**
     * Page 1 = the newest CHAT_PAGE messages, oldest first within a page; reading delivers everything. Reading
     * opens the conversation, so its chat id starts the app's poll from the first visit.
     */
    private Object messageList(Req req) {
        Conversation c = findOrOpen(req);
        int n = c.messages.size();
        int pages = Math.max(1, (n + CHAT_PAGE - 1) / CHAT_PAGE);
        int p = req.pageNo();
        int to = Math.max(0, n - (p - 1) * CHAT_PAGE);
        int from = Math.max(0, to - CHAT_PAGE);
        List<Object> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(chatMsg(req, c, c.messages.get(i)));
        }
        c.delivered = n;
        return chatEnvelope(c.chatId, pages, n, list);
    }

    /** The engineer's messages the app has not had yet. */
    private Object newMessages(Req req) {
        int chatId = req.intv("chat_id", -1);
        Conversation c = null;
        for (Conversation x : conversations) {
            if (x.chatId == chatId) {
                c = x;
            }
        }
        if (c == null) {
            throw new Fail("会话不存在");
        }
        List<Object> list = new ArrayList<>();
        for (int i = c.delivered; i < c.messages.size(); i++) {
            ChatMessage m = c.messages.get(i);
            if ("cs".equals(m.user)) {
                list.add(chatMsg(req, c, m));
            }
        }
        c.delivered = c.messages.size();
        return chatEnvelope(c.chatId, 1, list.size(), list);
    }

    private void append(Req req, Conversation c, String user) {
        String content = req.str("content", "").trim();
        if (content.isEmpty()) {
            throw new Fail("消息内容不能为空");
        }
        if (content.length() > 1000) {
            throw new Fail("消息内容过长");
        }
        ChatMessage m = new ChatMessage();
        m.id = c.messages.size() + 1;
        m.user = user;
        m.content = content;
        m.type = content.startsWith(SVC + "file/img&name=chat") ? 1 : 0;
        m.time = req.now();
        c.messages.add(m);
        c.updated = m.time;
    }

    /**
     * A message of the user ("app": text, or the address of a picture sent with appimgchat) or the engineer's
     * greeting the app posts into an empty conversation ("cs"; the app shows it itself, so it counts as
     * delivered). Any later "cs" message is the engineer's and reaches the app through appgetnewmessage.
     */
    private Object says(Req req, String user) {
        Conversation c = findOrOpen(req);
        boolean greeting = c.messages.isEmpty();
        append(req, c, user);
        if (greeting) {
            c.delivered = c.messages.size();
        }
        return Envelope.ok("", null).put("chat_id", c.chatId);
    }

    /** img: the picture as base64; answered with the address it can be fetched from. */
    private Object uploadPicture(Req req) {
        userPhone(req);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(req.need("img").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式错误");
        }
        if (bytes.length == 0) {
            throw new Fail("图片格式错误");
        }
        String name = "chat" + (images.size() + 1);
        images.put(name, bytes);
        return Envelope.ok(Json.obj("list", Json.obj("img", avatarUrl(name))));
    }

    /** Conversations of the company type 2 (chat types 1, 2) or 3 (chat type 3), latest first. */
    private Object conversationList(Req req) {
        String phone = userPhone(req);
        int type = req.intv("type", 2);
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations) {
            if (c.userPhone.equals(phone) && group(c) == type && !c.messages.isEmpty()) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> Long.compare(b.updated, a.updated));
        List<Object> list = new ArrayList<>();
        for (Conversation c : mine) {
            list.add(Json.obj("id", c.chatId, "cs_id", c.engineer.id, "chat_id", c.chatId,
                    "cs_name", c.engineer.name, "chat_type", c.chatType, "cs_phone", c.engineer.phone,
                    "status", c.engineer.status, "cs_img", avatarUrl("cs" + c.engineer.id)));
        }
        return req.page(list);
    }

    private static int group(Conversation c) {
        return c.chatType == 3 ? 3 : 2;
    }

    private Object clean(Req req) {
        String phone = userPhone(req);
        int type = req.intv("type", 2);
        conversations.removeIf(c -> c.userPhone.equals(phone) && group(c) == type);
        return Envelope.ok("清除成功", null);
    }

    /** A chat picture by name, or a plain avatar square for any other name. */
    private Object image(Req req) {
        String name = req.str("name", "");
        byte[] b = images.get(name);
        if (b != null) {
            return new Raw(200, b.length > 3 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "image/jpeg" : "image/png", b);
        }
        int h = name.hashCode();
        return new Raw(200, "image/png", png(0x40 + (h & 0x7f), 0x80 + ((h >> 8) & 0x3f), 0xa0 + ((h >> 16) & 0x3f)));
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int r, int g, int b) {
        return MiscRoutes.png(r << 16 | g << 8 | b, 16);
    }

    // ------------------------------------------------------------------------------ messages, feedback

    /** The user's messages, newest first; listing them marks them read. */
    private Object systemMessages(Req req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.phone.equals(u.phone)) {
                list.add(Json.obj("id", m.id, "title", m.title, "message", m.text, "createTime", m.createTime));
                m.read = true;
            }
        }
        return req.page(list);
    }

    private Object unread(Req req) {
        Store.User u = req.user();
        int n = 0;
        for (Message m : messages) {
            if (m.phone.equals(u.phone) && !m.read) {
                n++;
            }
        }
        return Json.obj("num", n);
    }

    private Object saveFeedback(Req req) {
        Store.User u = req.user();
        String info = req.str("info", "").trim();
        if (info.isEmpty()) {
            throw new Fail("请输入反馈内容");
        }
        if (info.length() > 500) {
            throw new Fail("反馈内容不能超过500字");
        }
        feedback.add(new String[]{u.phone, info, String.valueOf(req.now())});
        return Envelope.ok("提交成功", null);
    }
}
