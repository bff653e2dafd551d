/*
 * Replacement backend stand-in (stubs/server): the answers of the stand-in server. Everything is
 * computed from the data set in stubs/server/data (users, category tree, programs, episodes,
 * picture books, recorded works, hot words, cards, shop items, the apk entry) and from the
 * request: login codes and SMS codes issued and checked, the login Authenticator decrypted the
 * way the app's TokenUtil builds it, tokens issued at login and checked, paging by start/total,
 * search by keyword, categories by parent, episodes by program, points per user per day, orders
 * recorded and never paid. State lives in memory only.
 *
 * A URL handed to a logged-in caller carries its token as a path prefix /s/<token>/..., so the
 * screens that send "usertoken=%s" still reach their own user. A usertoken parameter shaped like
 * a token wins over it. Only a token this server does not know gets returnCode "202".
 */
package backend;

import backend.StubServer.Part;
import backend.StubServer.Reply;
import backend.StubServer.Request;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static backend.Json.obj;

final class Backend {

    private static final String STYLE_LIST = "childrensAppUiStyle1";
    private static final String STYLE_CATS = "childrensAppUiStyle2";
    /** Constans.ANONYMOUS_LOGIN_PASSWORD: the key of an anonymous login's Authenticator. */
    private static final String ANONYMOUS_PASSWORD = "123456";
    private static final long CODE_TTL = 10 * 60 * 1000L;

    final String base;
    private final SecureRandom rnd = new SecureRandom();
    private final String cpspid;
    private final Map<String, Object> extras;
    private final Map<Integer, Cat> cats = new LinkedHashMap<>();
    private final List<Cat> roots = new ArrayList<>();
    private final Map<Integer, Prog> progs = new LinkedHashMap<>();
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, Rec> recs = new LinkedHashMap<>();
    private final List<Map<String, Object>> cards;
    private final List<Map<String, Object>> favorites;
    private final List<Map<String, Object>> items;
    private final Map<String, Object> points;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** userid + "\n" + login code -> expiry millis; a user may hold several codes at once. */
    private final Map<String, Long> loginCodes = new HashMap<>();
    /** mobile -> {SMS code, expiry millis}. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** set-password ticket -> mobile, issued once the SMS code checked out. */
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Integer>> hotWords = new ArrayList<>();
    private final Set<String> files = new HashSet<>();
    private final Map<String, Part> uploads = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private int nextUser = 1;
    private int nextUpload = 1;
    private int nextOrder = 1;

    static final class Cat {
        int id;
        String name;
        String labels;
        boolean all;
        boolean books;
        boolean shop;
        Cat parent;
        final List<Cat> kids = new ArrayList<>();

        Cat root() {
            Cat c = this;
            while (c.parent != null) {
                c = c.parent;
            }
            return c;
        }
    }

    static final class Prog {
        int id;
        List<Integer> cats;
        String name;
        String desc;
        String duration;
        boolean video;
        boolean rec;
        int type;
        int price;
        int product;
        int trial;
        int plays;
        long time;
        String stream;
        final List<Ep> eps = new ArrayList<>();
    }

    static final class Ep {
        int id;
        int number;
        String name;
        String duration;
    }

    static final class Book {
        int id;
        List<Integer> cats;
        String name;
        String desc;
        String lang;
        String reader;
        boolean rec;
        int plays;
        long time;
        List<String> pages;
        Rec original;
    }

    static final class Rec {
        int id;
        Book book;
        String userid;
        boolean original;
        boolean publish;
        long date;
        int plays;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static final class User {
        int num;
        String userid;
        String password;
        String nickname = "";
        String birthday = "";
        String avatar;
        int sex;
        int points;
        boolean anon;
        final Set<String> awarded = new HashSet<>();
        final Set<Integer> cards = new LinkedHashSet<>();
        final Set<String> listened = new LinkedHashSet<>();
        final Map<String, Integer> lastPos = new HashMap<>();
    }

    static final class Order {
        String num;
        User user;
        Prog prog;
        int category;
        int state;
        int payType;
        long time;
    }

    /** One request with its caller: the user and token, when the request carries a known one. */
    private static final class Ctx {
        final Request req;
        User user;
        String token;

        Ctx(Request req) {
            this.req = req;
        }
    }

    Backend(String base, File dir) throws IOException {
        this.base = base;
        Map<String, Object> catalog = map(read(dir, "catalog.json"));
        extras = map(read(dir, "extras.json"));
        cpspid = str(extras.get("cpspid"));
        for (Object o : list(catalog.get("categories"))) {
            roots.add(loadCat(map(o), null));
        }
        for (Object o : list(catalog.get("programs"))) {
            Map<String, Object> m = map(o);
            Prog p = new Prog();
            p.id = num(m.get("id"));
            p.cats = ints(m.get("cats"));
            p.name = str(m.get("name"));
            p.desc = str(m.get("desc"));
            p.duration = str(m.get("duration"));
            p.video = "video".equals(m.get("media"));
            p.rec = Boolean.TRUE.equals(m.get("rec"));
            p.type = num(m.get("type"));
            p.price = num(m.get("price"));
            p.product = num(m.get("product"));
            p.trial = num(m.get("trial"));
            p.plays = num(m.get("plays"));
            p.time = date(str(m.get("date")));
            p.stream = str(m.get("stream"));
            String ext = p.video ? ".mp4" : ".mp3";
            files.add("p" + p.id + ".png");
            files.add("b" + p.id + ".png");
            int n = 0;
            for (Object eo : list(m.get("eps"))) {
                Map<String, Object> em = map(eo);
                Ep e = new Ep();
                e.number = ++n;
                e.id = p.id * 100 + n;
                e.name = str(em.get("name"));
                e.duration = str(em.get("duration"));
                p.eps.add(e);
                files.add("m" + p.id + "_" + n + ext);
            }
            if (p.eps.isEmpty()) {
                files.add("m" + p.id + ext);
            }
            if (p.stream.equals("hls")) {
                files.add("m" + p.id + ".m3u8");
                for (int k = 0; k < Media.SEGMENTS; k++) {
                    files.add("m" + p.id + "_" + k + ".ts");
                }
            } else if (p.stream.equals("web")) {
                files.add("w" + p.id + ".html");
            }
            progs.put(p.id, p);
        }
        for (Object o : list(catalog.get("books"))) {
            Map<String, Object> m = map(o);
            Book b = new Book();
            b.id = num(m.get("id"));
            b.cats = ints(m.get("cats"));
            b.name = str(m.get("name"));
            b.desc = str(m.get("desc"));
            b.lang = str(m.get("lang"));
            b.reader = str(m.get("reader"));
            b.rec = Boolean.TRUE.equals(m.get("rec"));
            b.plays = num(m.get("plays"));
            b.time = date(str(m.get("date")));
            b.pages = new ArrayList<>();
            for (Object t : list(m.get("pages"))) {
                b.pages.add(str(t));
            }
            files.add("k" + b.id + ".png");
            for (int i = 1; i <= b.pages.size(); i++) {
                files.add("k" + b.id + "_" + i + ".png");
                files.add("k" + b.id + "_" + i + ".mp3");
            }
            Rec r = new Rec();
            r.id = b.id * 10;
            r.book = b;
            r.userid = cpspid;
            r.original = true;
            r.publish = true;
            r.date = b.time;
            r.plays = b.plays;
            b.original = r;
            recs.put(r.id, r);
            books.put(b.id, b);
        }
        for (Object o : list(catalog.get("records"))) {
            Map<String, Object> m = map(o);
            Rec r = new Rec();
            r.id = num(m.get("id"));
            r.book = books.get(num(m.get("book")));
            r.userid = str(m.get("user"));
            r.publish = Boolean.TRUE.equals(m.get("publish"));
            r.date = date(str(m.get("date")));
            for (Object l : list(m.get("likes"))) {
                r.likes.add(str(l));
            }
            for (int i = 1; i <= r.book.pages.size(); i++) {
                files.add("r" + r.id + "_" + i + ".mp3");
            }
            recs.put(r.id, r);
        }
        for (Object o : list(map(read(dir, "users.json")).get("users"))) {
            Map<String, Object> m = map(o);
            User u = new User();
            u.num = nextUser++;
            u.userid = str(m.get("userid"));
            u.password = str(m.get("password"));
            u.nickname = str(m.get("nickname"));
            u.sex = num(m.get("sex"));
            u.birthday = str(m.get("birthday"));
            u.points = num(m.get("points"));
            users.put(u.userid, u);
        }
        Map<String, Object> hot = map(extras.get("hotWords"));
        for (String type : new String[] {"0", "1"}) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            List<Object> words = list(hot.get(type));
            for (int i = 0; i < words.size(); i++) {
                counts.put(str(words.get(i)), words.size() - i);
            }
            hotWords.add(counts);
        }
        points = map(extras.get("points"));
        cards = maps(extras.get("cards"));
        Map<String, Object> shop = map(extras.get("shop"));
        favorites = maps(shop.get("favorites"));
        items = maps(shop.get("items"));
        for (Map<String, Object> c : cards) {
            files.add("card" + num(c.get("id")) + ".png");
        }
        for (Map<String, Object> it : items) {
            files.add("s" + num(it.get("id")) + ".png");
        }
        for (Object a : list(extras.get("ads"))) {
            files.add(str(a));
        }
        files.add(str(extras.get("welcome")));
        files.add(str(map(extras.get("submission")).get("image")));
        files.add("avatar0.png");
        files.add(apkFile("apk"));
        files.add(apkFile("jar"));
    }

