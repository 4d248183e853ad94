// Stands in for the company's app server: cloud (/bokaiyun-api), gateway (/gateway), legacy connector (/bokaiyun) and files.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Run alone: {@code java stubs/server/appserver/AppServer.java PORT}; from tests: {@code AppServer.start(0)}.
 * Data comes from data.txt in {@code stubs/server/appserver/} (or the folder in the system property
 * {@code appserver.dir}); all state lives in memory per instance.
 */
public class AppServer {

    static final int OK = 0;
    static final int MISSING_PARAMETER = 40000;
    static final int WRONG_PASSWORD = 40001;
    static final int GATEWAY_ACCOUNT = 40010;
    static final int INVALID_TOKEN = 40020;
    static final int NO_TRIAL = 40030;
    static final int UNKNOWN_EMAIL = 40040;
    static final int WRONG_CAPTCHA = 40041;
    static final int UNKNOWN_ACCOUNT = 40042;

    static final long TOKEN_LIFETIME = 7L * 24 * 3600 * 1000;

    static class Company {
        String id, name, appkey;
    }

    static class Account {
        String kind; // cloud or gateway
        String mobile, userName, password, email;
        Company company;
        boolean trial;
    }

    static class Connector {
        String user, password, authCode;
        Company company;
        boolean trial;
    }

    static class Device {
        Company company;
        String name, assetType, modelNumber, serialNumber, state, latitude, longitude, desc;
        List<String> history = new ArrayList<>();
    }

    static class Session {
        Account account;
        long expire;
    }

