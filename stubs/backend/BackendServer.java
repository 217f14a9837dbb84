// Stand-in for the app's own API server (which cannot be had): a small HTTP server on a loopback port
// (JDK HttpServer + Gson) answering the paths the app calls with JSON {code, msg, obj}
// (200 ok, 1 user exists, 0 error). Users and the feedback received live in memory; config, policy
// text, prices and the WeChat Pay merchant settings come from backend-data.json beside this file
// (the policy as entity-escaped HTML, which the app unescapes with Html.fromHtml before loading it).
// It also answers WeChat's two open-API paths of the login (sns/oauth2/access_token, sns/userinfo)
// as WeChat's server would, for the one WeChat account that backend-data.json names.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Each request passes through handle, which counts it, keeps its merged query and body fields, and
 * then answers with either the HTTP status set by failPath or the result of route. All of this
 * runs under the server's lock, so the test hooks see consistent counts. Unlike WeChat's servers,
 * everything issued or received here (codes, tokens, accounts and feedback) lives only in memory
 * for one run.
 */
public final class BackendServer {

    /** The data file's name; it sits beside this class (classpath) or in stubs/backend (file). */
    public static final String DATA_FILE = "backend-data.json";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final JsonObject config;
    private final JsonObject policy;
    private final JsonArray prices;
    private final JsonObject vipDays;
    private final JsonObject wechatPay;
    private final JsonObject wechatAccount;
    private final Map<String, Account> users = new HashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Set<String> usedWechatCodes = new HashSet<>();
    /** WeChat access tokens issued, each with the openid it was issued for. */
    private final Map<String, String> wechatTokens = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();

