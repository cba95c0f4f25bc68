package com.rendavik.server;

/*
 * Stand-in for the app's HTTP API server (the real one does not exist): a small working replacement
 * written with the JDK only (com.sun.net.httpserver, hand-written JSON output and form/multipart
 * parsing; it also compiles at --release 8, as the test sources are). The store lives in memory and is seeded at start with users, products (area 0 and 1),
 * articles, videos, comments and likes. SMS codes are printed to the console instead of being sent.
 *
 * Run:   java stubs/server/ApiServer.java [port]        (default 8080)
 * Tests: ApiServer s = ApiServer.start(0); ... s.url(), s.smsCode(phone), s.rows("comments"), s.stop()
 *
 * Answers are {"state":..,"msg":..,"data":..} with 10000 success, 10001 bad parameter, 20001 no such
 * data, 20002 refused; /user/getShareUrl answers {"state":10000,"url":".."}. A token header the
 * server does not know gets HTTP 401, except on the sign-in paths. class_id: 0 product, 1 video,
 * 2 article.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final int OK = 10000;
    static final int BAD_PARAM = 10001;
    static final int NO_DATA = 20001;
    static final int REFUSED = 20002;

    /** Paths that sign a user in; they ignore the token header. */
    static final Set<String> SIGN_IN = new HashSet<>(Arrays.asList("/sendSmsCode", "/register", "/login",
            "/forgetPassword", "/saveUserByPlatform", "/user/getUserByUnionid"));

    /** Per class_id (0 product, 1 video, 2 article): table, id key, text key, time key. */
    static final String[] ITEM_TABLE = {"products", "videos", "articles"};
    static final String[] ITEM_ID = {"prod_id", "video_id", "art_id"};
    static final String[] ITEM_TEXT = {"prod_content", "video_title", "art_content"};
    static final String[] ITEM_TIME = {"update_time", "uploadTime", "art_time"};
    static final String[] SHARE_FROM = {"好价", "视频", "讨论"};

    /** A refused or malformed request; becomes the JSON answer. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int state;

        Fail(int state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    /** One API request: form/query parameters, an optional uploaded file and the token's user. */
    static class Req {
        String path;
        Map<String, String> p = new HashMap<>();
        String fileName;
        byte[] file;
        String token;
        Map<String, Object> me;
    }

    private final HttpServer server;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seedClock;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ApiServer s = new ApiServer(port);
        s.seed();
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code issued for that phone, or null. */
    public synchronized String smsCode(String telphone) {
        return smsCodes.get(telphone);
    }

    /** A copy of a table's rows ("users", "products", "articles", "videos", "comments", "collections", "reports", "feedback", "messages"). */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> row : t(table)) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer running at " + s.url());
        for (Map<String, Object> u : s.rows("users")) {
            System.out.println("  login: " + u.get("telPhone") + " / " + u.get("password") + "  (" + u.get("nick_name") + ")");
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5)));
            } else if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(7));
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), data);
                }
            } else if (path.startsWith("/media/")) {
                // Any bytes stand for the video file.
                send(ex, 200, "video/mp4", ("\0\0\0\u0018ftypmp42 video " + path).getBytes(StandardCharsets.ISO_8859_1));
            } else if (path.startsWith("/share/") || path.startsWith("/web/")) {
                String html = page(path);
                if (html == null) {
                    send(ex, 404, "text/html; charset=utf-8", "<h1>404</h1>".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                api(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", toJson(answer(REFUSED, "服务器错误", null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.path = path;
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String token = ex.getRequestHeaders().getFirst("token");
        int status = 200;
        Map<String, Object> answer;
        synchronized (this) {
            if (token != null && !token.isEmpty() && !SIGN_IN.contains(path)) {
                Integer uid = tokens.get(token);
                if (uid != null) {
                    r.token = token;
                    r.me = find("users", "user_id", uid);
                }
                if (r.me == null) {
                    status = 401;
                }
            }
            if (status == 401) {
                answer = answer(REFUSED, "登录已失效，请重新登录", null);
            } else {
                try {
                    answer = route(r);
                    if (answer == null) {
                        status = 404;
                        answer = answer(NO_DATA, "接口不存在", null);
                    }
                } catch (Fail f) {
                    answer = answer(f.state, f.getMessage(), null);
                }
            }
        }
        send(ex, status, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- routes

    private Map<String, Object> route(Req r) {
        switch (r.path) {
            case "/sendSmsCode": return sendSmsCode(r);
            case "/register": return register(r);
            case "/login": return login(r);
            case "/forgetPassword": return forgetPassword(r);
            case "/saveUserByPlatform": return saveUserByPlatform(r);
            case "/user/getUserByUnionid": return getUserByUnionid(r);
            case "/user/resetPassword": return resetPassword(r);
            case "/user/bindTelphone": return bindTelphone(r);
            case "/user/updateUser": return updateUser(r);
            case "/user/collection/list": return collectionList(r);
            case "/user/msg/list": return msgList(r);
            case "/user/getShareUrl": return shareUrl(r);
            case "/user/uploadFeedback": return feedback(r);
            case "/report/reportInfo": return report(r);
            case "/product/list": return itemList(r, 0, "area_id", null);
            case "/product/search": return itemList(r, 0, null, "keywords");
            case "/article/list": return itemList(r, 2, "area_id", "keywords");
            case "/video/list": return itemList(r, 1, null, "keywords");
            case "/video/getVideoById": return videoById(r);
            case "/article/publish": return publish(r);
            case "/product/getComment": return commentList(r, 0, "prod_id");
            case "/video/getComment": return commentList(r, 1, "video_id");
            case "/article/getComment": return commentList(r, 2, "art_id");
            case "/getAllSonComment": return sonComments(r);
            case "/product/addComment":
                // NewsSearchFragment posts article comments here with art_id.
                if (r.p.containsKey("art_id") && !r.p.containsKey("product_id")) {
                    return addComment(r, 2, "art_id");
                }
                return addComment(r, 0, "product_id");
            case "/video/addComment": return addComment(r, 1, "video_id");
            case "/article/addComment": return addComment(r, 2, "art_id");
            case "/collection/addCollection": return addCollection(r);
            case "/collection/remove": return removeCollection(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> sendSmsCode(Req r) {
        String phone = phone(r);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return answer(OK, "验证码已发送", null);
    }

    private Map<String, Object> register(Req r) {
        String phone = phone(r);
        checkCode(phone, str(r, "sms_code"));
        if (find("users", "telPhone", phone) != null) {
            throw new Fail(REFUSED, "该手机号已注册");
        }
        Map<String, Object> u = newUser("用户" + phone.substring(7), url() + "/img/head0.png", 0);
        u.put("telPhone", phone);
        return answer(OK, "注册成功", userInfo(u, newToken(u)));
    }

    private Map<String, Object> login(Req r) {
        String phone = phone(r);
        int loginType = need(r, "login_type");
        Map<String, Object> u = find("users", "telPhone", phone);
        if (u == null) {
            throw new Fail(NO_DATA, "该手机号未注册");
        }
        if (loginType == 0) {
            if (u.get("password") == null || !u.get("password").equals(str(r, "password"))) {
                throw new Fail(REFUSED, "密码错误");
            }
        } else if (loginType == 1) {
            checkCode(phone, str(r, "sms_code"));
        } else {
            throw new Fail(BAD_PARAM, "登录方式错误");
        }
        return answer(OK, "登录成功", userInfo(u, newToken(u)));
    }

    private Map<String, Object> forgetPassword(Req r) {
        String phone = phone(r);
        Map<String, Object> u = find("users", "telPhone", phone);
        if (u == null) {
            throw new Fail(NO_DATA, "该手机号未注册");
        }
        checkCode(phone, str(r, "sms_code"));
        u.put("password", newPassword(r));
        return answer(OK, "密码已重置", null);
    }

    private Map<String, Object> resetPassword(Req r) {
        Map<String, Object> u = actor(r, "user_id");
        u.put("password", newPassword(r));
        return answer(OK, "密码已修改", null);
    }

    private Map<String, Object> bindTelphone(Req r) {
        Map<String, Object> u = actor(r, "user_id");
        String phone = phone(r);
        checkCode(phone, str(r, "sms_code"));
        Map<String, Object> other = find("users", "telPhone", phone);
        if (other != null && other != u) {
            throw new Fail(REFUSED, "该手机号已被绑定");
        }
        u.put("telPhone", phone);
        return answer(OK, "绑定成功", userInfo(u, r.token));
    }

    private Map<String, Object> updateUser(Req r) {
        Map<String, Object> u = actor(r, "user_id");
        u.put("user_sex", num(r, "sex", I(u, "user_sex")));
        if (!str(r, "nick_name").isEmpty()) {
            u.put("nick_name", str(r, "nick_name"));
        }
        if (r.file != null && r.file.length > 0) {
            String ext = r.fileName != null && r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
            String name = "head" + u.get("user_id") + "_" + UUID.randomUUID().toString().substring(0, 8) + ext;
            files.put(name, r.file);
            u.put("head_img", url() + "/files/" + name);
        }
        return answer(OK, "修改成功", userInfo(u, r.token));
    }

    private Map<String, Object> saveUserByPlatform(Req r) {
        String unionid = str(r, "unionid");
        if (unionid.isEmpty()) {
            throw new Fail(BAD_PARAM, "unionid不能为空");
        }
        String head = str(r, "head_img_url").isEmpty() ? url() + "/img/head0.png" : str(r, "head_img_url");
        String nick = str(r, "nick_name").isEmpty() ? "用户" + unionid : str(r, "nick_name");
        Map<String, Object> u = find("users", "unionid", unionid);
        if (u == null) {
            u = newUser(nick, head, num(r, "sex", 0));
            u.put("unionid", unionid);
            u.put("register_type", num(r, "register_type", 0));
        } else {
            u.put("nick_name", nick);
            u.put("head_img", head);
            u.put("user_sex", num(r, "sex", I(u, "user_sex")));
        }
        return answer(OK, "登录成功", userInfo(u, newToken(u)));
    }

    private Map<String, Object> getUserByUnionid(Req r) {
        Map<String, Object> u = find("users", "unionid", str(r, "unionid"));
        if (u == null) {
            throw new Fail(NO_DATA, "用户不存在");
        }
        return answer(OK, "成功", userInfo(u, newToken(u)));
    }

    private Map<String, Object> newUser(String nick, String head, int sex) {
        return insert("users", "user_id", "telPhone", null, "password", null, "nick_name", nick, "head_img", head,
                "user_sex", sex, "user_type", 1, "unionid", null, "register_type", 0, "create_time", stamp());
    }

    private String newToken(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, I(u, "user_id"));
        return token;
    }

    private static Map<String, Object> userInfo(Map<String, Object> u, String token) {
        return map("user_id", u.get("user_id"), "token", token, "user_type", u.get("user_type"),
                "nick_name", u.get("nick_name"), "user_sex", u.get("user_sex"), "head_img", u.get("head_img"),
                "telPhone", u.get("telPhone"));
    }

    private String phone(Req r) {
        String phone = str(r, "telphone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(BAD_PARAM, "手机号格式不正确");
        }
        return phone;
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new Fail(REFUSED, "验证码错误");
        }
    }

    private static String newPassword(Req r) {
        String psw = str(r, "password");
        if (psw.length() < 6) {
            throw new Fail(BAD_PARAM, "密码不能少于6位");
        }
        if (!psw.equals(str(r, "confirm_password"))) {
            throw new Fail(BAD_PARAM, "两次密码不一致");
        }
        return psw;
    }

    // ---------------------------------------------------------------- lists

    private Map<String, Object> itemList(Req r, int classId, String areaKey, String wordKey) {
        int area = areaKey == null ? -1 : num(r, areaKey, -1);
        String words = wordKey == null ? "" : str(r, wordKey).toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : newestFirst(ITEM_TABLE[classId])) {
            if (area >= 0 && (row.get("area_id") == null || I(row, "area_id") != area)) continue;
            if (!words.isEmpty() && !String.valueOf(row.get(ITEM_TEXT[classId])).toLowerCase().contains(words)) continue;
            found.add(row);
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> row : page(r, found)) {
            data.add(itemJson(classId, row, viewer(r)));
        }
        return answer(OK, "成功", data);
    }

    private Map<String, Object> videoById(Req r) {
        Map<String, Object> v = item(1, need(r, "video_id"));
        List<Object> data = new ArrayList<>();
        data.add(itemJson(1, v, viewer(r)));
        return answer(OK, "成功", data);
    }

    /** Goods, SmallVideo or Article as the app's beans read them. */
    private Map<String, Object> itemJson(int classId, Map<String, Object> row, int viewer) {
        Map<String, Object> json = new LinkedHashMap<>(row);
        Map<String, Object> author = find("users", "user_id", row.get("user_id"));
        json.put("user_nick_name", author.get("nick_name"));
        json.put(classId == 2 ? "head_img" : "user_head_photo", author.get("head_img"));
        json.put("is_like", liked(viewer, classId, I(row, ITEM_ID[classId]), 0));
        return json;
    }

    private Map<String, Object> publish(Req r) {
        Map<String, Object> u = actor(r, "user_id");
        String content = str(r, "content");
        if (content.isEmpty()) {
            throw new Fail(BAD_PARAM, "内容不能为空");
        }
        List<String> urls = new ArrayList<>();
        for (String name : str(r, "attach_files_name").split(",")) {
            name = name.trim();
            if (!name.isEmpty()) {
                urls.add(name.startsWith("http") ? name : url() + "/files/" + name);
            }
        }
        Map<String, Object> a = newArticle(I(u, "user_id"), content, urls);
        return answer(OK, "发布成功", itemJson(2, a, I(u, "user_id")));
    }

    // ---------------------------------------------------------------- comments

    private Map<String, Object> commentList(Req r, int classId, String idKey) {
        int relationId = need(r, idKey);
        item(classId, relationId);
        List<Map<String, Object>> top = new ArrayList<>();
        for (Map<String, Object> c : newestFirst("comments")) {
            if (I(c, "class_id") == classId && I(c, "relation_id") == relationId && I(c, "root_id") == 0) {
                top.add(c);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> c : page(r, top)) {
            List<Object> subs = new ArrayList<>();
            for (Map<String, Object> reply : replies(I(c, "com_id"))) {
                subs.add(commentJson(reply, viewer(r), new ArrayList<>()));
            }
            data.add(commentJson(c, viewer(r), subs));
        }
        return answer(OK, "成功", data);
    }

    private Map<String, Object> sonComments(Req r) {
        Map<String, Object> parent = find("comments", "com_id", need(r, "parent_id"));
        if (parent == null || I(parent, "class_id") != need(r, "class_id") || I(parent, "relation_id") != need(r, "relation_id")) {
            throw new Fail(NO_DATA, "评论不存在");
        }
        int root = I(parent, "root_id") == 0 ? I(parent, "com_id") : I(parent, "root_id");
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> reply : page(r, replies(root))) {
            data.add(commentJson(reply, viewer(r), new ArrayList<>()));
        }
        return answer(OK, "成功", data);
    }

    /** All replies in the thread under a top-level comment, oldest first. */
    private List<Map<String, Object>> replies(int rootId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : t("comments")) {
            if (I(c, "root_id") == rootId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Comment / VideoComment as the app's beans read them. */
    private Map<String, Object> commentJson(Map<String, Object> c, int viewer, List<Object> subs) {
        Map<String, Object> json = new LinkedHashMap<>(c);
        Map<String, Object> author = find("users", "user_id", c.get("user_id"));
        json.put("user_nick_name", author.get("nick_name"));
        json.put("user_head_photo", author.get("head_img"));
        json.put("is_like", liked(viewer, I(c, "class_id"), I(c, "relation_id"), I(c, "com_id")));
        if (I(c, "class_id") == 1) {
            json.put("video_id", c.get("relation_id"));
        }
        json.put("sub_comm", subs);
        return json;
    }

    private Map<String, Object> addComment(Req r, int classId, String idKey) {
        Map<String, Object> u = actor(r, "user_id");
        String text = str(r, "comment");
        if (text.isEmpty()) {
            throw new Fail(BAD_PARAM, "评论内容不能为空");
        }
        Map<String, Object> c = comment(I(u, "user_id"), classId, need(r, idKey), num(r, "parent_comment_id", 0), text);
        return answer(OK, "评论成功", commentJson(c, I(u, "user_id"), new ArrayList<>()));
    }

    /** Stores a comment, raises the item's comment_num and tells the owner of the item or parent comment. */
    private Map<String, Object> comment(int userId, int classId, int relationId, int parentId, String text) {
        Map<String, Object> item = item(classId, relationId);
        Map<String, Object> parent = null;
        int root = 0;
        if (parentId > 0) {
            parent = find("comments", "com_id", parentId);
            if (parent == null || I(parent, "class_id") != classId || I(parent, "relation_id") != relationId) {
                throw new Fail(NO_DATA, "评论不存在");
            }
            root = I(parent, "root_id") == 0 ? parentId : I(parent, "root_id");
        }
        Map<String, Object> c = insert("comments", "com_id", "class_id", classId, "relation_id", relationId,
                "parent_comment_id", parentId, "root_id", root, "user_id", userId, "com_content", text,
                "com_time", stamp(), "collection_num", 0);
        add(item, "comment_num", 1);
        int owner = parent != null ? I(parent, "user_id") : I(item, "user_id");
        if (owner != userId) {
            message(owner, userId, 1, classId, relationId, I(c, "com_id"), parentId, parent != null ? "回复了你" : "评论了你");
        }
        return c;
    }

    // ---------------------------------------------------------------- likes

    private Map<String, Object> addCollection(Req r) {
        Map<String, Object> u = actor(r, "user_id");
        Map<String, Object> target = like(I(u, "user_id"), need(r, "class_id"), need(r, "relation_id"), num(r, "relation_comment_id", 0));
        return answer(OK, "点赞成功", map("collection_num", target.get("collection_num")));
    }

    /** Adds a collection row once, raises the count and tells the owner of the item or comment. */
    private Map<String, Object> like(int userId, int classId, int relationId, int commentId) {
        Map<String, Object> target = likeTarget(classId, relationId, commentId);
        if (collection(userId, classId, relationId, commentId) == null) {
            insert("collections", "col_id", "user_id", userId, "class_id", classId, "relation_id", relationId,
                    "relation_comment_id", commentId, "time", stamp());
            add(target, "collection_num", 1);
            if (I(target, "user_id") != userId) {
                message(I(target, "user_id"), userId, 2, classId, relationId, 0, commentId, "赞了你");
            }
        }
        return target;
    }

    private Map<String, Object> removeCollection(Req r) {
        Map<String, Object> u = actor(r, "user_id");
        int classId = need(r, "class_id");
        int relationId = need(r, "relation_id");
        int commentId = num(r, "commemt_id", 0);
        Map<String, Object> target = likeTarget(classId, relationId, commentId);
        Map<String, Object> col = collection(I(u, "user_id"), classId, relationId, commentId);
        if (col == null) {
            throw new Fail(NO_DATA, "还没有点赞");
        }
        t("collections").remove(col);
        target.put("collection_num", Math.max(0, I(target, "collection_num") - 1));
        return answer(OK, "已取消点赞", map("collection_num", target.get("collection_num")));
    }

    private Map<String, Object> likeTarget(int classId, int relationId, int commentId) {
        Map<String, Object> item = item(classId, relationId);
        if (commentId == 0) {
            return item;
        }
        Map<String, Object> c = find("comments", "com_id", commentId);
        if (c == null || I(c, "class_id") != classId || I(c, "relation_id") != relationId) {
            throw new Fail(NO_DATA, "评论不存在");
        }
        return c;
    }

    private Map<String, Object> collection(int userId, int classId, int relationId, int commentId) {
        for (Map<String, Object> col : t("collections")) {
            if (I(col, "user_id") == userId && I(col, "class_id") == classId && I(col, "relation_id") == relationId
                    && I(col, "relation_comment_id") == commentId) {
                return col;
            }
        }
        return null;
    }

    private int liked(int userId, int classId, int relationId, int commentId) {
        return userId != 0 && collection(userId, classId, relationId, commentId) != null ? 1 : 0;
    }

    /** The user's liked items as MineZan rows. */
    private Map<String, Object> collectionList(Req r) {
        int userId = I(actor(r, "user_id"), "user_id");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> col : newestFirst("collections")) {
            if (I(col, "user_id") == userId && I(col, "relation_comment_id") == 0) {
                mine.add(col);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> col : page(r, mine)) {
            int classId = I(col, "class_id");
            Map<String, Object> item = item(classId, I(col, "relation_id"));
            Map<String, Object> author = find("users", "user_id", item.get("user_id"));
            data.add(map("col_id", col.get("col_id"), "class_id", classId, "relation_id", col.get("relation_id"),
                    "time", item.get(ITEM_TIME[classId]), "author_head_img", author.get("head_img"),
                    "author_nickname", author.get("nick_name"), "content", item.get(ITEM_TEXT[classId]),
                    "content_url", itemUrls(classId, item), "thumbnail", classId == 1 ? item.get("thumbnail_url") : null,
                    "collection_num", item.get("collection_num"), "comment_num", item.get("comment_num"),
                    "share_num", item.get("share_num"), "is_like", 1));
        }
        return answer(OK, "成功", data);
    }

    // ---------------------------------------------------------------- messages

    private void message(int toUser, int fromUser, int type, int classId, int relationId, int commentId, int replyId, String action) {
        insert("messages", "msg_id", "user_id", toUser, "send_user_id", fromUser, "msg_type", type, "class_id", classId,
                "relation_id", relationId, "current_comment_id", commentId, "reply_comment_id", replyId,
                "action_name", action, "msg_status", 0, "msg_time", stamp());
    }

    /** msg_type 1 comments, 2 likes; MinePingLun rows. */
    private Map<String, Object> msgList(Req r) {
        int userId = I(actor(r, "user_id"), "user_id");
        int type = need(r, "msg_type");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : newestFirst("messages")) {
            if (I(m, "user_id") == userId && I(m, "msg_type") == type) {
                mine.add(m);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> m : page(r, mine)) {
            int classId = I(m, "class_id");
            Map<String, Object> item = item(classId, I(m, "relation_id"));
            Map<String, Object> author = find("users", "user_id", item.get("user_id"));
            Map<String, Object> sender = find("users", "user_id", m.get("send_user_id"));
            data.add(map("msg_id", m.get("msg_id"), "msg_status", m.get("msg_status"), "msg_time", m.get("msg_time"),
                    "action_name", m.get("action_name"), "send_user_nickname", sender.get("nick_name"),
                    "send_user_headimg", sender.get("head_img"), "author_nickname", author.get("nick_name"),
                    "author_headimg", author.get("head_img"), "author_conent", item.get(ITEM_TEXT[classId]),
                    "class_id", classId, "relation_id", m.get("relation_id"),
                    "current_comment_id", m.get("current_comment_id"), "current_comment", commentText(I(m, "current_comment_id")),
                    "reply_comment_id", m.get("reply_comment_id"), "reply_comment", commentText(I(m, "reply_comment_id"))));
        }
        return answer(OK, "成功", data);
    }

    private String commentText(int comId) {
        Map<String, Object> c = comId == 0 ? null : find("comments", "com_id", comId);
        return c == null ? "" : (String) c.get("com_content");
    }

    // ---------------------------------------------------------------- share, report, feedback

    private Map<String, Object> shareUrl(Req r) {
        int classId = need(r, "class_id");
        int relationId = need(r, "relation_id");
        add(item(classId, relationId), "share_num", 1);
        return map("state", OK, "url", url() + "/share/" + classId + "/" + relationId);
    }

    private Map<String, Object> report(Req r) {
        Map<String, Object> u = actor(r, "report_user_id");
        insert("reports", "report_id", "report_user_id", u.get("user_id"), "beReport_user_id", need(r, "beReport_user_id"),
                "report_details", str(r, "report_details"), "current_report_content_id", need(r, "current_report_content_id"),
                "report_type", need(r, "report_type"), "class_id", need(r, "class_id"), "report_time", stamp());
        return answer(OK, "举报成功", null);
    }

    private Map<String, Object> feedback(Req r) {
        Map<String, Object> u = actor(r, "user_id");
        if (str(r, "content").isEmpty()) {
            throw new Fail(BAD_PARAM, "反馈内容不能为空");
        }
        insert("feedback", "feedback_id", "user_id", u.get("user_id"), "content", str(r, "content"),
                "contact_info", str(r, "contact_info"), "attach_files_name", str(r, "attach_files_name"), "time", stamp());
        return answer(OK, "感谢您的反馈", null);
    }

    /** /share/<class>/<id> and the web shell's /web/home, /web/service, /web/course. */
    private synchronized String page(String path) {
        String nav = "<p><a href=\"/web/home\">首页</a> | <a href=\"/web/service\">服务</a> | <a href=\"/web/course\">教程</a></p>";
        switch (path) {
            case "/web/home": return html("首页", "<h1>好价</h1><p>每天精选超值好物、好价信息和讨论。</p>" + nav);
            case "/web/service": return html("服务", "<h1>客户服务</h1><p>如有问题请在“我的-意见反馈”中留言，我们会尽快回复。</p>" + nav);
            case "/web/course": return html("教程", "<h1>使用教程</h1><ol><li>浏览超值和好价商品</li><li>点赞、评论、分享</li><li>发布你的讨论</li></ol>" + nav);
            default: break;
        }
        Matcher m = Pattern.compile("/share/([012])/(\\d+)").matcher(path);
        if (!m.matches()) return null;
        int classId = Integer.parseInt(m.group(1));
        Map<String, Object> item = find(ITEM_TABLE[classId], ITEM_ID[classId], Integer.parseInt(m.group(2)));
        if (item == null) return null;
        Map<String, Object> author = find("users", "user_id", item.get("user_id"));
        StringBuilder body = new StringBuilder("<h1>信息来自" + SHARE_FROM[classId] + "</h1><p>")
                .append(escape(author.get("nick_name") + " · " + item.get(ITEM_TIME[classId]))).append("</p><p>")
                .append(escape(String.valueOf(item.get(ITEM_TEXT[classId])))).append("</p>");
        if (classId == 1) {
            body.append("<video controls poster=\"").append(item.get("thumbnail_url")).append("\" src=\"").append(item.get("video_link")).append("\"></video>");
        } else {
            for (String u : itemUrls(classId, item)) {
                body.append("<img width=\"120\" src=\"").append(u).append("\"> ");
            }
        }
        return html("分享", body.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- store helpers

    private List<Map<String, Object>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Adds a row with the next id under idKey, then the given key/value pairs. */
    private Map<String, Object> insert(String table, String idKey, Object... kv) {
        int id = nextIds.merge(table, 1, Integer::sum);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(idKey, id);
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        t(table).add(row);
        return row;
    }

    private Map<String, Object> find(String table, String key, Object value) {
        if (value == null) return null;
        for (Map<String, Object> row : t(table)) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    private Map<String, Object> item(int classId, int id) {
        if (classId < 0 || classId > 2) {
            throw new Fail(BAD_PARAM, "class_id错误");
        }
        Map<String, Object> item = find(ITEM_TABLE[classId], ITEM_ID[classId], id);
        if (item == null) {
            throw new Fail(NO_DATA, "内容不存在");
        }
        return item;
    }

    @SuppressWarnings("unchecked")
    private static List<String> itemUrls(int classId, Map<String, Object> item) {
        if (classId == 1) {
            return Collections.singletonList((String) item.get("video_link"));
        }
        return (List<String>) item.get(classId == 0 ? "prod_image_url" : "art_content_url");
    }

    private List<Map<String, Object>> newestFirst(String table) {
        List<Map<String, Object>> list = new ArrayList<>(t(table));
        Collections.reverse(list);
        return list;
    }

    private static List<Map<String, Object>> page(Req r, List<Map<String, Object>> list) {
        int size = num(r, "page_size", 10);
        int current = num(r, "current_page", 1);
        if (size < 1 || current < 1) {
            throw new Fail(BAD_PARAM, "分页参数错误");
        }
        int from = (int) Math.min((long) (current - 1) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    /** The user making a write: the token's user, else the id the app sent under key. */
    private Map<String, Object> actor(Req r, String key) {
        if (r.me != null) return r.me;
        Map<String, Object> u = find("users", "user_id", num(r, key, 0));
        if (u == null) {
            throw new Fail(REFUSED, "请先登录");
        }
        return u;
    }

    private static int viewer(Req r) {
        return r.me == null ? 0 : I(r.me, "user_id");
    }

    private static String str(Req r, String key) {
        String v = r.p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Req r, String key, int def) {
        String v = str(r, key);
        if (v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "参数错误：" + key);
        }
    }

    private static int need(Req r, String key) {
        if (str(r, key).isEmpty()) {
            throw new Fail(BAD_PARAM, "缺少参数：" + key);
        }
        return num(r, key, 0);
    }

    private static int I(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    private static void add(Map<String, Object> row, String key, int d) {
        row.put(key, I(row, key) + d);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> answer(int state, String msg, Object data) {
        return map("state", state, "msg", msg, "data", data);
    }

    /** Seeding times step forward from three days ago; afterwards it is the current time. */
    private String stamp() {
        long time = System.currentTimeMillis();
        if (seedClock != 0) {
            seedClock += 37 * 60 * 1000L;
            time = seedClock;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    // ---------------------------------------------------------------- parsing and JSON

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (fileName != null) {
                r.fileName = fileName;
                r.file = content;
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        json(sb, v);
        return sb.toString();
    }

    private static void json(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                if (it.hasNext()) sb.append(',');
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            Iterator<?> it = ((Collection<?>) v).iterator();
            while (it.hasNext()) {
                json(sb, it.next());
                if (it.hasNext()) sb.append(',');
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** A small PNG whose colour comes from its name, made once and kept. */
    private byte[] png(String name) throws IOException {
        synchronized (pngs) {
            byte[] data = pngs.get(name);
            if (data == null) {
                BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                float hue = (name.hashCode() & 0xffff) / 65535f;
                g.setColor(Color.getHSBColor(hue, 0.45f, 0.9f));
                g.fillRect(0, 0, 120, 120);
                g.setColor(Color.getHSBColor(hue, 0.6f, 0.7f));
                g.fillOval(30, 30, 60, 60);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                data = out.toByteArray();
                pngs.put(name, data);
            }
            return data;
        }
    }

    // ---------------------------------------------------------------- seed data

    private Map<String, Object> newArticle(int userId, String content, List<String> urls) {
        return insert("articles", "art_id", "user_id", userId, "area_id", 1, "art_content", content,
                "art_content_url", urls, "art_time", stamp(), "comment_num", 0, "collection_num", 0, "share_num", 0);
    }

    private synchronized void seed() {
        seedClock = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        String[] nicks = {"好价小编", "爱折腾的猫", "路人甲"};
        for (int i = 0; i < nicks.length; i++) {
            Map<String, Object> u = newUser(nicks[i], url() + "/img/head" + (i + 1) + ".png", i % 2);
            u.put("telPhone", "1380000000" + (i + 1));
            u.put("password", "123456");
        }
        String[] goods = {
                "小米移动电源 10000mAh|59", "罗技 M330 静音无线鼠标|79", "三只松鼠 每日坚果 750g|89",
                "飞利浦 电动牙刷 HX6730|199", "九阳 豆浆机 DJ13B|249", "蓝月亮 洗衣液 3kg×2|49",
                "安踏 男子跑鞋|159", "美的 电饭煲 4L|169", "南极人 纯棉T恤 3件装|69", "良品铺子 零食大礼包|99",
                "公牛 USB 插线板|39", "小熊 煮蛋器|45", "膳魔师 保温杯 500ml|129",
                "华为 FreeBuds 耳机|499", "戴森 吹风机 HD08|2299", "任天堂 Switch 游戏机|1999",
                "索尼 WH-1000XM4 降噪耳机|1699", "Kindle Paperwhite 电子书|899", "苏泊尔 不粘锅 28cm|119",
                "优衣库 羽绒服|399", "iPad 2021 64G|2399", "科沃斯 扫地机器人|1299", "雀巢 咖啡 1.8kg|79",
                "李宁 运动背包|149", "松下 电动剃须刀|329"};
        for (int i = 0; i < goods.length; i++) {
            int id = i + 1;
            String[] g = goods[i].split("\\|");
            int area = id <= 13 ? 0 : 1;
            String content = area == 0 ? "【超值】" + g[0] + "，到手价¥" + g[1] + "，近期好价，手慢无。"
                    : "【好价】" + g[0] + " 限时¥" + g[1] + "，叠加券更划算。";
            List<String> images = new ArrayList<>();
            for (int k = 1; k <= 1 + id % 3; k++) {
                images.add(url() + "/img/prod" + id + "_" + k + ".png");
            }
            insert("products", "prod_id", "user_id", (id - 1) % 3 + 1, "area_id", area, "prod_content", content,
                    "prod_image_url", images, "update_time", stamp(), "comment_num", 0, "collection_num", 0, "share_num", 0);
        }
        String[] articles = {
                "大家平时都在哪里买生鲜？求推荐靠谱的平台。", "分享一下我的双十一清单，欢迎补充。",
                "扫地机器人值不值得买？用了半年说说感受。", "有没有性价比高的降噪耳机推荐？",
                "晒一晒刚入手的咖啡机，早上终于不用排队买咖啡了。", "租房党必备的小家电有哪些？",
                "跑步鞋怎么选？新手求指教。", "今天的好价汇总，记得先领券再下单。", "空气炸锅真的好用吗？",
                "618 攻略：哪些东西值得囤？", "电动牙刷和普通牙刷差别大吗？", "推荐几本最近读过的好书。"};
        for (int i = 0; i < articles.length; i++) {
            int id = i + 1;
            List<String> images = new ArrayList<>();
            for (int k = 1; k <= id % 4; k++) {
                images.add(url() + "/img/art" + id + "_" + k + ".png");
            }
            newArticle((id - 1) % 3 + 1, articles[i], images);
        }
        String[] videos = {"开箱：新买的降噪耳机", "三分钟做一杯手冲咖啡", "扫地机器人实测"};
        for (int i = 0; i < videos.length; i++) {
            int id = i + 1;
            insert("videos", "video_id", "user_id", (id - 1) % 3 + 1, "video_title", videos[i],
                    "video_link", url() + "/media/video" + id + ".mp4", "thumbnail_url", url() + "/img/video" + id + ".png",
                    "uploadTime", stamp(), "comment_num", 0, "collection_num", 0, "share_num", 0);
        }
        Map<String, Object> c = comment(2, 0, 13, 0, "这个价格真不错，已下单。");
        int top = I(c, "com_id");
        comment(1, 0, 13, top, "谢谢支持！");
        comment(3, 0, 13, top, "我也买了一个。");
        comment(2, 0, 13, top, "物流很快，第二天就到了。");
        comment(3, 0, 13, top, "质量怎么样？");
        comment(3, 0, 13, 0, "上次买贵了，可惜。");
        c = comment(1, 2, 12, 0, "我最近在看《置身事内》，推荐。");
        comment(3, 2, 12, I(c, "com_id"), "谢谢推荐，去看看。");
        c = comment(2, 1, 3, 0, "学到了！");
        comment(1, 1, 3, I(c, "com_id"), "同学到了。");
        comment(3, 1, 3, 0, "求同款链接。");
        like(2, 0, 13, 0);
        like(3, 0, 13, top);
        like(1, 0, 12, 0);
        like(1, 1, 3, 0);
        like(1, 2, 12, 0);
        like(2, 1, 3, 0);
        seedClock = 0;
    }
}
