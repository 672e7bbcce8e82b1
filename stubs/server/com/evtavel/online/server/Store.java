// Stand-in of the app's backend, which can not be had: its in-memory store (users, shops, shop
// messages, follows, forecasts, stock closes, notices, income entries, pay orders), its settings and
// stocks (settings.properties and stocks.txt beside this file) and the rules of every call of the
// backend contract.
package com.evtavel.online.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Store {

    /** A call refused by a rule: its message is the Chinese ErrorMessage. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** What call() answers for a name that is not a call of the contract. */
    static final Object UNKNOWN = new Object();

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static class Row {
        String id;
        LocalDateTime createTime;
    }

    static class User extends Row {
        String userName, telephone, password, sex, prdName, phoneModel;
        String isAllowMsg = "Y", registrationId = "", endTime;
        LocalDate resetDay;
    }

    static class Shop extends Row {
        String userId, shopName, city, telephone, address, remark;
    }

    static class Message extends Row {
        String shopId, title, content;
    }

    static class Focus {
        String userId, focusMan;
    }

    static class Forecast extends Row {
        String userId, stockCode, isUp, remark;
        LocalDate day;
    }

    static class Notice extends Row {
        String userId, title, content;
    }

    static class Income extends Row {
        String userId;
        BigDecimal amount;
    }

    static class Order extends Row {
        String userId, totalFee, payType;
        int month;
        boolean paid;
    }

    /** Newest first: CreateTime desc, ties by id desc. */
    static final Comparator<Row> NEWEST = new Comparator<Row>() {
        @Override
        public int compare(Row a, Row b) {
            int c = b.createTime.compareTo(a.createTime);
            return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
        }
    };

    private final Properties settings = new Properties();
    private final Map<String, String> stocks = new LinkedHashMap<>();
    private final Random random = new Random();
    private long lastId;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Shop> shops = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Focus> follows = new ArrayList<>();
    private final List<Forecast> forecasts = new ArrayList<>();
    private final Map<String, Boolean> closes = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Income> incomes = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();

    Store() {
        loadSettings();
        try (BufferedReader r = resource("stocks.txt")) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split(",", 2);
                stocks.put(p[0].trim(), p[1].trim());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadSettings() {
        try (Reader r = resource("settings.properties")) {
            settings.clear();
            settings.load(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BufferedReader resource(String name) {
        return new BufferedReader(new InputStreamReader(Store.class.getResourceAsStream(name), StandardCharsets.UTF_8));
    }

    // ---- the server's own Java calls (tests and tries) ----

    /** Empties the store and reads the settings file again; the stocks stay. */
    synchronized void reset() {
        lastId = 0;
        users.clear();
        shops.clear();
        messages.clear();
        follows.clear();
        forecasts.clear();
        closes.clear();
        notices.clear();
        incomes.clear();
        orders.clear();
        loadSettings();
    }

    synchronized void setClose(String stockCode, String day, boolean up) {
        closes.put(stockCode + "|" + parseDay(day), up);
    }

    synchronized void addNotice(String userId, String title, String content) {
        Notice n = row(new Notice());
        n.userId = user(userId).id;
        n.title = title;
        n.content = content;
        notices.add(n);
    }

    synchronized void addIncome(String userId, String amount) {
        Income i = row(new Income());
        i.userId = user(userId).id;
        i.amount = new BigDecimal(amount);
        incomes.add(i);
    }

    synchronized void setEndTime(String userId, String endTime) {
        user(userId).endTime = parseDay(endTime).format(DAY);
    }

    synchronized void setAppVersion(String versionCode, String url) {
        settings.setProperty("AppVersion", versionCode + "|" + url);
    }

    synchronized String appVersion() {
        return settings.getProperty("AppVersion");
    }

    synchronized String userName(String id) {
        User u = users.get(id);
        return u == null ? null : u.userName;
    }

    synchronized String shopName(String id) {
        for (Shop s : shops) {
            if (s.id.equals(id)) {
                return s.shopName;
            }
        }
        return null;
    }

    // ---- the calls of the contract ----

    /** Answers the call's Data, throws Refused, or answers UNKNOWN for a name that is no call. */
    synchronized Object call(String name, JsonObject b) {
        LocalDate today = LocalDate.now();
        switch (name) {
            case "UserReg": {
                if (byTelephone(s(b, "Telephone")) != null) {
                    throw new Refused("该手机号已注册");
                }
                User u = row(new User());
                u.telephone = s(b, "Telephone");
                u.userName = s(b, "Name");
                u.password = s(b, "Password");
                u.sex = s(b, "Sex");
                u.prdName = s(b, "PrdName");
                u.phoneModel = s(b, "PhoneModel");
                u.endTime = u.createTime.format(TIME);
                users.put(u.id, u);
                return userJson(u);
            }
            case "UserLogin": {
                User u = byTelephone(s(b, "Telephone"));
                if (u == null || !u.password.equals(s(b, "Password"))) {
                    throw new Refused("手机号或密码错误");
                }
                return userJson(u);
            }
            case "CheckTelephone":
                return userJson(registered(s(b, "Telephone")));
            case "ResetPwd": {
                User u = registered(s(b, "Telephone"));
                if (today.equals(u.resetDay)) {
                    throw new Refused("今天已重置过密码，请明天再试");
                }
                u.password = String.format("%06d", random.nextInt(1000000));
                u.resetDay = today;
                System.out.println("SMS to " + u.telephone + ": " + u.password);
                return userJson(u);
            }
            case "GetQQGroup":
                return settings.getProperty("QQGroup");
            case "GetUserInfo":
                return userJson(user(s(b, "UserID")));
            case "UserEdit": {
                User u = user(s(b, "UserID"));
                if (b.has("Name")) {
                    u.userName = s(b, "Name");
                }
                if (b.has("IsAllowMsg")) {
                    u.isAllowMsg = s(b, "IsAllowMsg");
                }
                if (b.has("RegistrationID")) {
                    u.registrationId = s(b, "RegistrationID");
                }
                return userJson(u);
            }
            case "DelUser": {
                final User u = user(s(b, "UserID"));
                Map<String, Object> reply = userJson(u);
                final Shop shop = shopOf(u.id);
                if (shop != null) {
                    messages.removeIf(m -> m.shopId.equals(shop.id));
                    shops.remove(shop);
                }
                follows.removeIf(f -> f.userId.equals(u.id) || f.focusMan.equals(u.id));
                forecasts.removeIf(f -> f.userId.equals(u.id));
                notices.removeIf(n -> n.userId.equals(u.id));
                incomes.removeIf(i -> i.userId.equals(u.id));
                orders.removeIf(o -> o.userId.equals(u.id));
                users.remove(u.id);
                return reply;
            }
            case "GetShop": {
                Shop shop = shopOf(s(b, "UserID"));
                return shop == null ? null : map("ID", shop.id, "UserID", shop.userId, "ShopName", shop.shopName,
                        "City", shop.city, "Telephone", shop.telephone, "Address", shop.address, "Remark", shop.remark);
            }
            case "CreateShop": {
                User u = user(s(b, "UserID"));
                if (!isVip(u)) {
                    throw new Refused("开通店铺需要会员，请先充值");
                }
                if (shopOf(u.id) != null) {
                    throw new Refused("店铺已存在");
                }
                Shop shop = row(new Shop());
                shop.userId = u.id;
                shop.shopName = u.userName + "的店铺";
                shop.city = "";
                shop.telephone = u.telephone;
                shop.address = "";
                shop.remark = "";
                shops.add(shop);
                return true;
            }
            case "ShopEdit": {
                Shop shop = ownShop(user(s(b, "UserID")));
                if (b.has("ShopName")) {
                    shop.shopName = s(b, "ShopName");
                }
                if (b.has("City")) {
                    shop.city = s(b, "City");
                }
                if (b.has("Telephone")) {
                    shop.telephone = s(b, "Telephone");
                }
                if (b.has("Address")) {
                    shop.address = s(b, "Address");
                }
                if (b.has("Remark")) {
                    shop.remark = s(b, "Remark");
                }
                return true;
            }
            case "ShopMessageEdit": {
                User u = user(s(b, "UserID"));
                Shop shop = ownShop(u);
                if (!isVip(u)) {
                    throw new Refused("会员已到期，请先充值");
                }
                Message m = row(new Message());
                m.shopId = shop.id;
                m.title = s(b, "Title");
                m.content = s(b, "Content");
                messages.add(m);
                return true;
            }
            case "GetShopMessageList": {
                final Shop shop = shopOf(s(b, "UserID"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Message m : page(filter(messages, m -> shop != null && m.shopId.equals(shop.id)), b)) {
                    rows.add(map("ID", m.id, "Title", m.title, "Content", m.content, "CreateTimeStr", m.createTime.format(TIME)));
                }
                return rows;
            }
            case "GetFragmentShopMessageList": {
                final String word = s(b, "KeyWord");
                final String city = s(b, "City");
                List<Message> found = filter(messages, m -> {
                    Shop shop = shopById(m.shopId);
                    return (m.title.contains(word) || m.content.contains(word) || shop.shopName.contains(word))
                            && (city.isEmpty() || city.equals("全部") || city.equals(shop.city));
                });
                if ("Old".equals(s(b, "Order"))) {
                    found.sort(NEWEST.reversed());
                }
                return messageRows(page(found, b));
            }
            case "GetMyShopFocusList": {
                final Set<String> followed = followedBy(s(b, "UserID"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Shop shop : page(filter(shops, x -> followed.contains(x.userId)), b)) {
                    List<Message> own = filter(messages, m -> m.shopId.equals(shop.id));
                    Message newest = own.isEmpty() ? null : own.get(0);
                    rows.add(map("ShopID", shop.id, "UserID", shop.userId, "UserName", users.get(shop.userId).userName,
                            "ShopName", shop.shopName, "City", shop.city,
                            "Title", newest == null ? "" : newest.title, "Content", newest == null ? "" : newest.content,
                            "CreateTimeStr", shop.createTime.format(TIME)));
                }
                return rows;
            }
            case "GetMyFocusShopMessageList": {
                final Set<String> followed = followedBy(s(b, "UserID"));
                return messageRows(page(filter(messages, m -> followed.contains(shopById(m.shopId).userId)), b));
            }
            case "EditFocus": {
                String userId = user(s(b, "UserID")).id;
                String focusMan = user(s(b, "FocusMan")).id;
                if (!"Y".equals(s(b, "IsValid"))) {
                    follows.removeIf(f -> f.userId.equals(userId) && f.focusMan.equals(focusMan));
                } else if (!followedBy(userId).contains(focusMan)) {
                    Focus f = new Focus();
                    f.userId = userId;
                    f.focusMan = focusMan;
                    follows.add(f);
                }
                return true;
            }
            case "CheckFocus":
                return followedBy(s(b, "UserID")).contains(s(b, "FocusMan"));
            case "GetDefaultDate": {
                LocalDate d = today.plusDays(1);
                while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                    d = d.plusDays(1);
                }
                return dayStr(d);
            }
            case "ForecastEdit": {
                User u = user(s(b, "UserID"));
                Forecast f;
                if (s(b, "ID").isEmpty()) {
                    f = new Forecast();
                } else {
                    f = forecast(s(b, "ID"));
                    if (!f.userId.equals(u.id)) {
                        throw new Refused("不能修改别人的预测");
                    }
                }
                if (!stocks.containsKey(s(b, "StockCode"))) {
                    throw new Refused("股票代码不存在");
                }
                if (s(b, "ForecastDay").isEmpty()) {
                    throw new Refused("请选择预测日期");
                }
                LocalDate day;
                try {
                    day = parseDay(s(b, "ForecastDay"));
                } catch (RuntimeException e) {
                    throw new Refused("预测日期格式不对");
                }
                if (f.id == null) {
                    row(f);
                    f.userId = u.id;
                    forecasts.add(f);
                }
                f.stockCode = s(b, "StockCode");
                f.isUp = "N".equals(s(b, "IsUp")) ? "N" : "Y";
                f.day = day;
                f.remark = s(b, "Remark");
                return true;
            }
            case "GetForecastDetail": {
                Forecast f = forecast(s(b, "ID"));
                return map("ID", f.id, "UserID", f.userId, "UserName", users.get(f.userId).userName,
                        "StockCode", f.stockCode, "StockName", stocks.get(f.stockCode), "IsUp", upText(f),
                        "ForecastDayStr", dayStr(f.day), "Remark", f.remark);
            }
            case "GetForecastList": {
                final String userId = s(b, "UserID");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Forecast f : page(filter(forecasts, f -> f.userId.equals(userId)), b)) {
                    Boolean right = judge(f);
                    rows.add(map("ID", f.id, "StockCode", f.stockCode, "StockName", stocks.get(f.stockCode),
                            "IsUp", upText(f), "ForecastDayStr", dayStr(f.day),
                            "Result", right == null ? "待定" : right ? "对" : "错"));
                }
                return rows;
            }
            case "GetForecastReportList": {
                final LocalDate from = today.minusDays(num(b, "DayType", 1) - 1);
                final Map<String, int[]> score = new HashMap<>();
                List<User> ranked = new ArrayList<>();
                for (User u : users.values()) {
                    int[] rc = rate(u.id, d -> !d.isBefore(from) && !d.isAfter(today));
                    if (rc[1] > 0) {
                        score.put(u.id, rc);
                        ranked.add(u);
                    }
                }
                ranked.sort(new Comparator<User>() {
                    @Override
                    public int compare(User x, User y) {
                        int[] a = score.get(x.id), c = score.get(y.id);
                        int r = Long.compare((long) c[0] * a[1], (long) a[0] * c[1]);
                        if (r == 0) {
                            r = Integer.compare(c[1], a[1]);
                        }
                        return r != 0 ? r : Long.compare(Long.parseLong(x.id), Long.parseLong(y.id));
                    }
                });
                List<Map<String, Object>> rows = new ArrayList<>();
                for (User u : page(ranked, b)) {
                    int[] rc = score.get(u.id);
                    rows.add(map("UserID", u.id, "UserName", u.userName, "ForecastCount", String.valueOf(rc[1]),
                            "AccuracyRate", percent(rc)));
                }
                return rows;
            }
            case "GetUserDetail":
                return map("AccuracyRateAllDay", percent(rate(s(b, "UserID"), d -> true)));
            case "GetMyIncome": {
                BigDecimal sum = BigDecimal.ZERO;
                for (Income i : incomes) {
                    if (i.userId.equals(s(b, "UserID")) && i.createTime.getYear() == today.getYear()
                            && i.createTime.getMonth() == today.getMonth()) {
                        sum = sum.add(i.amount);
                    }
                }
                return map("CurrMonthIncome", sum.setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
            case "SearchStock": {
                String word = s(b, "KeyWord");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map.Entry<String, String> stock : stocks.entrySet()) {
                    if (!stock.getKey().contains(word) && !stock.getValue().contains(word)) {
                        continue;
                    }
                    Forecast next = null;
                    for (Forecast f : forecasts) {
                        if (f.userId.equals(s(b, "UserID")) && f.stockCode.equals(stock.getKey()) && !f.day.isBefore(today)
                                && (next == null || f.day.isBefore(next.day))) {
                            next = f;
                        }
                    }
                    rows.add(map("StockCode", stock.getKey(), "StockName", stock.getValue(),
                            "ID", next == null ? null : next.id, "ForecastDayStr", next == null ? null : dayStr(next.day)));
                }
                return rows;
            }
            case "GetNoticeList": {
                final String userId = s(b, "UserID");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Notice n : page(filter(notices, n -> n.userId.equals(userId)), b)) {
                    rows.add(map("ID", n.id, "Title", n.title, "Content", n.content, "CreateTimeStr", n.createTime.format(TIME)));
                }
                return rows;
            }
            case "GetAppVersion":
                return settings.getProperty("AppVersion");
            case "GetEndTime": {
                LocalDateTime end = endTime(user(s(b, "UserID")));
                LocalDateTime now = LocalDateTime.now();
                return (end.isAfter(now) ? end : now).plusMonths(num(b, "Month", 0)).format(DAY);
            }
            case "CreatePayOrder": {
                User u = user(s(b, "UserID"));
                String payType = s(b, "PayType");
                if (!payType.equals("WX") && !payType.equals("ALI")) {
                    throw new Refused("不支持的支付方式");
                }
                Order o = row(new Order());
                o.userId = u.id;
                o.month = num(b, "Month", 0);
                o.totalFee = s(b, "TotalFee");
                o.payType = payType;
                orders.add(o);
                String timeStamp = String.valueOf(o.createTime.atZone(ZoneId.systemDefault()).toEpochSecond());
                if (payType.equals("ALI")) {
                    return map("OrderInfo", "app_id=" + settings.getProperty("AliAppID")
                            + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.id
                            + "&total_fee=" + o.totalFee + "&subject=" + encode("会员充值" + o.month + "个月")
                            + "&timestamp=" + encode(o.createTime.format(TIME)));
                }
                String appId = settings.getProperty("WxAppID");
                String partnerId = settings.getProperty("WxPartnerID");
                String prepayId = "wx" + o.createTime.format(STAMP) + String.format("%010d", Long.parseLong(o.id));
                String nonce = md5("order" + o.id + "@" + timeStamp);
                String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
                        + "&prepayid=" + prepayId + "&timestamp=" + timeStamp).toUpperCase();
                return map("AppID", appId, "PartnerID", partnerId, "PrepayID", prepayId, "Package", "Sign=WXPay",
                        "NonceStr", nonce, "TimeStamp", timeStamp, "Sign", sign);
            }
            default:
                return UNKNOWN;
        }
    }

    // ---- helpers ----

    /** A body value as text, numbers included; "" when absent or null. */
    private static String s(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject b, String key, int def) {
        try {
            return new BigDecimal(s(b, key).trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private <T extends Row> T row(T r) {
        r.id = String.valueOf(++lastId);
        r.createTime = LocalDateTime.now();
        return r;
    }

    /** The rows that pass, newest first. */
    private static <T extends Row> List<T> filter(List<T> rows, Predicate<T> test) {
        List<T> found = rows.stream().filter(test).collect(Collectors.toList());
        found.sort(NEWEST);
        return found;
    }

    /** The page Index (1-based) of PageSize rows. */
    private static <T> List<T> page(List<T> rows, JsonObject b) {
        int size = Math.max(1, num(b, "PageSize", 10));
        int from = (Math.max(1, num(b, "Index", 1)) - 1) * size;
        return from >= rows.size() ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new Refused("用户不存在");
        }
        return u;
    }

    private User byTelephone(String telephone) {
        for (User u : users.values()) {
            if (u.telephone.equals(telephone)) {
                return u;
            }
        }
        return null;
    }

    private User registered(String telephone) {
        User u = byTelephone(telephone);
        if (u == null) {
            throw new Refused("该手机号未注册");
        }
        return u;
    }

    private static LocalDateTime endTime(User u) {
        return u.endTime.length() <= 10 ? LocalDate.parse(u.endTime, DAY).atStartOfDay() : LocalDateTime.parse(u.endTime, TIME);
    }

    private static boolean isVip(User u) {
        return endTime(u).isAfter(LocalDateTime.now());
    }

    private Map<String, Object> userJson(User u) {
        List<Notice> own = filter(notices, n -> n.userId.equals(u.id));
        return map("ID", u.id, "UserName", u.userName, "Telephone", u.telephone, "IsVIP", isVip(u) ? "Y" : "N",
                "IsAllowMsg", u.isAllowMsg, "NoticeTimeStr", own.isEmpty() ? "" : own.get(0).createTime.format(TIME),
                "EndTime", u.endTime, "MonthFee", settings.getProperty("MonthFee"), "CreateTimeStr", u.createTime.format(TIME));
    }

    private Shop shopOf(String userId) {
        for (Shop s : shops) {
            if (s.userId.equals(userId)) {
                return s;
            }
        }
        return null;
    }

    private Shop ownShop(User u) {
        Shop shop = shopOf(u.id);
        if (shop == null) {
            throw new Refused("您还没有店铺，请先开通店铺");
        }
        return shop;
    }

    private Shop shopById(String id) {
        for (Shop s : shops) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private List<Map<String, Object>> messageRows(List<Message> page) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Message m : page) {
            Shop shop = shopById(m.shopId);
            rows.add(map("ShopID", shop.id, "UserID", shop.userId, "UserName", users.get(shop.userId).userName,
                    "ShopName", shop.shopName, "City", shop.city, "Title", m.title, "Content", m.content,
                    "CreateTimeStr", m.createTime.format(TIME)));
        }
        return rows;
    }

    private Set<String> followedBy(String userId) {
        return follows.stream().filter(f -> f.userId.equals(userId)).map(f -> f.focusMan).collect(Collectors.toSet());
    }

    private Forecast forecast(String id) {
        for (Forecast f : forecasts) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        throw new Refused("预测不存在");
    }

    /** True when the close of the forecast's day went its way, false when not, null when there is no close yet. */
    private Boolean judge(Forecast f) {
        Boolean up = closes.get(f.stockCode + "|" + f.day);
        return up == null ? null : up == f.isUp.equals("Y");
    }

    /** {right, judged} over the user's forecasts whose day passes. */
    private int[] rate(String userId, Predicate<LocalDate> day) {
        int[] rc = new int[2];
        for (Forecast f : forecasts) {
            Boolean right = f.userId.equals(userId) && day.test(f.day) ? judge(f) : null;
            if (right != null) {
                rc[1]++;
                if (right) {
                    rc[0]++;
                }
            }
        }
        return rc;
    }

    private static String percent(int[] rc) {
        return (rc[1] == 0 ? 0 : Math.round(100f * rc[0] / rc[1])) + "%";
    }

    private static String upText(Forecast f) {
        return f.isUp.equals("Y") ? "涨" : "跌";
    }

    /** "yyyy-M-d", no zero padding. */
    static String dayStr(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** A day written "yyyy-M-d" with or without zero padding (a time after it is ignored). */
    static LocalDate parseDay(String text) {
        String[] p = text.trim().split("[- ]");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