    private BackendServer(int port, JsonObject data) throws IOException {
        config = data.getAsJsonObject("config");
        policy = data.getAsJsonObject("policy");
        prices = data.getAsJsonArray("prices");
        vipDays = data.getAsJsonObject("vipDays");
        wechatPay = data.getAsJsonObject("wechatPay");
        wechatAccount = data.getAsJsonObject("wechatAccount");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on port (0 = any free port) with the data file beside this class. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, loadDefaultData());
    }

    /** Starts on port (0 = any free port) with the given data file. */
    public static BackendServer start(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return new BackendServer(port, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets (or replaces) the config entry api/queryConfigByKey answers for key. */
    public synchronized void setConfig(String key, Map<String, String> obj, int closeAd, int vacation) {
        JsonObject entry = new JsonObject();
        entry.add("obj", gson.toJsonTree(obj));
        entry.addProperty("closeAd", closeAd);
        entry.addProperty("vacation", vacation);
        config.add(key, entry);
    }

    /** Makes path (e.g. "api/updateVip") answer with HTTP status; status 0 makes it work again. */
    public synchronized void failPath(String path, int status) {
        if (status == 0) {
            failures.remove(path);
        } else {
            failures.put(path, status);
        }
    }

    /** How many requests path has received, failed ones included. */
    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** The fields of the last request to path, or null when there was none. */
    public synchronized Map<String, String> lastForm(String path) {
        Map<String, String> form = lastForms.get(path);
        return form == null ? null : new LinkedHashMap<>(form);
    }

    /** The feedback kept so far, oldest first, each with the fields the app sent. */
    public synchronized List<Map<String, String>> feedbacks() {
        return List.copyOf(feedbacks);
    }

    /** Runs the server until the process ends: java backend.BackendServer [port] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println(backend.getBaseUrl());
    }

    private static JsonObject loadDefaultData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            File file = new File(System.getProperty("user.dir"), "stubs/backend/" + DATA_FILE);
            if (!file.isFile()) {
                throw new IOException(DATA_FILE + " is neither on the classpath (backend/) nor at " + file);
            }
            in = Files.newInputStream(file.toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            try (InputStream body = exchange.getRequestBody()) {
                parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), form);
            }
            int status;
            JsonObject answer;
            synchronized (this) {
                hits.merge(path, 1, Integer::sum);
                lastForms.put(path, form);
                Integer failure = failures.get(path);
                if (failure != null) {
                    status = failure;
                    answer = result(0, "服务器错误", null);
                } else {
                    answer = route(path, form);
                    status = answer == null ? 404 : 200;
                    if (answer == null) {
                        answer = result(0, "接口不存在", null);
                    }
                }
            }
            byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String path, Map<String, String> form) {
        switch (path) {
            case "api/queryConfigByKey":
                return queryConfig(form.get("key"));
            case "api/getPolicy":
                return getPolicy(form.get("umengid"));
            case "api/dologin":
                return login(form);
            case "api/doRegister":
                return register(form);
            case "api/updatePsw":
                return updatePassword(form);
            case "api/delAccount":
                return deleteAccount(form);
            case "api/queryVipPriceByKey":
                return queryPrices(form.get("key"));
            case "api/updateVip":
                return updateVip(form);
            case "api/feedback":
                return feedback(form);
            case "api/wechatUnifiedOrder":
                return unifiedOrder(form);
            // Only code is read here. The appid, secret and grant_type fields, which WeChat's real
            // endpoint requires and checks, are ignored in this stub. No sns/oauth2/refresh_token
            // path is answered, so a refresh request falls to the 404 branch.
            case "sns/oauth2/access_token":
                return wechatAccessToken(form.get("code"));
            case "sns/userinfo":
                return wechatUserInfo(form.get("access_token"), form.get("openid"));
            default:
                return null;
        }
    }

    private JsonObject queryConfig(String key) {
        JsonObject entry = key == null ? null : config.getAsJsonObject(key);
        if (entry == null) {
            return result(0, "配置不存在", null);
        }
        JsonObject answer = result(200, "查询成功", entry.get("obj"));
        answer.add("closeAd", entry.get("closeAd"));
        answer.add("vacation", entry.get("vacation"));
        return answer;
    }

    private JsonObject getPolicy(String umengid) {
        JsonElement content = umengid == null ? null : policy.get(umengid);
        if (content == null) {
            return result(0, "隐私政策不存在", null);
        }
        JsonObject obj = new JsonObject();
        obj.add("privContent", content);
        return result(200, "查询成功", obj);
    }

    private JsonObject login(Map<String, String> form) {
        Account account = users.get(form.get("username"));
        if (account == null) {
            return result(0, "账号不存在", null);
        }
        if (!account.password.equals(form.get("pwd"))) {
            return result(0, "密码错误", null);
        }
        return result(200, "登录成功", userJson(account));
    }

    private JsonObject register(Map<String, String> form) {
        String username = form.get("username");
        String pwd = form.get("pwd");
        if (isEmpty(username) || isEmpty(pwd)) {
            return result(0, "账号或密码为空", null);
        }
        if (users.containsKey(username)) {
            return result(1, "账号已存在", null);
        }
        Account account = new Account();
        account.appid = form.get("appid");
        account.username = username;
        account.password = pwd;
        account.loginType = form.getOrDefault("loginType", "1");
        account.nickName = form.get("nickName");
        account.createDate = System.currentTimeMillis();
        users.put(username, account);
        return result(200, "注册成功", userJson(account));
    }

    private JsonObject updatePassword(Map<String, String> form) {
        Account account = users.get(form.get("username"));
        if (account == null) {
            return result(0, "账号不存在", null);
        }
        if (!account.password.equals(form.get("oldPsw"))) {
            return result(0, "原密码错误", null);
        }
        if (isEmpty(form.get("newPsw"))) {
            return result(0, "新密码为空", null);
        }
        account.password = form.get("newPsw");
        return result(200, "修改成功", userJson(account));
    }

    private JsonObject deleteAccount(Map<String, String> form) {
        Account account = users.get(form.get("username"));
        if (account == null) {
            return result(0, "账号不存在", null);
        }
        if (!account.password.equals(form.get("password"))) {
            return result(0, "密码错误", null);
        }
        users.remove(account.username);
        return result(200, "注销成功", null);
    }

    private JsonObject queryPrices(String key) {
        JsonArray list = new JsonArray();
        for (JsonElement item : prices) {
            JsonElement itemKey = item.getAsJsonObject().get("key");
            if (itemKey != null && itemKey.getAsString().equals(key)) {
                list.add(item);
            }
        }
        return result(200, "查询成功", list);
    }

    /** Opens a plan: lifetime ("0" in vipDays as 0 days) or so many days from now. */
    private JsonObject updateVip(Map<String, String> form) {
        Account account = users.get(form.get("username"));
        if (account == null) {
            return result(0, "账号不存在", null);
        }
        if (!account.password.equals(form.get("psw"))) {
            return result(0, "密码错误", null);
        }
        String vipType = form.get("vipType");
        JsonElement days = vipType == null ? null : vipDays.get(vipType);
        if (days == null) {
            return result(0, "会员类型错误", null);
        }
        account.vipType = vipType;
        account.orderNo = form.get("orderNo");
        account.vipDeadline = days.getAsInt() <= 0 ? -1 : System.currentTimeMillis() + days.getAsInt() * DAY_MS;
        return result(200, "开通成功", userJson(account));
    }

    private JsonObject feedback(Map<String, String> form) {
        if (isEmpty(form.get("content"))) {
            return result(0, "反馈内容为空", null);
        }
        feedbacks.add(Map.copyOf(form));
        return result(200, "提交成功", null);
    }

    /** A WeChat Pay app order, signed the way WeChat checks it (MD5 of the sorted fields + key). */
    private JsonObject unifiedOrder(Map<String, String> form) {
        String outTradeNo = form.get("outTradeNo");
        int totalFee;
        try {
            totalFee = Integer.parseInt(form.getOrDefault("totalFee", ""));
        } catch (NumberFormatException e) {
            totalFee = 0;
        }
        if (isEmpty(outTradeNo) || totalFee <= 0) {
            return result(0, "订单参数错误", null);
        }
        Map<String, String> order = new TreeMap<>();
        order.put("appid", wechatPay.get("appid").getAsString());
        order.put("partnerid", wechatPay.get("partnerid").getAsString());
        // The prepay id is made up here rather than obtained from WeChat Pay's unified order API,
        // so WeChat would not recognise it. The sign built below does follow WeChat Pay's MD5
        // app-sign rule.
        order.put("prepayid", "wx" + randomHex(16));
        order.put("package", "Sign=WXPay");
        order.put("noncestr", randomHex(16));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : order.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        signed.append("key=").append(wechatPay.get("key").getAsString());
        JsonObject obj = new JsonObject();
        obj.addProperty("appid", order.get("appid"));
        obj.addProperty("partnerid", order.get("partnerid"));
        obj.addProperty("prepayid", order.get("prepayid"));
        obj.addProperty("packageValue", order.get("package"));
        obj.addProperty("noncestr", order.get("noncestr"));
        obj.addProperty("timestamp", order.get("timestamp"));
        obj.addProperty("sign", md5(signed.toString()).toUpperCase(Locale.ROOT));
        return result(200, "下单成功", obj);
    }

    /** Trades a login code (each once) for an access token of the WeChat account. */
    private JsonObject wechatAccessToken(String code) {
        if (isEmpty(code)) {
            return wechatError(41008, "missing code");
        }
        // In this stub any non-empty code is accepted once and never expires, and every code
        // yields the one configured account's openid. WeChat instead rejects codes it did not
        // issue and codes that have lapsed.
        if (!usedWechatCodes.add(code)) {
            return wechatError(40163, "code been used");
        }
        String openid = wechatAccount.get("openid").getAsString();
        String token = randomHex(32);
        wechatTokens.put(token, openid);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        // WeChat lets the token lapse after these 7200 seconds, but this stub never removes an
        // entry from wechatTokens, so a token keeps working for the server's whole run.
        answer.addProperty("expires_in", 7200);
        // The refresh token is random and not stored, so nothing here can redeem it.
        answer.addProperty("refresh_token", randomHex(32));
        answer.addProperty("openid", openid);
        answer.addProperty("scope", "snsapi_userinfo");
        return answer;
    }

    /** The account's profile, for a token this server issued to that openid. */
    private JsonObject wechatUserInfo(String token, String openid) {
        if (isEmpty(token) || openid == null || !openid.equals(wechatTokens.get(token))) {
            return wechatError(40001, "invalid credential, access_token is invalid or not latest");
        }
        // WeChat's real profile answer also carries fields such as sex, headimgurl and privilege.
        // This stub returns only openid and nickname and ignores any lang field.
        JsonObject answer = new JsonObject();
        answer.addProperty("openid", openid);
        answer.addProperty("nickname", wechatAccount.get("nickname").getAsString());
        return answer;
    }

    private static JsonObject wechatError(int errcode, String errmsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", errcode);
        answer.addProperty("errmsg", errmsg);
        return answer;
    }

    /** The user as the app's User model reads it; a plan past its deadline is no longer VIP. */
    private JsonObject userJson(Account account) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JsonObject user = new JsonObject();
        user.addProperty("appid", account.appid);
        user.addProperty("username", account.username);
        user.addProperty("nickName", account.nickName);
        user.addProperty("loginType", account.loginType);
        user.addProperty("createDate", format.format(new Date(account.createDate)));
        long now = System.currentTimeMillis();
        boolean vip = account.vipDeadline == -1 || account.vipDeadline > now;
        user.addProperty("isVip", vip ? 1 : 0);
        if (vip) {
            user.addProperty("vipType", account.vipType);
            user.addProperty("orderNo", account.orderNo);
            if (account.vipDeadline > 0) {
                user.addProperty("vipDay", String.valueOf((account.vipDeadline - now + DAY_MS - 1) / DAY_MS));
                user.addProperty("vipDeadline", format.format(new Date(account.vipDeadline)));
            }
        }
        return user;
    }

    private static JsonObject result(int code, String msg, JsonElement obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (obj != null) {
            answer.add("obj", obj);
        }
        return answer;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One user; password is kept as the client sent it (the app sends an MD5). */
    private static final class Account {
        String appid;
        String username;
        String password;
        String nickName;
        String loginType;
        long createDate;
        String vipType;
        String orderNo;
        /** 0 never VIP, -1 lifetime, else the plan's end in ms. */
        long vipDeadline;
    }
}