    private Cat loadCat(Map<String, Object> m, Cat parent) {
        Cat c = new Cat();
        c.id = num(m.get("id"));
        c.name = str(m.get("name"));
        c.labels = (String) m.get("labels");
        c.all = Boolean.TRUE.equals(m.get("all"));
        c.books = Boolean.TRUE.equals(m.get("books"));
        c.shop = Boolean.TRUE.equals(m.get("shop"));
        c.parent = parent;
        cats.put(c.id, c);
        files.add("c" + c.id + ".png");
        for (Object k : list(m.get("children"))) {
            c.kids.add(loadCat(map(k), c));
        }
        return c;
    }

    /** The SMS code last issued to a mobile number, or null. */
    synchronized String verificationCode(String mobile) {
        String[] c = smsCodes.get(mobile);
        return c == null ? null : c[0];
    }

    Reply handle(Request req) {
        String p = req.path;
        if (p.startsWith("/files/")) {
            return serveFile(p.substring(7));
        }
        synchronized (this) {
            switch (p) {
                case "/share/page": return sharePage(req);
                case "/shop/page": return shopPage(req);
                case "/upgrade/apklist.xml": return apkList();
                case "/aaa/ott/getLoginCode": return Reply.json(loginCode(req));
                case "/aaa/ott/login": return Reply.json(login(req));
                case "/aaa/customer/checkIptvUserExists": return Reply.json(userExists(req));
                case "/aaa/customer/sendVerificationCode": return Reply.json(sendCode(req));
                case "/aaa/customer/registerMKCAccount": return Reply.json(register(req));
                case "/aaa/customer/setPassword": return Reply.json(setPassword(req));
                case "/aaa/customer/resetPass": return Reply.json(resetPassword(req));
                default: break;
            }
            Ctx c = new Ctx(req);
            String t = req.getIgnoreCase("usertoken");
            if (isToken(t)) {
                c.token = t;
            } else if (req.pathToken != null) {
                c.token = req.pathToken;
            }
            if (c.token != null) {
                c.user = tokens.get(c.token);
                if (c.user == null) {
                    return Reply.json("/epg/heart".equals(p) ? obj("status", 0, "stbState", 0)
                            : obj("returnCode", "202", "description", "用户令牌无效，请重新登录"));
                }
            }
            Object out = route(c, p);
            return out == null ? Reply.json(404, obj("returnCode", "404", "description", "接口不存在")) : Reply.json(out);
        }
    }