    static class Reply {
        int status;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dir;

    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> authCodes = new LinkedHashMap<>();
    private final List<Connector> connectors = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private int versionCode;
    private String versionName = "";
    private String versionNotes = "";

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>(); // account mobile -> captcha
    private final List<Map<String, String>> applications = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private AppServer(int port) throws IOException {
        dir = new File(System.getProperty("appserver.dir", "stubs/server/appserver"));
        load(new File(dir, "data.txt"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        AppServer appServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(appServer.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** As the server's admin would: status is online, offline, alarm or inactive. */
    public synchronized void setDeviceStatus(String deviceName, String status) {
        Device device = devices.get(deviceName);
        if (device == null) {
            throw new IllegalArgumentException("unknown device " + deviceName);
        }
        if (!"online".equals(status) && !"offline".equals(status) && !"alarm".equals(status) && !"inactive".equals(status)) {
            throw new IllegalArgumentException("unknown status " + status);
        }
        device.state = status;
        device.history.add(now() + " " + status);
    }

    /** As the server's admin would: the version offered to the app. */
    public synchronized void setVersion(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    /** As the connector's admin would: no trial account is offered any more (/bokaiyun/try/use answers an error). */
    public synchronized void withdrawTrial() {
        connectors.removeIf(c -> c.trial);
    }

    /** As the account holder reading their mailbox would: the captcha last mailed to that address, or null. */
    public synchronized String captchaMailedTo(String email) {
        for (Account a : accounts) {
            if (email.equalsIgnoreCase(a.email)) {
                return captchas.get(a.mobile);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ data file

    private void load(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "company": {
                    Company c = new Company();
                    c.id = f[1];
                    c.name = f[2];
                    c.appkey = f[3];
                    companies.put(c.id, c);
                    break;
                }
                case "cloud":
                case "gateway":
                case "trial": {
                    Account a = new Account();
                    a.kind = "cloud".equals(f[0]) ? "cloud" : "gateway";
                    a.trial = "trial".equals(f[0]);
                    if ("cloud".equals(f[0])) {
                        a.mobile = f[1];
                        a.userName = f[2];
                    } else {
                        a.userName = f[1];
                        a.mobile = f[2];
                    }
                    a.password = f[3];
                    a.email = f[4];
                    a.company = company(f[5]);
                    accounts.add(a);
                    break;
                }
                case "authcode":
                    authCodes.put(f[1], f[2]);
                    break;
                case "connector":
                case "connectortrial": {
                    Connector c = new Connector();
                    c.user = f[1];
                    c.password = f[2];
                    c.authCode = f[3];
                    c.company = company(f[4]);
                    c.trial = "connectortrial".equals(f[0]);
                    connectors.add(c);
                    break;
                }
                case "device": {
                    Device d = new Device();
                    d.company = company(f[1]);
                    d.name = f[2];
                    d.assetType = f[3];
                    d.modelNumber = f[4];
                    d.serialNumber = f[5];
                    d.state = f[6];
                    d.latitude = "-".equals(f[7]) ? "" : f[7];
                    d.longitude = "-".equals(f[8]) ? "" : f[8];
                    d.desc = f[9];
                    d.history.add(now() + " " + d.state);
                    devices.put(d.name, d);
                    break;
                }
                case "version":
                    versionCode = Integer.parseInt(f[1]);
                    versionName = f[2];
                    versionNotes = f[3].replace("\\n", "\n");
                    break;
                default:
                    throw new IOException("unknown record in " + file + ": " + line);
            }
        }
    }

    private Company company(String id) throws IOException {
        Company c = companies.get(id);
        if (c == null) {
            throw new IOException("unknown company " + id);
        }
        return c;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A proxied request carries an absolute URI; only its path and query count.
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Reply reply;
            synchronized (this) {
                reply = route(path, params);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(key, value);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Reply route(String path, Map<String, String> p) throws IOException {
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()));
        }
        if ("/photo/t1.png".equals(path)) {
            return file("share.png");
        }
        if (path.startsWith("/bokaiyun-api/") || path.startsWith("/gateway/")) {
            boolean cloud = path.startsWith("/bokaiyun-api/");
            String sub = decode(path.substring(cloud ? "/bokaiyun-api".length() : "/gateway".length()));
            boolean en = sub.endsWith("En");
            if (en) {
                sub = sub.substring(0, sub.length() - 2);
            }
            Reply reply = cloud ? cloud(sub, p, en) : gateway(sub, p, en);
            if (reply != null) {
                return reply;
            }
        }
        if (path.startsWith("/bokaiyun/")) {
            Reply reply = legacy(path.substring("/bokaiyun/".length()).split("/", -1));
            if (reply != null) {
                return reply;
            }
        }
        return new Reply(404, "application/json;charset=UTF-8", utf8(answer(404, "Not Found", null)));
    }

    private Reply file(String name) throws IOException {
        if (!"splash.png".equals(name) && !"share.png".equals(name) && !"update.apk".equals(name)) {
            return new Reply(404, "text/plain", utf8("Not Found"));
        }
        String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        return new Reply(200, type, Files.readAllBytes(new File(dir, name).toPath()));
    }

    // ------------------------------------------------------------------ cloud (/bokaiyun-api)

    private Reply cloud(String path, Map<String, String> p, boolean en) {
        switch (path) {
            case "/api/app/login": {
                String mobile = p.get("mobile");
                String password = p.get("password");
                if (isEmpty(mobile) || isEmpty(password)) {
                    return json(MISSING_PARAMETER, text(en, "参数不完整", "Missing parameters"), null);
                }
                Account account = null;
                for (Account a : accounts) {
                    if (mobile.equals(a.mobile)) {
                        account = a;
                    }
                }
                if (account != null && "gateway".equals(account.kind)) {
                    return json(GATEWAY_ACCOUNT, text(en, "该账号为网关账号，请使用网关登录", "This is a gateway account, please log in to the gateway"), null);
                }
                if (account == null || !account.password.equals(password)) {
                    return json(WRONG_PASSWORD, text(en, "账号或密码错误", "Wrong account or password"), null);
                }
                return json(OK, text(en, "登录成功", "Login successful"), loginData(account, true));
            }
            case "/api/app/userInfo":
                return userInfo(p, "cloud", en);
            case "/api/app/queryDevice":
                return queryDevice(p, "cloud", en);
            case "/api/app/addFun":
                return addFun(p, "cloud", en, "/bokaiyun-api/page/app/addFun");
            default:
                if (path.startsWith("/page/app/")) {
                    return page(path.substring("/page/app/".length()), p, "cloud", en);
                }
                return null;
        }
    }

    // ------------------------------------------------------------------ gateway (/gateway)

    private Reply gateway(String path, Map<String, String> p, boolean en) {
        switch (path) {
            case "/api/v1/app/login": {
                String username = p.get("username");
                String password = p.get("password");
                if (isEmpty(username) || isEmpty(password)) {
                    return json(MISSING_PARAMETER, text(en, "参数不完整", "Missing parameters"), null);
                }
                Account account = null;
                for (Account a : accounts) {
                    if ("gateway".equals(a.kind) && (username.equals(a.userName) || username.equals(a.mobile))) {
                        account = a;
                    }
                }
                if (account == null || !account.password.equals(password)) {
                    return json(WRONG_PASSWORD, text(en, "账号或密码错误", "Wrong account or password"), null);
                }
                return json(OK, text(en, "登录成功", "Login successful"), loginData(account, false));
            }
            case "/api/v1/app/tryout":
                for (Account a : accounts) {
                    if (a.trial) {
                        return json(OK, text(en, "试用账号登录成功", "Logged in with the trial account"), loginData(a, false));
                    }
                }
                return json(NO_TRIAL, text(en, "暂无试用账号", "No trial account available"), null);
            case "/api/v1/app/userInfo":
                return userInfo(p, "gateway", en);
            case "/api/v1/app/queryDevice":
                return queryDevice(p, "gateway", en);
            case "/api/v1/app/addFun":
                return addFun(p, "gateway", en, "/gateway/page/v1/app/addFun");
            case "/api/v1/app/splash": {
                // The app asks here after either login kind, so any valid token gets the ad.
                Map<String, Object> data = new LinkedHashMap<>();
                if (session(p.get("token"), null) != null) {
                    data.put("cmd", 1);
                    data.put("displayTime", 3000);
                    data.put("photoUrl", url() + "/files/splash.png");
                } else {
                    data.put("cmd", 0);
                }
                return json(OK, text(en, "成功", "Success"), data);
            }
            case "/api/v1/app/apply": {
                String[] keys = {"enterprisename", "username", "useremail", "usercontactnumber", "userposition", "appkey"};
                for (int i = 0; i < 4; i++) {
                    if (isEmpty(p.get(keys[i]))) {
                        return json(MISSING_PARAMETER, text(en, "参数不完整", "Missing parameters"), null);
                    }
                }
                Map<String, String> application = new LinkedHashMap<>();
                for (String key : keys) {
                    application.put(key, p.getOrDefault(key, ""));
                }
                // The app sends a leading "+" of the phone number as "plus".
                application.put("usercontactnumber", application.get("usercontactnumber").replaceFirst("^plus", "+"));
                application.put("time", now());
                applications.add(application);
                return json(OK, text(en, "申请已提交，我们会尽快与您联系", "Your application has been submitted, we will contact you soon"), null);
            }
            case "/api/v1/app/getEmailCaptcha": {
                String email = p.get("email");
                if (isEmpty(email)) {
                    return json(MISSING_PARAMETER, text(en, "参数不完整", "Missing parameters"), null);
                }
                Account account = null;
                for (Account a : accounts) {
                    if (email.trim().equalsIgnoreCase(a.email)) {
                        account = a;
                    }
                }
                if (account == null) {
                    return json(UNKNOWN_EMAIL, text(en, "该邮箱未注册", "This e-mail address is not registered"), null);
                }
                String captcha = String.format("%06d", random.nextInt(1000000));
                captchas.put(account.mobile, captcha);
                // The "e-mail": printed, so a user of the start can read it
                System.out.println("app server stand-in: mail to " + account.email + ": captcha " + captcha);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("mobile", account.mobile);
                return json(OK, text(en, "验证码已发送到您的邮箱", "The captcha has been sent to your e-mail"), data);
            }
            case "/api/v1/app/retrievePassword": {
                String mobile = p.get("mobile");
                String password = p.get("password");
                String captcha = p.get("captcha");
                if (isEmpty(mobile) || isEmpty(password) || isEmpty(captcha)) {
                    return json(MISSING_PARAMETER, text(en, "参数不完整", "Missing parameters"), null);
                }
                Account account = null;
                for (Account a : accounts) {
                    if (mobile.equals(a.mobile)) {
                        account = a;
                    }
                }
                if (account == null) {
                    return json(UNKNOWN_ACCOUNT, text(en, "账号不存在", "The account does not exist"), null);
                }
                if (!captcha.equals(captchas.get(mobile))) {
                    return json(WRONG_CAPTCHA, text(en, "验证码错误或已失效", "The captcha is wrong or no longer valid"), null);
                }
                captchas.remove(mobile);
                account.password = password;
                return json(OK, text(en, "密码修改成功", "Password changed"), null);
            }
            case "/api/v1/app/version": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("versionCode", versionCode);
                data.put("versionName", versionName);
                data.put("addFun", versionNotes);
                data.put("apkUrl", url() + "/files/update.apk");
                return json(OK, text(en, "成功", "Success"), data);
            }
            default:
                if (path.startsWith("/page/v1/app/")) {
                    return page(path.substring("/page/v1/app/".length()), p, "gateway", en);
                }
                return null;
        }
    }

    // ------------------------------------------------------------------ shared by cloud and gateway

    private Map<String, Object> loginData(Account account, boolean withAppkey) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        session.account = account;
        session.expire = System.currentTimeMillis() + TOKEN_LIFETIME;
        sessions.put(token, session);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(session.expire)));
        data.put("companyName", account.company.name);
        data.put("mobile", account.mobile);
        data.put("userName", account.userName);
        if (withAppkey) {
            data.put("companyAppkey", account.company.appkey);
        }
        return data;
    }

    /** The session of a valid token of that kind of account (any kind when kind is null), else null. */
    private Session session(String token, String kind) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            return null;
        }
        if (session.expire < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        if (kind != null && !kind.equals(session.account.kind)) {
            return null;
        }
        return session;
    }

