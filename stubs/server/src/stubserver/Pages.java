// Part of the stand-in for the app's back end (see Main): the GET side - uploaded files, WebView pages (city
// information, quiz, broadcast console, static pages), the billing stand-in's payment page and the news RSS feeds.
package stubserver;

import static stubserver.Api.decode;
import static stubserver.Api.s;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Pages {
    private final Api api;

    Pages(Api api) { this.api = api; }

    Main.Reply get(String base, String host, String path, String query) {
        synchronized (api) {
            return answer(base, host, path, query);
        }
    }

    private Main.Reply answer(String base, String host, String path, String query) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/android/upload/")) {
            Main.Upload f = api.files.get(last);
            return f == null ? notFound() : new Main.Reply(200, f.type(), f.data());
        }
        if (path.startsWith("/media/")) { // seeded image / video URLs: a 1x1 PNG
            return new Main.Reply(200, "image/png", Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        StringBuilder b = new StringBuilder();
        switch (last) {
            case "information.aspx": {
                Map<String, Object> c = Api.find(api.list("cities"), "cityid", param(query, "cityId"));
                if (c == null) return notFound();
                b.append("<h1>About ").append(esc(s(c, "cityname"))).append("</h1><p>State: ")
                        .append(esc(s(Api.find(api.list("states"), "stateid", s(c, "stateid")), "statename"))).append("</p><ul>");
                for (Map<String, Object> v : api.vendors) if (Api.inCity(v, s(c, "cityid"))) b.append("<li>").append(esc(s(v, "vendorname")));
                return html("About " + s(c, "cityname"), b.append("</ul>").toString());
            }
            case "payment.aspx": {
                Map<String, Object> p = Api.find(api.payments, "id", param(query, "id"));
                if (p == null) return notFound();
                return html("Payment", "<h1>Payment " + esc(s(p, "id")) + "</h1><p>Amount: " + esc(s(p, "amount"))
                        + " INR, points: " + esc(s(p, "ePoints")) + "</p><p>Items: " + esc(s(p, "productid"))
                        + "</p><p>Status: " + esc(s(p, "status")) + "</p><p>This billing stand-in takes no payments.</p>");
            }
            case "quiz.aspx": {
                Map<String, Object> c = Api.find(api.list("cities"), "cityid", param(query, "cityId"));
                return html("Quiz contest", "<h1>Quiz contest" + (c == null ? "" : " in " + esc(s(c, "cityname")))
                        + "</h1><p>Player: " + esc(param(query, "userid")) + "</p><p>No contest is open today.</p>");
            }
            case "broadcast.aspx": {
                String uid = param(query, "userid");
                b.append("<h1>Broadcast console</h1>");
                for (Map<String, Object> v : api.vendors) {
                    if (!s(v, "owner").equals(uid)) continue;
                    long subs = api.users.values().stream().filter(x -> x.subs.contains(s(v, "vendorid"))).count();
                    b.append("<h2>").append(esc(s(v, "vendorname"))).append("</h2><p>").append(subs).append(" subscribers</p><ul>");
                    for (Map<String, Object> o : api.orders) {
                        Map<String, Object> p = api.product(s(o, "productid").split(",")[0]);
                        if (p != null && s(p, "vendorid").equals(s(v, "vendorid"))) b.append("<li>").append(esc(s(o, "reqtype")))
                                .append(" from ").append(esc(s(o, "userid"))).append(": ").append(esc(s(o, "enqmsg")));
                    }
                    b.append("</ul>");
                }
                return html("Broadcast console", b.toString());
            }
            default:
        }
        Map<String, Object> pages = (Map<String, Object>) api.data.get("pages");
        if (pages.containsKey(last)) return html(last, s(pages, last));
        if (((List<Object>) api.data.get("feedHosts")).contains(host)) return rss(base + path + (query.isEmpty() ? "" : "?" + query));
        return notFound();
    }

    /** An RSS feed of the news items the feed URL selects (its language, then its topic key; else the top stories). */
    private Main.Reply rss(String url) {
        String lang = url.contains("hl=hi") || url.contains("hindi") || url.contains("jyotisha") ? "hindi" : "english";
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> n : api.list("news")) {
            if (s(n, "lang").equals(lang) && !s(n, "feed").isEmpty() && url.contains(s(n, "feed"))) items.add(n);
        }
        if (items.isEmpty()) for (Map<String, Object> n : api.list("news")) if (s(n, "lang").equals(lang) && s(n, "feed").isEmpty()) items.add(n);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>")
                .append(esc(url)).append("</title><link>").append(esc(url)).append("</link><description>News</description>\n");
        for (Map<String, Object> n : items) {
            b.append("<item><title>").append(esc(s(n, "title"))).append("</title><link>").append(esc(s(n, "link")))
                    .append("</link><description>").append(esc(s(n, "description"))).append("</description><pubDate>")
                    .append(esc(s(n, "pubDate"))).append("</pubDate>");
            if (!s(n, "image").isEmpty()) b.append("<enclosure url=\"").append(esc(s(n, "image")))
                    .append("\" type=\"image/jpeg\" length=\"0\"/><media:content url=\"").append(esc(s(n, "image")))
                    .append("\" medium=\"image\"/>");
            b.append("</item>\n");
        }
        return new Main.Reply(200, "application/rss+xml; charset=utf-8",
                b.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Main.Reply html(String title, String body) {
        return new Main.Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Main.Reply notFound() {
        return new Main.Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String param(String query, String name) {
        for (String p : query.split("&")) if (p.startsWith(name + "=")) return decode(p.substring(name.length() + 1));
        return "";
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
