// Part of the stand-in for the app's back end (see Main): answers every reqtype from the request and the state it
// holds (users, points, OTPs, vendors, products, ads, classifieds, messages, orders, payment requests, files),
// seeded from stubs/server/data.json; also the GET side: uploaded files, WebView pages, payment page, RSS feeds.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns each parsed JSON request into a response map that Json.write serialises. post is
 * synchronized, so each request runs alone against the shared in-memory lists, maps and user
 * table, and a RuntimeException becomes a "Server error" answer instead of leaving the method.
 * Before branching on reqtype (and, for login, on service), answer makes a User for the caller's
 * id on first sight and gives it the data's startpoints, so unknown ids still get a record. A
 * missing key reads as an empty string through s, a number is the first numeric run of a string
 * through dnum, and new record, upload and post ids come from one counter whose first value is
 * 1001.
 */
@SuppressWarnings("unchecked")
final class Api {
    static final class User {
        final String id;
        final Map<String, Object> profile = new LinkedHashMap<>();
        final Set<String> viewed = new HashSet<>(); // ads rewarded, articles paid
        final Set<String> used = new HashSet<>();   // "qr:<code>", "msg:<MsgID>"
        final Set<String> subs = new LinkedHashSet<>();
        boolean registered;
        long points;
        String pic = "";
        String isnews = "N";
        String ismarketupdate = "N";

        User(String id) { this.id = id; }

        String name() {
            String n = (s(profile, "firstname") + " " + s(profile, "lastname")).trim();
            return n.isEmpty() ? id : n;
        }
    }

    final Map<String, Object> data;
    final List<Map<String, Object>> vendors, products, deals, ads, classifieds, messages, orders,
            payments, payrequests, earnings, claims, stores, apps, categories;
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> otp = new HashMap<>();
    private final Map<String, Map<String, Long>> ratings = new HashMap<>();
    final Map<String, Main.Upload> files = new HashMap<>();
    private int seq = 1000;

    Api(String json) {
        data = (Map<String, Object>) Json.parse(json);
        vendors = list("vendors");
        products = list("products");
        deals = list("deals");
        ads = list("ads");
        classifieds = list("classifieds");
        messages = list("messages");
        orders = new ArrayList<>();
        payments = new ArrayList<>();
        payrequests = list("payrequests");
        earnings = list("earnings");
        claims = new ArrayList<>();
        stores = list("stores");
        apps = list("apps");
        categories = list("categories");
        vendors.replaceAll(v -> merge("vendorDefaults", v));
        products.replaceAll(p -> merge("productDefaults", p));
        deals.replaceAll(p -> merge("productDefaults", p));
        for (Map<String, Object> seed : list("users")) {
            User u = user(s(seed, "userid"));
            u.profile.putAll(seed);
            u.registered = true;
            u.points = num(s(seed, "points"));
            u.subs.addAll((List<String>) seed.getOrDefault("subs", List.of()));
        }
    }

    // ---------------------------------------------------------------- POST: the API

    synchronized String post(Map<String, Object> q, Main.Upload f, String base) {
        try {
            return Json.write(q == null ? r("Invalid request: no JSON with a reqtype") : answer(q, f, base));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Json.write(r("Server error: " + e));
        }
    }