    private Reply invalidToken(boolean en) {
        return json(INVALID_TOKEN, accountError(en), null);
    }

    private static String accountError(boolean en) {
        return text(en, "账号异常，请重新登录", "Account error, please log in again");
    }

    private Reply userInfo(Map<String, String> p, String kind, boolean en) {
        Session session = session(p.get("token"), kind);
        if (session == null) {
            return invalidToken(en);
        }
        Account a = session.account;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("companyAppkey", a.company.appkey);
        data.put("companyName", a.company.name);
        data.put("mobile", a.mobile);
        data.put("userName", a.userName);
        return json(OK, text(en, "成功", "Success"), data);
    }

    private Reply queryDevice(Map<String, String> p, String kind, boolean en) {
        Session session = session(p.get("token"), kind);
        if (session == null) {
            return invalidToken(en);
        }
        return json(OK, text(en, "成功", "Success"), deviceList(session.account.company));
    }

    private Reply addFun(Map<String, String> p, String kind, boolean en, String pagePath) {
        if (session(p.get("token"), kind) == null) {
            return invalidToken(en);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("funName", text(en, "客户功能", "Client functions"));
        data.put("url", url() + pagePath);
        return json(OK, text(en, "成功", "Success"), data);
    }

    private List<Object> deviceList(Company company) {
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.company == company) {
                list.add(deviceJson(d));
            }
        }
        return list;
    }

