// Stands in for the shop's server: the small web pages the app opens (server-api.md section 14.2), from store.json
// "pages", and where skip_url (section 14.1) sends the app's web view. A page is named by the func, else the method,
// of an index.php query, or else by the file name of its path; a page may name an ad block (storecodeinfo meta),
// which the app hands back to the page's AppRunFunction, URL-encoded twice.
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
        if (name == null || pages == null || !pages.has(name)) {
            return null;
        }
        JsonObject page = pages.getAsJsonObject(name);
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
