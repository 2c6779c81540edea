/*
 * Stand-in for the SDK's server (sign-in and billing), which is not here: a small HTTP server on
 * this machine with the endpoints the SDK calls, keeping its accounts, codes and orders in memory.
 * It sends no SMS: it prints each code it makes. Pay answers "not paid" unless a test's own call
 * to answerPaid(true) says otherwise. It also serves a plain stand-in for the game page.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SdkServer {
    public static final int PORT = 8650;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> boundPhones = new HashMap<>();
    private final Set<String> unpaidServers = new HashSet<>();
    private boolean paid;

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
    }

    public void start() {
        server.start();
        System.out.println("[SdkServer] listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether pay answers paid; only a test sets it. */
    public synchronized void answerPaid(boolean paid) {
        this.paid = paid;
    }

    /** The last code made for a phone and not yet used: what the SMS would have said. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String body;
        String type = "application/json";
        switch (path) {
            case "/phone/code": body = phoneCode(form.get("phone")); break;
            case "/phone/codeLogin": body = codeLogin(form.get("phone"), form.get("code")); break;
            case "/phone/login": body = phoneLogin(form.get("phone")); break;
            case "/phone/bind": body = bindPhone(form); break;
            case "/bill/checkFail": body = checkFailBill(form.get("serverId")); break;
            case "/pay/order": body = pay(form); break;
            default:
                type = "text/html";
                body = "<html><body><h1>游戏页面（替身）</h1></body></html>";
        }
        System.out.println("[SdkServer] " + path + " " + form + " -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String phoneCode(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return answer("0", "168");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SdkServer] SMS code for " + phone + ": " + code);
        return answer("1", "100");
    }

    /** Uses up the phone's code; false when it is not the one made for that phone. */
    private boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private String codeLogin(String phone, String code) {
        if (!takeCode(phone, code)) {
            return answer("0", "170");
        }
        boolean isNew = !accounts.containsKey(phone);
        if (isNew) {
            accounts.put(phone, "u" + (100000 + accounts.size()));
        }
        return answer("1", "100", "Sdkuid", accounts.get(phone), "Isnew", isNew ? "1" : "0");
    }

    private String phoneLogin(String phone) {
        String uid = accounts.get(phone);
        return uid == null ? answer("0", "111") : answer("1", "100", "Sdkuid", uid);
    }

    private String bindPhone(Map<String, String> form) {
        String phone = form.get("phone");
        if (boundPhones.containsKey(phone)) {
            return answer("0", "175");
        }
        if (!takeCode(phone, form.get("code"))) {
            return answer("0", "170");
        }
        String username = form.get("Username");
        boundPhones.put(phone, username == null || username.isEmpty() ? "device:" + form.get("Uuid") : "user:" + username);
        return answer("1", "100");
    }

    /** fbflag: an order on this server was left unpaid; payment is open; rating is off. */
    private String checkFailBill(String serverId) {
        return answer("1", "100", "fbflag", unpaidServers.contains(serverId) ? "1" : "0",
                "rateFlag", "0", "paymentflag", "1");
    }

    private String pay(Map<String, String> form) {
        if (!paid) {
            unpaidServers.add(form.get("serverId"));
            return answer("0", "180");
        }
        unpaidServers.remove(form.get("serverId"));
        return answer("1", "100");
    }

    private static String answer(String status, String code, String... more) {
        StringBuilder json = new StringBuilder("{\"Status\":\"" + status + "\",\"Code\":\"" + code + "\"");
        for (int i = 0; i < more.length; i += 2) {
            json.append(",\"").append(more[i]).append("\":\"").append(more[i + 1]).append('"');
        }
        return json.append('}').toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