    /** One record with the fields of both device models (QueryDeviceInfo and DeviceCreatDataInfo). */
    private static Map<String, Object> deviceJson(Device d) {
        boolean connected = "online".equals(d.state) || "alarm".equals(d.state);
        boolean alerted = "alarm".equals(d.state);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", d.name);
        m.put("assetType", d.assetType);
        m.put("modelNumber", d.modelNumber);
        m.put("serialNumber", d.serialNumber);
        m.put("isConnected", connected ? "true" : "false");
        m.put("isAlerted", alerted ? "true" : "false");
        m.put("location", d.latitude.isEmpty() ? ""
                : "{\"latitude\":\"" + d.latitude + "\",\"longitude\":\"" + d.longitude + "\"}");
        m.put("deviceName", d.name);
        m.put("deviceType", d.assetType);
        m.put("deviceModelNumber", d.modelNumber);
        m.put("deviceSerialNumber", d.serialNumber);
        m.put("deviceDesc", d.desc);
        m.put("deviceLatitude", d.latitude);
        m.put("deviceLongitude", d.longitude);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("status", connected ? "online" : d.state);
        m.put("deviceStatus", status);
        m.put("deviceAlarmStatus", alerted ? "1" : "0");
        return m;
    }

    // ------------------------------------------------------------------ device and client-function pages

