// Stand-in for the truck-driver app's backend (and SMS gateway) for local runs and tests; not the real service.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads a JSON seed of banners, car options, banks, users and orders into memory and serves it
 * over HTTP on the loopback address only. A GET for a banner's image path returns that file; any
 * other request must be a form-encoded POST, which is routed by path under one lock. Replies are
 * JSON with code, msg, status and optional data, and a Fail becomes a code 1 reply. Sign-in and
 * receipt codes are printed to stdout rather than sent as text messages, and the synchronized
 * accessors let a test read codes, push ids and order state that a client could not see.
 */
public class BackendServer {
    static class KV { String key, value; }
    static class Banner { String imgUrl, href; }
    static class Bank { String name, bin; }
    static class User { String id, mobile, name, sex, idCard, plate, carModel, carLength, bankCard, bank, depositBank, status, portrait; }
    static class Order {
        String order_id, order_sn, mobile, state, receiptCode, goods_name, goods_weight, goods_cubage,
               goods_loadtime, goods_loadtime_desc, goods_unloadtime, goods_unloadtime_desc,
               sender_name, sender_mobile, receiver_name, receiver_mobile, agent_name, agent_mobile,
               start_place, start_address, end_place, end_address;
        /**
         * Counts /order/urgePay calls for urgeCount; being transient, Gson leaves it out of the
         * JSON that /order/detail builds from the order.
         */
        transient int urges;
    }
    static class Seed {
        String aboutUs;
        List<Banner> banners = new ArrayList<>();
        List<KV> carModels = new ArrayList<>(), carLengths = new ArrayList<>();
        List<Bank> banks = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
    }
    static class Fail extends RuntimeException { Fail(String msg) { super(msg, null, false, false); } }

    private static final Set<String> AUTHED = Set.of("/user/info", "/user/update", "/user/bank", "/user/logout",
            "/user/bindGt", "/order/currentOrder", "/order/list", "/order/detail", "/order/verifyCode",
            "/order/resendCode", "/order/urgePay");
    private static final String[] ITEM_FIELDS = {"order_sn", "end_place", "order_id", "start_place", "goods_name", "goods_loadtime", "goods_loadtime_desc"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();      // by mobile
    private final Map<String, Order> orders = new LinkedHashMap<>();    // by order_id, seed order
    private final Map<String, String> tokens = new HashMap<>();         // token -> mobile
    private final Map<String, String> pendingCodes = new HashMap<>();   // mobile -> unused sign-in code
    private final Map<String, String> sentCodes = new HashMap<>();      // mobile -> last code sent
    private final Map<String, String> clientIds = new HashMap<>();      // mobile -> push client id
    private HttpServer server;
    private Path dataDir;                                                // banner images' paths are under it

    private BackendServer(Seed seed) {
        this.seed = seed;
        if (seed.aboutUs == null) seed.aboutUs = "";
        seed.banners.forEach(BackendServer::fill);
        seed.carModels.forEach(BackendServer::fill);
        seed.carLengths.forEach(BackendServer::fill);
        seed.banks.forEach(BackendServer::fill);
        // Seeded users with no sex or status get "0", the same defaults that login gives a new
        // user.
        for (User u : seed.users) { fill(u); if (u.sex.isEmpty()) u.sex = "0"; if (u.status.isEmpty()) u.status = "0"; users.put(u.mobile, u); }
        for (Order o : seed.orders) { fill(o); orders.put(o.order_id, o); }
    }

    public static BackendServer start(int port, Path dataFile) throws IOException {
        Seed seed;
        try (Reader r = Files.newBufferedReader(dataFile, UTF_8)) { seed = new Gson().fromJson(r, Seed.class); }
        BackendServer b = new BackendServer(seed);
        b.dataDir = dataFile.toAbsolutePath().getParent();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); }

