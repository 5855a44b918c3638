// Stands in for the shop's server: product details, specs, recommendations, favourites and questions,
// with the comments GET and the detail web pages the product screen loads.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

class ProductMethods {

    static final String[] GASK_TYPES = {"商品咨询", "库存配送", "售后咨询"};

    static void register(Map<String, ShopServer.Method> methods, Map<String, ShopServer.Page> pages) {
        methods.put("goods_get_data_info", ProductMethods::info);
        methods.put("goods_get_sku_info", ProductMethods::skuInfo);
        methods.put("goods_get_data_list", ProductMethods::recommend);
        methods.put("m_user_add_favorite", ProductMethods::addFavorite);
        methods.put("m_user_consult_insert", ProductMethods::consult);
        pages.put("site/goodsinfo/get_comments", ProductMethods::comments);
        String plugin = "plugin/app/call/";
        pages.put(plugin + "main_get_goods_detials", ProductMethods::detailPage);
        pages.put(plugin + "main_get_goods_evaluat", ProductMethods::evaluatPage);
        pages.put(plugin + "main_get_goods_consult", ProductMethods::consultPage);
        pages.put(plugin + "main_get_goods_sell", ProductMethods::sellPage);
    }

    static JsonObject goods(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject goods = request.store.find("goods", "goods_id", request.param("goods_id"));
        if (goods == null) {
            throw new ShopServer.Fail("商品不存在");
        }
        return goods;
    }

    static String text(JsonObject object, String key, String otherwise) {
        return object.has(key) ? object.get(key).getAsString() : otherwise;
    }