    private Reply page(String name, Map<String, String> p, String kind, boolean en) {
        if (!"realTimeInfo".equals(name) && !"control".equals(name) && !"history".equals(name)
                && !"alarm".equals(name) && !"addFun".equals(name)) {
            return null;
        }
        Session session = session(p.get("token"), kind);
        StringBuilder body = new StringBuilder();
        String title;
        if (session == null) {
            title = text(en, "提示", "Notice");
            body.append("<script>alert(").append(quote(accountError(en))).append(");</script>");
        } else if ("addFun".equals(name)) {
            Account a = session.account;
            title = text(en, "客户功能", "Client functions");
            body.append("<h3>").append(html(a.company.name)).append("</h3>");
            body.append("<p>").append(html(text(en, "用户：", "User: ") + a.userName + " (" + a.mobile + ")")).append("</p>");
            body.append("<p>").append(html(text(en, "设备数量：", "Devices: ") + deviceList(a.company).size())).append("</p>");
        } else {
            Device d = devices.get(p.getOrDefault("deviceName", ""));
            if (d == null || d.company != session.account.company) {
                title = text(en, "设备不存在", "Device not found");
                body.append("<p>").append(html(title + ": " + p.getOrDefault("deviceName", ""))).append("</p>");
            } else {
                String stateText = stateText(d.state, en);
                if ("realTimeInfo".equals(name)) {
                    title = text(en, "实时信息", "Real-time information");
                    body.append("<h3>").append(html(d.name)).append("</h3><table>");
                    row(body, text(en, "类型", "Type"), d.assetType);
                    row(body, text(en, "型号", "Model"), d.modelNumber);
                    row(body, text(en, "序列号", "Serial number"), d.serialNumber);
                    row(body, text(en, "状态", "Status"), stateText);
                    row(body, text(en, "位置", "Location"), d.latitude.isEmpty() ? "-" : d.latitude + ", " + d.longitude);
                    row(body, text(en, "描述", "Description"), d.desc);
                    body.append("</table>");
                } else if ("control".equals(name)) {
                    title = text(en, "设备控制", "Control");
                    body.append("<h3>").append(html(d.name)).append("</h3>");
                    body.append("<p>").append(html(text(en, "当前状态：", "Current status: ") + stateText)).append("</p>");
                } else if ("history".equals(name)) {
                    title = text(en, "历史记录", "History");
                    body.append("<h3>").append(html(d.name)).append("</h3><ul>");
                    for (String entry : d.history) {
                        body.append("<li>").append(html(entry)).append("</li>");
                    }
                    body.append("</ul>");
                } else {
                    title = text(en, "告警信息", "Alarms");
                    body.append("<h3>").append(html(d.name)).append("</h3>");
                    body.append("<p>").append(html("alarm".equals(d.state) ? text(en, "设备告警中", "The device is alarming")
                            : text(en, "无告警", "No alarm"))).append("</p>");
                }
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + html(title) + "</title></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html;charset=UTF-8", utf8(page));
    }

    private static void row(StringBuilder body, String label, String value) {
        body.append("<tr><td>").append(html(label)).append("</td><td>").append(html(value)).append("</td></tr>");
    }

    private static String stateText(String state, boolean en) {
        switch (state) {
            case "online":
                return text(en, "在线", "Online");
            case "offline":
                return text(en, "离线", "Offline");
            case "alarm":
                return text(en, "告警", "Alarm");
            default:
                return text(en, "未激活", "Inactive");
        }
    }

    // ------------------------------------------------------------------ legacy connector (/bokaiyun)

    private Reply legacy(String[] raw) {
        String[] seg = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            seg[i] = decode(raw[i]);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (seg.length == 1 && "index".equals(seg[0])) {
            m.put("flag", "success");
            m.put("message", "bokaiyun connector");
        } else if (seg.length == 4 && "queryTocken".equals(seg[0]) && "Android".equals(seg[1]) && "ThingWorx".equals(seg[2])) {
            String thingWorx = authCodes.get(seg[3]);
            if (thingWorx != null) {
                m.put("flag", "success");
                m.put("message", thingWorx);
            } else {
                m.put("flag", "error");
                m.put("message", "授权码不存在");
            }
        } else if (seg.length == 4 && "login".equals(seg[0])) {
            Connector connector = null;
            for (Connector c : connectors) {
                if (c.authCode.equals(seg[1]) && c.user.equals(seg[2]) && c.password.equals(seg[3])) {
                    connector = c;
                }
            }
            if (connector != null) {
                m.put("status", "success");
                m.put("deviceInfoList", deviceList(connector.company));
            } else {
                m.put("status", "error");
            }
        } else if (seg.length == 2 && "try".equals(seg[0]) && "use".equals(seg[1])) {
            Connector trial = null;
            for (Connector c : connectors) {
                if (c.trial && trial == null) {
                    trial = c;
                }
            }
            if (trial != null) {
                m.put("status", "success");
                m.put("message", "试用账号登录成功");
                m.put("deviceInfoList", deviceList(trial.company));
                m.put("user", trial.user);
                m.put("password", trial.password);
                m.put("tocken", trial.authCode);
                m.put("thingWorxServer", authCodes.getOrDefault(trial.authCode, ""));
            } else {
                m.put("status", "error");
                m.put("message", "暂无试用账号");
            }
        } else if (seg.length == 1 && "update".equals(seg[0])) {
            m.put("versionCode", versionCode);
            m.put("versionName", versionName);
            m.put("description", versionNotes);
            m.put("downloadUrl", url() + "/files/update.apk");
        } else {
            return null;
        }
        return new Reply(200, "application/json;charset=UTF-8", utf8(toJson(m)));
    }

    // ------------------------------------------------------------------ JSON and text helpers

    private static Reply json(int code, String msg, Object data) {
        return new Reply(200, "application/json;charset=UTF-8", utf8(answer(code, msg, data)));
    }

    private static String answer(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return toJson(m);
    }

    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            sb.append(quote((String) value));
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                sb.append(quote(String.valueOf(e.getKey()))).append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            sb.append(quote(value.toString()));
        }
    }

    /** A JSON (and JavaScript) string literal. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '<':
                    // keeps "</script>" out of a string placed in a page
                    sb.append("\\u003c");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(boolean en, String zh, String english) {
        return en ? english : zh;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