    public synchronized String codeSentTo(String mobile) { return sentCodes.get(mobile); }
    public synchronized String clientIdOf(String mobile) { return clientIds.get(mobile); }
    public synchronized int urgeCount(String orderId) { Order o = orders.get(orderId); return o == null ? 0 : o.urges; }
    public synchronized String orderState(String orderId) { Order o = orders.get(orderId); return o == null ? null : o.state; }
    public synchronized String receiptCode(String orderId) { Order o = orders.get(orderId); return o == null ? null : o.receiptCode; }
    public synchronized String bankCardOf(String mobile) { User u = users.get(mobile); return u == null ? null : u.bankCard; }
    public synchronized String nameOf(String mobile) { User u = users.get(mobile); return u == null ? null : u.name; }
    public synchronized String carModelOf(String mobile) { User u = users.get(mobile); return u == null ? null : u.carModel; }
    public synchronized boolean tokenValid(String token) { return token != null && tokens.containsKey(token); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json");
        BackendServer b = start(port, data);
        System.out.println("Backend stub listening on http://127.0.0.1:" + b.port() + "/ (data " + data + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equalsIgnoreCase(ex.getRequestMethod()) && seed.banners.stream().anyMatch(b -> b.imgUrl.equals(path))) {
            sendImage(ex, dataDir.resolve(path.substring(1)));
            return;
        }
        JsonObject out;
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) throw new Fail("请使用POST请求");
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            synchronized (this) { out = route(path, form); }
        } catch (Fail e) {
            out = reply(false, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = reply(false, "服务器错误", null);
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(out).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Serves a banner image that the data file names, from the data file's folder. */
    private static void sendImage(HttpExchange ex, Path file) throws IOException {
        if (!Files.isRegularFile(file)) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        send(ex, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try { m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8)); }
            catch (IllegalArgumentException e) { throw new Fail("参数格式错误"); }
        }
        return m;
    }

    private JsonObject route(String path, Map<String, String> f) {
        switch (path) {
            case "/common/indexBanner": return ok("获取成功", seed.banners.stream().map(this::onThisHost).collect(Collectors.toList()));
            case "/common/car": return ok("获取成功", map("car_length", seed.carLengths, "car_model", seed.carModels));
            case "/common/bank": return ok("获取成功", map(
                    "bankName", seed.banks.stream().map(b -> b.name).collect(Collectors.toList()),
                    "bankBin", seed.banks.stream().map(b -> b.bin).collect(Collectors.toList())));
            case "/common/aboutUs": return ok("获取成功", map("content", seed.aboutUs));
            case "/user/sendCode": return sendCode(arg(f, "mobile"));
            case "/user/login": return login(arg(f, "mobile"), arg(f, "code"));
        }
        if (!AUTHED.contains(path)) throw new Fail("接口不存在");
        String token = arg(f, "token");
        User u = tokens.containsKey(token) ? users.get(tokens.get(token)) : null;
        if (u == null) throw new Fail("请先登录");
        switch (path) {
            case "/user/info": return ok("获取成功", detail(u));
            case "/user/update": return update(u, f);
            case "/user/bank": {
                String card = arg(f, "bankCard"), bank = arg(f, "bank"), dep = arg(f, "depositBank");
                if (card.isEmpty() || bank.isEmpty() || dep.isEmpty()) throw new Fail("请填写完整的银行卡信息");
                u.bankCard = card; u.bank = bank; u.depositBank = dep;
                return ok("保存成功", null);
            }
            case "/user/logout": tokens.remove(token); return ok("已退出登录", null);
            case "/user/bindGt": {
                String gt = arg(f, "gt_id");
                if (gt.isEmpty()) throw new Fail("缺少推送ID");
                clientIds.put(u.mobile, gt);
                return ok("绑定成功", null);
            }
            case "/order/currentOrder": {
                List<Order> cur = ordersOf(u, "1");
                Order o = cur.isEmpty() ? null : cur.get(0);
                Map<String, String> d = new LinkedHashMap<>();
                d.put("order_sn", o == null ? "" : o.order_sn);
                d.put("num", String.valueOf(cur.size()));
                d.put("end_place", o == null ? "" : o.end_place);
                d.put("start_place", o == null ? "" : o.start_place);
                d.put("order_id", o == null ? "" : o.order_id);
                return ok("获取成功", d);
            }
            case "/order/list": return list(u, f);
            case "/order/detail": {
                JsonObject d = gson.toJsonTree(own(u, arg(f, "order_id"), "运单不存在")).getAsJsonObject();
                d.remove("mobile");
                d.remove("receiptCode");
                d.add("status", d.remove("state"));
                return ok("获取成功", d);
            }
            case "/order/verifyCode": {
                Order o = orders.get(arg(f, "order_id"));
                if (o == null || !o.mobile.equals(u.mobile) || !"1".equals(o.state) || !o.receiptCode.equals(arg(f, "code")))
                    throw new Fail("验证码错误");
                o.state = "2";
                return ok("验证成功", null);
            }
            case "/order/resendCode": {
                Order o = own(u, arg(f, "order_id"), "运单不存在");
                System.out.println("SMS " + o.receiver_mobile + ": " + o.receiptCode);
                return ok("验证码已发送", null);
            }
            case "/order/urgePay": {
                Order o = own(u, arg(f, "order_id"), "该运单无法催款");
                if (!"2".equals(o.state)) throw new Fail("该运单无法催款");
                o.urges++;
                return ok("催款成功", null);
            }
            default: throw new Fail("接口不存在");
        }
    }

    private JsonObject sendCode(String mobile) {
        if (mobile.isEmpty()) throw new Fail("请输入手机号");
        // Six digits, zero-padded: nextInt gives 0 to 999999, so 4271 becomes "004271".
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(mobile, code);
        sentCodes.put(mobile, code);
        System.out.println("SMS " + mobile + ": " + code);
        return ok("验证码已发送", null);
    }

    private JsonObject login(String mobile, String code) {
        if (mobile.isEmpty() || code.isEmpty() || !code.equals(pendingCodes.get(mobile))) throw new Fail("验证码错误");
        // A code works once because it is removed here, while sentCodes keeps it so codeSentTo can
        // still report it.
        pendingCodes.remove(mobile);
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            fill(u);
            // A new id is one more than the largest numeric id so far, and ids that don't parse
            // count as 0, so with ids "7" and "x" the new user gets "8".
            u.id = String.valueOf(users.values().stream().mapToLong(x -> parseLong(x.id)).max().orElse(0) + 1);
            u.mobile = mobile; u.sex = "0"; u.status = "0";
            users.put(mobile, u);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, mobile);
        JsonObject r = reply(true, "登录成功", null);
        r.addProperty("token", token);
        r.addProperty("type", "1");
        r.addProperty("driverStatus", u.status);
        r.add("info", gson.toJsonTree(detail(u)));
        return r;
    }

    private JsonObject update(User u, Map<String, String> f) {
        String name = arg(f, "name"), sex = arg(f, "sex");
        KV model = find(seed.carModels, arg(f, "car_model")), length = find(seed.carLengths, arg(f, "car_length"));
        if (name.isEmpty()) throw new Fail("请输入姓名");
        if (!sex.isEmpty() && !Set.of("0", "1", "2").contains(sex)) throw new Fail("性别不正确");
        if (model == null) throw new Fail("车型不存在");
        if (length == null) throw new Fail("车长不存在");
        u.name = name; u.sex = sex.isEmpty() ? "0" : sex; u.idCard = arg(f, "idCard"); u.plate = arg(f, "plate");
        u.carModel = model.key; u.carLength = length.key; u.status = "1";
        return ok("提交成功，等待审核", null);
    }

    private JsonObject list(User u, Map<String, String> f) {
        int page, size;
        try { page = Integer.parseInt(arg(f, "page")); size = Integer.parseInt(arg(f, "pagesize")); }
        catch (NumberFormatException e) { throw new Fail("分页参数错误"); }
        String flag = arg(f, "flag");
        if (page < 1 || size < 1) throw new Fail("分页参数错误");
        if (!Set.of("1", "2", "3").contains(flag)) throw new Fail("运单状态参数错误");
        List<Order> all = ordersOf(u, flag);
        // Pages start at 1, so page 2 with pagesize 10 takes indexes 10 to 19. A page past the end
        // gives an empty list with the full total, and the long math stops large page numbers from
        // overflowing.
        long from = (long) (page - 1) * size;
        List<Map<String, String>> items = new ArrayList<>();
        for (long i = from; i < Math.min(all.size(), from + size); i++) {
            Order o = all.get((int) i);
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : ITEM_FIELDS) m.put(k, get(o, k));
            items.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", String.valueOf(all.size()));
        d.put("list", items);
        return ok("获取成功", d);
    }

    private Map<String, Object> detail(User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("bankCard", u.bankCard);
        d.put("car_length", kv(find(seed.carLengths, u.carLength)));
        d.put("plate", u.plate);
        d.put("car_model", kv(find(seed.carModels, u.carModel)));
        d.put("name", u.name);
        d.put("depositBank", u.depositBank);
        d.put("bank", u.bank);
        d.put("id", u.id);
        d.put("idCard", u.idCard);
        d.put("mobile", u.mobile);
        d.put("sex", u.sex);
        d.put("status", u.status);
        d.put("portrait", u.portrait);
        return d;
    }

    /** The banner as given out: an image path of the data file's becomes an address on this server. */
    private Banner onThisHost(Banner b) {
        Banner out = new Banner();
        out.href = b.href;
        // An image path starting with / becomes an address on this server's port, which handle
        // then serves from the data folder; other URLs pass through unchanged.
        out.imgUrl = b.imgUrl.startsWith("/") ? "http://127.0.0.1:" + port() + b.imgUrl : b.imgUrl;
        return out;
    }

    private List<Order> ordersOf(User u, String state) {
        return orders.values().stream().filter(o -> o.mobile.equals(u.mobile) && o.state.equals(state)).collect(Collectors.toList());
    }

    private Order own(User u, String orderId, String failMsg) {
        Order o = orders.get(orderId);
        if (o == null || !o.mobile.equals(u.mobile)) throw new Fail(failMsg);
        return o;
    }

    private static KV find(List<KV> options, String key) {
        return options.stream().filter(kv -> kv.key.equals(key)).findFirst().orElse(null);
    }

    private static Map<String, Object> kv(KV kv) {
        return map("key", kv == null ? "" : kv.key, "value", kv == null ? "" : kv.value);
    }

    private static Map<String, Object> map(Object... kvs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kvs.length; i += 2) m.put((String) kvs[i], kvs[i + 1]);
        return m;
    }

    private JsonObject ok(String msg, Object data) { return reply(true, msg, data); }

    private JsonObject reply(boolean ok, String msg, Object data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", ok ? 0 : 1);
        r.addProperty("msg", msg);
        r.addProperty("status", ok ? "Y" : "N");
        if (data != null) r.add("data", gson.toJsonTree(data));
        return r;
    }

    private static String arg(Map<String, String> f, String k) { String v = f.get(k); return v == null ? "" : v.trim(); }

    private static long parseLong(String s) { try { return Long.parseLong(s); } catch (NumberFormatException e) { return 0; } }

    private static String get(Object o, String field) {
        try { Object v = o.getClass().getDeclaredField(field).get(o); return v == null ? "" : (String) v; }
        catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /** Replaces null String fields with "" so every reply carries non-null strings. */
    private static void fill(Object o) {
        try {
            for (Field fd : o.getClass().getDeclaredFields())
                if (fd.getType() == String.class && fd.get(o) == null) fd.set(o, "");
        } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
}
