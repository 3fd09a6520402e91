// Part of the backend stand-in: stands in for the operator's charging platform in tests and runs.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One request as a route sees it: routing key, merged query + form parameters, the store and helpers. */
public class Req {
    public static final int PAGE_SIZE = 10;

    public final String method;
    /** Routing key: a BASEURL path ("user/login.json"), "svc:" + r for the PHP service host,
     *  "car:" + first query key without "/ajax/" for the car-info host. */
    public final String key;
    public final String host;
    public final Map<String, String> params;
    public final Map<String, List<String>> headers;
    public final Store store;

    public Req(String method, String key, String host, Map<String, String> params,
               Map<String, List<String>> headers, Store store) {
        this.method = method;
        this.key = key;
        this.host = host;
        this.params = params;
        this.headers = headers;
        this.store = store;
    }

    /** The parameter, or null when absent. */
    public String str(String name) {
        return params.get(name);
    }

    public String str(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty();
    }

    /** The parameter; a failure envelope "缺少参数 name" when absent or empty. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail("缺少参数" + name);
        }
        return v.trim();
    }

    public int intv(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(params.get(name).trim());
            } catch (Exception e2) {
                return def;
            }
        }
    }

    public long lng(String name, long def) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public double dbl(String name, double def) {
        try {
            return Double.parseDouble(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public String token() {
        return str("token");
    }

    /** The user of the token, or null for a guest (an unknown token never gets here: it was answered 401). */
    public Store.User userOrNull() {
        String t = token();
        return t == null || t.isEmpty() ? null : store.userByToken(t);
    }

    /** The user of the token; a plain failure "请先登录" for a guest. */
    public Store.User user() {
        Store.User u = userOrNull();
        if (u == null) {
            throw new Fail("请先登录");
        }
        return u;
    }

    /** Page number from "currentPage" or "page", starting at 1. */
    public int pageNo() {
        int p = intv("currentPage", intv("page", 1));
        return p < 1 ? 1 : p;
    }

    /**
     * One page of the list with every paging key the app's list envelopes read:
     * {list, totalPage, currentPage, pageCount, pages, total}.
     */
    public Map<String, Object> page(List<?> all) {
        int p = pageNo();
        int from = Math.min((p - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        int total = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return Json.obj("list", new ArrayList<Object>(all.subList(from, to)), "totalPage", total,
                "currentPage", p, "pageCount", total, "pages", total, "total", all.size());
    }

    /** The trimmed, non-empty values of a comma-separated parameter, in order, without repeats. */
    public Set<String> values(String name) {
        Set<String> set = new LinkedHashSet<>();
        for (String v : str(name, "").split(",")) {
            if (!v.trim().isEmpty()) {
                set.add(v.trim());
            }
        }
        return set;
    }

    public long now() {
        return store.now();
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