    static JsonObject product(JsonObject goods, String productId) throws ShopServer.Fail {
        for (JsonElement product : goods.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("product_id").getAsString().equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        throw new ShopServer.Fail("商品不存在");
    }

    /** The goods as the product screen reads it; records the view in a logged-in member's footprints. */
    static JsonObject info(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject goods = goods(request);
        String id = goods.get("goods_id").getAsString();
        JsonObject member = request.session.memberId == null ? null : request.store.member(request.session.memberId);
        JsonObject info = new JsonObject();
        for (String key : new String[]{"goods_id", "name", "price", "sales", "brief"}) {
            info.add(key, goods.get(key));
        }
        info.addProperty("mktprice_S", "￥" + goods.get("mktprice").getAsString());
        info.addProperty("store", String.valueOf(request.store.stock(goods)));
        JsonArray pics = goods.getAsJsonArray("pics");
        for (int i = 0; i < 5; i++) {
            info.addProperty("pic" + (i + 1), i < pics.size() ? pics.get(i).getAsString() : "");
        }
        info.addProperty("pic1_thumb", pics.get(0).getAsString());
        JsonArray modelSku = new JsonArray();
        for (JsonElement element : goods.getAsJsonArray("specs")) {
            JsonObject spec = element.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.add("title", spec.get("title"));
            group.add("skulist", spec.get("options"));
            JsonObject item = new JsonObject();
            item.add(spec.get("key").getAsString(), group);
            modelSku.add(item);
        }
        JsonObject modelPic = new JsonObject(), items = new JsonObject();
        JsonObject productlist = new JsonObject(), productstore = new JsonObject(), productmarket = new JsonObject();
        for (JsonElement element : goods.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            String sku = product.get("sku").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("spec_desc", sku);
            item.add("store", product.get("store"));
            item.add("marketable", product.get("marketable"));
            items.add(product.get("product_id").getAsString(), item);
            productlist.addProperty(product.get("product_id").getAsString(), sku);
            productstore.add(sku, product.get("store"));
            productmarket.add(sku, product.get("marketable"));
            if (product.has("image")) {
                JsonObject pic = new JsonObject();
                pic.add("original", product.get("image"));
                modelPic.add(sku, pic);
            }
        }
        JsonObject specDesc = new JsonObject();
        specDesc.add("model_pic", modelPic);
        specDesc.add("model_sku", modelSku);
        info.add("spec_desc", specDesc);
        info.add("product_items", items);
        JsonObject sku = new JsonObject();
        sku.add("productlist", productlist);
        sku.add("productstore", productstore);
        sku.add("productmarket", productmarket);
        info.add("sku", sku);
        info.add("pmt", goods.has("pmt") ? goods.get("pmt") : new JsonObject());
        String distribution = member == null ? "1" : text(member, "distribution_status", "1");
        info.addProperty("distribution_status", distribution);
        if ("2".equals(distribution)) {
            info.addProperty("distribution_title", "【分销】" + goods.get("name").getAsString());
            info.addProperty("distribution_url", "index.php?moudle=wap&control=goods&method=index&id=" + id + "&distributor=" + member.get("member_id").getAsString());
        }
        info.addProperty("evaluat", String.valueOf(count(request.store, "comments", id)));
        info.addProperty("comment", String.valueOf(count(request.store, "consults", id)));
        info.addProperty("cart", text(goods, "cart", "0"));
        info.addProperty("wap_url", "index.php?moudle=wap&control=goods&method=index&id=" + id);
        info.addProperty("marketable_ex", text(goods, "marketable", "1"));
        info.addProperty("favorite", member != null && list(member, "favorites").contains(new JsonPrimitive(id)) ? "1" : "0");
        if (member != null) {
            JsonArray footprints = list(member, "footprints");
            footprints.remove(new JsonPrimitive(id));
            JsonArray newest = new JsonArray();
            newest.add(id);
            newest.addAll(footprints);
            member.add("footprints", newest);
        }
        return info;
    }

    static JsonObject skuInfo(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject product = product(goods(request), request.param("product_id"));
        JsonObject info = new JsonObject();
        info.addProperty("price_S", "￥" + product.get("price").getAsString());
        info.addProperty("mktprice_S", "￥" + product.get("mktprice").getAsString());
        info.add("store", product.get("store"));
        return info;
    }

    /** The other goods on sale, those of the same category first. */
    static JsonArray recommend(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject goods = goods(request);
        JsonArray same = new JsonArray(), other = new JsonArray();
        for (JsonElement element : request.store.list("goods")) {
            JsonObject item = element.getAsJsonObject();
            if (item == goods || "0".equals(text(item, "marketable", "1"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"goods_id", "name", "price", "sales"}) {
                row.add(key, item.get(key));
            }
            row.add("pic1", item.getAsJsonArray("pics").get(0));
            (item.get("classid").equals(goods.get("classid")) ? same : other).add(row);
        }
        same.addAll(other);
        return same;
    }

    static JsonPrimitive addFavorite(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject member = request.member();
        JsonPrimitive id = goods(request).getAsJsonPrimitive("goods_id");
        JsonArray favorites = list(member, "favorites");
        if (!favorites.contains(id)) {
            JsonArray newest = new JsonArray();
            newest.add(id);
            newest.addAll(favorites);
            member.add("favorites", newest);
        }
        return new JsonPrimitive(true);
    }

    static JsonPrimitive consult(ShopServer.Request request) throws ShopServer.Fail {
        String id = goods(request).get("goods_id").getAsString();
        if (request.param("comment").trim().isEmpty()) {
            throw new ShopServer.Fail("请填写咨询内容");
        }
        JsonObject consult = new JsonObject();
        consult.addProperty("goods_id", id);
        consult.addProperty("gask_type", request.param("gask_type"));
        consult.addProperty("comment", request.param("comment"));
        consult.addProperty("contact", request.param("contact"));
        consult.addProperty("reply", "");
        if (request.session.memberId != null) {
            consult.addProperty("member_id", request.session.memberId);
        }
        request.store.list("consults").add(consult);
        return new JsonPrimitive(true);
    }

    /** The goods' comments as a raw JSON array of {content}. */
    static String comments(ShopServer.Request request) {
        JsonArray list = new JsonArray();
        for (JsonObject comment : of(request.store, "comments", request.param("goods_id"))) {
            JsonObject item = new JsonObject();
            item.add("content", comment.get("content"));
            list.add(item);
        }
        return ShopServer.ascii(ShopServer.GSON.toJson(list));
    }

    static String detailPage(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject goods = goods(request);
        JsonArray images = new JsonArray();
        StringBuilder body = new StringBuilder("<p>").append(html(goods.get("brief").getAsString())).append("</p>");
        for (JsonElement pic : goods.getAsJsonArray("pics")) {
            if (!pic.getAsString().isEmpty()) {
                images.add(pic);
                body.append("<img src=\"").append(html(pic.getAsString())).append("\" width=\"100%\">");
            }
        }
        body.append("<p><a href=\"storecodeweb://showimages?json=").append(url(images.toString())).append("\">查看大图</a></p>");
        return page(goods, "图文详情", body.toString());
    }

    static String evaluatPage(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject goods = goods(request);
        StringBuilder body = new StringBuilder();
        for (JsonObject comment : of(request.store, "comments", goods.get("goods_id").getAsString())) {
            body.append("<li>").append(html(comment.get("member").getAsString())).append("：")
                    .append(html(comment.get("content").getAsString())).append("</li>");
        }
        return page(goods, "评价", body.length() == 0 ? "<p>暂无评价</p>" : "<ul>" + body + "</ul>");
    }

    static String consultPage(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject goods = goods(request);
        StringBuilder body = new StringBuilder("<p><a href=\"storecodeweb://advisory\">我要咨询</a></p>");
        for (JsonObject consult : of(request.store, "consults", goods.get("goods_id").getAsString())) {
            int type = Integer.parseInt(consult.get("gask_type").getAsString());
            body.append("<li>[").append(type >= 0 && type < GASK_TYPES.length ? GASK_TYPES[type] : "").append("] ")
                    .append(html(consult.get("comment").getAsString()));
            if (!consult.get("reply").getAsString().isEmpty()) {
                body.append("<br>回复：").append(html(consult.get("reply").getAsString()));
            }
            body.append("</li>");
        }
        return page(goods, "咨询", body.toString());
    }

    static String sellPage(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject goods = goods(request);
        return page(goods, "销量", "<p>已售 " + html(goods.get("sales").getAsString()) + " 件</p>");
    }

    private static String page(JsonObject goods, String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + html(goods.get("name").getAsString()) + "</h3>" + body + "</body></html>";
    }

    private static java.util.List<JsonObject> of(Store store, String name, String goodsId) {
        java.util.List<JsonObject> items = new java.util.ArrayList<JsonObject>();
        for (JsonElement element : store.list(name)) {
            if (element.getAsJsonObject().get("goods_id").getAsString().equals(goodsId)) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }

    private static int count(Store store, String name, String goodsId) {
        return of(store, name, goodsId).size();
    }

    /** The member's list called name (an array of goods ids), created when missing. */
    static JsonArray list(JsonObject member, String name) {
        if (!member.has(name)) {
            member.add(name, new JsonArray());
        }
        return member.getAsJsonArray(name);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String url(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
