/*
 * Stand-in for the app's server (AdvertisingServer), which can't be had here: a small working
 * replacement on the JDK alone. It keeps its users in memory for the run, reads its ads from
 * data/ads.txt beside it and serves the ads' files from data/.
 *
 * Run from the project's root: java stubs/server/AdvertisingServer.java PORT [DATA_DIR]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvertisingServer {
    static final String BASE = "/AdvertisingServer/";

    static class Ad {
        int id, type, score, vip, blogscore;
        String name, url, logo, size, overdue, link, taobaolink, taobaotitle;
    }

    static class User {
        int wallet = 300, score;
        boolean profile;
        Set<Integer> claimed = new HashSet<>(), shared = new HashSet<>(), submitted = new HashSet<>();
    }

    static Path data;
    static String self;
    static final List<Ad> ads = new ArrayList<>();
    static final Map<String, User> users = new HashMap<>();
    static final Map<Integer, Integer> downloads = new HashMap<>(), plays = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        self = "http://127.0.0.1:" + port + BASE;
        for (String line : Files.readAllLines(data.resolve("ads.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            Ad ad = new Ad();
            ad.id = Integer.parseInt(f[0]);
            ad.type = Integer.parseInt(f[1]);
            ad.name = f[2];
            ad.url = ad.type == 5 || ad.type == 6 ? self + f[3] : f[3];
            ad.logo = f[4];
            ad.size = f[5];
            ad.score = Integer.parseInt(f[6]);
            ad.vip = Integer.parseInt(f[7]);
            ad.overdue = f[8];
            ad.link = f[9];
            ad.taobaolink = f[10].isEmpty() ? "" : self + f[10];
            ad.taobaotitle = f[11];
            ad.blogscore = Integer.parseInt(f[12]);
            ads.add(ad);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, AdvertisingServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("AdvertisingServer: " + ads.size() + " ads at " + self);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> p = params(ex);
            if (path.startsWith("useraction!") && path.endsWith(".action")) {
                String json;
                synchronized (users) {
                    json = action(path.substring(11, path.length() - 7), p);
                }
                send(ex, json == null ? 404 : 200, "application/json;charset=UTF-8", json == null ? "{}" : json);
            } else if (path.equals("Iresearch/research01.jsp")) {
                synchronized (users) {
                    send(ex, 200, "text/html;charset=UTF-8", survey(p));
                }
            } else if (path.equals("Client/update01.html")) {
                synchronized (users) {
                    send(ex, 200, "text/html;charset=UTF-8", profile(p));
                }
            } else {
                file(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    static String action(String name, Map<String, String> p) {
        String phone = p.getOrDefault("phonenumber", "");
        User u = users.get(phone);
        Ad ad = ad(p.get("id"));
        switch (name) {
            case "register":
                if (!phone.matches("\\d{11}")) return suc(false);
                users.putIfAbsent(phone, new User());
                return suc(true);
            case "getScore":
                return u == null ? "{}" : "{\"score\":" + u.score + ",\"wallet\":" + u.wallet + "}";
            case "startCut":
                if (u == null) return suc(false);
                u.score += u.wallet;
                u.wallet = 0;
                return suc(true);
            case "cutDownTree":
                if (u == null || u.score < 5000) return suc(false);
                u.score -= 5000;
                System.out.println("Recharge: 50元 for " + phone);
                return suc(true);
            case "getInfo":
                StringBuilder sb = new StringBuilder("[");
                for (Ad a : ads) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append("{\"id\":").append(a.id).append(",\"type\":").append(a.type)
                      .append(",\"name\":").append(q(a.name)).append(",\"url\":").append(q(a.url))
                      .append(",\"logo\":").append(q(a.logo)).append(",\"size\":").append(q(a.size))
                      .append(",\"score\":").append(a.score).append(",\"vip\":").append(a.vip)
                      .append(",\"overdue\":").append(q(a.overdue)).append(",\"link\":").append(q(a.link))
                      .append(",\"taobaolink\":").append(q(a.taobaolink))
                      .append(",\"taobaotitle\":").append(q(a.taobaotitle))
                      .append(",\"accessPoints\":").append(u != null && u.claimed.contains(a.id) ? 1 : 0)
                      .append('}');
                }
                return sb.append(']').toString();
            case "download":
            case "addPlayTimes":
                if (ad == null) return suc(false);
                (name.equals("download") ? downloads : plays).merge(ad.id, 1, Integer::sum);
                return suc(true);
            case "addScore":
                return suc(u != null && ad != null && pay(u, ad));
            case "getBlogScore":
                int blog = u == null || ad == null || u.shared.contains(ad.id) ? 0 : ad.blogscore;
                return "{\"blogscore\":" + blog + "}";
            case "addBlogScore":
                if (u == null || ad == null || ad.blogscore <= 0 || !u.shared.add(ad.id)) return suc(false);
                u.wallet += ad.blogscore;
                return suc(true);
            case "getGrage":
                return "{\"grage\":" + (u != null && u.profile ? 2 : 1) + "}";
            case "getSubmit":
                return suc(u != null && ad != null && u.submitted.contains(ad.id));
            default:
                return null;
        }
    }

    /** The ad's score into the wallet, once per user, never for a vip or expired ad. */
    static boolean pay(User u, Ad ad) {
        if (ad.vip == 1 || expired(ad) || u.claimed.contains(ad.id)) return false;
        u.claimed.add(ad.id);
        u.wallet += ad.score;
        return true;
    }

    static String survey(Map<String, String> p) {
        User u = users.get(p.getOrDefault("phonenumber", ""));
        Ad ad = ad(p.get("id"));
        if (u == null || ad == null) return page("互动调查", "<p>没有这个调查或用户</p>");
        if (p.containsKey("answer")) {
            if (u.submitted.add(ad.id)) pay(u, ad);
            return page("互动调查", "<p>提交成功，谢谢参与！</p>");
        }
        return page("互动调查", "<h3>" + ad.name + "</h3><form action=\"research01.jsp\" method=\"post\">"
                + "<input type=\"hidden\" name=\"id\" value=\"" + ad.id + "\">"
                + "<input type=\"hidden\" name=\"phonenumber\" value=\"" + p.get("phonenumber") + "\">"
                + "<p>您喜欢这个广告吗？</p>"
                + "<label><input type=\"radio\" name=\"answer\" value=\"yes\" checked>喜欢</label>"
                + "<label><input type=\"radio\" name=\"answer\" value=\"no\">不喜欢</label>"
                + "<p><input type=\"submit\" value=\"提交\"></p></form>");
    }

    static String profile(Map<String, String> p) {
        String phone = p.getOrDefault("phonenumber", "");
        User u = users.get(phone);
        if (u == null) return page("升级小刀", "<p>请先注册</p>");
        if (p.containsKey("name")) {
            if (u.profile) return page("升级小刀", "<p>资料已经完善过了</p>");
            u.profile = true;
            u.wallet += 500;
            return page("升级小刀", "<p>资料已提交，获得500体力</p>");
        }
        return page("升级小刀", "<p>完善个人资料可获得500体力</p><form action=\"update01.html\" method=\"post\">"
                + "<input type=\"hidden\" name=\"phonenumber\" value=\"" + phone + "\">"
                + "<p>姓名 <input name=\"name\"></p><p>年龄 <input name=\"age\"></p>"
                + "<p>城市 <input name=\"city\"></p><p><input type=\"submit\" value=\"提交\"></p></form>");
    }

    static void file(HttpExchange ex, String path) throws IOException {
        Path f = data.resolve(path).normalize();
        if (!f.startsWith(data.normalize()) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        long size = Files.size(f), from = 0, to = size - 1;
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(ex.getRequestHeaders().getFirst("Range") + "");
        boolean ranged = m.matches();
        if (ranged) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        String name = f.getFileName().toString();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png")
                ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".html")
                ? "text/html;charset=UTF-8" : "application/octet-stream");
        byte[] body = new byte[(int) Math.max(0, to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f.toFile(), "r")) {
            in.seek(from);
            in.readFully(body);
        }
        ex.sendResponseHeaders(ranged ? 206 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Ad ad(String id) {
        for (Ad a : ads) if (String.valueOf(a.id).equals(id)) return a;
        return null;
    }

    static boolean expired(Ad ad) {
        try {
            return !new Date().before(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(ad.overdue));
        } catch (ParseException e) {
            return true;
        }
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static String suc(boolean ok) {
        return "{\"suc\":" + (ok ? 1 : 0) + "}";
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