    private Object route(Ctx c, String p) {
        Request r = c.req;
        switch (p) {
            case "/aaa/customer/queryCustomerInfo": return customerInfo(c);
            case "/aaa/customer/updateCustomerInfo": return updateCustomer(c);
            case "/aaa/customer/feedback": return feedback(c);
            case "/epg/heart": return c.user == null ? obj("status", 0, "stbState", 0) : obj("status", 1, "stbState", 1);
            case "/epg/offline": return logout(c);
            case "/epg/index": return index(c);
            case "/epg/categories": return categories(c);
            case "/epg/programs": return programs(c);
            case "/epg/detail": return detail(c);
            case "/epg/episodes": return episodes(c);
            case "/epg/terminal": return terminal(c);
            case "/epg/playlog": return playLog(c);
            case "/epg/search": return search(c);
            case "/epg/hotwords": return hotWords(r);
            case "/epg/upload": return upload(r);
            case "/epg/share": return share(r);
            case "/epg/points": return addPoints(c);
            case "/epg/submission": return submission();
            case "/epg/report": return report(c);
            case "/epg/achievement": return achievement(c);
            case "/epg/cards": return cardList(c);
            case "/epg/exchange": return exchange(c);
            case "/book/list": return bookList(c);
            case "/book/detail": return bookDetail(c);
            case "/book/records": return bookRecords(c);
            case "/book/pages": return bookPages(c);
            case "/book/playlog": return bookPlayLog(c);
            case "/book/search": return bookSearch(c);
            case "/book/myrecords": return myRecords(c);
            case "/book/delrecords": return deleteRecords(c);
            case "/book/like": return like(c);
            case "/pay/unifiedOrder": return unifiedOrder(c);
            case "/pay/payOrders": return payOrder(c);
            case "/pay/status": return orderStatus(c);
            case "/pay/orders": return orderList(c);
            case "/shop/list": return shopList(c);
            case "/shop/favorites": return shopFavorites(r);
            case "/shop/items": return shopItems(r);
            case "/shop/detail": return shopDetail(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- AAA: login and accounts

    private Object loginCode(Request r) {
        String uid = r.get("userid").trim();
        if (uid.isEmpty()) {
            return obj("returnCode", "101", "description", "用户名不能为空");
        }
        String code = hex(4);
        loginCodes.values().removeIf(expiry -> expiry < now());
        loginCodes.put(uid + "\n" + code, now() + CODE_TTL);
        return obj("returnCode", "0", "loginCode", code);
    }

    private Object login(Request r) {
        String uid = r.get("userid").trim();
        User u = users.get(uid);
        boolean registered = u != null && !u.anon;
        if (uid.isEmpty() || r.num("anonymouslogin", 1) != 1 && !registered) {
            return obj("returnCode", "101", "description", "用户不存在");
        }
        String[] f = decrypt(r.get("Authenticator"), registered ? u.password : ANONYMOUS_PASSWORD);
        if (f == null || f.length != 7 || !f[2].equals(uid) || !"SV".equals(f[6])) {
            return obj("returnCode", "102", "description", registered ? "密码错误" : "认证失败");
        }
        Long expiry = loginCodes.remove(uid + "\n" + f[1]);
        if (expiry == null || expiry < now()) {
            return obj("returnCode", "103", "description", "登录码无效，请重新登录");
        }
        if (u == null) {
            u = new User();
            u.num = nextUser++;
            u.userid = uid;
            u.anon = true;
            users.put(uid, u);
        }
        Ctx c = new Ctx(r);
        c.user = u;
        c.token = hex(16);
        tokens.put(c.token, u);
        return obj("returnCode", "0", "description", "登录成功", "id", u.num, "userid", uid, "usertoken", c.token,
                "status", "1", "onlinestatus", "1", "smp_stbid", uid, "installflag", "1", "wifimac", r.get("wifimac"),
                "cpspid", cpspid, "isReporting", "0", "epgdomain", base + "/s/" + c.token + "/epg/index",
                "upgradedomain", base + "/upgrade/apklist.xml", "EPGHeartUrl", url(c, "/epg/heart"),
                "EPGHeartTime", "60", "EPGOfflineUrl", url(c, "/epg/offline"));
    }

    /** TokenUtil: hex of DESede(random$loginCode$userId$userId$ip$mac$SV), key = password padded with '0' to 24. */
    private static String[] decrypt(String hex, String password) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            StringBuilder key = new StringBuilder(password);
            while (key.length() < 24) {
                key.append('0');
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "DESede"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8).split("\\$", -1);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    private Object userExists(Request r) {
        String mobile = r.get("mobile").trim();
        if (!isMobile(mobile)) {
            return obj("result", 2, "description", "手机号码格式不正确");
        }
        User u = users.get(mobile);
        return u != null && !u.anon ? obj("result", 1, "description", "该手机号已注册")
                : obj("result", 0, "description", "该手机号未注册");
    }

    private Object sendCode(Request r) {
        String mobile = r.get("mobile").trim();
        if (!isMobile(mobile)) {
            return obj("result", 0, "description", "手机号码格式不正确");
        }
        String code = String.format("%06d", rnd.nextInt(1000000));
        smsCodes.put(mobile, new String[] {code, String.valueOf(now() + CODE_TTL)});
        System.out.println("[stub-server] SMS to " + mobile + ": verification code " + code);
        return obj("result", 1, "description", "验证码已发送");
    }

    /** Checks and uses up the SMS code of a mobile number; returns an error text or null. */
    private String useCode(String mobile, String code) {
        String[] c = smsCodes.get(mobile);
        if (c == null || !c[0].equals(code.trim())) {
            return "验证码错误";
        }
        if (Long.parseLong(c[1]) < now()) {
            smsCodes.remove(mobile);
            return "验证码已过期";
        }
        smsCodes.remove(mobile);
        return null;
    }

    private Object register(Request r) {
        String mobile = r.get("mobile").trim();
        if (!isMobile(mobile)) {
            return obj("result", 0, "description", "手机号码格式不正确");
        }
        User u = users.get(mobile);
        if (u != null && !u.anon) {
            return obj("result", 0, "description", "该手机号已注册");
        }
        String err = useCode(mobile, r.get("verificationCode"));
        if (err != null) {
            return obj("result", 0, "description", err);
        }
        String ticket = hex(8);
        tickets.put(ticket, mobile);
        return obj("result", 1, "description", "验证成功", "resultObj",
                obj("setPasswordForMKCURL", url(null, "/aaa/customer/setPassword", "mobile", mobile, "ticket", ticket)));
    }

    private static String passwordError(String pw) {
        return pw.length() < 6 || pw.length() > 16 ? "密码长度为6到16位" : null;
    }

    private Object setPassword(Request r) {
        String mobile = tickets.get(r.get("ticket"));
        if (mobile == null || !mobile.equals(r.get("mobile"))) {
            return obj("result", 0, "description", "请先验证手机号");
        }
        String pw = r.get("password");
        String err = passwordError(pw);
        if (err != null) {
            return obj("result", 0, "description", err);
        }
        tickets.remove(r.get("ticket"));
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.num = nextUser++;
            u.userid = mobile;
            users.put(mobile, u);
        }
        u.anon = false;
        u.password = pw;
        u.nickname = "用户" + mobile.substring(7);
        return obj("result", 1, "description", "注册成功");
    }

    private Object resetPassword(Request r) {
        String mobile = r.get("mobile").trim();
        User u = users.get(mobile);
        if (u == null || u.anon) {
            return obj("result", 0, "description", "该手机号未注册");
        }
        String pw = r.get("password");
        if (!pw.equals(r.get("nPassword"))) {
            return obj("result", 0, "description", "两次输入的密码不一致");
        }
        String err = passwordError(pw);
        if (err == null) {
            err = useCode(mobile, r.get("verificationCode"));
        }
        if (err != null) {
            return obj("result", 0, "description", err);
        }
        u.password = pw;
        return obj("result", 1, "description", "密码重置成功");
    }

    private static Map<String, Object> notLoggedIn() {
        return obj("returnCode", "101", "result", 0, "description", "请先登录");
    }

    private Object customerInfo(Ctx c) {
        User u = c.user;
        if (u == null) {
            return notLoggedIn();
        }
        return obj("returnCode", "0", "userid", u.userid, "nickname", u.nickname, "sex", u.sex, "birthday", u.birthday,
                "avatar", u.avatar == null ? null : file(u.avatar), "integral", u.points,
                "updateCustomerAccountInfoUrl", url(c, "/aaa/customer/updateCustomerInfo"),
                "addAppFeedbackUrl", url(c, "/aaa/customer/feedback"),
                "userRecordsListUrl", url(c, "/book/myrecords"));
    }

    private Object updateCustomer(Ctx c) {
        User u = c.user;
        Request r = c.req;
        if (u == null) {
            return notLoggedIn();
        }
        Part avatar = r.files.get("avatar");
        if (avatar != null) {
            if (avatar.data.length == 0) {
                return obj("result", 0, "description", "头像文件为空");
            }
            u.avatar = store(avatar, "avatar");
            return obj("result", 1, "description", "头像已更新", "resultObj", file(u.avatar));
        }
        String nick = r.get("nickname").trim();
        String birthday = r.get("birthday").trim();
        int sex = r.num("sex", -1);
        if (nick.isEmpty() || nick.length() > 16) {
            return obj("result", 0, "description", "昵称应为1到16个字");
        }
        if (sex < 0 || sex > 2) {
            return obj("result", 0, "description", "性别不正确");
        }
        if (!birthday.isEmpty()) {
            try {
                if (LocalDate.parse(birthday).isAfter(LocalDate.now())) {
                    return obj("result", 0, "description", "生日不能晚于今天");
                }
            } catch (RuntimeException e) {
                return obj("result", 0, "description", "生日格式应为yyyy-MM-dd");
            }
        }
        u.nickname = nick;
        u.sex = sex;
        u.birthday = birthday;
        return obj("result", 1, "description", "修改成功");
    }

    private Object feedback(Ctx c) {
        Request r = c.req;
        String text = r.get("description").trim();
        if (text.isEmpty()) {
            return obj("result", 0, "description", "反馈内容不能为空");
        }
        feedback.add(obj("userid", c.user == null ? null : c.user.userid, "description", text, "contact", r.get("contact"),
                "appName", r.get("appName"), "pictureJson", r.get("pictureJson"), "time", now()));
        return obj("result", 1, "description", "感谢您的反馈");
    }

    private Object logout(Ctx c) {
        if (c.user == null) {
            return obj("result", 1, "description", "当前未登录");
        }
        tokens.remove(c.token);
        return obj("result", 0, "description", "已退出登录");
    }

    // ---------------------------------------------------------------- EPG: index, categories, programs

    private Object index(Ctx c) {
        List<Object> tabs = new ArrayList<>();
        for (Cat k : roots) {
            tabs.add(catJson(c, k));
        }
        List<Object> ads = new ArrayList<>();
        for (Object a : list(extras.get("ads"))) {
            ads.add(file(str(a)));
        }
        Map<String, Object> m = obj("returnCode", "0", "description", "成功", "category", tabs, "adpicture", ads,
                "searchUrl", url(c, "/epg/search"), "getHotWordsUrl", url(c, "/epg/hotwords"),
                "queryCustomerInfoUrl", url(c, "/aaa/customer/queryCustomerInfo"), "uploadFileUrl", url(c, "/epg/upload"),
                "sharePageUrl", url(c, "/epg/share"), "addMemberPointsUrl", url(c, "/epg/points"),
                "getUserAchievementUrl", url(c, "/epg/achievement"), "searchPictureBookUrl", url(c, "/book/search"),
                "apkUpdateUrl", base + "/upgrade/apklist.xml", "welecomePictureUrl", file(str(extras.get("welcome"))),
                "submissionUrl", url(c, "/epg/submission"), "reportUrl", url(c, "/epg/report"), "FunctionPid", "0",
                "unifiedOrderUrl", url(c, "/pay/unifiedOrder"), "payOrdersUrl", url(c, "/pay/payOrders"),
                "getOrderStatusUrl", url(c, "/pay/status"), "getOrdersUrl", url(c, "/pay/orders"),
                "TbkUatmFavoritesUrl", url(c, "/shop/favorites"), "TbkUatmFavoritesItemUrl", url(c, "/shop/items"));
        if (c.user != null) {
            m.put("userId", c.user.userid);
            m.put("cpspid", cpspid);
            m.put("EPGOfflineUrl", url(c, "/epg/offline"));
        }
        return m;
    }

    private Map<String, Object> catJson(Ctx c, Cat k) {
        Cat root = k.root();
        String list = root.books ? "/book/list" : root.shop ? "/shop/list" : "/epg/programs";
        int count = root.books ? booksIn(k, false).size() : root.shop ? itemsIn(k, false).size() : progsIn(k, false).size();
        String logo = file("c" + k.id + ".png");
        return obj("id", k.id, "name", k.name, "poster", logo, "logo", logo, "imgDirection", 0, "listplay", 0, "showtype", 0,
                "templatecode", k.kids.isEmpty() ? STYLE_LIST : STYLE_CATS, "uitemplate", "", "defaultflag", 0,
                "code", String.valueOf(k.id), "programsum", String.valueOf(count),
                "subCategoryUrl", url(c, "/epg/categories", "cid", k.id),
                "programListUrl", k.parent == null ? url(c, list, "cid", k.id, "rec", 1) : url(c, list, "cid", k.id),
                "type", "1", "labels", k.labels, "categoryType", 0);
    }

    private Object categories(Ctx c) {
        Cat k = cats.get(c.req.num("cid", -1));
        if (k == null) {
            return obj("returnCode", "1", "description", "分类不存在");
        }
        List<Object> out = new ArrayList<>();
        for (Cat kid : c.req.has("start") ? page(c.req, k.kids) : k.kids) {
            out.add(catJson(c, kid));
        }
        return obj("returnCode", "0", "totalNum", k.kids.size(), "category", out);
    }

    /** Ids of a category and everything under it; an "all" category stands for its parent's tree. */
    private static Set<Integer> subtree(Cat k) {
        Cat scope = k.all && k.parent != null ? k.parent : k;
        Set<Integer> ids = new HashSet<>();
        List<Cat> todo = new ArrayList<>(Collections.singletonList(scope));
        while (!todo.isEmpty()) {
            Cat x = todo.remove(todo.size() - 1);
            ids.add(x.id);
            todo.addAll(x.kids);
        }
        return ids;
    }

    private static boolean in(List<Integer> own, Set<Integer> ids) {
        for (Integer i : own) {
            if (ids.contains(i)) {
                return true;
            }
        }
        return false;
    }

    private List<Prog> progsIn(Cat k, boolean recOnly) {
        Set<Integer> ids = subtree(k);
        List<Prog> out = new ArrayList<>();
        for (Prog p : progs.values()) {
            if (in(p.cats, ids) && (!recOnly || p.rec)) {
                out.add(p);
            }
        }
        return out;
    }

    private List<Book> booksIn(Cat k, boolean recOnly) {
        Set<Integer> ids = subtree(k);
        List<Book> out = new ArrayList<>();
        for (Book b : books.values()) {
            if (in(b.cats, ids) && (!recOnly || b.rec)) {
                out.add(b);
            }
        }
        return out;
    }

    private List<Map<String, Object>> itemsIn(Cat k, boolean recOnly) {
        Set<Integer> ids = subtree(k);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> it : items) {
            if (in(ints(it.get("cats")), ids) && (!recOnly || Boolean.TRUE.equals(it.get("rec")))) {
                out.add(it);
            }
        }
        return out;
    }

    private Object programs(Ctx c) {
        Cat k = cats.get(c.req.num("cid", -1));
        if (k == null) {
            return obj("returnCode", "1", "description", "分类不存在");
        }
        return programPage(c, progsIn(k, c.req.num("rec", 0) == 1));
    }

    private Map<String, Object> programPage(Ctx c, List<Prog> all) {
        boolean images = c.req.num("isGetImgList", 0) == 1;
        List<Object> out = new ArrayList<>();
        for (Prog p : page(c.req, all)) {
            out.add(progJson(c, p, images));
        }
        return obj("returnCode", "0", "totalNum", all.size(), "list", out);
    }

    private Map<String, Object> progJson(Ctx c, Prog p, boolean images) {
        Map<String, Object> m = obj("id", p.id, "categoryid", String.valueOf(p.cats.get(0)), "name", p.name, "type", p.type,
                "imageUrl", file("p" + p.id + ".png"), "mediaType", p.video ? 0 : 1, "showtype", 0, "playcount", p.plays,
                "duration", p.duration, "sumseries", String.valueOf(p.eps.size()), "newseries", String.valueOf(p.eps.size()),
                "charge", charge(c, p), "detailUrl", url(c, "/epg/detail", "prog", p.id), "sequencetime", p.time);
        if (p.type == 1) {
            m.put("seriesPageUrl", url(c, "/epg/episodes", "prog", p.id));
        } else {
            m.put("terminalStateUrl", url(c, "/epg/terminal", "prog", p.id));
        }
        if (images) {
            m.put("imageList", Collections.singletonList(obj("type", 4, "fileurl", file("b" + p.id + ".png"))));
        }
        return m;
    }

    private boolean paid(User u, Prog p) {
        for (Order o : orders.values()) {
            if (o.user == u && o.prog == p && o.state == 1) {
                return true;
            }
        }
        return false;
    }

    /** Charge.free: 0 free, 1 to be bought, 2 bought by this caller. */
    private List<Object> charge(Ctx c, Prog p) {
        int free = p.price == 0 ? 0 : c.user != null && paid(c.user, p) ? 2 : 1;
        return Collections.singletonList(obj("free", free, "productid", p.product, "productprice", p.price));
    }

    private boolean locked(Ctx c, Prog p, Ep e) {
        return p.price > 0 && (c.user == null || !paid(c.user, p)) && (e == null || e.number > p.trial);
    }

    private int lastPos(Ctx c, Prog p, Ep e) {
        Integer v = c.user == null ? null : c.user.lastPos.get(p.id + ":" + (e == null ? 0 : e.number));
        return v == null ? 0 : v;
    }

    private Map<String, Object> epJson(Ctx c, Prog p, Ep e) {
        String img = file("p" + p.id + ".png");
        return obj("id", e.id, "name", e.name, "number", String.valueOf(e.number), "duration", e.duration, "image", img,
                "imageUrl", img, "mediaType", p.video ? 0 : 1, "type", 2, "playcount", p.plays,
                "categoryid", String.valueOf(p.cats.get(0)), "charge", charge(c, p),
                "terminalStateUrl", url(c, "/epg/terminal", "prog", p.id, "ep", e.number),
                "detailUrl", url(c, "/epg/detail", "prog", p.id), "mediacontents", new ArrayList<>(),
                "isListener", locked(c, p, e) ? 1 : 0, "lookatthetime", lastPos(c, p, e));
    }

    private Object detail(Ctx c) {
        Prog p = progs.get(c.req.num("prog", -1));
        if (p == null) {
            return obj("returnCode", 1, "description", "节目不存在");
        }
        Map<String, Object> m = obj("returnCode", 0, "id", p.id, "name", p.name, "description", p.desc,
                "image", file("p" + p.id + ".png"), "type", p.type == 1 ? "series" : "single",
                "mediacontents", new ArrayList<>(), "charge", charge(c, p), "totalNum", p.eps.size());
        if (p.type == 1) {
            List<Object> eps = new ArrayList<>();
            for (Ep e : c.req.num("isPagination", 0) == 1 ? page(c.req, p.eps) : p.eps) {
                eps.add(epJson(c, p, e));
            }
            m.put("seriesPageUrl", url(c, "/epg/episodes", "prog", p.id));
            m.put("seriesList", obj("totalNum", p.eps.size(), "list", eps));
        } else {
            m.put("terminalStateUrl", url(c, "/epg/terminal", "prog", p.id));
        }
        return m;
    }

    private Object episodes(Ctx c) {
        Prog p = progs.get(c.req.num("prog", -1));
        if (p == null || p.type != 1) {
            return obj("returnCode", "1", "description", "节目不存在");
        }
        List<Object> out = new ArrayList<>();
        for (Ep e : page(c.req, p.eps)) {
            out.add(epJson(c, p, e));
        }
        return obj("returnCode", "0", "totalNum", p.eps.size(), "list", out);
    }

    private Ep episode(Prog p, int number) {
        for (Ep e : p.eps) {
            if (e.number == number) {
                return e;
            }
        }
        return null;
    }

    private Object terminal(Ctx c) {
        Prog p = progs.get(c.req.num("prog", -1));
        Ep e = p == null || p.type != 1 ? null : episode(p, c.req.num("ep", 1));
        if (p == null || (p.type == 1 && e == null)) {
            return obj("terminalState", -1, "returnCode", "1", "description", "节目不存在", "urlobj", new ArrayList<>());
        }
        if (locked(c, p, e)) {
            return obj("terminalState", 1, "description", "购买后才能播放", "playUrlEncrypt", 0, "charge", charge(c, p),
                    "urlobj", new ArrayList<>());
        }
        String media = "m" + p.id + (e == null ? "" : "_" + e.number) + (p.stream.equals("hls") ? ".m3u8" : p.video ? ".mp4" : ".mp3");
        return obj("terminalState", 0, "lookatthetime", lastPos(c, p, e),
                "playlogUrl", url(c, "/epg/playlog", "prog", p.id, "ep", e == null ? 0 : e.number), "playUrlEncrypt", 0,
                "charge", charge(c, p), "urlobj", Collections.singletonList(p.stream.equals("web")
                        ? obj("id", p.id, "type", "WEB", "oldplayUrl", file("w" + p.id + ".html"))
                        : obj("id", e == null ? p.id : e.id, "type", p.stream.equals("hls") ? "M3U8" : p.video ? "MP4" : "MP3",
                        "playUrl", file(media))));
    }

    private Object playLog(Ctx c) {
        Prog p = progs.get(c.req.num("prog", -1));
        if (p == null) {
            return obj("result", 0, "description", "节目不存在");
        }
        p.plays++;
        if (c.user != null) {
            String key = p.id + ":" + c.req.num("ep", 0);
            c.user.listened.add("p" + p.id);
            if (c.req.num("succeedflag", 1) == 1) {
                c.user.lastPos.remove(key);
            } else {
                c.user.lastPos.put(key, Math.max(0, c.req.num("duration", 0)));
            }
        }
        return obj("result", 1, "description", "已记录");
    }

    // ---------------------------------------------------------------- search and hot words

    private static boolean has(String text, String kw) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT));
    }

    private Set<Integer> scope(Request r) {
        Cat k = cats.get(r.num("pid", 0));
        return k == null ? null : subtree(k);
    }

    private void countSearch(int type, String kw, int hits) {
        if (hits > 0 && !kw.matches(".*[,\\[\\]\"].*")) {
            Map<String, Integer> counts = hotWords.get(type);
            counts.put(kw, counts.getOrDefault(kw, 0) + 1);
        }
    }

    private Object search(Ctx c) {
        String kw = c.req.get("search").trim();
        if (kw.isEmpty()) {
            return obj("returnCode", "1", "description", "请输入搜索内容", "totalNum", 0, "list", new ArrayList<>());
        }
        Set<Integer> scope = scope(c.req);
        List<Prog> byName = new ArrayList<>(), byText = new ArrayList<>();
        for (Prog p : progs.values()) {
            if (scope != null && !in(p.cats, scope)) {
                continue;
            }
            if (has(p.name, kw)) {
                byName.add(p);
            } else if (has(p.desc, kw)) {
                byText.add(p);
            } else {
                for (Ep e : p.eps) {
                    if (has(e.name, kw)) {
                        byText.add(p);
                        break;
                    }
                }
            }
        }
        byName.addAll(byText);
        if (c.req.num("start", 0) == 0) {
            countSearch(0, kw, byName.size());
        }
        return programPage(c, byName);
    }

    private Object hotWords(Request r) {
        List<Map.Entry<String, Integer>> all = new ArrayList<>(hotWords.get(r.num("type", 0) == 1 ? 1 : 0).entrySet());
        all.sort((a, b) -> b.getValue() - a.getValue());
        int start = Math.max(0, r.num("start", 0));
        int end = Math.min(all.size(), r.num("end", all.size()));
        List<String> words = new ArrayList<>();
        for (int i = start; i < end; i++) {
            words.add(all.get(i).getKey());
        }
        return obj("returnCode", "0", "keywordList", words);
    }

    // ---------------------------------------------------------------- uploads, share, points, misc

    private String store(Part part, String prefix) {
        String fn = part.filename == null ? "" : part.filename.toLowerCase(Locale.ROOT);
        String ext = fn.endsWith(".png") ? ".png" : fn.endsWith(".mp3") ? ".mp3" : ".jpg";
        String name = prefix + (nextUpload++) + ext;
        uploads.put(name, part);
        return name;
    }

    private Object upload(Request r) {
        Part f = r.files.get("file");
        if (f == null || f.data.length == 0) {
            return obj("result", 0, "description", "没有收到文件");
        }
        return obj("result", 1, "description", "上传成功", "resultObj", file(store(f, "up")));
    }

    private Object share(Request r) {
        int id = r.num("pid", -1);
        boolean book = r.num("type", 1) == 2;
        // A picture book is shared by one of its readings (the reader sends the record id).
        Rec rec = book ? recs.get(id) : null;
        if (book ? rec == null : !progs.containsKey(id)) {
            return obj("result", 0, "description", "分享的内容不存在");
        }
        return obj("result", 1, "description", "成功", "resultObj",
                base + "/share/page?kind=" + (book ? "book" : "prog") + "&id=" + (book ? rec.book.id : id));
    }

    private Object addPoints(Ctx c) {
        User u = c.user;
        if (u == null) {
            return notLoggedIn();
        }
        int type = c.req.num("type", -1);
        Object score = points.get(String.valueOf(type));
        if (score == null) {
            return obj("returnCode", "1", "result", 0, "description", "积分类型不正确");
        }
        if (u.anon) {
            return obj("returnCode", "0", "result", 0, "description", "登录后才能获得积分", "resultObj", obj("addScore", 0, "integral", 0));
        }
        String key = LocalDate.now() + ":" + type + ":" + c.req.num("bid", 0);
        if (!u.awarded.add(key)) {
            return obj("returnCode", "0", "result", 0, "description", "今天已经领取过了", "resultObj", obj("addScore", 0, "integral", u.points));
        }
        u.points += num(score);
        return obj("returnCode", "0", "result", 1, "description", c.req.get("desc"),
                "resultObj", obj("addScore", num(score), "integral", u.points));
    }

    private Object submission() {
        Map<String, Object> s = map(extras.get("submission"));
        return obj("returnCode", "0", "totalNum", 1, "list", Collections.singletonList(
                obj("id", 1, "name", s.get("name"), "type", 2, "mediaType", 2, "imageUrl", file(str(s.get("image"))))));
    }

    private Object report(Ctx c) {
        Request r = c.req;
        String type = r.get("reportType").trim();
        if (type.isEmpty()) {
            return obj("result", 0, "description", "请选择举报类型");
        }
        reports.add(obj("userid", c.user == null ? null : c.user.userid, "reportType", type, "reportReason", r.get("reportReason"),
                "phone", r.get("phone"), "activityid", r.num("activityid", 0), "time", now()));
        return obj("result", 1, "description", "举报已提交");
    }

    // ---------------------------------------------------------------- achievements and cards

    private Object achievement(Ctx c) {
        User u = c.user;
        if (u == null) {
            return notLoggedIn();
        }
        int published = 0;
        for (Rec r : recs.values()) {
            if (!r.original && r.publish && r.userid.equals(u.userid)) {
                published++;
            }
        }
        return obj("returnCode", "0", "avatar", file(u.avatar == null ? "avatar0.png" : u.avatar), "nickname", u.nickname,
                "integral", u.points, "listenedCount", u.listened.size(), "publishedCount", published,
                "cardListUrl", url(c, "/epg/cards"), "cardExchangeUrl", url(c, "/epg/exchange"));
    }

    private Object cardList(Ctx c) {
        String cp = c.req.get("cpspid").trim();
        List<Map<String, Object>> all = cp.isEmpty() || cp.equals(cpspid) ? cards : new ArrayList<Map<String, Object>>();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> k : page(c.req, all)) {
            int id = num(k.get("id"));
            out.add(obj("id", id, "cardName", k.get("name"), "status", 1, "scores", num(k.get("scores")),
                    "cardPictureUrl", file("card" + id + ".png"), "description", k.get("desc"), "cpspid", cpspid,
                    "buyStatus", c.user != null && c.user.cards.contains(id) ? 1 : 0));
        }
        return obj("returnCode", "0", "totalSize", all.size(), "pageList", out);
    }

    private Object exchange(Ctx c) {
        User u = c.user;
        if (u == null) {
            return notLoggedIn();
        }
        int id = c.req.num("cardId", -1);
        Map<String, Object> card = null;
        for (Map<String, Object> k : cards) {
            if (num(k.get("id")) == id) {
                card = k;
            }
        }
        if (card == null) {
            return obj("result", 0, "description", "卡片不存在");
        }
        if (u.cards.contains(id)) {
            return obj("result", 0, "description", "已经兑换过这张卡片");
        }
        int scores = num(card.get("scores"));
        if (u.points < scores) {
            return obj("result", 0, "description", "积分不足");
        }
        u.points -= scores;
        u.cards.add(id);
        return obj("result", 1, "description", "兑换成功", "integral", u.points);
    }

    // ---------------------------------------------------------------- picture books and recorded works

    private Map<String, Object> bookJson(Ctx c, Book b) {
        return obj("id", b.id, "name", b.name, "description", b.desc, "image", file("k" + b.id + ".png"),
                "createDate", day(b.time), "pageNumber", b.pages.size(), "playCount", b.plays, "screenStatus", 0, "type", 2,
                "sequencetime", b.time, "cpspid", cpspid, "detailUrl", url(c, "/book/detail", "book", b.id),
                "pictureBookRecordUrl", url(c, "/book/records", "book", b.id),
                "playLogUrl", url(c, "/book/playlog", "book", b.id));
    }

    private Object bookList(Ctx c) {
        Cat k = cats.get(c.req.num("cid", -1));
        if (k == null || !k.root().books) {
            return obj("returnCode", "1", "description", "分类不存在");
        }
        List<Book> all = booksIn(k, c.req.num("rec", 0) == 1);
        List<Object> out = new ArrayList<>();
        for (Book b : page(c.req, all)) {
            out.add(bookJson(c, b));
        }
        return obj("returnCode", "0", "totalSize", all.size(), "pageList", out);
    }

    private String nickname(Rec r) {
        User u = users.get(r.userid);
        return r.original ? r.book.reader : u == null ? r.userid : u.nickname;
    }

    private String avatar(Rec r) {
        User u = r.original ? null : users.get(r.userid);
        return file(u == null || u.avatar == null ? "avatar0.png" : u.avatar);
    }

    private Map<String, Object> recJson(Ctx c, Rec r) {
        Book b = r.book;
        return obj("id", r.id, "infoId", b.id, "infoName", b.name, "userid", r.userid, "playCount", r.plays,
                "recordPageUrl", url(c, "/book/pages", "rec", r.id), "recordDate", r.date, "originalAuthor", r.original ? 1 : 0,
                "avatar", avatar(r), "contentImage", file("k" + b.id + "_1.png"), "nickname", nickname(r),
                "likeCount", r.likes.size(), "delRecordPageUrl", url(c, "/book/delrecords"), "isPublish", r.publish ? 1 : 0,
                "favorLikeUrl", url(c, "/book/like", "rec", r.id), "playLogUrl", url(c, "/book/playlog", "book", b.id),
                "clicked", c.user != null && r.likes.contains(c.user.userid) ? 1 : 0, "image", file("k" + b.id + ".png"),
                "detailUrl", url(c, "/book/detail", "book", b.id, "rec", r.id));
    }

    private boolean visible(Ctx c, Rec r) {
        return r.publish || c.user != null && r.userid.equals(c.user.userid);
    }

    private Object bookDetail(Ctx c) {
        Book b = books.get(c.req.num("book", -1));
        Rec r = b == null ? null : c.req.has("rec") ? recs.get(c.req.num("rec", -1)) : b.original;
        if (r == null || r.book != b || !visible(c, r)) {
            return obj("returnCode", "1", "description", "绘本不存在");
        }
        Map<String, Object> m = recJson(c, r);
        m.put("returnCode", "0");
        m.put("name", b.name);
        m.put("playLogUrl", url(c, "/book/playlog", "book", b.id));
        m.put("pictureBookRecordUrl", url(c, "/book/records", "book", b.id));
        m.put("screenStatus", 0);
        m.put("published", r.publish ? 1 : 0);
        return m;
    }

    private Object bookRecords(Ctx c) {
        Book b = books.get(c.req.num("book", -1));
        if (b == null) {
            return obj("returnCode", "1", "description", "绘本不存在");
        }
        List<Rec> all = new ArrayList<>();
        all.add(b.original);
        for (Rec r : recs.values()) {
            if (r.book == b && !r.original && r.publish) {
                all.add(r);
            }
        }
        all.subList(1, all.size()).sort((x, y) -> Long.compare(y.date, x.date));
        return recordPage(c, all);
    }

    private Map<String, Object> recordPage(Ctx c, List<Rec> all) {
        List<Object> out = new ArrayList<>();
        for (Rec r : page(c.req, all)) {
            out.add(recJson(c, r));
        }
        return obj("returnCode", "0", "totalSize", all.size(), "pageList", out);
    }

    private Object bookPages(Ctx c) {
        Rec r = recs.get(c.req.num("rec", -1));
        if (r == null || !visible(c, r)) {
            return obj("returnCode", "1", "description", "作品不存在");
        }
        Book b = r.book;
        List<Object> pages = new ArrayList<>();
        for (int i = 1; i <= b.pages.size(); i++) {
            String audio = r.original ? "k" + b.id + "_" + i + ".mp3" : "r" + r.id + "_" + i + ".mp3";
            pages.add(obj("id", b.id * 100 + i, "name", b.name, "description", b.pages.get(i - 1),
                    "image", file("k" + b.id + "_" + i + ".png"), "createDate", day(r.date), "pageNumber", i,
                    "playCount", r.plays, "screenStatus", 0, "type", 2,
                    "pictureBookRecordUrl", url(c, "/book/records", "book", b.id), "materials", Arrays.asList(
                            obj("id", b.id * 100 + i, "type", 0, "language", b.lang, "linkAddress", file("k" + b.id + "_" + i + ".png")),
                            obj("id", r.id * 100 + i, "type", 1, "language", b.lang, "linkAddress", file(audio)))));
        }
        return obj("returnCode", "0", "totalSize", pages.size(), "pageList", pages);
    }

    private Object bookPlayLog(Ctx c) {
        Book b = books.get(c.req.num("book", -1));
        if (b == null) {
            return obj("result", 0, "description", "绘本不存在");
        }
        b.plays++;
        Rec r = recs.get(c.req.num("recordId", -1));
        if (r != null && r.book == b) {
            r.plays++;
        }
        if (c.user != null) {
            c.user.listened.add("b" + b.id);
        }
        return obj("result", 1, "description", "已记录");
    }

    private Object bookSearch(Ctx c) {
        String kw = c.req.get("keyword").trim();
        if (kw.isEmpty()) {
            return obj("returnCode", "1", "description", "请输入搜索内容", "totalSize", 0, "pageList", new ArrayList<>());
        }
        Set<Integer> scope = scope(c.req);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Cat k : cats.values()) {
            if (k.root().books && k.parent != null && k.kids.isEmpty() && !k.all && has(k.name, kw)
                    && (scope == null || scope.contains(k.id))) {
                hits.add(obj("id", k.id, "name", k.name, "image", file("c" + k.id + ".png"), "description", k.name, "type", 0,
                        "cpspid", cpspid, "interfaceUrl", url(c, "/book/list", "cid", k.id), "playCount", 0,
                        "screenStatus", 0, "sequencetime", 0));
            }
        }
        for (Book b : books.values()) {
            boolean text = has(b.name, kw) || has(b.desc, kw);
            for (String pg : b.pages) {
                text |= has(pg, kw);
            }
            if (text && (scope == null || in(b.cats, scope))) {
                hits.add(obj("id", b.id, "name", b.name, "image", file("k" + b.id + ".png"), "description", b.desc, "type", 1,
                        "cpspid", cpspid, "interfaceUrl", url(c, "/book/records", "book", b.id), "playCount", b.plays,
                        "playLogUrl", url(c, "/book/playlog", "book", b.id), "screenStatus", 0, "sequencetime", b.time));
            }
        }
        if (c.req.num("start", 0) == 0) {
            countSearch(1, kw, hits.size());
        }
        return obj("returnCode", "0", "totalSize", hits.size(), "pageList", page(c.req, hits));
    }

    private Object myRecords(Ctx c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        List<Rec> mine = new ArrayList<>();
        for (Rec r : recs.values()) {
            if (!r.original && r.userid.equals(c.user.userid)) {
                mine.add(r);
            }
        }
        mine.sort((x, y) -> Long.compare(y.date, x.date));
        return recordPage(c, mine);
    }

    private Object deleteRecords(Ctx c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        List<Integer> ids = new ArrayList<>();
        for (String s : c.req.get("ids").split(",")) {
            Rec r;
            try {
                r = recs.get(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                r = null;
            }
            if (r == null || r.original || !r.userid.equals(c.user.userid)) {
                return obj("result", 0, "description", "作品不存在或不能删除");
            }
            ids.add(r.id);
        }
        for (Integer id : ids) {
            recs.remove(id);
        }
        return obj("result", 1, "description", "删除成功");
    }

    private Object like(Ctx c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        Rec r = recs.get(c.req.num("rec", -1));
        if (r == null || !r.publish) {
            return obj("result", 0, "description", "作品不存在");
        }
        if (!r.likes.add(c.user.userid)) {
            return obj("result", 0, "description", "已经点过赞了");
        }
        return obj("result", 1, "description", "点赞成功", "likeCount", r.likes.size());
    }

    // ---------------------------------------------------------------- orders (recorded, never paid here)

    private Object unifiedOrder(Ctx c) {
        User u = c.user;
        Request r = c.req;
        if (u == null) {
            return notLoggedIn();
        }
        if (!r.get("userid").isEmpty() && !r.get("userid").equals(u.userid)) {
            return obj("result", 0, "description", "用户不一致");
        }
        Prog p = progs.get(r.num("contentid", -1));
        if (p == null || p.price == 0 || p.product != r.num("productid", -1)) {
            return obj("result", 0, "description", "商品不存在");
        }
        if (paid(u, p)) {
            return obj("result", 0, "description", "已经购买过了");
        }
        for (Order o : orders.values()) {
            if (o.user == u && o.prog == p) {
                return obj("result", 1, "description", "订单待支付", "recordId", o.num);
            }
        }
        Order o = new Order();
        o.time = now();
        o.num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time)) + String.format("%04d", nextOrder++);
        o.user = u;
        o.prog = p;
        o.category = r.num("categoryid", p.cats.get(0));
        orders.put(o.num, o);
        return obj("result", 1, "description", "下单成功", "recordId", o.num);
    }

    private Order ownOrder(Ctx c, String num) {
        Order o = orders.get(num.trim());
        return o != null && o.user == c.user ? o : null;
    }

    private Object payOrder(Ctx c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        Order o = ownOrder(c, c.req.get("orderNums"));
        int payType = c.req.num("payType", 0);
        if (o == null) {
            return obj("result", 0, "description", "订单不存在");
        }
        if (o.state == 1) {
            return obj("result", 0, "description", "订单已支付");
        }
        if (payType != 1 && payType != 2) {
            return obj("result", 0, "description", "不支持的支付方式");
        }
        o.payType = payType;
        String amount = String.format(Locale.ROOT, "%d.%02d", o.prog.price / 100, o.prog.price % 100);
        String nonce = hex(8);
        String stamp = String.valueOf(now() / 1000);
        String payRequest = payType == 2
                ? "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.num + "&total_amount=" + amount
                        + "&subject=" + o.prog.name + "&sign=" + md5(o.num + amount + nonce)
                : Json.write(obj("app_id", "stub", "partner_id", "stub", "prepay_id", "wx" + o.num, "nonce_str", nonce,
                        "timestamp", stamp, "package", "Sign=WXPay", "sign", md5(o.num + nonce + stamp)));
        return obj("result", 1, "description", "成功", "recordId", payRequest);
    }

    private Object orderStatus(Ctx c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        Order o = ownOrder(c, c.req.get("orderNum"));
        if (o == null) {
            return obj("result", 0, "description", "订单不存在");
        }
        return obj("result", 1, "orderNum", o.num, "state", o.state, "description", o.state == 1 ? "已支付" : "未支付");
    }

    private Object orderList(Ctx c) {
        if (c.user == null) {
            return notLoggedIn();
        }
        int state = c.req.num("state", -1);
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == c.user && (state < 0 || o.state == state)) {
                mine.add(o);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Order o : page(c.req, mine)) {
            Cat k = cats.get(o.category);
            out.add(obj("id", nextOrderId(o), "name", o.prog.name, "imageUrl", file("p" + o.prog.id + ".png"),
                    "detailUrl", url(c, "/epg/detail", "prog", o.prog.id), "price", o.prog.price,
                    "buytime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.time)), "orderNumber", o.num,
                    "categoryName", k == null ? "" : k.name, "categoryid", o.category, "contentid", o.prog.id,
                    "contenttype", 1, "mediaType", o.prog.video ? 0 : 1));
        }
        return obj("returnCode", "0", "totalNum", mine.size(), "currStartIdx", Math.max(0, c.req.num("start", 0)), "list", out);
    }

    private int nextOrderId(Order o) {
        return new ArrayList<>(orders.keySet()).indexOf(o.num) + 1;
    }

    // ---------------------------------------------------------------- shop

    private Map<String, Object> itemJson(Ctx c, Map<String, Object> it, boolean images) {
        int id = num(it.get("id"));
        Map<String, Object> m = obj("id", id, "name", it.get("title"), "type", 2, "mediaType", 2,
                "imageUrl", file("s" + id + ".png"), "detailUrl", url(c, "/shop/detail", "item", id));
        if (images) {
            m.put("imageList", Collections.singletonList(obj("type", 4, "fileurl", file("s" + id + ".png"))));
        }
        return m;
    }

    private Object shopList(Ctx c) {
        Cat k = cats.get(c.req.num("cid", -1));
        if (k == null || !k.root().shop) {
            return obj("returnCode", "1", "description", "分类不存在");
        }
        List<Map<String, Object>> all = itemsIn(k, c.req.num("rec", 0) == 1);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> it : page(c.req, all)) {
            out.add(itemJson(c, it, c.req.num("isGetImgList", 0) == 1));
        }
        return obj("returnCode", "0", "totalNum", all.size(), "list", out);
    }

    /** Shop lists page by pageno (from 1) and pagesize; the reply wraps JSON text in resultObj. */
    private static <T> List<T> pageNo(Request r, List<T> all) {
        int size = Math.max(1, r.num("pagesize", 20));
        int from = (Math.max(1, r.num("pageno", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Object shopFavorites(Request r) {
        int type = r.num("type", -1);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> f : favorites) {
            if (type == -1 || num(f.get("type")) == type) {
                all.add(f);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : pageNo(r, all)) {
            out.add(obj("favorites_id", num(f.get("id")), "favorites_title", f.get("title"), "type", num(f.get("type"))));
        }
        return obj("result", 1, "resultObj", Json.write(obj("total_results", all.size(), "results", obj("tbk_favorites", out))));
    }

    private Object shopItems(Request r) {
        int fav = r.num("favorites_id", -1);
        Map<String, Object> f = null;
        for (Map<String, Object> x : favorites) {
            if (num(x.get("id")) == fav) {
                f = x;
            }
        }
        if (f == null) {
            return obj("result", 0, "description", "收藏夹不存在");
        }
        // a folder of type 0 (home) or 1 (local) holds its own items; any other type is "more": all items
        boolean everything = num(f.get("type")) > 1;
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> it : items) {
            if (everything || num(it.get("fav")) == fav) {
                all.add(it);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> it : pageNo(r, all)) {
            int id = num(it.get("id"));
            out.add(obj("num_iid", id, "title", it.get("title"), "pict_url", file("s" + id + ".png"),
                    "reserve_price", it.get("price"), "zk_final_price", it.get("final"), "shop_title", it.get("shop"),
                    "item_url", base + "/shop/page?item=" + id));
        }
        return obj("result", 1, "resultObj", Json.write(obj("total_results", all.size(), "results", obj("uatm_tbk_item", out))));
    }

    private Map<String, Object> shopItem(int id) {
        for (Map<String, Object> it : items) {
            if (num(it.get("id")) == id) {
                return it;
            }
        }
        return null;
    }

    private Object shopDetail(Request r) {
        int id = r.num("item", -1);
        if (shopItem(id) == null) {
            return obj("result", 0, "description", "商品不存在");
        }
        return obj("result", 1, "displayFormat", 3, "fileurls", Collections.singletonList(base + "/shop/page?item=" + id));
    }

    // ---------------------------------------------------------------- pages and files

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply htmlPage(String title, String text) {
        String body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1><p>" + html(text) + "</p></body></html>";
        return new Reply(200, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Reply sharePage(Request r) {
        int id = r.num("id", -1);
        if ("book".equals(r.get("kind")) && books.containsKey(id)) {
            return htmlPage(books.get(id).name, books.get(id).desc);
        }
        if ("prog".equals(r.get("kind")) && progs.containsKey(id)) {
            return htmlPage(progs.get(id).name, progs.get(id).desc);
        }
        return Reply.text(404, "not found");
    }

    private Reply shopPage(Request r) {
        Map<String, Object> it = shopItem(r.num("item", -1));
        return it == null ? Reply.text(404, "not found") : htmlPage(str(it.get("title")), it.get("shop") + " ¥" + it.get("final"));
    }

    /** The file of the update list entry "apk" (the app) or "jar" (the play plug-in). */
    private String apkFile(String kind) {
        Map<String, Object> a = map(extras.get(kind));
        return ("apk".equals(kind) ? "childrensapp" : str(a.get("name"))) + "-" + str(a.get("versionName")) + "." + kind;
    }

    /** The update list ApkListLoader reads with SAX: <file> elements, namespace-free. */
    private Reply apkList() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<files>\n");
        for (String kind : new String[] {"apk", "jar"}) {
            Map<String, Object> a = map(extras.get(kind));
            byte[] apk = Media.make(apkFile(kind));
            String[][] fields = {
                {"name", str(a.get("name"))}, {"packageName", str(a.get("packageName"))}, {"fileType", kind},
                {"length", String.valueOf(apk.length)}, {"versionCode", str(a.get("versionCode"))},
                {"versionName", str(a.get("versionName"))}, {"md5Sum", md5(apk)}, {"imageUrl", file("c4.png")},
                {"updateTime", str(a.get("updateTime"))}, {"downloadUrl", file(apkFile(kind))},
                {"description", str(a.get("description"))}, {"remind", str(a.get("remind"))},
                {"updateMode", str(a.get("updateMode"))}};
            x.append("<file>");
            for (String[] f : fields) {
                x.append('<').append(f[0]).append('>').append(html(f[1])).append("</").append(f[0]).append('>');
            }
            x.append("</file>\n");
        }
        x.append("</files>\n");
        return new Reply(200, "text/xml; charset=UTF-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply serveFile(String name) {
        Part up;
        synchronized (this) {
            up = uploads.get(name);
        }
        Reply r;
        if (up != null) {
            r = new Reply(200, up.type.startsWith("image/") ? up.type : Media.contentType(name), up.data);
        } else if (files.contains(name)) {
            r = new Reply(200, Media.contentType(name), Media.make(name));
        } else {
            return Reply.text(404, "not found");
        }
        r.ranged = true;
        return r;
    }

    // ---------------------------------------------------------------- helpers

    /** A URL of this server; a logged-in caller's token rides along as /s/<token>. Always has a query. */
    private String url(Ctx c, String path, Object... kv) {
        StringBuilder sb = new StringBuilder(base);
        if (c != null && c.user != null) {
            sb.append("/s/").append(c.token);
        }
        sb.append(path).append('?');
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(kv[i + 1]);
        }
        if (kv.length == 0) {
            sb.append("v=1");
        }
        return sb.toString();
    }

    private String file(String name) {
        return base + "/files/" + name;
    }

    /** Items [start, start + total) of a list; without total, the rest of it. */
    private static <T> List<T> page(Request r, List<T> all) {
        int start = Math.max(0, r.num("start", 0));
        int total = r.num("total", -1);
        if (start >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(start, total < 0 ? all.size() : Math.min(all.size(), start + total)));
    }

    private static boolean isToken(String t) {
        return t.matches("[0-9a-f]{32}");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String md5(Object data) {
        try {
            byte[] in = data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(in)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static long date(String day) {
        if (day == null || day.isEmpty()) {
            return 0;
        }
        return LocalDate.parse(day).atStartOfDay(TimeZone.getTimeZone("Asia/Shanghai").toZoneId()).toInstant().toEpochMilli();
    }

    private static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(millis));
    }

    private static Object read(File dir, String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<Object>() : (List<Object>) o;
    }

    private static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object x : list(o)) {
            out.add(map(x));
        }
        return out;
    }

    private static List<Integer> ints(Object o) {
        List<Integer> out = new ArrayList<>();
        for (Object x : list(o)) {
            out.add(num(x));
        }
        return out;
    }

    private static int num(Object o) {
        return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
