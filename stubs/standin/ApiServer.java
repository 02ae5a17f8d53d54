// Stand-in for the app's API server (the real server can't be had); not the real thing.
// It answers the app's RPC calls (POST /ClientApi, the format Rpc.Rpc_2 sends) from in-memory
// accounts, takes image uploads, and serves banner images, the update package and plain pages.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortaVia.kmgJson;
import com.tortaVia.kmgTime;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {
    /** Accounts by Id. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The verify code last sent to each phone number or e-mail address. */
    public static final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    /** Uploaded files by name, served under /upload/. */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** What GetAutoDialog answers; "open" makes the app show the dialog. */
    public static volatile String autoDialogStatus = "closed";
    public static volatile String autoDialogTitle = "";
    public static volatile String autoDialogContent = "";
    /** The newest Android version code the server reports. */
    public static volatile int androidVersionCode = 84;

    private static final String ClientKey = "RPC_CLIENT_KEY_PLACEHOLDER";
    private static final long MB = 1024L * 1024L;
    private static final long DAY = 24L * 3600L * 1000L;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String[]> orders = new HashMap<>(); // transaction id -> {user id, IapId}
    private static final List<Product> products = new ArrayList<>();
    private static final List<Message> messages = new ArrayList<>();
    private static final Gson gson = kmgJson.gson;

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static String privateKey;
    private static byte[] apk;

    static class Product {
        String Type;
        String IapId;
        float Rmb;
        String Name;

        Product(String type, String iapId, float rmb, String name) {
            Type = type;
            IapId = iapId;
            Rmb = rmb;
            Name = name;
        }
    }

    static class Message {
        String Name;
        String Id;
        String Url;
        transient String Type = "Android";
        transient String Content;
        transient int Color;

        Message(String id, String name, String content, int color) {
            Id = id;
            Name = name;
            Url = "/banner/" + id + ".png";
            Content = content;
            Color = color;
        }
    }

    static {
        products.add(new Product("Month", "Month5G", 10f, "月度5G"));
        products.add(new Product("Month", "Month20G", 25f, "月度20G"));
        products.add(new Product("ByteLimitless", "Limitless30Day", 30f, "30天无限流量"));
        products.add(new Product("ByteLimitless", "Limitless90Day", 80f, "90天无限流量"));
        messages.add(new Message("1", "每日签到送流量", "每天签到可获得5M流量，连续签到天数会记录在账户中。", 0x2d8cf0));
        messages.add(new Message("2", "分享得加速卡", "每天第一次分享成功可获得一张1天加速体验卡。", 0x19be6b));
        messages.add(new Message("3", "新线路申请", "找不到想玩的游戏线路？在申请新线路页面告诉我们。", 0xff9900));
    }

    private static class Fail extends Exception {
        Fail(String text) {
            super(text);
        }
    }

    public static synchronized int start(int port) {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            // A new RSA key pair is generated on each start, and GetAlipayPrivateKey hands out its
            // private half. That key is not registered with Alipay, unlike a merchant key, so
            // Alipay would not accept anything signed with it.
            gen.initialize(1024);
            privateKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
            ByteArrayOutputStream apkBytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(apkBytes);
            // The update package served under /download/ is a zip holding one text entry. It has
            // no manifest and no signature, so Android's package installer would reject it.
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write("Update package of the API server stand-in; not a real or signed APK.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            apk = apkBytes.toByteArray();

            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ApiServer::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ApiServer");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            int bound = server.getAddress().getPort();
            baseUrl = "http://127.0.0.1:" + bound;
            log("listening on " + baseUrl);
            return bound;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void log(String text) {
        System.out.println("[ApiServer] " + text);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                if (path.equals("/ClientApi")) {
                    reply(ex, 200, "application/json; charset=utf-8", rpc(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                } else if ("uploadimage".equals(query.get("action"))) {
                    reply(ex, 200, "application/json; charset=utf-8", upload(ex.getRequestHeaders().getFirst("Content-Type"), body).getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.startsWith("/banner/") || path.equals("/share.png")) {
                int color = 0x2d8cf0;
                for (Message m : messages) {
                    if (m.Url.equals(path)) {
                        color = m.Color;
                    }
                }
                // octet-stream: the app reads banners with URL.getContent() and casts to InputStream.
                reply(ex, 200, "application/octet-stream", png(color));
            } else if (path.startsWith("/download/")) {
                reply(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
                reply(ex, 200, "application/octet-stream", uploads.get(path.substring(8)));
            } else {
                reply(ex, 200, "text/html; charset=utf-8", page(path, query).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    private static String rpc(String body) {
        JsonObject replyObj = new JsonObject();
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (!ClientKey.equals(str(req.get("Key")))) {
                throw new Fail("RPC key 不正确");
            }
            String name = str(req.get("Name"));
            JsonArray args = req.has("Args") ? req.getAsJsonArray("Args") : new JsonArray();
            Object result;
            synchronized (ApiServer.class) {
                result = call(name, args);
            }
            replyObj.add("Result", gson.toJsonTree(result));
        } catch (Fail e) {
            replyObj.addProperty("Error", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            replyObj.addProperty("Error", e.toString());
        }
        return gson.toJson(replyObj);
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String arg(JsonArray a, int i) {
        return i < a.size() ? str(a.get(i)) : "";
    }

    /** The account a ClientRequestContext argument names. */
    private static Account ctx(JsonArray a) throws Fail {
        JsonObject c = a.size() > 0 && a.get(0).isJsonObject() ? a.get(0).getAsJsonObject() : new JsonObject();
        return auth(str(c.get("Id")), str(c.get("Sk")));
    }

    private static Account auth(String id, String sk) throws Fail {
        Account acc = accounts.get(id);
        if (acc == null) {
            throw new Fail("账号不存在");
        }
        if (!acc.Sk.equals(sk)) {
            throw new Fail("密码错误");
        }
        return acc;
    }

    private static Object call(String name, JsonArray a) throws Exception {
        switch (name) {
            case "AutoRegisterV8": {
                String deviceId = arg(a, 1);
                for (Account acc : accounts.values()) {
                    if (acc.Username.isEmpty() && acc.DeviceId.equals(deviceId)) {
                        return info(acc);
                    }
                }
                Account acc = newAccount();
                acc.DeviceId = deviceId;
                log("guest " + acc.Id + " for device " + deviceId);
                return info(acc);
            }
            case "GetFrontUserInfoV8":
                return info(ctx(a));
            case "UserLoginWithUsernameV8": {
                Account acc = byUsername(arg(a, 1));
                if (acc == null) {
                    throw new Fail("账号不存在");
                }
                if (!acc.Password.equals(arg(a, 2))) {
                    throw new Fail("密码错误");
                }
                return info(acc);
            }
            case "SendMessage": {
                String phone = arg(a, 1);
                if (byUsername(phone) != null) {
                    throw new Fail("该手机号已经注册过帐号");
                }
                sendCode(phone);
                return null;
            }
            case "ClientUserRegisterWithCode": {
                String phone = arg(a, 1);
                if (byUsername(phone) != null) {
                    throw new Fail("用户名已存在");
                }
                checkCode(phone, arg(a, 2));
                // A guest registering keeps its account (and what it holds); its device then gets a new guest.
                Account acc;
                try {
                    acc = ctx(a);
                    if (!acc.Username.isEmpty()) {
                        acc = newAccount();
                    }
                } catch (Fail e) {
                    acc = newAccount();
                }
                acc.Username = phone;
                acc.Password = arg(a, 3);
                verifyCodes.remove(phone);
                log("registered " + phone + " as " + acc.Id);
                return info(acc);
            }
            case "GetVerifyCodeByPhoneNumber": {
                String phone = arg(a, 0);
                if (byUsername(phone) == null) {
                    throw new Fail("该帐号不存在");
                }
                sendCode(phone);
                return null;
            }
            case "UserForgetPasswordGetVerifyCode": {
                String email = arg(a, 0);
                if (byEmail(email) == null) {
                    throw new Fail("该邮箱不存在");
                }
                sendCode(email);
                return null;
            }
            case "UserForgetPasswordReset": {
                String target = arg(a, 0);
                checkCode(target, arg(a, 1));
                Account acc = byUsername(target);
                if (acc == null) {
                    acc = byEmail(target);
                }
                if (acc == null) {
                    throw new Fail("该帐号不存在");
                }
                acc.Password = arg(a, 2);
                verifyCodes.remove(target);
                return null;
            }
            case "UserChangePasswordV8": {
                Account acc = ctx(a);
                if (!acc.Password.equals(arg(a, 1))) {
                    throw new Fail("密码错误");
                }
                acc.Password = arg(a, 2);
                return info(acc);
            }
            case "UserReadSystemNoticeV8": {
                Account acc = ctx(a);
                acc.HasReadFeedback = true;
                return info(acc);
            }
            case "CheckInApiV10": {
                Account acc = ctx(a);
                Date now = new Date();
                if (acc.LastCheckInComboTime != null && kmgTime.IsSameDay(acc.LastCheckInComboTime, now)) {
                    throw new Fail("Has Check In");
                }
                boolean combo = acc.LastCheckInComboTime != null && kmgTime.IsSameDay(acc.LastCheckInComboTime, new Date(now.getTime() - DAY));
                acc.CheckInComboCount = combo ? acc.CheckInComboCount + 1 : 1;
                acc.LastCheckInComboTime = now;
                acc.DataTransferForever += 5 * MB;
                return true;
            }
            case "UserShareCompleteV3": {
                Account acc = ctx(a);
                Date now = new Date();
                if (acc.LastShareRewardTime != null && kmgTime.IsSameDay(acc.LastShareRewardTime, now)) {
                    return false;
                }
                acc.LastShareRewardTime = now;
                acc.AcceleratorFor1Day++;
                return true;
            }
            case "ActivateAcceleratorByUserIdAndType": {
                Account acc = accounts.get(arg(a, 0));
                if (acc == null) {
                    throw new Fail("账号不存在");
                }
                String type = arg(a, 1);
                int days;
                if (type.equals("1Day") && acc.AcceleratorFor1Day > 0) {
                    acc.AcceleratorFor1Day--;
                    days = 1;
                } else if (type.equals("3Day") && acc.AcceleratorFor3Day > 0) {
                    acc.AcceleratorFor3Day--;
                    days = 3;
                } else if (type.equals("7Day") && acc.AcceleratorFor7Day > 0) {
                    acc.AcceleratorFor7Day--;
                    days = 7;
                } else {
                    throw new Fail("激活失败");
                }
                long from = Math.max(System.currentTimeMillis(), acc.ByteLimitlessEndTime.getTime());
                acc.ByteLimitlessEndTime = new Date(from + days * DAY);
                return info(acc);
            }
            case "AndroidClientRequestOrder": {
                Account acc = ctx(a);
                String iapId = arg(a, 1);
                Product product = null;
                for (Product p : products) {
                    if (p.IapId.equals(iapId)) {
                        product = p;
                    }
                }
                if (product == null) {
                    throw new Fail("商品不存在");
                }
                Date now = new Date();
                if (acc.MonthPayEndTime.after(now) && acc.DataTransferMonth > 0) {
                    throw new Fail("您的月度套餐还有剩余流量，暂时无法购买新的套餐");
                }
                if (acc.ByteLimitlessEndTime.after(now)) {
                    throw new Fail("您的无限套餐时间还未结束，暂时无法购买新的套餐");
                }
                String transactionId = "T" + System.currentTimeMillis() + hex(4);
                orders.put(transactionId, new String[]{acc.Id, iapId});
                log("order " + transactionId + " of " + acc.Id + " for " + iapId);
                return transactionId;
            }
            case "AndroidClientRequestAlipayCheck": {
                Account acc = ctx(a);
                String[] order = orders.get(arg(a, 1));
                if (order == null || !order[0].equals(acc.Id)) {
                    throw new Fail("订单不存在");
                }
                // No payment notice ever reaches this stand-in, so every order stays unpaid.
                return "订单未支付";
            }
            case "GetAlipayPrivateKey":
                return privateKey;
            case "GetSystemMessageByType": {
                List<Message> list = new ArrayList<>();
                for (Message m : messages) {
                    if (m.Type.equals(arg(a, 0))) {
                        list.add(m);
                    }
                }
                return list;
            }
            case "GetAutoDialog": {
                Map<String, String> d = new HashMap<>();
                d.put("AndroidStatus", autoDialogStatus);
                d.put("AndroidDialogTitle", autoDialogTitle);
                d.put("AndroidDialogContent", autoDialogContent);
                return d;
            }
            case "GetUserDeviceInfo": {
                Account acc = ctx(a);
                acc.LastDeviceReport = arg(a, 1);
                return null;
            }
            case "FrontFeedbackAddFromUserV2": {
                Account acc = auth(arg(a, 0), arg(a, 1));
                acc.Feedback.add(arg(a, 2));
                acc.HasReadFeedback = false;
                return null;
            }
            case "AppImageFeedBackFromUserV2": {
                Account acc = auth(arg(a, 0), arg(a, 1));
                acc.FeedbackImages.add(arg(a, 2));
                acc.HasReadFeedback = false;
                return null;
            }
            case "UserApplyForNewLine": {
                Account acc = auth(arg(a, 0), arg(a, 1));
                acc.LineApplications.add(arg(a, 2) + ": " + arg(a, 3));
                return null;
            }
            default:
                throw new Fail("unknown call " + name);
        }
    }

    private static Account newAccount() {
        Account acc = new Account();
        acc.Id = hex(8);
        acc.Sk = hex(16);
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        acc.GeneratedInviteCode = code.toString();
        accounts.put(acc.Id, acc);
        return acc;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static Account byUsername(String name) {
        for (Account acc : accounts.values()) {
            if (!name.isEmpty() && acc.Username.equals(name)) {
                return acc;
            }
        }
        return null;
    }

    private static Account byEmail(String email) {
        for (Account acc : accounts.values()) {
            if (!email.isEmpty() && acc.Email.equalsIgnoreCase(email)) {
                return acc;
            }
        }
        return null;
    }

    /**
     * The code is only stored in verifyCodes and written to the log; it never reaches the phone or
     * mailbox. To register or reset a password, read it from there.
     */
    private static void sendCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(target, code);
        log("verify code for " + target + ": " + code);
    }

    private static void checkCode(String target, String code) throws Fail {
        if (code.isEmpty() || !code.equals(verifyCodes.get(target))) {
            throw new Fail("验证码不正确");
        }
    }

    /** The FrontUserInfo the app gets: the account plus products, share texts and update fields. */
    private static JsonObject info(Account acc) {
        JsonObject o = gson.toJsonTree(acc).getAsJsonObject();
        o.add("ProductList", gson.toJsonTree(products));
        o.addProperty("ShareTitle", "示例应用 游戏加速");
        o.addProperty("ShareURL", baseUrl + "/?n=Invite&InviteCode=" + acc.GeneratedInviteCode);
        o.addProperty("ShareContent", "专线加速，填写我的邀请码 " + acc.GeneratedInviteCode + " 领取加速体验卡");
        o.addProperty("ShareImageURL", baseUrl + "/share.png");
        o.addProperty("AndroidVersionCode", androidVersionCode);
        o.addProperty("AndroidAPKDownloadUrl", baseUrl + "/download/android_snail.apk");
        return o;
    }

    /** Keeps the first file of a multipart upload; answers {"url": "/upload/<name>"}. */
    private static String upload(String contentType, byte[] body) {
        JsonObject o = new JsonObject();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int fn = s.indexOf("filename=\"");
        if (b < 0 || fn < 0) {
            o.addProperty("state", "no file");
            return gson.toJson(o);
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String fileName = s.substring(fn + 10, s.indexOf('"', fn + 10));
        int start = s.indexOf("\r\n\r\n", fn) + 4;
        int end = s.indexOf("\r\n" + boundary, start);
        if (end < 0) {
            end = s.length();
        }
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
        String name = System.currentTimeMillis() + hex(4) + ext;
        byte[] file = new byte[end - start];
        System.arraycopy(body, start, file, 0, file.length);
        uploads.put(name, file);
        log("upload " + fileName + " -> /upload/" + name + " (" + file.length + " bytes)");
        o.addProperty("state", "SUCCESS");
        o.addProperty("url", "/upload/" + name);
        return gson.toJson(o);
    }

    private static byte[] png(int color) throws IOException {
        int w = 720;
        int h = 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean stripe = ((x + y) / 40) % 2 == 0;
                img.setRGB(x, y, stripe ? color : (color & 0xfefefe) >> 1);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A plain page for the web addresses the app opens. */
    private static String page(String path, Map<String, String> query) {
        String n = query.getOrDefault("n", path);
        StringBuilder body = new StringBuilder("<h3>" + esc(n) + "</h3>");
        if (n.endsWith("SystemMessageDetailPage")) {
            for (Message m : messages) {
                if (m.Id.equals(query.get("MessageId"))) {
                    body.append("<h4>").append(esc(m.Name)).append("</h4><p>").append(esc(m.Content)).append("</p>");
                }
            }
        } else if (n.equals("frontFeedbackOneUserPage")) {
            Account acc = accounts.get(query.getOrDefault("UserId", ""));
            if (acc != null && acc.Sk.equals(query.get("sk"))) {
                synchronized (ApiServer.class) {
                    for (String m : acc.Feedback) {
                        body.append("<p>").append(esc(m)).append("</p>");
                    }
                    for (String url : acc.FeedbackImages) {
                        body.append("<p><img src=\"").append(esc(url)).append("\" width=\"120\"></p>");
                    }
                }
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(n) + "</title></head><body>"
                + body + "<p><small>API server stand-in page</small></p></body></html>";
    }
}