    private Object answer(Map<String, Object> q, Main.Upload f, String base) {
        String t = s(q, "reqtype");
        String uid = q.containsKey("userid") ? s(q, "userid") : s(q, "UserID");
        String city = s(q, "cityid");
        User u = user(uid);
        for (String k : new String[] {"regid", "regno", "regId"}) {
            if (!s(q, k).isEmpty() && !s(q, k).equals("UNKNOWN")) u.profile.put("regno", s(q, k));
        }
        switch (t) {
            case "CountryList": return data.get("countries");
            case "StateList": case "CityList": {
                String country = hostCountry(base);
                return t.equals("StateList") ? rows(list("states"), st -> inCountry(st, country), st -> st)
                        : rows(list("cities"), c -> inCountry(find(list("states"), "stateid", s(c, "stateid")), country), c -> c);
            }
            case "sendotp": {
                String code = s(q, "seccode");
                if (uid.isEmpty() || !code.matches("\\d{1,6}")) return r("Invalid mobile number or code");
                otp.put(uid, code);
                System.out.println("SMS to " + uid + ": Your MyCity confirmation code is " + code + ".");
                return r("OK");
            }
            case "Registration": {
                if (uid.isEmpty()) return r("Invalid mobile number");
                if (q.containsKey("vcode")) { // sign-up form: carries the confirmation code
                    if (!s(q, "password").trim().equals(otp.get(uid))) return r("Invalid confirmation code");
                    otp.remove(uid);
                } else if (!u.registered) {
                    return r("Account not found");
                }
                boolean existed = u.registered;
                q.forEach((k, v) -> { if (!k.equals("password") && !k.equals("reqtype")) u.profile.put(k, v); });
                u.registered = true;
                return r(existed ? "EXISTS" : "OK");
            }
            case "updateregno": return r("OK");
            case "version": {
                Map<String, Object> v = (Map<String, Object>) data.get("version");
                return r("OK", "version", s(v, "version"), "forceupdate", s(v, "forceupdate"));
            }
            case "login": return login(q, u, city, base);
            case "ep": case "prof_ep": {
                boolean art = t.equals("prof_ep");
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> ad : ads) {
                    Map<String, Object> v = find(vendors, "vendorid", s(ad, "vendorid"));
                    if (!s(ad, "kind").equals(art ? "article" : "ad") || v == null || !inCity(v, city)) continue;
                    l.add(map("addid", s(ad, "adid"), "addtype", s(ad, "filetype"), "adname", s(ad, "adname"),
                            "fbepoints", s(ad, "fbepoints").isEmpty() ? "0" : s(ad, "fbepoints"), "fshare", s(ad, "fbepoints").isEmpty() ? "N" : "Y", "isShare", 0, "isViewed", u.viewed.contains(s(ad, "adid")) ? 1 : 0,
                            "linkurl", s(v, "websiteurl"), "points", String.valueOf(adPoints(ad)), "url", s(ad, "url"),
                            "vendorid", s(v, "vendorid"), "vendornm", s(v, "vendorname")));
                }
                return map("earnpoints", l);
            }
            case "epa": case "prof_epa": {
                Map<String, Object> ad = find(ads, "adid", s(q, "addid"));
                if (ad == null) return r("Invalid ad");
                if (u.viewed.contains(s(ad, "adid"))) return r("Already Viewed");
                long p = adPoints(ad);
                if (u.points + p < 0) return r("Insufficient points");
                u.viewed.add(s(ad, "adid"));
                u.points += p;
                return r("OK");
            }
            case "qrcode": {
                Map<String, Object> codes = (Map<String, Object>) data.get("qrcodes");
                String code = s(q, "qrcode");
                if (!codes.containsKey(code)) return r("Invalid QR code");
                if (!u.used.add("qr:" + code)) return r("QR code already used");
                u.points += num(s(codes, code));
                return r("OK", "epoints", s(codes, code));
            }
            case "decrqr": {
                String c = s((Map<String, Object>) data.get("appqrcodes"), s(q, "qrcode"));
                return c.isEmpty() ? r("Invalid QR code") : r("OK", "string", c);
            }
            case "AP": {
                Map<String, Object> m = find(messages, "MsgID", s(q, "MsgID"));
                if (m == null) return r("Message not found");
                long p = num(s(m, "Points"));
                if (u.used.contains("msg:" + s(m, "MsgID"))) return r("Already Viewed");
                if (u.points + p < 0) return r("Insufficient points");
                u.used.add("msg:" + s(m, "MsgID"));
                u.points += p;
                return r("OK");
            }
            case "pt_request": {
                long p = num(s(q, "epoints"));
                User to = findUser(s(q, "touserid"));
                if (to == null || to == u) return r("Receiver not found");
                if ((p >= 0 ? u : to).points < Math.abs(p)) return r("Insufficient points");
                u.points -= p;
                to.points += p;
                return r("OK");
            }
            case "buypoints": {
                if (num(s(q, "epoints")) <= 0) return r("Invalid points");
                orders.add(record(q));
                return r("OK");
            }
            case "redem_now": case "redem_deal": {
                Map<String, Object> p = product(s(q, "productid"));
                if (p == null) return r("Product not found");
                long cost = num(s(p, "epoints").isEmpty() ? s(p, "Rate") : s(p, "epoints"));
                if (cost <= 0) return r("Product cannot be redeemed");
                if (u.points < cost) return r("Insufficient points");
                u.points -= cost;
                orders.add(record(q));
                return r("OK", "ePoints", String.valueOf(cost));
            }
            case "rclistdetail": {
                Map<String, Object> pr = (Map<String, Object>) ((Map<String, Object>) data.get("providers")).get(s(q, "ccode"));
                if (pr == null) return r("No providers for your country");
                Map<String, Object> m = r("OK");
                m.putAll(pr);
                return m;
            }
            case "rcmob": {
                if (provider(s(q, "ccode"), s(q, "providerid")) == null) return r("Invalid provider");
                double amt = dnum(s(q, "rcamt"));
                if (amt <= 0 || s(q, "mobileno").isEmpty()) return r("Invalid recharge details");
                long cost = Math.round(amt * 12);
                if (u.points < cost) return r("Insufficient points");
                u.points -= cost;
                orders.add(record(q));
                return r("OK", "epoints", String.valueOf(cost));
            }
            case "uploadpic": {
                if (f == null) return r("No image received");
                u.pic = store(f, base);
                return r("OK", "profilepic", u.pic, "epoints", String.valueOf(u.points));
            }
            case "prod_list_dashboard": {
                List<Object> ps = new ArrayList<>();
                for (Map<String, Object> p : products) {
                    Map<String, Object> v = find(vendors, "vendorid", s(p, "vendorid"));
                    if (v != null && inCity(v, city)) ps.add(productRow(p, u));
                }
                return r("OK", "bannerlist", data.get("banners"), "productlist", ps,
                        "deallist", rows(deals, d -> inCity(d, city), d -> productRow(d, u)));
            }
            case "prod_list_new": {
                Map<String, Object> p = product(s(q, "prodid"));
                return p == null ? r("Product not found") : r("OK", "productlist", List.of(productRow(p, u)));
            }
            case "prod_catelog": {
                Map<String, Object> v = find(vendors, "vendorid", s(q, "vendorid"));
                if (v == null) return r("Vendor not found");
                String ss = s(q, "searchstring").trim().toLowerCase(Locale.ROOT);
                Predicate<Map<String, Object>> own = p -> s(p, "vendorid").equals(s(v, "vendorid"))
                        && inSlab(s(q, "slab"), dnum(s(p, "Rate")));
                List<Object> l = rows(products, p -> own.test(p) && (s(p, "prodname") + " " + s(p, "productdesc"))
                        .toLowerCase(Locale.ROOT).contains(ss), p -> productRow(p, u));
                return catalog(v, l.isEmpty() ? rows(products, own, p -> productRow(p, u)) : l);
            }
            case "city_deals":
                return catalog(null, rows(deals, d -> inCity(d, city) && inSlab(s(q, "slab"), dnum(s(d, "Rate"))),
                        d -> productRow(d, u)));
            case "prod_deals":
                return catalog(null, rows(deals, d -> inCity(d, city) && inSlab(s(q, "slab"), dnum(s(d, "epoints"))), d -> {
                    Map<String, Object> row = productRow(d, u);
                    row.put("Rate", s(d, "epoints"));
                    return row;
                }));
            case "prod_cat_new": {
                List<Object> l = new ArrayList<>(List.of(map("catid", "-1", "catname", "All")));
                l.addAll(rows(categories, c -> any(s(q, "serviceid"), s(c, "serviceid")),
                        c -> map("catid", s(c, "catid"), "catname", s(c, "catname"))));
                return l;
            }
            case "vendor_list": case "vendor_list_new": case "SubList": case "featured_vendor_list": {
                String ss = s(q, "searchstring").trim().toLowerCase(Locale.ROOT);
                return rows(vendors, v -> inCity(v, city) && any(s(q, "catid"), s(v, "catid"))
                        && any(s(q, "serviceid"), s(v, "serviceid"))
                        && (!t.equals("featured_vendor_list") || s(v, "isfeatured").equals("Y"))
                        && (s(v, "vendorname") + " " + s(v, "address") + " " + s(v, "shopoffer") + " " + catName(v))
                                .toLowerCase(Locale.ROOT).contains(ss),
                        v -> t.equals("SubList") ? map("vendorid", s(v, "vendorid"), "vendorname", s(v, "vendorname"),
                                "substatus", u.subs.contains(s(v, "vendorid")) ? "Y" : "N") : vendorRow(v, u));
            }
            case "tips": {
                String ss = s(q, "strsearch").trim().toLowerCase(Locale.ROOT);
                Set<String> names = new LinkedHashSet<>();
                for (Map<String, Object> v : vendors) {
                    if (!inCity(v, city)) continue;
                    names.add(s(v, "vendorname"));
                    for (Map<String, Object> p : products) {
                        if (s(p, "vendorid").equals(s(v, "vendorid"))) names.add(s(p, "prodname"));
                    }
                }
                StringBuilder b = new StringBuilder();
                for (String n : names) if (!ss.isEmpty() && n.toLowerCase(Locale.ROOT).contains(ss)) b.append(n).append('|');
                return r("OK", "arraylist", b.toString());
            }
            case "SubVendor": {
                Map<String, Object> v = find(vendors, "vendorid", s(q, "vendorid"));
                if (v == null) return r("Vendor not found");
                if (s(q, "substatus").equals("Y")) u.subs.add(s(v, "vendorid"));
                else if (s(q, "substatus").equals("N")) u.subs.remove(s(v, "vendorid"));
                else return r("Invalid subscription status");
                return r("OK");
            }
            case "addmenu": {
                List<Object> l = rows(list("menus"), m -> true, m -> map("heading", s(m, "heading"), "tagline",
                        s(m, "tagline"), "icon", s(m, "icon"), "menuid", s(m, "menuid"), "vendorid", "", "isurl", "Y"));
                for (String id : u.subs) {
                    Map<String, Object> v = find(vendors, "vendorid", id);
                    if (v != null) l.add(map("heading", s(v, "vendorname"), "tagline", s(v, "shopoffer").isEmpty()
                            ? catName(v) : s(v, "shopoffer"), "icon", s(v, "vendoricon"), "menuid", "V" + id, "vendorid", id,
                            "isurl", s(v, "websiteurl").isEmpty() ? "N" : "Y"));
                }
                return r("OK", "menu", l);
            }
            case "openmenu": {
                String id = s(q, "menuid");
                Map<String, Object> v = id.startsWith("V") ? find(vendors, "vendorid", id.substring(1)) : null;
                Map<String, Object> m = find(list("menus"), "menuid", id);
                String url = v != null ? s(v, "websiteurl") : m != null ? s(m, "url") : "";
                return url.isEmpty() ? r("Menu not found") : r("OK", "redirect", url);
            }
            case "rate_vendor": {
                long rating = num(s(q, "rating"));
                if (find(vendors, "vendorid", s(q, "vendorid")) == null || rating < 0 || rating > 5) return r("Invalid rating");
                ratings.computeIfAbsent(s(q, "vendorid"), k -> new HashMap<>()).put(uid, rating);
                return r("OK");
            }
            case "prod_enq": case "buy_now": {
                if (s(q, "enqmsg").trim().isEmpty()) return r("Please enter a message");
                for (String id : s(q, "productid").split(",")) if (product(id) == null) return r("Product not found");
                orders.add(record(q));
                return r("OK");
            }
            case "class_cat": return r("OK", "classmaster", data.get("classcats"));
            case "classified": {
                String ss = s(q, "searchstr").trim().toLowerCase(Locale.ROOT);
                long older = num(s(q, "olderno"));
                List<Object> l = new ArrayList<>();
                for (int i = classifieds.size() - 1; i >= 0 && l.size() < 10; i--) {
                    Map<String, Object> c = classifieds.get(i);
                    if (inCity(c, city) && s(c, "catid").equals(s(q, "catid")) && any(s(q, "subcatid"), s(c, "subcatid"))
                            && (older < 0 || num(s(c, "id")) < older)
                            && decode(s(c, "classdesc")).toLowerCase(Locale.ROOT).contains(ss)) {
                        l.add(c);
                    }
                }
                return r("OK", "classified", l);
            }
            case "postclassified": {
                String ft = s(q, "filetype").isEmpty() ? "T" : s(q, "filetype");
                if (!ft.equals("T") && f == null) return r("File missing");
                String head = ft.equals("I") ? "Image" : ft.equals("V") ? "Video" : ft.equals("P") ? "Pdf" : "Text";
                classifieds.add(map("id", next(), "catid", s(q, "catid"), "subcatid", s(q, "subcatid").isEmpty() ? "0"
                        : s(q, "subcatid"), "cityid", city, "classhead", head, "classdesc", s(q, "desc"), "filepath",
                        f == null ? "" : store(f, base), "filetype", ft, "rectimestamp", now("yyyy-MM-dd HH:mm"),
                        "sendername", u.name(), "status", 0, "userid", uid));
                return r("OK", "success", "1", "failed", "0");
            }
            case "enq_delete": {
                Map<String, Object> c = find(classifieds, "id", s(q, "adid"));
                if (c == null) return r("Classified not found");
                if (!s(c, "userid").equals(uid)) return r("You can delete only your own post");
                classifieds.remove(c);
                return r("OK");
            }
            case "cust_enq": {
                if (find(classifieds, "id", s(q, "adid")) == null) return r("Classified not found");
                if (s(q, "enqmsg").trim().isEmpty()) return r("Please enter a message");
                orders.add(record(q));
                return r("OK");
            }
            case "myvendorlist":
                return rows(vendors, v -> s(v, "owner").equals(uid), v -> map("CatID", s(v, "catid"), "ServiceTypeID",
                        s(v, "serviceid"), "vendorid", s(v, "vendorid"), "vendorname", s(v, "vendorname"), "vendoricon",
                        s(v, "vendoricon")));
            case "mysublist": {
                String ss = s(q, "searchstring").trim().toLowerCase(Locale.ROOT);
                List<Object> l = new ArrayList<>();
                for (User x : users.values()) {
                    if (x.subs.contains(s(q, "vendorid")) && x.name().toLowerCase(Locale.ROOT).contains(ss)) {
                        l.add(map("vendorid", s(q, "vendorid"), "userid", x.id, "username", x.name()));
                    }
                }
                return l;
            }
            case "sendmessage": {
                Map<String, Object> v = owned(s(q, "vendorid"), uid);
                String mt = s(q, "msgtype");
                if (v == null) return r("Vendor not found");
                if (s(q, "sendto").isEmpty()) return r("No recipient");
                if (!mt.equals("T") && f == null) return r("File missing");
                String id = next();
                Map<String, Object> m = map("SenderName", s(v, "vendorname"), "SenderID", s(v, "vendorid"), "Heading",
                        s(q, "msghead"), "Message", decode(s(q, "msgdesc")), "MessageType", mt, "FilePath",
                        f == null ? "" : store(f, base), "Validity", s(q, "validity"), "Reply", s(q, "isreply"), "MsgID", id,
                        "RefID", id, "Points", "0", "SponseredBy", "", "SponserIcon", "", "SenderIcon", s(v, "vendoricon"),
                        "to", s(q, "sendto"), "from", uid);
                messages.add(m);
                System.out.println("push to " + s(q, "sendto") + ": " + Json.write(m));
                return r("OK", "success", "1", "failed", "0");
            }
            case "RM": {
                Map<String, Object> m = find(messages, "RefID", s(q, "RefID"));
                if (m == null) return r("Message not found");
                if (s(q, "Message").trim().isEmpty()) return r("Empty reply");
                String id = next();
                messages.add(map("SenderName", u.name(), "SenderID", uid, "Heading", "Re: " + s(m, "Heading"), "Message",
                        s(q, "Message"), "MessageType", "T", "FilePath", "", "Validity", "-1", "Reply", "N", "MsgID", id,
                        "RefID", s(q, "RefID"), "Points", "0", "SponseredBy", "", "SponserIcon", "", "SenderIcon", u.pic,
                        "to", s(q, "replyto"), "from", uid));
                return r("OK");
            }
            case "addvendor": {
                String action = s(q, "action");
                Map<String, Object> v = action.equals("add") ? merge("vendorDefaults", map("vendorid", next(), "owner", uid,
                        "cityid", city, "vendormobno", uid, "contactno", uid)) : owned(s(q, "vendorid"), uid);
                if (v == null) return r("Vendor not found");
                if (action.equals("delete")) {
                    vendors.remove(v);
                    products.removeIf(p -> s(p, "vendorid").equals(s(v, "vendorid")));
                    ads.removeIf(a -> s(a, "vendorid").equals(s(v, "vendorid")));
                    users.values().forEach(x -> x.subs.remove(s(v, "vendorid")));
                    return r("OK");
                }
                Map<String, Object> c = find(categories, "catid", s(q, "catid"));
                if (c == null || s(q, "vendornm").trim().isEmpty() || !action.matches("add|edit")) return r("Invalid vendor details");
                v.putAll(map("vendorname", s(q, "vendornm").trim(), "catid", s(c, "catid"), "serviceid", s(c, "serviceid"),
                        "address", s(q, "address"), "contactperson", s(q, "contactperson")));
                if (!s(q, "contactNumber").trim().isEmpty()) v.put("contactno", s(q, "contactNumber").trim());
                if (action.equals("add")) vendors.add(v);
                return r("OK");
            }
            case "getstatuslist": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> v : vendors) {
                    if (s(v, "owner").equals(uid)) l.add(map("sno", String.valueOf(l.size() + 1), "userid", uid, "vendorid",
                            s(v, "vendorid"), "vendorNm", s(v, "vendorname"), "vendorStatus", s(v, "vendorstatus")));
                }
                return r("OK", "vendorstatulist", l);
            }
            case "updatestatus": {
                Map<String, Object> v = owned(s(q, "vendorid"), uid);
                if (v == null) return r("Vendor not found");
                if (!s(q, "vendorstatus").matches("Available|Busy|Appointment|Emergency Only")) return r("Invalid status");
                v.put("vendorstatus", s(q, "vendorstatus"));
                v.put("location", s(q, "location"));
                return r("OK");
            }
            case "prod_list": {
                Map<String, Object> v = owned(s(q, "vendorid"), uid);
                return v == null ? r("Vendor not found")
                        : catalog(v, rows(products, p -> s(p, "vendorid").equals(s(v, "vendorid")), p -> productRow(p, u)));
            }
            case "addeditproduct": {
                Map<String, Object> v = owned(s(q, "vendorid"), uid);
                String action = s(q, "action");
                Map<String, Object> p = action.equals("add") ? merge("productDefaults", map("productid", next(), "vendorid",
                        s(q, "vendorid"))) : product(s(q, "productid"));
                if (v == null || p == null || !s(p, "vendorid").equals(s(v, "vendorid"))) return r("Product not found");
                if (action.equals("delete")) {
                    products.remove(p);
                    return r("OK", "success", "1", "failed", "0");
                }
                if (f == null && (action.equals("add") || s(q, "isfileupdate").equals("Y"))) return r("File missing");
                String rate = s(q, "unitrate").trim();
                p.putAll(map("prodname", s(q, "productname"), "productdesc", s(q, "productdesc"), "qty", s(q, "qtyperunit"),
                        "Rate", rate.matches("[0-9.]+") ? rate + " INR" : rate, "epoints", s(q, "epoint"), "brandid",
                        s(q, "brandid"), "categoryid", s(q, "categoryid"), "filetype", s(q, "filetype"), "activestatus",
                        s(q, "activestatus")));
                if (f != null) p.put("imageurl", store(f, base));
                if (action.equals("add")) products.add(p);
                return r("OK", "productid", s(p, "productid"), "url", s(p, "imageurl"), "adid", "");
            }
            case "postadlist": case "postprofadlist":
                return rows(ads, a -> s(a, "vendorid").equals(s(q, "vendorid"))
                        && s(a, "kind").equals(t.equals("postadlist") ? "ad" : "article"), a -> map("adid", s(a, "adid"),
                        "adname", s(a, "adname"), "epoint", s(a, "epoint"), "filetype", s(a, "filetype"), "url", s(a, "url")));
            case "postad": case "postprofad": {
                if (owned(s(q, "vendorid"), uid) == null) return r("Vendor not found");
                if (s(q, "action").equals("delete")) {
                    Map<String, Object> a = find(ads, "adid", s(q, "adid"));
                    if (a == null || !s(a, "vendorid").equals(s(q, "vendorid"))) return r("Ad not found");
                    ads.remove(a);
                    return r("OK", "success", "1", "failed", "0");
                }
                if (f == null) return r("File missing");
                if (num(s(q, "epoints")) <= 0 || s(q, "adname").trim().isEmpty()) return r("Invalid ad details");
                Map<String, Object> a = map("adid", next(), "vendorid", s(q, "vendorid"), "adname", s(q, "adname"), "epoint",
                        String.valueOf(num(s(q, "epoints"))), "filetype", s(q, "filetype"), "url", store(f, base),
                        "kind", t.equals("postad") ? "ad" : "article");
                ads.add(a);
                return r("OK", "adid", s(a, "adid"), "productid", "", "url", s(a, "url"));
            }
            case "updatelogo": {
                Map<String, Object> v = owned(s(q, "vendorid"), uid);
                if (v == null) return r("Vendor not found");
                if (f == null) return r("No image received");
                v.put("vendoricon", store(f, base));
                return r("OK");
            }
            case "getstores": case "getapps": {
                List<Map<String, Object>> src = t.equals("getstores") ? stores : apps;
                Map<String, List<Object>> byTag = new LinkedHashMap<>();
                for (Map<String, Object> x : src) byTag.computeIfAbsent(s(x, "tagname"), k -> new ArrayList<>()).add(x);
                List<Object> l = new ArrayList<>();
                byTag.forEach((tag, xs) -> l.add(map("tagname", tag, "data", xs)));
                return r("OK", t.equals("getstores") ? "stores" : "apps", l);
            }
            case "getstoreurl": {
                boolean app = s(q, "earnby").equals("app");
                Map<String, Object> st = find(app ? apps : stores, app ? "offerid" : "storeid", s(q, "storeid"));
                if (st == null) return r("Store not found");
                String click = next();
                earnings.add(map("userid", uid, "storeid", s(q, "storeid"), "store", s(st, app ? "app" : "store"), "dateon",
                        now("dd-MMM-yyyy"), "tagline", s(st, "tagline"), "cashback", "0.00", "storelogo",
                        s(st, app ? "applogo" : "storelogo"), "shopamount", "0.00", "status", "Pending"));
                String url = s(st, "url");
                return r("OK", "cashbackurl", url + (url.contains("?") ? "&" : "?") + "subid=" + uid + "_" + click);
            }
            case "getsummary": {
                double requested = sum(payrequests, uid, "reqamount", "reqstatus", "Pending");
                double payable = sum(payrequests, uid, "reqamount", "reqstatus", "Approved");
                double paid = sum(payrequests, uid, "reqamount", "reqstatus", "Paid");
                double approved = sum(earnings, uid, "cashback", "status", "Approved");
                return r("OK", "pending", money(sum(earnings, uid, "cashback", "status", "Pending")), "requested",
                        money(requested), "approved", money(approved), "declined",
                        money(sum(earnings, uid, "cashback", "status", "Declined")), "cancelled",
                        money(sum(earnings, uid, "cashback", "status", "Cancelled")), "paid", money(paid), "payable",
                        money(payable), "requestfor", money(approved - requested - payable - paid),
                        "summary", rows(earnings, e -> s(e, "userid").equals(uid), e -> e));
            }
            case "setrequest": {
                double amt = dnum(s(q, "reqamount"));
                double free = sum(earnings, uid, "cashback", "status", "Approved")
                        - sum(payrequests, uid, "reqamount", "reqstatus", "Pending|Approved|Paid");
                if (amt < 250) return r("The minimum payment request is 250");
                if (amt > free + 0.001) return r("The amount is more than your approved reward");
                payrequests.add(map("reqid", next(), "reqdate", now("dd-MMM-yyyy"), "reqamount", money(amt), "reqstatus",
                        "Pending", "reqmethod", "Cash", "reqremark", "", "userid", uid));
                return r("OK");
            }
            case "getrequest": return r("OK", "requests", rows(payrequests, p -> s(p, "userid").equals(uid), p -> p));
            case "getmissingcb": return r("OK", "missingcblist", rows(claims, c -> s(c, "userid").equals(uid), c -> c));
            case "setmissingcb": {
                Map<String, Object> st = find(stores, "storeid", s(q, "storeid"));
                if (st == null) return r("Please choose a store");
                if (s(q, "trnid").trim().isEmpty() || dnum(s(q, "trnamount")) <= 0) return r("Please enter the transaction details");
                claims.add(map("trnid", s(q, "trnid"), "store", s(st, "store"), "ticketid", next(), "ticketdate",
                        s(q, "trndate"), "ticketstatus", "Open", "trnamount", s(q, "trnamount"), "trndetails",
                        s(q, "trndetails"), "userid", uid));
                return r("OK");
            }
            case "getstorelist":
                return r("OK", "storelist", rows(stores, x -> true, x -> map("store", s(x, "store"), "storeid", s(x, "storeid"))));
            case "getappstores": return r("OK", "appstorelist", data.get("appstores"));
            case "getnotsubstatus": return r("OK", "isnews", u.isnews, "ismarketupdate", u.ismarketupdate);
            case "IsNews": case "IsMarketUpdate": {
                String v = s(q, "substatus");
                if (!v.matches("[YN]")) return r("Invalid status");
                if (t.equals("IsNews")) u.isnews = v; else u.ismarketupdate = v;
                return r("OK");
            }
            case "News": {
                String date = s(q, "cdate");
                Map<String, Object> news = map("latest_news", new ArrayList<>(), "newspapers", new ArrayList<>(),
                        "magazine", new ArrayList<>());
                boolean any = false;
                for (Map<String, Object> p : list("newspapers")) {
                    if (date.isEmpty() || !inCity(p, city)) continue;
                    List<Object> pages = new ArrayList<>();
                    for (Object img : (List<Object>) p.get("imagePaths")) pages.add(img + "?date=" + encode(date));
                    ((List<Object>) news.get(s(p, "type"))).add(map("name", s(p, "name"), "pdfPath", s(p, "pdfPath")
                            + "?date=" + encode(date), "imagePaths", pages, "earnpoint", s(p, "earnpoint")));
                    any = true;
                }
                return any ? map("status", "Ok", "news", news) : map("status", "Failed");
            }
            default: return r("Unknown reqtype: " + t);
        }
    }

    private Object login(Map<String, Object> q, User u, String city, String base) {
        switch (s(q, "service")) {
            case "epoints":
                return r("OK", "epoints", String.valueOf(u.points), "profilepic", u.pic, "splashimg", s(data, "splashimg"));
            case "onlinepayment": {
                double amount = dnum(s(q, "amount"));
                long points = (long) dnum(s(q, "ePoints"));
                if (amount <= 0 && points <= 0) return r("Nothing to pay");
                if (points > u.points) return r("Insufficient points");
                for (String id : s(q, "productid").split(",")) {
                    if (!id.isEmpty() && !id.equals("recharge") && product(id) == null) return r("Product not found");
                }
                Map<String, Object> pay = record(q);
                pay.put("status", "unpaid");
                payments.add(pay);
                return r("OK", "redirect", "https://payments.example/android/payment.aspx?id=" + s(pay, "id"));
            }
            case "cashback": {
                double payable = sum(payrequests, u.id, "reqamount", "reqstatus", "Approved");
                if (payable <= 0) return r("Your payment request is not approved yet for point redemption");
                long points = Math.round(payable * 12);
                for (Map<String, Object> p : payrequests) {
                    if (s(p, "userid").equals(u.id) && s(p, "reqstatus").equals("Approved")) {
                        p.put("reqstatus", "Paid");
                        p.put("reqmethod", "Reedem");
                    }
                }
                u.points += points;
                return r("OK", "epoint", String.valueOf(points));
            }
            case "quiz_contest": return r("OK", "redirect", base + "/android/quiz.aspx?cityId=" + city + "&userid=" + u.id);
            case "broadcastmsg": return r("OK", "redirect", base + "/android/broadcast.aspx?userid=" + u.id);
            default: return r("Unknown service: " + s(q, "service"));
        }
    }

    // ---------------------------------------------------------------- helpers

    private User user(String id) {
        return users.computeIfAbsent(id, k -> {
            User u = new User(k);
            u.points = num(s(data, "startpoints"));
            return u;
        });
    }

    /** A registered user by a typed number: exact, else the one whose number ends with it. */
    private User findUser(String typed) {
        String t = typed.replaceAll("\\D", "").replaceFirst("^0+", "");
        if (t.isEmpty()) return null;
        User hit = null;
        for (User x : users.values()) {
            if (!x.registered || !x.id.endsWith(t)) continue;
            if (x.id.equals(t)) return x;
            if (hit != null) return null; // ambiguous
            hit = x;
        }
        return hit;
    }

    private Map<String, Object> owned(String vendorid, String uid) {
        Map<String, Object> v = find(vendors, "vendorid", vendorid);
        return v != null && s(v, "owner").equals(uid) ? v : null;
    }

    Map<String, Object> product(String id) {
        Map<String, Object> p = find(products, "productid", id);
        return p != null ? p : find(deals, "productid", id);
    }

    private Map<String, Object> provider(String ccode, String id) {
        Map<String, Object> pr = (Map<String, Object>) ((Map<String, Object>) data.get("providers")).get(ccode);
        if (pr != null) for (Object l : pr.values()) {
            Map<String, Object> p = find((List<Map<String, Object>>) l, "providerid", id);
            if (p != null) return p;
        }
        return null;
    }

    private static long adPoints(Map<String, Object> ad) {
        long p = Math.abs(num(s(ad, "epoint")));
        return s(ad, "kind").equals("article") ? -p : p;
    }

    private String catName(Map<String, Object> v) {
        return s(find(categories, "catid", s(v, "catid")), "catname");
    }

    private Map<String, Object> vendorRow(Map<String, Object> v, User u) {
        Map<String, Object> row = new LinkedHashMap<>(v);
        Map<String, Long> rs = ratings.getOrDefault(s(v, "vendorid"), Map.of());
        row.put("rating", rs.isEmpty() ? "" : String.valueOf(Math.round(rs.values().stream().mapToLong(x -> x).average().orElse(0))));
        row.put("issubscribe", u.subs.contains(s(v, "vendorid")) ? "Y" : "N");
        return row;
    }

    private Map<String, Object> productRow(Map<String, Object> p, User u) {
        Map<String, Object> row = new LinkedHashMap<>(p);
        Map<String, Object> v = find(vendors, "vendorid", s(p, "vendorid"));
        row.put("vndid", s(p, "vendorid"));
        row.put("isSubscribe", u.subs.contains(s(p, "vendorid")) ? "Y" : "N");
        row.put("vendornm", s(v, "vendorname"));
        row.put("vendorIcon", s(v, "vendoricon"));
        row.put("mobileno", s(v, "vendormobno"));
        row.put("contactno", s(v, "vendormobno"));
        row.put("isCod", s(v, "cod").equals("Y"));
        return row;
    }

    private Map<String, Object> catalog(Map<String, Object> v, List<Object> rows) {
        Map<String, Object> c = v == null ? null : find(list("cities"), "cityid", s(v, "cityid"));
        Map<String, Object> st = c == null ? null : find(list("states"), "stateid", s(c, "stateid"));
        Map<String, Object> co = st == null ? null : find(list("countries"), "countryid", s(st, "countryid"));
        return r("OK", "productlist", rows, "aboutus", s(v, "aboutus"), "vendorname", s(v, "vendorname"), "address",
                s(v, "address"), "districtname", s(c, "cityname"), "statename", s(st, "statename"), "countryname",
                s(co, "countryname"), "email", s(v, "email"), "vendoricon", s(v, "vendoricon"), "contactperson",
                s(v, "contactperson"), "contactno", s(v, "contactno"), "websiteurl", s(v, "websiteurl"), "categoryid",
                s(v, "catid"), "cod", s(v, "cod"));
    }

    private String store(Main.Upload f, String base) {
        String name = next() + "_" + f.name().replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, f);
        return base + "/android/upload/" + name;
    }

    private Map<String, Object> record(Map<String, Object> q) {
        Map<String, Object> m = new LinkedHashMap<>(q);
        m.put("id", next());
        return m;
    }

    private Map<String, Object> merge(String defaults, Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>((Map<String, Object>) data.get(defaults));
        out.putAll(m);
        return out;
    }

    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.getOrDefault(key, new ArrayList<>());
    }

    private String next() { return String.valueOf(++seq); }

    private static List<Object> rows(List<Map<String, Object>> l, Predicate<Map<String, Object>> keep,
            java.util.function.Function<Map<String, Object>, Object> row) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : l) if (keep.test(m)) out.add(row.apply(m));
        return out;
    }

    private static double sum(List<Map<String, Object>> l, String uid, String field, String key, String statuses) {
        double t = 0;
        for (Map<String, Object> m : l) if (s(m, "userid").equals(uid) && s(m, key).matches(statuses)) t += dnum(s(m, field));
        return t;
    }

    /** A filter value that is empty, "0" or "-1" takes every value. */
    private static boolean any(String filter, String value) {
        return filter.isEmpty() || filter.equals("0") || filter.equals("-1") || filter.equals(value);
    }

    /** The id of the country that the host names: C{country code}, or D{city} for that city's country; null for any other host. */
    private String hostCountry(String base) {
        Matcher m = Pattern.compile("(?i)//([CD])(\\d+)\\.").matcher(base);
        if (!m.find()) return null;
        Map<String, Object> c = m.group(1).equalsIgnoreCase("C") ? find(list("countries"), "countrycode", m.group(2))
                : find(list("states"), "stateid", s(find(list("cities"), "cityid", m.group(2)), "stateid"));
        return s(c, "countryid");
    }

    /** A host that names no country takes every state. */
    private static boolean inCountry(Map<String, Object> state, String country) {
        return country == null || s(state, "countryid").equals(country);
    }

    static boolean inCity(Map<String, Object> m, String city) {
        return city.isEmpty() || s(m, "cityid").equals(city);
    }

    /** "0-1000", "15001-Above", "0-above"; empty takes all. */
    private static boolean inSlab(String slab, double v) {
        if (slab.isEmpty()) return true;
        String[] p = slab.split("-");
        double hi = p.length < 2 || p[1].equalsIgnoreCase("above") ? Double.MAX_VALUE : dnum(p[1]);
        return v >= dnum(p[0]) && v <= hi;
    }

    static String s(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static Map<String, Object> r(String response, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("response", response);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
        for (Map<String, Object> m : l) if (s(m, k).equals(v)) return m;
        return null;
    }

    private static double dnum(String t) {
        Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(t);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    private static long num(String t) { return (long) dnum(t); }

    private static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    private static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date()); }

    static String decode(String t) {
        try {
            return URLDecoder.decode(t, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return t;
        }
    }

    private static String encode(String t) { return java.net.URLEncoder.encode(t, StandardCharsets.UTF_8); }

}
