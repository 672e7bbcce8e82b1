// Stand-in of the app's backend, which can not be had: the HTTP side of its replacement (JDK
// HttpServer on 127.0.0.1). It serves every call of the backend contract (POST /Api/<Name>, rules in
// Store) and plain HTML stand-ins of the backend's web pages (GET /Page/<Name>[/<id>]), and has the
// Java calls that tests and tries use to make what no screen creates.
package com.evtavel.online.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CountDownLatch stopped = new CountDownLatch(1);

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Binds 127.0.0.1:port and answers requests, concurrently, until stop(). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        stopped.countDown();
    }

    /** Empties the store (users and all that is theirs, closes); settings are read again, stocks stay. */
    public void reset() {
        store.reset();
    }

    /** The close of a stock on a day ("yyyy-M-d"): up or down. It judges the forecasts of that day. */
    public void setClose(String stockCode, String day, boolean up) {
        store.setClose(stockCode, day, up);
    }

    public void addNotice(String userId, String title, String content) {
        store.addNotice(userId, title, content);
    }

    /** An income entry of now, amount in yuan (e.g. "12.50"). */
    public void addIncome(String userId, String amount) {
        store.addIncome(userId, amount);
    }

    /** The user's membership end ("yyyy-MM-dd"): a test's stand-in for a paid order. */
    public void setEndTime(String userId, String endTime) {
        store.setEndTime(userId, endTime);
    }

    public void setAppVersion(String versionCode, String url) {
        store.setAppVersion(versionCode, url);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        BackendServer server = start(port);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + port + "/");
        server.stopped.await();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/Api/") && method.equals("POST")) {
            api(exchange, path.substring("/Api/".length()));
        } else if (path.startsWith("/Page/") && method.equals("GET")) {
            page(exchange, path.substring("/Page/".length()));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
        }
    }

    private void api(HttpExchange exchange, String name) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            JsonElement body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (!body.isJsonObject()) {
                throw new Store.Refused("请求格式错误");
            }
            Object data = store.call(name, body.getAsJsonObject());
            if (data == Store.UNKNOWN) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
                return;
            }
            reply.put("Status", 200);
            reply.put("ErrorMessage", "");
            reply.put("Data", data);
        } catch (Store.Refused | JsonParseException e) {
            reply.put("Status", 400);
            reply.put("ErrorMessage", e instanceof Store.Refused ? e.getMessage() : "请求格式错误");
            reply.put("Data", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("Status", 500);
            reply.put("ErrorMessage", "服务器错误");
            reply.put("Data", null);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply));
    }

    private void page(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/", -1);
        String id = parts.length > 1 ? parts[1] : "";
        String title;
        String about;
        // "Name" for the pages of no one, "Name/" for the pages of a user or shop (the id may be empty)
        switch (parts.length == 1 ? parts[0] : parts.length == 2 ? parts[0] + "/" : "") {
            case "Help":
                title = "使用帮助";
                about = "注册登录后，可以发布股票次日涨跌的预测，查看预测榜单，关注其他用户，开通会员后开设店铺并发布店铺消息。";
                break;
            case "PrivacyPolicy":
                title = "隐私政策";
                about = "本应用只保存您注册时填写的手机号、昵称和密码，以及您发布的预测和店铺信息，不会提供给第三方。";
                break;
            case "AboutUs":
                title = "关于我们";
                about = "股票涨跌预测与交流的应用。";
                break;
            case "Download":
                title = "应用下载";
                about = "最新版本：" + store.appVersion().split("\\|")[0];
                break;
            case "AddressList/":
                title = "收货地址";
                about = "用户：" + who(store.userName(id), id);
                break;
            case "UserOrderList/":
                title = "我的订单";
                about = "用户：" + who(store.userName(id), id);
                break;
            case "GoodsList/":
                title = "商品列表";
                about = "用户：" + who(store.userName(id), id);
                break;
            case "RollOutList/":
                title = "转出记录";
                about = "用户：" + who(store.userName(id), id);
                break;
            case "ShopOrderList/": {
                String userId = query(exchange, "userid");
                title = "店铺订单";
                about = "店铺：" + who(store.shopName(id), id) + "；查看者：" + who(store.userName(userId), userId);
                break;
            }
            default:
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
                return;
        }
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + html(about)
                + "</p><p>（后台网页的替身：原后台无法获得。）</p></body></html>");
    }

    private static String who(String name, String id) {
        return name != null ? name : "未知（ID " + id + "）";
    }

    private static String query(HttpExchange exchange, String key) {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equalsIgnoreCase(key)) {
                    return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                }
            }
        }
        return "";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
