/*
 * Stand-in for the app's server: the in-memory state (seeded from stubserver/seed.json) and the
 * answers to every call of net/AppService, UserService, MatchService and InformationService.
 * It is not the real server. StubServer does the HTTP part.
 */
package com.drarivel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StubData {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A refused call: errcode, error text and the field at fault. */
    static final class Refusal extends RuntimeException {
        final int code;
        final String field;

        Refusal(int code, String error, String field) {
            super(error);
            this.code = code;
            this.field = field;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String filename;
        byte[] data;
    }

    private static final Set<String> GETS = new HashSet<>(Arrays.asList("appHome", "captcha", "update_message",
            "me", "my_fav", "setting", "search_apply", "hot_keyword", "race", "list_comment", "like_comment",
            "unlike_comment", "article", "blog", "list_comment_article", "list_comment_blog", "like_comment_article",
            "like_comment_blog", "unlike_comment_article", "unlike_comment_blog"));
    private static final Set<String> POSTS = new HashSet<>(Arrays.asList("login", "login_oauth", "register",
            "reset_password", "bind", "update_me", "feedback", "upload_pic", "apply", "create_wechat_order",
            "create_alipay_order", "search_race", "ask_race", "create_race", "fav_album", "fav_race", "share_race",
            "comment_race", "search_blog", "write_blog", "search_article", "fav_article", "fav_blog", "share_article",
            "share_blog", "comment_article", "comment_blog"));
    /** Profile fields that update_me may change. */
    private static final Set<String> USER_FIELDS = new HashSet<>(Arrays.asList("nickname", "name", "gender",
            "birthday", "blood", "id_type", "id_number", "id_img", "fullname", "urgency_phone", "urgency_name",
            "email", "avator", "age", "height", "weight", "address", "country", "city", "sports"));
    private static final Set<String> INT_FIELDS = new HashSet<>(Arrays.asList("age", "height", "weight", "birthday"));
    private static final int PAGE = 10;
    private static final long CAPTCHA_LIFE = 10 * 60 * 1000L;

    private final JsonObject setting, home, pay;
    private final JsonArray hotKeywords;
    private final List<JsonObject> users, races, articles, blogs, albums, comments, applies;
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> captchas = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;
    /** Id of what the current call created; goes into HttpResult.id. */
    private String newId;

    StubData() {
        JsonObject seed;
        try (Reader r = new InputStreamReader(StubData.class.getResourceAsStream("/stubserver/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = resolveDates(new JsonParser().parse(r)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubserver/seed.json", e);
        }
        setting = seed.getAsJsonObject("setting");
        home = seed.getAsJsonObject("home");
        pay = seed.getAsJsonObject("pay");
        hotKeywords = seed.getAsJsonArray("hot_keyword");
        users = list(seed, "users");
        races = list(seed, "races");
        articles = list(seed, "articles");
        blogs = list(seed, "blogs");
        albums = list(seed, "albums");
        comments = list(seed, "comments");
        applies = list(seed, "applies");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tokens").entrySet()) {
            tokens.put(e.getKey(), e.getValue().getAsString());
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    private static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)([dhm]))?(?:@(\\d\\d):(\\d\\d))?");

    /**
     * Seed dates are written relative to start-up ("now+30d@07:30", "now-2h") so that apply
     * windows and race days stay valid; they become epoch milliseconds here.
     */
    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(resolveDates(en.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis()); // 与其他处同一时钟
                if (m.group(1) != null) {
                    int unit = "d".equals(m.group(2)) ? Calendar.DATE : "h".equals(m.group(2)) ? Calendar.HOUR : Calendar.MINUTE;
                    c.add(unit, Integer.parseInt(m.group(1)));
                }
                if (m.group(3) != null) {
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                    c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                }
                return new JsonPrimitive(c.getTimeInMillis());
            }
        }
        return e;
    }

    // dispatch

    JsonObject call(String name, String method, Map<String, String> q, JsonObject body, Map<String, Part> parts,
                    String base) {
        boolean get = GETS.contains(name);
        if (!get && !POSTS.contains(name)) {
            throw new Refusal(404, "接口不存在: common/" + name, null);
        }
        if (!method.equals(get ? "GET" : "POST")) {
            throw new Refusal(405, "请求方法不正确: " + method, null);
        }
        newId = null;
        JsonElement data;
        switch (name) {
            case "appHome": data = appHome(); break;
            case "setting": data = setting(base); break;
            case "captcha": data = captcha(q.get("phone")); break;
            case "login": data = login(body); break;
            case "login_oauth": data = loginOauth(body); break;
            case "register": data = register(body); break;
            case "reset_password": data = resetPassword(body); break;
            case "bind": data = bind(body); break;
            case "me": data = userOut(user(q)); break;
            case "update_me": data = updateMe(user(q), body); break;
            case "update_message": data = updateMessage(user(q)); break;
            case "my_fav": data = myFav(user(q)); break;
            case "feedback": data = feedback(user(q), body); break;
            case "upload_pic": data = uploadPic(parts); break;
            case "search_apply": data = searchApply(user(q)); break;
            case "apply": data = apply(user(q), body); break;
            case "create_wechat_order": data = wechatOrder(user(q), body); break;
            case "create_alipay_order": data = alipayOrder(user(q), body); break;
            case "hot_keyword": data = hotKeywords.deepCopy(); break;
            case "search_race": data = searchRace(body); break;
            case "race": data = raceOut(find(races, q.get("id"), "赛事")); break;
            case "ask_race": data = askRace(user(q), body); break;
            case "create_race": data = createRace(user(q), body); break;
            case "fav_race": case "fav_album": case "fav_blog": case "fav_article":
                data = fav(user(q), body, name.substring(4)); break;
            case "share_race": case "share_blog": case "share_article":
                user(q); data = share(body, name.substring(6)); break;
            case "comment_race": case "comment_blog": case "comment_article":
                data = comment(user(q), body, name.substring(8)); break;
            case "list_comment": data = listComments("race", q.get("id")); break;
            case "list_comment_blog": case "list_comment_article":
                data = listComments(name.substring(13), q.get("id")); break;
            case "like_comment": like(user(q), q.get("id"), true); data = ok(); break;
            case "unlike_comment": like(user(q), q.get("id"), false); data = ok(); break;
            case "like_comment_blog":
            case "like_comment_article": data = like(user(q), q.get("id"), true); break;
            case "unlike_comment_blog":
            case "unlike_comment_article": data = like(user(q), q.get("id"), false); break;
            case "search_blog": data = searchBlog(body); break;
            case "blog": data = withAuthor(find(blogs, q.get("id"), "博客")); break;
            case "write_blog": data = writeBlog(user(q), body); break;
            case "search_article": data = searchArticle(body); break;
            case "article": data = pub(find(articles, q.get("id"), "文章")); break;
            default: throw new Refusal(404, "接口不存在: common/" + name, null);
        }
        JsonObject res = new JsonObject();
        res.addProperty("errcode", 0);
        if (newId != null) {
            res.addProperty("id", newId);
        }
        res.add("data", data);
        return res;
    }

    // helpers

    private static JsonPrimitive ok() {
        return new JsonPrimitive("ok");
    }

    private String nextId(String prefix) {
        return prefix + (++seq);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : (long) e.getAsDouble();
        } catch (RuntimeException ex) {
            throw new Refusal(400, key + " 应为数字", key);
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    private static String required(JsonObject o, String key, String error) {
        String s = str(o, key).trim();
        if (s.isEmpty()) {
            throw new Refusal(400, error, key);
        }
        return s;
    }

    private static JsonObject find(List<JsonObject> list, String id, String what) {
        for (JsonObject o : list) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        throw new Refusal(404, what + "不存在: " + id, "id");
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list) {
            if (p.test(o)) {
                l.add(o);
            }
        }
        return l;
    }

    private static boolean contains(JsonObject o, String key, String value) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() && e.getAsJsonArray().contains(new JsonPrimitive(value));
    }

    /** A copy for the app: fields starting with "_" (password, bindings, likers) stay here. */
    private static JsonObject pub(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : new ArrayList<>(c.keySet())) {
            if (k.startsWith("_")) {
                c.remove(k);
            }
        }
        return c;
    }

    private static Comparator<JsonObject> byLong(String key) {
        return Comparator.comparingLong(o -> num(o, key));
    }

    private static List<JsonObject> page(List<JsonObject> l, long skip, int size) {
        int from = (int) Math.max(0, Math.min(skip, l.size()));
        return l.subList(from, Math.min(l.size(), from + size));
    }

    private static boolean has(JsonObject o, String key, String text) {
        return str(o, key).toLowerCase().contains(text.toLowerCase());
    }

    private static String title(JsonObject race) {
        return str(race.getAsJsonObject("title"), "prefix") + str(race.getAsJsonObject("title"), "name");
    }

    private String randomHex(int bytes) {
        return String.format("%0" + bytes * 2 + "x", new BigInteger(bytes * 8, random));
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ").trim();
    }

    // users

    private JsonObject user(Map<String, String> q) {
        String uid = tokens.get(q.get("token"));
        if (uid == null) {
            throw new Refusal(403, "登录已失效, 请重新登录", "token");
        }
        return find(users, uid, "用户");
    }

    private JsonObject userBy(String key, String value) {
        List<JsonObject> l = filter(users, u -> str(u, key).equals(value));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The profile as common/me gives it: ranking worked out from points, no password. */
    private JsonObject userOut(JsonObject u) {
        JsonObject o = pub(u);
        o.addProperty("userid", str(u, "id"));
        long point = num(u, "point");
        o.addProperty("point_order", 1 + filter(users, x -> num(x, "point") > point).size());
        return o;
    }

    /** Login, register and bind answer with the profile plus a new token. */
    private JsonObject withToken(JsonObject u) {
        String token = randomHex(16);
        tokens.put(token, str(u, "id"));
        JsonObject o = userOut(u);
        o.addProperty("token", token);
        return o;
    }

    private static String phone(JsonObject body) {
        String phone = str(body, "phone").trim();
        if (!phone.matches("\\d{11}")) {
            throw new Refusal(400, "手机号码不正确", "phone");
        }
        return phone;
    }

    private JsonObject captcha(String phone) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone == null ? "" : phone);
        phone = phone(body);
        String tmpid = randomHex(8);
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject c = new JsonObject();
        c.addProperty("phone", phone);
        c.addProperty("code", code);
        c.addProperty("time", System.currentTimeMillis());
        captchas.put(tmpid, c);
        StubServer.log("captcha for " + phone + ": " + code + " (tmpid " + tmpid + ")");
        JsonObject o = new JsonObject();
        o.addProperty("tmpid", tmpid);
        return o;
    }

    /** The code of the newest captcha still open for phone (what its SMS would carry), or null. */
    synchronized String captchaCode(String phone) {
        JsonObject last = null;
        for (JsonObject c : captchas.values()) {
            if (str(c, "phone").equals(phone) && (last == null || num(c, "time") >= num(last, "time"))) {
                last = c;
            }
        }
        return last == null ? null : str(last, "code");
    }

    /** Checks and uses up the captcha that the body names by tmpid. */
    private void checkCaptcha(JsonObject body, String phone) {
        String code = required(body, "captcha", "请输入验证码");
        JsonObject c = captchas.get(str(body, "tmpid"));
        if (c == null || System.currentTimeMillis() - num(c, "time") > CAPTCHA_LIFE) {
            throw new Refusal(410, "验证码已失效, 请重新获取", "captcha");
        }
        if (!str(c, "phone").equals(phone)) {
            throw new Refusal(410, "验证码与手机号码不符", "captcha");
        }
        if (!str(c, "code").equals(code)) {
            throw new Refusal(410, "验证码错误", "captcha");
        }
        captchas.remove(str(body, "tmpid"));
    }

    private JsonObject newUser(String phone) {
        JsonObject u = GSON.fromJson("{\"gender\":\"\",\"age\":0,\"height\":0,\"weight\":0,\"birthday\":0,"
                + "\"city\":\"\",\"country\":\"中国\",\"address\":\"\",\"avator\":\"\",\"fullname\":\"\",\"email\":\"\","
                + "\"blood\":\"\",\"id_type\":\"身份证\",\"id_number\":\"\",\"id_img\":\"\",\"urgency_name\":\"\","
                + "\"urgency_phone\":\"\",\"point\":0,\"sports\":[],\"message\":[],\"_oauth\":[]}", JsonObject.class);
        u.addProperty("id", nextId("u"));
        u.addProperty("phone", phone);
        u.addProperty("nickname", "用户" + phone.substring(7));
        users.add(u);
        return u;
    }

    private JsonObject login(JsonObject body) {
        String phone = required(body, "phone", "请输入手机号码");
        String password = required(body, "password", "请输入密码");
        JsonObject u = userBy("phone", phone);
        if (u == null) {
            throw new Refusal(404, "该手机号码尚未注册", "phone");
        }
        if (!str(u, "_password").equalsIgnoreCase(password)) {
            throw new Refusal(401, "密码错误", "password");
        }
        return withToken(u);
    }

    private JsonObject loginOauth(JsonObject body) {
        String key = required(body, "type", "缺少登录类型") + ":" + required(body, "uid", "缺少第三方账号");
        for (JsonObject u : users) {
            if (contains(u, "_oauth", key)) {
                return withToken(u);
            }
        }
        throw new Refusal(404, "该账号尚未绑定手机号码", "uid");
    }

    private JsonObject register(JsonObject body) {
        String phone = phone(body);
        String password = required(body, "password", "请设置密码");
        if (userBy("phone", phone) != null) {
            throw new Refusal(409, "该手机号码已注册", "phone");
        }
        checkCaptcha(body, phone);
        JsonObject u = newUser(phone);
        u.addProperty("_password", password);
        return withToken(u);
    }

    private JsonElement resetPassword(JsonObject body) {
        String phone = phone(body);
        String password = required(body, "password", "请设置密码");
        JsonObject u = userBy("phone", phone);
        if (u == null) {
            throw new Refusal(404, "该手机号码尚未注册", "phone");
        }
        checkCaptcha(body, phone);
        u.addProperty("_password", password);
        return ok();
    }

    /** Binds a third-party account to a phone: an existing account, or a new one without password. */
    private JsonObject bind(JsonObject body) {
        String phone = phone(body);
        String key = required(body, "type", "缺少登录类型") + ":" + required(body, "uid", "缺少第三方账号");
        checkCaptcha(body, phone);
        JsonObject u = userBy("phone", phone);
        if (u == null) {
            u = newUser(phone);
        }
        for (JsonObject other : users) {
            other.getAsJsonArray("_oauth").remove(new JsonPrimitive(key));
        }
        u.getAsJsonArray("_oauth").add(key);
        return withToken(u);
    }

    private JsonElement updateMe(JsonObject u, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (!USER_FIELDS.contains(k) || v.isJsonNull()) {
                continue; // 其他字段(手机号、积分等)不能这样修改
            }
            if (k.equals("sports") ? !v.isJsonArray() : !v.isJsonPrimitive()) {
                throw new Refusal(400, k + " 格式不正确", k);
            }
            if (INT_FIELDS.contains(k)) {
                v = new JsonPrimitive(num(body, k));
            }
            u.add(k, v);
        }
        return ok();
    }

    private JsonElement updateMessage(JsonObject u) {
        for (JsonElement m : u.getAsJsonArray("message")) {
            m.getAsJsonObject().addProperty("read", true);
        }
        return ok();
    }

    private JsonObject myFav(JsonObject u) {
        String id = str(u, "id");
        JsonObject f = new JsonObject();
        for (String k : new String[]{"race", "blog", "album", "article"}) {
            JsonArray a = new JsonArray();
            for (JsonObject o : filter(k.equals("album") ? albums : listOf(k), x -> contains(x, "fav_user", id))) {
                a.add(k.equals("race") ? raceOut(o) : k.equals("blog") ? withAuthor(o) : pub(o));
            }
            f.add(k, a);
        }
        return f;
    }

    private JsonElement feedback(JsonObject u, JsonObject body) {
        JsonObject f = new JsonObject();
        f.addProperty("user", str(u, "id"));
        f.addProperty("content", required(body, "content", "请输入反馈内容"));
        f.addProperty("date", System.currentTimeMillis());
        feedback.add(f);
        StubServer.log("feedback from " + str(u, "id") + ": " + str(f, "content"));
        return ok();
    }

    /** The feedback texts received so far, oldest first. */
    synchronized List<String> feedbackTexts() {
        List<String> l = new ArrayList<>();
        for (JsonObject f : feedback) {
            l.add(str(f, "content"));
        }
        return l;
    }

    // files

    private JsonObject uploadPic(Map<String, Part> parts) {
        Part p = parts.get("file");
        if (p == null || p.data.length == 0) {
            throw new Refusal(400, "请选择要上传的图片", "file");
        }
        String ext = p.filename != null && p.filename.matches(".*\\.\\w{1,5}") ? p.filename.replaceAll(".*\\.", ".") : "";
        String name = nextId("pic") + "_" + randomHex(4) + ext.toLowerCase();
        uploads.put(name, p.data);
        JsonObject o = new JsonObject();
        o.addProperty("url", "/upload/" + name);
        return o;
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The page behind a shared link (url_base + "?id="): title and content. */
    synchronized String sharePage(String kind, String id) {
        for (JsonObject o : kind.matches("blog|article|race") ? listOf(kind) : new ArrayList<JsonObject>()) {
            if (str(o, "id").equals(id)) {
                String title = kind.equals("race") ? title(o) : str(o, "title");
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1>" + str(o, kind.equals("race") ? "detail" : "content") + "</body></html>";
            }
        }
        return null;
    }

    // app and setting

    private JsonObject setting(String base) {
        JsonObject s = setting.deepCopy();
        JsonObject ub = new JsonObject();
        for (String k : new String[]{"blog", "article", "race"}) {
            ub.addProperty(k, base + "share/" + k);
        }
        s.add("url_base", ub);
        s.getAsJsonObject("app").addProperty("android-link", base + "download/pomegranate.apk");
        return s;
    }

    /**
     * Banners and the two pinned entries come from the seed's home settings; the flow is every
     * article, blog and race trend, newest first.
     */
    private JsonObject appHome() {
        JsonObject d = new JsonObject();
        d.add("banner", home.get("banner").deepCopy());
        d.add("top1", home.get("top1").deepCopy());
        d.add("top2", home.get("top2").deepCopy());
        List<JsonObject> flow = new ArrayList<>();
        for (JsonObject a : articles) {
            flow.add(flowItem("article", a, num(a, "update_date"), -1));
        }
        for (JsonObject b : blogs) {
            flow.add(flowItem("blog", b, num(b, "update_date"), -1));
        }
        for (JsonObject r : races) {
            JsonArray trend = r.getAsJsonArray("trend");
            for (int i = 0; i < trend.size(); i++) {
                flow.add(flowItem("race", r, num(trend.get(i).getAsJsonObject(), "date"), i));
            }
        }
        flow.sort(byLong("date").reversed());
        JsonArray a = new JsonArray();
        for (JsonObject f : page(flow, 0, 30)) {
            f.remove("date");
            a.add(f);
        }
        d.add("flow", a);
        return d;
    }

    private static JsonObject flowItem(String type, JsonObject o, long date, int trendIdx) {
        JsonObject f = new JsonObject();
        f.addProperty("type", type);
        f.addProperty("id", str(o, "id"));
        if (trendIdx >= 0) {
            f.addProperty("trend_idx", trendIdx);
        }
        f.addProperty("date", date);
        return f;
    }

    // races

    /** A race with its albums, the number of applications and the grade from rated comments. */
    private JsonObject raceOut(JsonObject r) {
        String id = str(r, "id");
        JsonObject o = pub(r);
        JsonArray al = new JsonArray();
        for (JsonObject a : filter(albums, x -> str(x, "race").equals(id))) {
            al.add(pub(a));
        }
        o.add("album", al);
        o.addProperty("applyCount", filter(applies, x -> str(x, "race").equals(id)).size());
        filter(comments, c -> str(c, "race").equals(id) && num(c, "rate") > 0).stream()
                .mapToLong(c -> num(c, "rate")).average().ifPresent(avg -> o.addProperty("rate", Math.round(avg)));
        return o;
    }

    /** Body {all} gives every race, {keyword} the races whose title, place, type or text has it. */
    private JsonArray searchRace(JsonObject body) {
        String kw = str(body, "keyword").trim();
        List<JsonObject> l = filter(races, r -> (title(r) + "|" + str(r, "address") + "|" + str(r, "city") + "|"
                + str(r, "race_type") + "|" + str(r, "info")).toLowerCase().contains(kw.toLowerCase()));
        l.sort(byLong("date_start"));
        JsonArray a = new JsonArray();
        for (JsonObject r : l) {
            a.add(raceOut(r));
        }
        return a;
    }

    private JsonElement askRace(JsonObject u, JsonObject body) {
        JsonObject r = find(races, str(body, "race"), "赛事");
        JsonObject qa = new JsonObject();
        qa.addProperty("q", required(body, "content", "请输入问题"));
        qa.addProperty("a", "");
        qa.addProperty("user", str(u, "id"));
        qa.addProperty("user_nickname", str(u, "nickname"));
        qa.addProperty("date", System.currentTimeMillis());
        newId = nextId("q");
        r.getAsJsonObject("question").add(newId, qa);
        return ok();
    }

    /**
     * Publishes a race (status "pending", no applications yet). Takes the race's own field names
     * or those of the app's PublishDraft (typeIndex, addr, dateStart, dateEnd, data blocks).
     */
    private JsonElement createRace(JsonObject u, JsonObject body) {
        JsonObject title = new JsonObject();
        JsonElement t = body.get("title");
        title.addProperty("prefix", t != null && t.isJsonObject() ? str(t.getAsJsonObject(), "prefix") : "");
        title.addProperty("name", t != null && t.isJsonObject() ? str(t.getAsJsonObject(), "name") : str(body, "title"));
        if (str(title, "name").trim().isEmpty()) {
            throw new Refusal(400, "请输入赛事名称", "title");
        }
        String type = str(body, "race_type");
        JsonArray types = setting.getAsJsonObject("preset").getAsJsonArray("race_type");
        if (type.isEmpty() && body.has("typeIndex") && num(body, "typeIndex") >= 0 && num(body, "typeIndex") < types.size()) {
            type = types.get((int) num(body, "typeIndex")).getAsString();
        }
        long start = body.has("date_start") ? num(body, "date_start") : num(body, "dateStart");
        long end = body.has("date_end") ? num(body, "date_end") : num(body, "dateEnd");
        if (start <= 0) {
            throw new Refusal(400, "请选择开始日期", "date_start");
        }
        if (end < start) {
            throw new Refusal(400, "结束日期不能早于开始日期", "date_end");
        }
        String detail = str(body, "detail");
        if (detail.isEmpty() && body.has("data") && body.get("data").isJsonArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : body.getAsJsonArray("data")) {
                JsonObject item = e.getAsJsonObject();
                sb.append(str(item, "img").isEmpty() ? "<p>" + str(item, "content") + "</p>"
                        : "<p><img src=\"" + str(item, "img") + "\"/></p>");
            }
            detail = sb.toString();
        }
        String poster = body.has("poster") ? str(body, "poster") : str(body, "banner");
        JsonObject r = GSON.fromJson("{\"trend\":[],\"rate\":0,\"share_count\":0,\"status\":\"pending\",\"fav_user\":[],"
                + "\"recommendation\":0,\"question\":{},\"apply\":{\"date_apply_start\":0,\"date_apply_end\":0,"
                + "\"field\":{},\"group\":{},\"agreement\":\"\"}}", JsonObject.class);
        r.addProperty("id", newId = nextId("r"));
        r.add("title", title);
        r.addProperty("race_type", type);
        r.addProperty("address", body.has("address") ? str(body, "address") : str(body, "addr"));
        r.addProperty("city", str(body, "city"));
        String info = plain(detail);
        r.addProperty("info", info.length() > 100 ? info.substring(0, 100) : info);
        r.addProperty("detail", detail);
        JsonObject banner = new JsonObject();
        banner.addProperty("app_list", poster);
        r.add("banner", banner);
        r.addProperty("owner", str(u, "id"));
        r.addProperty("create_date", System.currentTimeMillis());
        r.addProperty("date_start", start);
        r.addProperty("date_end", end);
        r.add("tags", body.has("tags") && body.get("tags").isJsonArray() ? body.get("tags") : new JsonArray());
        races.add(r);
        return ok();
    }

    // favourites, shares, comments

    private JsonElement fav(JsonObject u, JsonObject body, String key) {
        JsonObject o = find(key.equals("album") ? albums : listOf(key), required(body, key, "缺少编号"),
                key.equals("album") ? "相册" : what(key));
        JsonArray favs = o.getAsJsonArray("fav_user");
        JsonPrimitive uid = new JsonPrimitive(str(u, "id"));
        if (bool(body, "unfav")) {
            favs.remove(uid);
        } else if (!favs.contains(uid)) {
            favs.add(uid);
        }
        return ok();
    }

    private JsonElement share(JsonObject body, String key) {
        JsonObject o = find(listOf(key), required(body, key, "缺少编号"), what(key));
        o.addProperty("share_count", num(o, "share_count") + 1);
        return ok();
    }

    /** A blog or comment with its author's current name, avatar and gender. */
    private JsonObject withAuthor(JsonObject b) {
        JsonObject o = pub(b);
        JsonObject u = userBy("id", str(b, "user"));
        for (String k : new String[]{"nickname", "avator", "gender"}) {
            o.addProperty("user_" + k, str(u, k));
        }
        return o;
    }

    private List<JsonObject> listOf(String kind) {
        return kind.equals("race") ? races : kind.equals("blog") ? blogs : articles;
    }

    private static String what(String kind) {
        return kind.equals("race") ? "赛事" : kind.equals("blog") ? "博客" : "文章";
    }

    private static String parentKind(JsonObject c) {
        return !str(c, "race").isEmpty() ? "race" : !str(c, "blog").isEmpty() ? "blog" : "article";
    }

    /**
     * A reply (reply_to set) belongs to the thread of the comment it answers; otherwise the body
     * names the race, blog or article. Only top-level race comments carry a grade (0-10).
     */
    private JsonElement comment(JsonObject u, JsonObject body, String kind) {
        String content = required(body, "content", "请输入评论内容");
        String replyTo = str(body, "reply_to");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("c"));
        c.addProperty("user", str(u, "id"));
        c.addProperty("date", System.currentTimeMillis());
        c.addProperty("content", content);
        String parent;
        if (!replyTo.isEmpty()) {
            JsonObject rc = find(comments, replyTo, "评论");
            kind = parentKind(rc);
            parent = str(rc, kind);
            c.addProperty("reply_to", replyTo);
        } else {
            parent = required(body, kind, "缺少评论对象");
            find(listOf(kind), parent, what(kind));
        }
        c.addProperty(kind, parent);
        c.addProperty("like_count", 0);
        long rate = replyTo.isEmpty() && kind.equals("race") ? num(body, "rate") : 0;
        if (rate < 0 || rate > 10) {
            throw new Refusal(400, "评分应在0到10之间", "rate");
        }
        c.addProperty("rate", rate);
        JsonArray img = new JsonArray();
        if (body.has("img") && body.get("img").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("img")) {
                if (!e.isJsonNull()) {
                    img.add(e.getAsString());
                }
            }
        }
        c.add("img", img);
        c.add("user_tags", u.getAsJsonArray("sports").deepCopy());
        String uid = str(u, "id");
        c.addProperty("user_applied", kind.equals("race")
                && !filter(applies, a -> str(a, "user").equals(uid) && str(a, "race").equals(parent)).isEmpty());
        c.add("_likers", new JsonArray());
        comments.add(c);
        newId = str(c, "id");
        return ok();
    }

    /** Every comment of the race, blog or article, replies included, oldest first. */
    private JsonArray listComments(String kind, String id) {
        find(listOf(kind), id, what(kind));
        List<JsonObject> l = filter(comments, c -> str(c, kind).equals(id));
        l.sort(byLong("date"));
        JsonArray a = new JsonArray();
        for (JsonObject c : l) {
            a.add(withAuthor(c));
        }
        return a;
    }

    /** One like per user; answers with the comments beside it (same race, blog or article). */
    private JsonArray like(JsonObject u, String id, boolean like) {
        JsonObject c = find(comments, id, "评论");
        JsonArray likers = c.getAsJsonArray("_likers");
        JsonPrimitive uid = new JsonPrimitive(str(u, "id"));
        if (like && !likers.contains(uid)) {
            likers.add(uid);
            c.addProperty("like_count", num(c, "like_count") + 1);
        } else if (!like && likers.contains(uid)) {
            likers.remove(uid);
            c.addProperty("like_count", Math.max(0, num(c, "like_count") - 1));
        }
        String kind = parentKind(c);
        return listComments(kind, str(c, kind));
    }

    // blogs and articles

    /** Filters: user (the author's id), keyword; newest first, 10 from skip, or all without skip. */
    private JsonArray searchBlog(JsonObject body) {
        String user = str(body, "user"), kw = str(body, "keyword").trim();
        List<JsonObject> l = filter(blogs, b -> (user.isEmpty() || str(b, "user").equals(user))
                && (kw.isEmpty() || has(b, "title", kw) || has(b, "content", kw)));
        l.sort(byLong("update_date").reversed());
        JsonArray a = new JsonArray();
        for (JsonObject b : page(l, num(body, "skip"), body.has("skip") ? PAGE : l.size())) {
            a.add(withAuthor(b));
        }
        return a;
    }

    private JsonElement writeBlog(JsonObject u, JsonObject body) {
        JsonObject b = GSON.fromJson("{\"recommendation\":0,\"fav_user\":[],\"status\":\"published\",\"share_count\":0}",
                JsonObject.class);
        b.addProperty("id", newId = nextId("b"));
        b.addProperty("title", required(body, "title", "请输入标题"));
        String content = required(body, "content", "请输入内容");
        b.addProperty("content", content);
        Matcher m = Pattern.compile("<img[^>]*src=[\"']([^\"']+)").matcher(content);
        b.addProperty("poster", body.has("poster") ? str(body, "poster") : m.find() ? m.group(1) : "");
        b.addProperty("update_date", System.currentTimeMillis());
        b.addProperty("user", str(u, "id"));
        b.addProperty("race", str(body, "race"));
        blogs.add(b);
        return ok();
    }

    /** Filters: author, category, keyword ({all} for none); newest first; {items, start}. */
    private JsonObject searchArticle(JsonObject body) {
        String author = str(body, "author"), category = str(body, "category"), kw = str(body, "keyword").trim();
        List<JsonObject> l = filter(articles, a -> (author.isEmpty() || str(a, "author").equals(author))
                && (category.isEmpty() || str(a, "category").equals(category))
                && (kw.isEmpty() || has(a, "title", kw) || has(a, "text", kw)));
        l.sort(byLong("update_date").reversed());
        long skip = Math.max(0, num(body, "skip"));
        JsonArray items = new JsonArray();
        for (JsonObject a : page(l, skip, PAGE)) {
            items.add(pub(a));
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("start", skip);
        return o;
    }

    // applications and payment

    /** The user's applications, newest first, each with its race. */
    private JsonArray searchApply(JsonObject u) {
        List<JsonObject> l = filter(applies, a -> str(a, "user").equals(str(u, "id")));
        l.sort(byLong("create_date").reversed());
        JsonArray arr = new JsonArray();
        for (JsonObject a : l) {
            JsonObject o = pub(a);
            for (JsonObject r : races) {
                if (str(r, "id").equals(str(a, "race"))) {
                    o.add("match", raceOut(r));
                }
            }
            arr.add(o);
        }
        return arr;
    }

    /**
     * Checks the form against the race's apply settings (open, in its window, required fields,
     * group) and answers with the order to pay. Applying again before paying updates the same
     * application and order.
     */
    private JsonObject apply(JsonObject u, JsonObject body) {
        JsonObject r = find(races, required(body, "race", "缺少赛事编号"), "赛事");
        JsonObject ap = r.getAsJsonObject("apply");
        long now = System.currentTimeMillis();
        if (!"opened".equals(str(r, "status"))) {
            throw new Refusal(400, "该赛事暂未开放报名", "race");
        }
        if (num(ap, "date_apply_start") > 0 && (now < num(ap, "date_apply_start") || now > num(ap, "date_apply_end"))) {
            throw new Refusal(400, "不在报名时间内", "race");
        }
        JsonObject fields = ap.getAsJsonObject("field");
        for (String name : fields.keySet()) {
            JsonObject f = fields.getAsJsonObject(name);
            JsonElement v = body.get(name);
            if (bool(f, "required") && (v == null || v.isJsonNull() || str(body, name).trim().isEmpty())) {
                throw new Refusal(400, str(f, "title") + " 为必填项", name);
            }
        }
        JsonObject groups = ap.getAsJsonObject("group");
        String group = str(body, "group");
        long fee = 0;
        if (groups.size() > 0) {
            if (!groups.has(group)) {
                throw new Refusal(400, "请选择报名组别", "group");
            }
            fee = num(groups.getAsJsonObject(group), "fee");
        }
        JsonObject field = body.deepCopy();
        field.remove("race");
        field.remove("group");
        JsonObject a = null;
        for (JsonObject x : applies) {
            if (str(x, "user").equals(str(u, "id")) && str(x, "race").equals(str(r, "id")) && "unpaid".equals(str(x, "status"))) {
                a = x;
            }
        }
        if (a == null) {
            a = GSON.fromJson("{\"num\":\"\",\"rank\":\"\",\"score\":\"\",\"status\":\"unpaid\",\"pay\":{}}", JsonObject.class);
            a.addProperty("id", nextId("ap"));
            a.addProperty("user", str(u, "id"));
            a.addProperty("race", str(r, "id"));
            a.addProperty("create_date", now);
            a.getAsJsonObject("pay").addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + (++seq));
            applies.add(a);
        }
        a.add("field", field);
        a.addProperty("group", group);
        a.getAsJsonObject("pay").addProperty("fee", fee);
        a.getAsJsonObject("pay").addProperty("status", "unpaid");
        newId = str(a, "id");
        return order(a);
    }

    private static JsonObject order(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("order_no", str(a.getAsJsonObject("pay"), "order_no"));
        o.addProperty("fee", num(a.getAsJsonObject("pay"), "fee"));
        o.addProperty("group", str(a, "group"));
        return o;
    }

    /** The user's unpaid application whose order number the body gives as "apply". */
    private JsonObject unpaid(JsonObject u, JsonObject body) {
        String no = required(body, "apply", "缺少订单号");
        for (JsonObject a : applies) {
            if (str(a, "user").equals(str(u, "id")) && str(a.getAsJsonObject("pay"), "order_no").equals(no)) {
                if (!"unpaid".equals(str(a, "status"))) {
                    throw new Refusal(409, "该订单无需支付", "apply");
                }
                return a;
            }
        }
        throw new Refusal(404, "订单不存在: " + no, "apply");
    }

    /** What the WeChat SDK's PayReq takes: appid, partnerid, prepay_id (plus the order itself). */
    private JsonObject wechatOrder(JsonObject u, JsonObject body) {
        JsonObject a = unpaid(u, body);
        String prepay = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomHex(8);
        a.getAsJsonObject("pay").addProperty("prepay_id", prepay);
        JsonObject o = order(a);
        o.addProperty("appid", str(pay, "wechat_appid"));
        o.addProperty("partnerid", str(pay, "wechat_partnerid"));
        o.addProperty("prepay_id", prepay);
        return o;
    }

    /**
     * The order string that Alipay's PayTask.payV2 takes. The sign is a stand-in digest, not an
     * RSA signature: nothing here can be paid.
     */
    private JsonElement alipayOrder(JsonObject u, JsonObject body) {
        JsonObject a = unpaid(u, body);
        JsonObject r = find(races, str(a, "race"), "赛事");
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", str(a.getAsJsonObject("pay"), "order_no"));
        biz.addProperty("total_amount", String.format("%.2f", num(a.getAsJsonObject("pay"), "fee") / 100.0));
        biz.addProperty("subject", title(r) + " " + str(a, "group"));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String[][] kv = {{"app_id", str(pay, "alipay_appid")}, {"biz_content", GSON.toJson(biz)},
                {"charset", "utf-8"}, {"method", "alipay.trade.app.pay"}, {"sign_type", "RSA2"},
                {"timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())}, {"version", "1.0"}};
        StringBuilder raw = new StringBuilder(), enc = new StringBuilder();
        try {
            for (String[] p : kv) {
                raw.append(raw.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
                enc.append(enc.length() > 0 ? "&" : "").append(p[0]).append('=')
                        .append(URLEncoder.encode(p[1], "UTF-8"));
            }
            byte[] sign = MessageDigest.getInstance("SHA-256").digest(raw.toString().getBytes(StandardCharsets.UTF_8));
            enc.append("&sign=").append(URLEncoder.encode(Base64.getEncoder().encodeToString(sign), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new JsonPrimitive(enc.toString());
    }
}
