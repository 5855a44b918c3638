// Stands in for the shop's server: the small web pages the app opens, from store.json
// "pages" and the members' messages, and where skip_url sends the app's web view. A page is named by
// the func, else the method, of an index.php query, or else by the file name of its path; a page may name an ad block
// (storecodeinfo meta), which the app hands back to the page's AppRunFunction, URL-encoded twice.
package com.zallabex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Map;

class WebPages {

    /** The page's HTML, or null when the store has no such page. */
    static String page(Store store, String path, Map<String, String> query) {
        String name = !path.endsWith("/index.php") ? path.substring(path.lastIndexOf('/') + 1)
                : query.containsKey("func") ? query.get("func") : query.get("method");
        JsonObject pages = store.data.getAsJsonObject("pages");
        JsonObject page = name == null ? null
                : name.matches("member_get_(sysmsg|message)_details") ? message(store, name, query.get("msg_id"))
                : pages != null && pages.has(name) ? pages.getAsJsonObject(name) : null;
        if (page == null) {
            return null;
        }
        String title = page.get("title").getAsString();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title).append("</title>");
        if (page.has("ad")) {
            html.append("<meta name=\"storecodeinfo\" content=\"storecodeweb://ad?id=").append(page.get("ad").getAsString()).append("\">")
                    .append("<script>function AppRunFunction(a){var l=JSON.parse(decodeURIComponent(decodeURIComponent(a).replace(/\\+/g,'%20')));")
                    .append("document.getElementById('ad').innerHTML=l.map(function(x){return '<a href=\"'+x.url+'\"><img src=\"'+x.image+'\"></a>';}).join('');}</script>");
        }
        html.append("</head><body><h1>").append(title).append("</h1><div id=\"ad\"></div><p>").append(page.get("text").getAsString()).append("</p>");
        if (page.has("links")) {
            for (JsonElement link : page.getAsJsonArray("links")) {
                html.append("<p><a href=\"").append(link.getAsJsonObject().get("href").getAsString()).append("\">")
                        .append(link.getAsJsonObject().get("text").getAsString()).append("</a></p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /** A member's system or personal message as its details page shows it: subject, then date and content; or null. */
    private static JsonObject message(Store store, String func, String id) {
        String list = func.contains("sysmsg") ? "sysmsgs" : "messages";
        for (JsonElement member : store.list("members")) {
            for (JsonElement item : UserMethods.array(member.getAsJsonObject(), list)) {
                JsonObject message = item.getAsJsonObject();
                if (message.get("msg_id").getAsString().equals(id)) {
                    JsonObject page = new JsonObject();
                    page.add("title", message.get("subject"));
                    page.addProperty("text", message.get(list.equals("sysmsgs") ? "createtime" : "dateline").getAsString()
                            + "</p><p>" + message.get("content").getAsString());
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Where skip_url sends the web view: a page this server serves is answered here whatever shop host names it, its
     * path's leading slashes read as one, as a web server reads them (the HTTP layer here answers 404 to "//index.php").
     */
    static String redirect(Store store, String baseUrl, String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (page(store, path, ShopServer.parseForm(uri.getRawQuery())) != null) {
                return baseUrl + path.replaceFirst("^/+", "") + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            }
        } catch (Exception e) {
            // Not a URL: sent on as it is.
        }
        return url;
    }
}
