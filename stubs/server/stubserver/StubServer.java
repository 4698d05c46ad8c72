/*
 * 服务端替身 (测试和本地启动用): 在 127.0.0.1 的空闲端口上代替应用的后台 (api.php?c=…&m=…, 任意主机) 和微信的 OAuth 接口 (/sns/…)。
 * 内容 (分类、标签、试卷和试题、热词、任务、当前版本、演示用户和问答、微信测试身份) 读自 stubs/server/data.json (系统属性 stub.data 可另指);
 * 用户、答卷、问答、评论、关注和喜爱只保存在内存里。短信验证码打印到 System.out, 测试用 lastCode(mobile) 读取。
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * One instance holds all server state. Every route and every read of uploaded files runs under
 * synchronized(this), so the plain collections below need no other locking. LAST_CODES is static
 * and has its own lock.
 */
public class StubServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /**
     * Keyed by mobile alone, unlike codes, so it holds whichever code was sent last for that
     * number, whatever its type. It is shared by every instance in the JVM.
     */
    private static final Map<String, String> LAST_CODES = new HashMap<>();
    private static final Random RANDOM = new Random();
    /**
     * Choice i is shown as letter i. questionRow and submitQuestion cut this string by the choice
     * count, so a question may hold at most seven choices.
     */
    private static final String LETTERS = "ABCDEFG";

    /** 业务失败: HTTP 200, code 1, msg 给应用显示 */
    static class Fail extends RuntimeException {
        /**
         * Any other exception from a route is not caught by the inner catch in handle. It reaches
         * the outer catch and gives HTTP 500 with the exception text.
         */
        Fail(String msg) {
            super(msg);
        }
    }

    /**
     * Users are compared by reference everywhere (a.user == u and HashSet without equals). third
     * holds "type:openid" for users made by loginx and stays empty otherwise.
     */
    static class User {
        int id;
        String mobile = "", password = "", username = "", avatar = "", third = "";
    }

    /** 一次答卷: 试卷 (每日一试时是临时组成的), 题目, 用户的选择和选择的时间 */
    static class Attempt {
        /**
         * correct and end are only set by submit, so both read 0 on an unsubmitted attempt.
         */
        int id, correct;
        User user;
        JsonObject paper;
        List<JsonObject> questions;
        /**
         * Both maps are keyed by question id. A new pick overwrites the old pick and its time, so
         * each question counts once in progress and answered.
         */
        Map<String, String> picks = new HashMap<>();
        Map<String, Long> pickedAt = new HashMap<>();
        long start = System.currentTimeMillis(), end;
        boolean submitted;
    }

    /** 问题、回答、评论: parent 是回答所属的问题或评论所属的回答 */
    static class Post {
        /**
         * time is a preformatted string: create_at from data.json for seeded posts, now() for new
         * ones.
         */
        int id;
        User user;
        Post parent;
        String content, tips = "", time;
        boolean topmost;
        Set<User> followers = new HashSet<>(), likes = new HashSet<>();
    }

    /**
     * Prefix for every absolute URL handed out: avatars, covers, WeChat head images and a relative
     * update url.
     */
    private final String base;
    private final JsonObject data;
    /**
     * Each map is keyed by the element's "id" read as a string, in data.json order. hot_test and
     * category lists depend on that order for ties.
     */
    private final Map<String, JsonObject> categories = new LinkedHashMap<>(), tags = new LinkedHashMap<>(),
            questions = new LinkedHashMap<>(), papers = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    /**
     * Session key to user. Each login adds a new key without removing older ones, and logout
     * removes only the key it is given.
     */
    private final Map<String, User> keys = new HashMap<>();
    /**
     * "mobile|type" to the pending code. A new request replaces the old code, and a successful
     * checkCode removes it, so each code works once.
     */
    private final Map<String, String> codes = new HashMap<>();
    private final List<Attempt> attempts = new ArrayList<>();
    /**
     * These lists are only appended to, so they stay in creation order. newest() reverses a copy
     * to put the latest first.
     */
    private final List<Post> topics = new ArrayList<>(), answers = new ArrayList<>(), comments = new ArrayList<>();
    /**
     * "kind:keyword" to the number of first-page searches, where kind is "test" or "topic".
     */
    private final Map<String, Integer> searched = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Access tokens are stored with prefix "a" and refresh tokens with "r", so one set holds both
     * and neither kind can be used as the other.
     */
    private final Set<String> wxTokens = new HashSet<>();
    /**
     * One counter for user ids, attempt ids, post ids and avatar file names, so ids are unique
     * across kinds. Seeded users take 1..n first.
     */
    private int seq = 1;

    StubServer(String base) throws IOException {
        this.base = base;
        String path = System.getProperty("stub.data", "stubs/server/data.json");
        // Every array read below (categories, tags, questions, papers, users, topics, tasks,
        // keywords) must exist in the file. A missing one throws at startup or at its route.
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        index(categories, "categories");
        index(tags, "tags");
        index(questions, "questions");
        index(papers, "papers");
        // Users must be created before topics. seed() finds a post's author by position, and the
        // first seeded user gets id 1 from seq.
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = newUser(s(e, "username"), "");
            u.mobile = s(e, "mobile");
            u.password = s(e, "password");
        }
        for (JsonElement e : data.getAsJsonArray("topics")) {
            Post t = seed(topics, null, e);
            // Every topic needs topmost and answers, and every answer needs comments. A missing
            // key makes get() return null and fails the constructor.
            t.topmost = e.getAsJsonObject().get("topmost").getAsBoolean();
            for (JsonElement a : e.getAsJsonObject().getAsJsonArray("answers")) {
                Post answer = seed(answers, t, a);
                a.getAsJsonObject().getAsJsonArray("comments").forEach(c -> seed(comments, answer, c));
            }
        }
    }

    /** 启动一个实例, 返回它的地址 http://127.0.0.1:PORT */
    public static String start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The real port is only known after binding, and the instance needs it to build its URLs.
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", new StubServer(base));
        http.start();
        return base;
    }

    /** 测试读取最近一次发给该手机号的短信验证码 */
    public static String lastCode(String mobile) {
        // Reads under the same lock mobileCode uses to write, because tests call this from another
        // thread.
        synchronized (LAST_CODES) {
            return LAST_CODES.get(mobile);
        }
    }

    public static void main(String[] args) throws IOException {
        // Prints the base address so whatever launched the process can read where it is listening.
        System.out.println(start());
    }

    // ------------------------------------------------------------------------------
    // HTTP
    @Override
    public void handle(HttpExchange ex) throws IOException {
        // Image paths are served before the body is read, and /sns/ before the c/m routes, so
        // neither reaches api().
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/files/")) {
                image(ex, path);
                return;
            }
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> parts = new HashMap<>();
            // Body fields are added after the query ones, so a field in both places takes the
            // body's value.
            readBody(ex, params, parts);
            if (path.startsWith("/sns/")) {
                Object reply;
                synchronized (this) {
                    reply = wechat(path, params);
                }
                // 微信的接口不带 charset, 应用自己按 UTF-8 重新解码
                send(ex, 200, "text/plain", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Missing c or m gives "null" in the route, which falls to the default case and fails
            // with 接口不存在.
            String route = params.get("c") + "/" + params.get("m");
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Object result;
                // State is only touched inside this lock, while sending the reply happens outside
                // it.
                synchronized (this) {
                    result = api(route, params, parts);
                }
                reply.put("code", 0);
                reply.put("msg", MESSAGES.getOrDefault(route, "操作成功"));
                reply.put("data", result);
            } catch (Fail f) {
                reply.put("code", 1);
                reply.put("msg", f.getMessage());
                reply.put("data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Routes not listed here reply with the generic 操作成功.
     */
    private static final Map<String, String> MESSAGES = Map.of("user/get_mobile_code", "验证码已发送", "user/login", "登录成功",
            "user/loginx", "登录成功", "user/register", "注册成功", "user/logout", "退出成功", "user/change_password", "密码修改成功",
            "user/reset_password", "密码重置成功", "user/update", "修改成功", "test/submit", "交卷成功");

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        // By the HttpExchange contract, -1 means no body, so an empty reply is sent without a
        // body. Writing the empty array afterwards is harmless.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A pair without '=' gets an empty value, a repeated name keeps its last value, and URLDecoder
     * turns '+' into a space. For example, "a=1&b" gives {a=1, b=""}.
     */
    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String name = i < 0 ? pair : pair.substring(0, i), value = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    /** 表单或 multipart: 文本字段进 params, 文件进 parts. multipart 的 boundary 取自 Content-Type, 没有时取正文第一行 */
    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, byte[]> parts) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.join(";", ex.getRequestHeaders().getOrDefault("Content-Type", Collections.emptyList()));
        // ISO-8859-1 maps each byte to one char and back, so binary file parts survive the split
        // and getBytes unchanged. Text fields are decoded again as UTF-8 below.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // A body that starts with "--" is treated as multipart even when the Content-Type does not
        // say so.
        if (!type.contains("multipart") && !text.startsWith("--")) {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8).trim()));
            return;
        }
        Matcher m = Pattern.compile("boundary=\"?([^\";,\\s]+)").matcher(type);
        // The header "multipart/form-data; boundary=abc" gives "--abc". Without a header boundary,
        // the first body line is used; a body with no CRLF yields an empty boundary and is
        // ignored.
        String boundary = m.find() ? "--" + m.group(1) : text.substring(0, Math.max(text.indexOf("\r\n"), 0));
        if (boundary.isEmpty()) {
            return;
        }
        // The preamble before the first boundary and the closing "--" piece have no blank line, so
        // the check below skips them.
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split), content = part.substring(split + 4);
            // Removes the CRLF that comes before the next boundary and is not part of the content.
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            // A part with filename= goes to parts even when empty, and update() then ignores it. A
            // repeated field name keeps the last part.
            if (head.contains("filename=")) {
                parts.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** /files/… 是上传的头像, /img/… 是按名字生成的纯色图 (试卷封面、微信头像) */
    private void image(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        if (path.startsWith("/files/")) {
            synchronized (this) {
                // Read under the lock because update() writes this map from request threads.
                bytes = files.get(path.substring("/files/".length()));
            }
        } else {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            // The hue comes from the low 8 bits of the path's hash, so the same name always gives
            // the same colour. Saturation and brightness are fixed.
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        }
        // An unknown upload name gives 404 with an empty body.
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    // ------------------------------------------------------------------------------
    // 微信 OAuth: 任何非空 code 都换给 data.json 里的那一个测试身份
    private Object wechat(String path, Map<String, String> p) {
        JsonObject wx = data.getAsJsonObject("wechat");
        if (path.endsWith("/access_token") || path.endsWith("/refresh_token")) {
            boolean refresh = path.endsWith("/refresh_token");
            // A refresh token must have been issued before and is removed here, so it works once.
            // An access exchange accepts any non-blank code.
            if (refresh ? !wxTokens.remove("r" + p.get("refresh_token")) : blank(p.get("code"))) {
                return map("errcode", refresh ? 40030 : 40029, "errmsg", refresh ? "invalid refresh_token" : "invalid code");
            }
            // Every successful exchange issues a fresh pair. Access tokens are never removed, so
            // they stay valid until the server stops.
            String access = token(), refreshToken = token();
            wxTokens.add("a" + access);
            wxTokens.add("r" + refreshToken);
            return map("access_token", access, "expires_in", 7200, "refresh_token", refreshToken, "openid", s(wx, "openid"),
                    "scope", "snsapi_userinfo", "unionid", s(wx, "unionid"));
        }
        // userinfo needs a known access token and the configured openid. Any other /sns/ path, or
        // a failed check, ends in errcode 40001.
        if (path.endsWith("/userinfo") && wxTokens.contains("a" + p.get("access_token")) && s(wx, "openid").equals(p.get("openid"))) {
            // Copied so that headimgurl and privilege are not added to the loaded data.
            JsonObject info = wx.deepCopy();
            // The head image URL points at this server's /img/ route, which generates a PNG for
            // it.
            info.addProperty("headimgurl", base + "/img/wx_" + s(wx, "openid") + ".png");
            info.add("privilege", new JsonArray());
            return info;
        }
        return map("errcode", 40001, "errmsg", "invalid credential");
    }

    // ------------------------------------------------------------------------------
    // 接口
    private Object api(String route, Map<String, String> p, Map<String, byte[]> parts) {
        // Routes that call user(p) fail with 请先登录 without a valid key. Routes that call viewer(p)
        // also serve anonymous callers.
        switch (route) {
            case "user/get_mobile_code": return mobileCode(p);
            case "user/register": return register(p);
            case "user/login": return login(p);
            case "user/loginx": return loginx(p);
            // An unknown or missing key still succeeds.
            case "user/logout": keys.remove(p.getOrDefault("key", "")); return map();
            case "user/change_password": return changePassword(p);
            case "user/reset_password": return resetPassword(p);
            case "user/update": return update(p, parts);
            case "user/get_home": return userInfo(user(p), p.get("key"));
            case "user/get_test": return testList(p, false);
            case "user/get_task": return testList(p, true);
            // attempt() only looks among the caller's own attempts.
            case "user/get_test_item": return attemptRow(attempt(user(p), p.get("test_result_id")));
            case "user/list_topic": return myPosts(p, "topic_list", topics, (t, u) -> t.user == u);
            case "user/list_answer": return myPosts(p, "answer_list", answers, (a, u) -> a.user == u);
            case "user/get_topic_following": return myPosts(p, "topic_list", topics, (t, u) -> t.followers.contains(u));
            case "user/get_answer_following": return myPosts(p, "answer_list", answers, (a, u) -> a.followers.contains(u));
            case "test/get_home": return testHome(viewer(p));
            case "test/get_daily_category": return categories.values().stream().map(c -> map("category_id", s(c, "id"), "category_name", s(c, "name"))).collect(Collectors.toList());
            case "test/get_daily_question": return dailyQuestion(p);
            case "test/search": return searchPapers(p);
            case "test/get_test_info": return paperRow(paper(p.get("test_id")));
            case "test/get_test_paper_tag": return tags.values().stream().map(this::tagRow).collect(Collectors.toList());
            case "test/get_question_list": return questionList(p);
            case "test/submit_question": return submitQuestion(p);
            case "test/submit": return submit(p);
            case "test/get_hot_keyword": return hot("test", "test_keywords");
            case "test/search_question": return searchQuestions(p);
            // This route always reveals answer and analysis, and numbers the question 1.
            case "test/get_question": return questionRow(question(p.get("question_id")), 1, null, true);
            case "topic/get_home": return squareHome(p);
            case "topic/get_hot_keyword": return hot("topic", "topic_keywords");
            case "topic/list_topic": return listTopic(p);
            case "topic/get_detail": return topicDetail(p);
            case "topic/get_answer_detail": return answerRow(answer(p), viewer(p));
            case "topic/list_answer_comment": return map("answer_comment_list", page(newest(answer(p), comments), p).stream().map(this::commentRow).collect(Collectors.toList()));
            case "topic/add": return add(p);
            case "topic/add_answer": return addAnswer(p);
            case "topic/add_answer_comment": return addComment(p);
            case "topic/add_answer_thumbup": return thumbup(p);
            // Follow and unfollow are idempotent because they add to or remove from a set. The
            // reply carries the new count as a string.
            case "topic/follow": return mark(topic(p).followers, user(p), true);
            case "topic/unfollow": return mark(topic(p).followers, user(p), false);
            case "topic/follow_answer": return mark(answer(p).followers, user(p), true);
            case "topic/unfollow_answer": return mark(answer(p).followers, user(p), false);
            case "system/update_app": return updateApp(p);
            default: throw new Fail("接口不存在");
        }
    }

    // ------------------------------------------------------------------------------
    // 用户
    private Object mobileCode(Map<String, String> p) {
        // type "1" is for registering and type "0" for resetting a password. Any other type skips
        // both checks, but its code is still stored under that type.
        String mobile = p.getOrDefault("mobile", ""), type = p.getOrDefault("type", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("手机号格式不正确");
        }
        if ("1".equals(type) && byMobile(mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        if ("0".equals(type) && byMobile(mobile) == null) {
            throw new Fail("该手机号未注册");
        }
        // Zero-padded to six digits, so 4821 becomes "004821".
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // Stored per type, so a code sent for registering cannot be used to reset a password.
        codes.put(mobile + "|" + type, code);
        synchronized (LAST_CODES) {
            LAST_CODES.put(mobile, code);
        }
        System.out.println("[短信] " + mobile + " 验证码 " + code);
        return map();
    }

    private void checkCode(Map<String, String> p, String type) {
        // The code is removed only on success, so a wrong attempt leaves the pending code usable.
        String key = p.getOrDefault("mobile", "") + "|" + type;
        if (blank(p.get("code")) || !p.get("code").equals(codes.get(key))) {
            throw new Fail("验证码错误");
        }
        codes.remove(key);
    }

    private static void checkPassword(String password) {
        // A null or shorter password is refused. There is no upper limit.
        if (password == null || password.length() < 6) {
            throw new Fail("密码长度要大于等于6");
        }
    }

    private Object register(Map<String, String> p) {
        // Only checks for a duplicate. The mobile's format is proven by checkCode, since codes are
        // only issued for valid numbers.
        if (byMobile(p.getOrDefault("mobile", "")) != null) {
            throw new Fail("该手机号已注册");
        }
        if (p.getOrDefault("username", "").trim().length() < 2) {
            throw new Fail("昵称至少2个字");
        }
        checkPassword(p.get("password"));
        // Runs after the other checks, so a bad nickname or password does not use up the code.
        checkCode(p, "1");
        User u = newUser(p.get("username").trim(), "");
        u.mobile = p.get("mobile");
        u.password = p.get("password");
        // A new account is logged in at once and gets the same reply shape as user/login.
        return login(u);
    }

    private Object login(Map<String, String> p) {
        // The username field carries the mobile number. byMobile ignores empty mobiles, so
        // third-party users cannot log in this way.
        User u = byMobile(p.getOrDefault("username", ""));
        if (u == null || !u.password.equals(p.get("password"))) {
            throw new Fail("手机号或密码错误");
        }
        return login(u);
    }

    private Object loginx(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), openid = p.getOrDefault("openid", "");
        if (!type.matches("[12]") || blank(openid)) {
            throw new Fail("第三方登录信息不完整");
        }
        String third = type + ":" + openid;
        // The nickname and avatar are used only when the account is first created. Later logins
        // with the same type and openid keep the stored profile.
        User u = users.stream().filter(x -> x.third.equals(third)).findFirst()
                .orElseGet(() -> newUser(p.getOrDefault("nickname", ""), p.getOrDefault("avatar", "")));
        u.third = third;
        return login(u);
    }

    private Map<String, Object> login(User u) {
        // Every login issues a new key. Keys from earlier logins stay valid.
        String key = token();
        keys.put(key, u);
        return map("key", key, "user_info", userInfo(u, key));
    }

    private Object changePassword(Map<String, String> p) {
        User u = user(p);
        // The old password is checked before the new one's length.
        if (!u.password.equals(p.get("old_password"))) {
            throw new Fail("原密码错误");
        }
        checkPassword(p.get("password"));
        u.password = p.get("password");
        return map();
    }

    private Object resetPassword(Map<String, String> p) {
        User u = byMobile(p.getOrDefault("mobile", ""));
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        checkPassword(p.get("password"));
        // Uses the code sent with type "0" and runs last, for the same reason as in register.
        checkCode(p, "0");
        u.password = p.get("password");
        return map();
    }

    private Object update(Map<String, String> p, Map<String, byte[]> parts) {
        User u = user(p);
        // The nickname is required on every update, even when only the avatar changes.
        if (p.getOrDefault("username", "").trim().length() < 2) {
            throw new Fail("昵称至少2个字");
        }
        u.username = p.get("username").trim();
        byte[] image = parts.get("image_file");
        if (image != null && image.length > 0) {
            // The counter makes every upload get a new name and URL, so an old URL keeps serving
            // the old image.
            String name = "avatar_" + u.id + "_" + (seq++) + ".jpg";
            files.put(name, image);
            u.avatar = base + "/files/" + name;
        }
        return userInfo(u, p.get("key"));
    }

    private Map<String, Object> userInfo(User u, String key) {
        // test_count includes unsubmitted attempts. question_count counts every question picked in
        // any attempt. company_id and g_coin are fixed values.
        return map("user_id", u.id, "key", key, "username", u.username, "avatar", u.avatar, "company_id", "1",
                "test_count", (int) attempts.stream().filter(a -> a.user == u).count(), "question_count", answered(u, Long.MAX_VALUE),
                "topic_count", (int) topics.stream().filter(t -> t.user == u).count(),
                "topic_answer_count", (int) answers.stream().filter(a -> a.user == u).count(), "g_coin", 0);
    }

    /** 我的测试: 答卷, 新的在前; 我的任务: data.json 的任务, 带上该用户在这份试卷上最近的答卷 */
    private Object testList(Map<String, String> p, boolean tasks) {
        User u = user(p);
        // Attempts are in creation order, so reversing puts the newest first before paging. Tasks
        // keep data.json order.
        List<Map<String, Object>> rows = tasks ? taskRows(u) : attempts.stream().filter(a -> a.user == u).map(this::attemptRow).collect(Collectors.toList());
        if (!tasks) {
            Collections.reverse(rows);
        }
        return map("test_list", page(rows, p));
    }

    private List<Map<String, Object>> taskRows(User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            Attempt last = null;
            for (Attempt a : attempts) {
                // The loop keeps the last match, which is the latest attempt on that paper,
                // submitted or not.
                if (a.user == u && s(a.paper, "id").equals(s(task, "test_id"))) {
                    last = a;
                }
            }
            // A task whose test_id names no paper makes paper() fail, and that fails the whole
            // list. Every task also needs task_id, which is read with getAsInt.
            Map<String, Object> row = last == null ? paperRow(paper(s(task, "test_id"))) : attemptRow(last);
            if (last == null) {
                row.put("progress", "0");
            }
            row.put("task_id", task.get("task_id").getAsInt());
            row.put("from", s(task, "from"));
            row.put("create_at", s(task, "create_at"));
            // Built from progress, so 3 of 10 questions picked gives "30" and "30%". A task with
            // no attempt shows "0%".
            row.put("progress_rate", row.get("progress") + "%");
            rows.add(row);
        }
        return rows;
    }

    private Object myPosts(Map<String, String> p, String name, List<Post> list, BiPredicate<Post, User> filter) {
        User u = user(p);
        List<Post> mine = list.stream().filter(x -> filter.test(x, u)).collect(Collectors.toList());
        Collections.reverse(mine);
        // Topics have no parent and answers always have one, so the row kind follows the list that
        // was passed in.
        return map(name, page(mine, p).stream().map(x -> x.parent == null ? topicRow(x, u) : answerRow(x, u)).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------------------
    // 测试
    private Object testHome(User u) {
        List<JsonObject> hot = new ArrayList<>(papers.values());
        // The sort is stable, so papers with the same number of submitters keep data.json order.
        // Only the first three are shown.
        hot.sort(Comparator.comparingInt(x -> -takers(s(x, "id"))));
        Map<String, Object> home = map("hot_test", hot.subList(0, Math.min(3, hot.size())).stream().map(this::paperRow).collect(Collectors.toList()));
        if (u == null) {
            home.put("my_ranking", map("ranking", 0, "question_count", 0, "ranking_change", 0, "question_change", 0, "question_change_percent", "", "time", "截至" + format("yyyy-MM-dd", System.currentTimeMillis())));
            home.put("my_category", new ArrayList<>());
            home.put("my_task", new ArrayList<>());
            return home;
        }
        // Local midnight of today. Comparing counts before it with counts now gives today's
        // change.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        int now = answered(u, Long.MAX_VALUE), before = answered(u, today);
        int rankNow = rank(u, Long.MAX_VALUE), rankBefore = rank(u, today);
        // With no earlier answers, the change is 100% if anything was answered today and 0%
        // otherwise. Otherwise it is rounded growth: 20 before and 25 now gives 25%.
        String percent = before == 0 ? (now > 0 ? "100%" : "0%") : Math.round((now - before) * 100f / before) + "%";
        // ranking_change is positive when the user moved up: rank 5 at midnight and 3 now gives 2.
        home.put("my_ranking", map("ranking", rankNow, "question_count", now, "ranking_change", rankBefore - rankNow, "question_change", now - before,
                "question_change_percent", percent, "time", "截至" + format("yyyy-MM-dd", System.currentTimeMillis())));
        List<Map<String, Object>> scores = new ArrayList<>();
        for (JsonObject c : categories.values()) {
            int total = 0, right = 0;
            for (Attempt a : attempts) {
                for (JsonObject q : a.questions) {
                    if (a.user == u && a.submitted && s(q, "cat").equals(s(c, "id"))) {
                        total++;
                        right += isRight(a, q) ? 1 : 0;
                    }
                }
            }
            // Only submitted attempts count. The score is right/total on a 0–5 scale with one
            // decimal: 7 of 10 gives round(35)/10 = 3.5. Category ids must be numeric for
            // parseInt.
            scores.add(map("category_id", Integer.parseInt(s(c, "id")), "category_name", s(c, "name"), "category_score", total == 0 ? 0f : Math.round(right * 50f / total) / 10f));
        }
        home.put("my_category", scores);
        home.put("my_task", taskRows(u));
        return home;
    }

    private Object dailyQuestion(Map<String, String> p) {
        User u = user(p);
        // Without category_id the list is [""], which matches no question and fails below.
        List<String> cats = Arrays.asList(p.getOrDefault("category_id", "").split(","));
        Matcher m = Pattern.compile("^\\d+").matcher(p.getOrDefault("question_count", "").trim());
        // Reads the leading digits of question_count, so "20题" gives 20. No digits gives 10, and 0
        // fails.
        int count = m.find() ? Integer.parseInt(m.group()) : 10;
        List<JsonObject> pool = questions.values().stream().filter(q -> cats.contains(s(q, "cat"))).collect(Collectors.toList());
        if (pool.isEmpty() || count <= 0) {
            throw new Fail("所选分类暂无试题");
        }
        Collections.shuffle(pool, RANDOM);
        pool = new ArrayList<>(pool.subList(0, Math.min(count, pool.size())));
        // This paper exists only inside the new attempt and is never added to papers. questionList
        // therefore never resumes it, and each call starts a new attempt.
        JsonObject daily = new JsonObject();
        daily.addProperty("id", "0");
        daily.addProperty("name", "每日一试");
        daily.addProperty("description", "从所选分类中随机抽取的练习题");
        daily.addProperty("create_at", format("yyyy-MM-dd", System.currentTimeMillis()));
        JsonArray ids = new JsonArray();
        pool.forEach(q -> ids.add(s(q, "id")));
        daily.add("questions", ids);
        return attemptFull(newAttempt(u, daily));
    }

    private Object searchPapers(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").trim();
        List<String> wanted = Arrays.stream(p.getOrDefault("tag_id", "").split(",")).filter(x -> !x.isEmpty()).collect(Collectors.toList());
        // An empty keyword matches every paper. When tags are given, a paper needs any one of
        // them.
        List<JsonObject> list = papers.values().stream()
                .filter(x -> s(x, "name").contains(keyword) || s(x, "description").contains(keyword))
                .filter(x -> wanted.isEmpty() || wanted.stream().anyMatch(t -> ids(x, "tags").contains(t)))
                .collect(Collectors.toList());
        if ("2".equals(p.get("type"))) {
            // type "2" sorts by create_at as text, newest first, which relies on sortable date
            // strings. Otherwise papers are sorted by distinct submitters. Paper searches are not
            // counted into hot words.
            list.sort(Comparator.comparing((JsonObject x) -> s(x, "create_at")).reversed());
        } else {
            list.sort(Comparator.comparingInt(x -> -takers(s(x, "id"))));
        }
        return map("test_list", page(list, p).stream().map(this::paperRow).collect(Collectors.toList()));
    }

    /** 给了 test_result_id 就是那份答卷; 否则续答这份试卷未交的答卷, 没有就新开一份 */
    private Object questionList(Map<String, String> p) {
        User u = user(p);
        if (!blank(p.get("test_result_id"))) {
            return attemptFull(attempt(u, p.get("test_result_id")));
        }
        JsonObject paper = paper(p.get("test_id"));
        for (Attempt a : attempts) {
            // Compares the paper by reference, which works because paper() returns the object held
            // in papers. A submitted attempt is never resumed.
            if (a.user == u && !a.submitted && a.paper == paper) {
                return attemptFull(a);
            }
        }
        return attemptFull(newAttempt(u, paper));
    }

    private Object submitQuestion(Map<String, String> p) {
        Attempt a = attempt(user(p), p.get("test_result_id"));
        if (a.submitted) {
            throw new Fail("试卷已提交");
        }
        JsonObject q = a.questions.stream().filter(x -> s(x, "id").equals(p.get("question_id"))).findFirst()
                .orElseThrow(() -> new Fail("该试题不在这份试卷中"));
        String letters = LETTERS.substring(0, q.getAsJsonArray("choices").size());
        // The answer is upper-cased and keeps only letters valid for this question, without
        // duplicates, in sorted order. With four choices, "db,a" becomes "ABD".
        String pick = p.getOrDefault("user_answer", "").toUpperCase().chars().filter(c -> letters.indexOf(c) >= 0).distinct().sorted()
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        if (pick.isEmpty()) {
            throw new Fail("请选择答案");
        }
        // isRight compares exact strings, so answers in data.json must be stored in this same
        // sorted upper-case form.
        a.picks.put(s(q, "id"), pick);
        a.pickedAt.put(s(q, "id"), System.currentTimeMillis());
        return map();
    }

    private Object submit(Map<String, String> p) {
        Attempt a = attempt(user(p), p.get("test_result_id"));
        if (a.submitted) {
            throw new Fail("试卷已提交");
        }
        // Unanswered questions count as wrong. The count is fixed here, and a submitted attempt
        // refuses further picks.
        a.correct = (int) a.questions.stream().filter(q -> isRight(a, q)).count();
        a.end = System.currentTimeMillis();
        a.submitted = true;
        long seconds = (a.end - a.start) / 1000;
        // time_used splits elapsed seconds: 125 seconds gives "2分5秒".
        return map("test_id", s(a.paper, "id"), "test_result_id", "" + a.id, "test_name", s(a.paper, "name"),
                "test_result", passed(a) ? "合格" : "不合格", "time_used", seconds / 60 + "分" + seconds % 60 + "秒");
    }

    private Object searchQuestions(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").trim();
        // Counted only on the first page. Listed questions hide answer and analysis and always
        // carry question_no 1.
        count("test", keyword, p);
        List<JsonObject> list = questions.values().stream().filter(q -> s(q, "question").contains(keyword)).collect(Collectors.toList());
        return map("test_list", page(list, p).stream().map(q -> questionRow(q, 1, null, false)).collect(Collectors.toList()));
    }

    /** 热词: 搜过的词按次数在前, 再接 data.json 里的, 最多 10 个 */
    private Object hot(String kind, String seed) {
        List<String> words = searched.entrySet().stream().filter(e -> e.getKey().startsWith(kind + ":"))
                .sorted((x, y) -> y.getValue() - x.getValue()).map(e -> e.getKey().substring(kind.length() + 1)).collect(Collectors.toList());
        data.getAsJsonArray(seed).forEach(e -> words.add(e.getAsString()));
        // distinct keeps a word's first position, so a seed word that was also searched is listed
        // among the searched words.
        return words.stream().distinct().limit(10).collect(Collectors.toList());
    }

    private void count(String kind, String keyword, Map<String, String> p) {
        // Only first-page requests count, so paging through the same results does not inflate a
        // keyword.
        if (!keyword.isEmpty() && "1".equals(p.getOrDefault("cur_page", "1"))) {
            searched.merge(kind + ":" + keyword, 1, Integer::sum);
        }
    }

    private Object updateApp(Map<String, String> p) {
        JsonObject v = data.getAsJsonObject("version");
        String url = s(v, "url");
        // need_update is true only when the server's version is strictly greater than the one the
        // client sends.
        return map("need_update", compareVersion(s(v, "version"), p.getOrDefault("version", "")) > 0, "version", s(v, "version"),
                "descreption", s(v, "descreption"), "url", url.startsWith("/") ? base + url : url, "create_at", s(v, "create_at"));
    }

    private static int compareVersion(String a, String b) {
        // Everything but digits and dots is removed, so "v1.2.3" compares as 1.2.3. A client that
        // sends no version compares as 0.
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        // Missing parts count as 0: "1.2" equals "1.2.0", and "1.10" beats "1.9" by 10 - 9 = 1.
        // Only the sign of the result is used.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(x, i) - num(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        // Empty parts, as in "1..2", count as 0. A part too long for int throws, and handle turns
        // that into HTTP 500.
        return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
    }

    // ------------------------------------------------------------------------------
    // 问答广场
    private Object squareHome(Map<String, String> p) {
        User v = viewer(p);
        // Pinned topics keep data.json order and are not paged. The answers come from all topics,
        // newest first, and are paged.
        return map("topmost_list", topics.stream().filter(t -> t.topmost).map(t -> topicRow(t, v)).collect(Collectors.toList()),
                "answer_list", page(newest(null, answers), p).stream().map(a -> answerRow(a, v)).collect(Collectors.toList()));
    }

    private Object listTopic(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").trim();
        count("topic", keyword, p);
        User v = viewer(p);
        // Topics are filtered by content, newest first, and the keyword is counted before
        // filtering.
        List<Post> list = newest(null, topics).stream().filter(t -> t.content.contains(keyword)).collect(Collectors.toList());
        return map("topic_list", page(list, p).stream().map(t -> topicRow(t, v)).collect(Collectors.toList()));
    }

    private Object topicDetail(Map<String, String> p) {
        Post t = topic(p);
        User v = viewer(p);
        Map<String, Object> row = topicRow(t, v);
        // The topic's answers use the same cur_page and page_size as the request.
        row.put("answer_list", page(newest(t, answers), p).stream().map(a -> answerRow(a, v)).collect(Collectors.toList()));
        return row;
    }

    private Object add(Map<String, String> p) {
        User u = user(p);
        if (blank(p.get("topic_content"))) {
            throw new Fail("请输入问题内容");
        }
        Post t = post(topics, null, u, p.get("topic_content").trim(), now());
        t.tips = p.getOrDefault("topic_tips", "");
        return topicRow(t, u);
    }

    private Object addAnswer(Map<String, String> p) {
        User u = user(p);
        // The topic is looked up before the content is checked, so a missing topic is reported
        // first.
        Post t = topic(p);
        if (blank(p.get("answer"))) {
            throw new Fail("请输入回答内容");
        }
        return answerRow(post(answers, t, u, p.get("answer").trim(), now()), u);
    }

    private Object addComment(Map<String, String> p) {
        User u = user(p);
        Post a = answer(p);
        if (blank(p.get("comment_content"))) {
            throw new Fail("请输入评论内容");
        }
        return commentRow(post(comments, a, u, p.get("comment_content").trim(), now()));
    }

    private Object thumbup(Map<String, String> p) {
        User u = user(p);
        Post a = answer(p);
        // Set.add returns false when this user already liked the answer, and no route removes a
        // like.
        if (!a.likes.add(u)) {
            throw new Fail("您已喜爱过该答案");
        }
        return map("thumbup_count", "" + a.likes.size());
    }

    private static Object mark(Set<User> set, User u, boolean on) {
        if (on) {
            set.add(u);
        } else {
            set.remove(u);
        }
        return map("follower_count", "" + set.size());
    }

    // ------------------------------------------------------------------------------
    // 行 (字段名和类型照应用的 bean)
    private Map<String, Object> tagRow(JsonObject tag) {
        return map("tag_id", s(tag, "id"), "tag_name", s(tag, "name"));
    }

    private Map<String, Object> paperRow(JsonObject paper) {
        String id = s(paper, "id");
        // pass_rate covers every user's submitted attempts on this paper: 3 passes in 4 gives
        // "75%".
        List<Attempt> done = attempts.stream().filter(a -> a.submitted && s(a.paper, "id").equals(id)).collect(Collectors.toList());
        // Attempt fields are empty strings here. attemptRow fills them when the row stands for an
        // attempt.
        return map("test_result_id", "", "test_id", id, "test_name", s(paper, "name"), "description", s(paper, "description"),
                "question_count", "" + paper.getAsJsonArray("questions").size(), "user_count", "" + takers(id),
                "pass_rate", percent(done.stream().filter(this::passed).count(), done.size()), "difficulty", s(paper, "difficulty"),
                "cover_url", base + "/img/cover_" + id + ".png", "create_at", s(paper, "create_at"), "is_submit", "",
                "correct_count", "", "correct_rate", "", "progress", "", "from", "",
                "tag_list", ids(paper, "tags").stream().filter(tags::containsKey).map(t -> tagRow(tags.get(t))).collect(Collectors.toList()));
    }

    private Map<String, Object> attemptRow(Attempt a) {
        Map<String, Object> row = paperRow(a.paper);
        int n = a.questions.size();
        row.put("test_result_id", "" + a.id);
        row.put("is_submit", a.submitted ? "1" : "0");
        row.put("correct_count", "" + a.correct);
        // correct stays 0 until submit, so an unsubmitted attempt shows "0%".
        row.put("correct_rate", percent(a.correct, n));
        // Integer percentage of questions picked: 7 of 9 gives 700 / 9 = 77.
        row.put("progress", "" + (n == 0 ? 0 : a.picks.size() * 100 / n));
        row.put("create_at", format("yyyy-MM-dd HH:mm", a.start));
        return row;
    }

    private Map<String, Object> attemptFull(Attempt a) {
        Map<String, Object> row = attemptRow(a);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < a.questions.size(); i++) {
            // Answers and analysis are revealed only once the attempt is submitted. Questions are
            // numbered from 1.
            list.add(questionRow(a.questions.get(i), i + 1, a, a.submitted));
        }
        row.put("question_list", list);
        return row;
    }

    private Map<String, Object> questionRow(JsonObject q, int no, Attempt a, boolean reveal) {
        List<Map<String, Object>> choices = new ArrayList<>();
        JsonArray texts = q.getAsJsonArray("choices");
        for (int i = 0; i < texts.size(); i++) {
            // choice_id joins the question id, "0" and the 1-based position, so the third choice
            // of question 12 is "1203".
            choices.add(map("choice_id", s(q, "id") + "0" + (i + 1), "option_name", LETTERS.substring(i, i + 1), "content", texts.get(i).getAsString()));
        }
        return map("question_id", s(q, "id"), "question_no", no, "question", s(q, "question"), "answer", reveal ? s(q, "answer") : "",
                "user_answer", a == null ? "" : a.picks.getOrDefault(s(q, "id"), ""), "analysis", reveal ? s(q, "analysis") : "",
                "type", s(q, "type"), "type_name", "1".equals(s(q, "type")) ? "单选题" : "多选题",
                "category_name", s(categories.get(s(q, "cat")), "name"), "create_at", "", "choice_list", choices);
    }

    private Map<String, Object> topicRow(Post t, User v) {
        List<Post> list = newest(t, answers);
        return map("topic_id", "" + t.id, "topic_content", t.content, "avatar", t.user.avatar, "username", t.user.username,
                "user_id", "" + t.user.id, "update_at", t.time, "topic_answer", list.isEmpty() ? "" : list.get(0).content,
                "follower_count", "" + t.followers.size(), "answer_count", "" + list.size(),
                "followed", t.followers.contains(v), "topic_followed", t.followers.contains(v));
    }

    private Map<String, Object> answerRow(Post a, User v) {
        // Every answer has a topic as parent, from seed() or addAnswer, so t is never null here.
        Post t = a.parent;
        return map("topic_answer_id", "" + a.id, "topic_id", "" + t.id, "topic_content", t.content, "answer_content", a.content,
                "avatar", a.user.avatar, "username", a.user.username, "user_id", "" + a.user.id, "update_at", a.time,
                "follower_count", "" + a.followers.size(), "comment_count", "" + newest(a, comments).size(),
                "thumbup_count", "" + a.likes.size(), "answer_count", "" + newest(t, answers).size(),
                "answer_followed", a.followers.contains(v), "answer_thumbup", a.likes.contains(v),
                "topic_followed", t.followers.contains(v), "followed", t.followers.contains(v));
    }

    private Map<String, Object> commentRow(Post c) {
        return map("answer_comment_id", "" + c.id, "user_id", "" + c.user.id, "username", c.user.username, "avatar", c.user.avatar,
                "comment_content", c.content, "update_at", c.time);
    }

    // ------------------------------------------------------------------------------
    // 查找和计算
    private User user(Map<String, String> p) {
        User u = viewer(p);
        if (u == null) {
            // Missing, unknown or logged-out keys all end here.
            throw new Fail("请先登录");
        }
        return u;
    }

    private User viewer(Map<String, String> p) {
        return keys.get(p.getOrDefault("key", ""));
    }

    private User byMobile(String mobile) {
        // An empty mobile never matches, even though third-party users hold an empty mobile.
        return users.stream().filter(u -> !mobile.isEmpty() && u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private User newUser(String username, String avatar) {
        User u = new User();
        u.id = seq++;
        u.username = username;
        // A null avatar, as loginx may pass, is stored as "".
        u.avatar = avatar == null ? "" : avatar;
        users.add(u);
        return u;
    }

    private Attempt newAttempt(User u, JsonObject paper) {
        Attempt a = new Attempt();
        // The id is taken before the check below, so a refused attempt leaves a gap in attempt
        // ids.
        a.id = seq++;
        a.user = u;
        a.paper = paper;
        // Ids that name no known question are dropped. A paper with none left fails and is not
        // stored.
        a.questions = ids(paper, "questions").stream().map(questions::get).filter(Objects::nonNull).collect(Collectors.toList());
        if (a.questions.isEmpty()) {
            throw new Fail("该试卷暂无试题");
        }
        attempts.add(a);
        return a;
    }

    private Attempt attempt(User u, String id) {
        // Ids are compared as strings, and only the caller's own attempts are found, so another
        // user's id reports 答卷不存在.
        return attempts.stream().filter(a -> a.user == u && ("" + a.id).equals(id)).findFirst().orElseThrow(() -> new Fail("答卷不存在"));
    }

    private JsonObject paper(String id) {
        JsonObject paper = papers.get(id == null ? "" : id);
        if (paper == null) {
            throw new Fail("试卷不存在");
        }
        return paper;
    }

    private JsonObject question(String id) {
        JsonObject q = questions.get(id == null ? "" : id);
        if (q == null) {
            throw new Fail("试题不存在");
        }
        return q;
    }

    private Post topic(Map<String, String> p) {
        // A missing topic_id never matches, because the string form of an id is never null.
        return topics.stream().filter(t -> ("" + t.id).equals(p.get("topic_id"))).findFirst().orElseThrow(() -> new Fail("问题不存在"));
    }

    private Post answer(Map<String, String> p) {
        return answers.stream().filter(a -> ("" + a.id).equals(p.get("topic_answer_id"))).findFirst().orElseThrow(() -> new Fail("回答不存在"));
    }

    private Post post(List<Post> list, Post parent, User u, String content, String time) {
        Post x = new Post();
        x.id = seq++;
        x.user = u;
        x.parent = parent;
        x.content = content;
        x.time = time;
        list.add(x);
        return x;
    }

    private Post seed(List<Post> list, Post parent, JsonElement e) {
        // A post's "user" is the 1-based position of its author in the users array: "user": 2
        // gives users.get(1).
        return post(list, parent, users.get(e.getAsJsonObject().get("user").getAsInt() - 1), s(e, "content"), s(e, "create_at"));
    }

    /** parent 下的 (parent 为 null 时全部), 新的在前 */
    private static List<Post> newest(Post parent, List<Post> list) {
        // Returns a new list, so callers may page or change it without touching the stored list.
        List<Post> r = list.stream().filter(x -> parent == null || x.parent == parent).collect(Collectors.toList());
        Collections.reverse(r);
        return r;
    }

    private boolean isRight(Attempt a, JsonObject q) {
        // An unanswered question gives null, which never equals the stored answer.
        return s(q, "answer").equals(a.picks.get(s(q, "id")));
    }

    private boolean passed(Attempt a) {
        // Integer form of correct/size ≥ 60%: 3 of 5 gives 300 ≥ 300 and passes, while 5 of 9
        // gives 500 < 540 and fails.
        return a.correct * 100 >= 60 * a.questions.size();
    }

    /** 在这份试卷上交过卷的人数 */
    private int takers(String paperId) {
        // Counts distinct users, so repeated submissions by one user count once.
        return (int) attempts.stream().filter(a -> a.submitted && s(a.paper, "id").equals(paperId)).map(a -> a.user).distinct().count();
    }

    /** 用户在 before 之前答过的题数 */
    private int answered(User u, long before) {
        // Counts pick times from all of the user's attempts, submitted or not. Long.MAX_VALUE
        // therefore counts every pick.
        return (int) attempts.stream().filter(a -> a.user == u).flatMap(a -> a.pickedAt.values().stream()).filter(t -> t < before).count();
    }

    private int rank(User u, long before) {
        int mine = answered(u, before);
        // Users with the same count share a rank: counts 10, 7, 7 give ranks 1, 2, 2.
        return 1 + (int) users.stream().filter(x -> answered(x, before) > mine).count();
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        // A page below 1 or not a number becomes 1. A size that is 0, negative or not a number
        // becomes 10.
        int page = Math.max(1, parse(p.get("cur_page"), 1)), size = parse(p.get("page_size"), 10);
        size = size <= 0 ? 10 : size;
        // A page past the end gives an empty list. With 25 items, page 3 of size 10 gives items 20
        // to 24.
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int parse(String text, int fallback) {
        try {
            // A null text throws NullPointerException, which the RuntimeException catch turns into
            // the fallback.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String percent(long part, long whole) {
        // Rounded to a whole number: 2 of 3 gives "67%". A zero whole gives "0%".
        return (whole == 0 ? 0 : Math.round(part * 100f / whole)) + "%";
    }

    private static List<String> ids(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        if (o.has(name)) {
            // Elements are read as strings, so numeric ids in JSON match string keys. A missing
            // array gives an empty list.
            o.getAsJsonArray(name).forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    private void index(Map<String, JsonObject> map, String name) {
        // When two elements share an id, the later one replaces the earlier.
        data.getAsJsonArray(name).forEach(e -> map.put(s(e, "id"), e.getAsJsonObject()));
    }

    private static String s(JsonElement o, String name) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(name);
        // A missing key, JSON null or null object gives "". Numbers come back as their string
        // form.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String token() {
        // 32 hex characters, used for session keys and WeChat tokens.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
    }

    private static String format(String pattern, long time) {
        // Formats in the JVM's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Arguments alternate key and value, and keys must be Strings. LinkedHashMap keeps the listed
     * order in the JSON, and null values are kept.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
