// Stands in for the shop's server: the cart.
// A cart is {"rows": [...], "buynow": [...]}: the logged-in member's record "cart", else the session's.
// A row is kept as cart_get_data returns it, with goods_id and product_id beside:
// {rowid, goods_id, product_id, name, qty, selected, pic, options: {goods_id, sku, price}}.
// "buynow" holds the one row of the last buy now, apart from the cart's rows.
// Promotions: store "promotions" [{label, text, min, money}]; one applies when the ticked goods total reaches min.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class CartMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("cart_add_item", CartMethods::addItem);
        methods.put("cart_get_data", CartMethods::data);
        methods.put("cart_select_item", CartMethods::select);
        methods.put("cart_update_qty", CartMethods::updateQty);
        methods.put("cart_delete_item", CartMethods::delete);
        methods.put("cart_get_pricesum", CartMethods::pricesum);
    }

    /** The request's cart, created empty when missing. */
    static JsonObject cart(ShopServer.Request request) {
        JsonObject owner = request.session.cart;
        if (request.session.memberId != null) {
            JsonObject member = request.store.member(request.session.memberId);
            if (!member.has("cart")) {
                member.add("cart", new JsonObject());
            }
            owner = member.getAsJsonObject("cart");
        }
        for (String key : new String[]{"rows", "buynow"}) {
            if (!owner.has(key)) {
                owner.add(key, new JsonArray());
            }
        }
        return owner;
    }

    static JsonPrimitive addItem(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject goods = ProductMethods.goods(request);
        JsonObject product = ProductMethods.product(goods, request.param("product_id"));
        if ("0".equals(ProductMethods.text(goods, "marketable", "1")) || "0".equals(product.get("marketable").getAsString())) {
            throw new ShopServer.Fail("商品已下架");
        }
        int qty;
        try {
            qty = Integer.parseInt(request.param("qty"));
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (qty < 1) {
            throw new ShopServer.Fail("未填写数量");
        }
        JsonObject cart = cart(request);
        boolean buynow = "1".equals(request.param("buynow"));
        JsonArray rows = cart.getAsJsonArray(buynow ? "buynow" : "rows");
        if (buynow) {
            rows = new JsonArray();
            cart.add("buynow", rows);
        }
        JsonObject row = null;
        for (JsonElement element : rows) {
            if (element.getAsJsonObject().get("product_id").equals(product.get("product_id"))) {
                row = element.getAsJsonObject();
            }
        }
        int total = qty + (row == null ? 0 : row.get("qty").getAsInt());
        if (total > product.get("store").getAsInt()) {
            throw new ShopServer.Fail("库存不足，当前库存:" + product.get("store").getAsString());
        }
        if (row == null) {
            row = new JsonObject();
            row.add("rowid", product.get("product_id"));
            row.add("goods_id", goods.get("goods_id"));
            row.add("product_id", product.get("product_id"));
            row.add("name", goods.get("name"));
            row.add("pic", goods.getAsJsonArray("pics").get(0));
            JsonObject options = new JsonObject();
            options.add("goods_id", goods.get("goods_id"));
            options.addProperty("sku", skuText(goods, product));
            options.add("price", product.get("price"));
            row.add("options", options);
            rows.add(row);
        }
        row.addProperty("qty", String.valueOf(total));
        row.addProperty("selected", "1");
        return new JsonPrimitive(true);
    }

    static JsonObject data(ShopServer.Request request) {
        JsonArray rows = cart(request).getAsJsonArray("rows");
        JsonObject data = new JsonObject();
        data.add("data", rows.deepCopy());
        data.addProperty("pricesum", money(sum(rows)));
        data.addProperty("itemstotal", String.valueOf(items(rows)));
        data.add("pmt", pmt(request.store, sum(rows)));
        return data;
    }

    static JsonObject pricesum(ShopServer.Request request) {
        JsonArray rows = cart(request).getAsJsonArray("rows");
        JsonObject data = new JsonObject();
        data.addProperty("total", money(sum(rows)));
        data.addProperty("total_items", String.valueOf(items(rows)));
        data.add("pmt", pmt(request.store, sum(rows)));
        return data;
    }

    /** rowid may name several rows, joined with commas. */
    static JsonPrimitive select(ShopServer.Request request) throws ShopServer.Fail {
        for (String rowid : request.param("rowid").split(",")) {
            row(request, rowid).addProperty("selected", "1".equals(request.param("selected")) ? "1" : "0");
        }
        return new JsonPrimitive(true);
    }

    static JsonPrimitive updateQty(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject row = row(request, request.param("rowid"));
        int qty;
        try {
            qty = Integer.parseInt(request.param("qty"));
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (qty < 1) {
            throw new ShopServer.Fail("未填写数量");
        }
        JsonObject goods = request.store.find("goods", "goods_id", row.get("goods_id").getAsString());
        JsonObject product = ProductMethods.product(goods, row.get("product_id").getAsString());
        if (qty > product.get("store").getAsInt()) {
            throw new ShopServer.Fail("库存不足，当前库存:" + product.get("store").getAsString());
        }
        row.addProperty("qty", String.valueOf(qty));
        return new JsonPrimitive(true);
    }

    static JsonPrimitive delete(ShopServer.Request request) throws ShopServer.Fail {
        cart(request).getAsJsonArray("rows").remove(row(request, request.param("rowid")));
        return new JsonPrimitive(true);
    }

    static JsonObject row(ShopServer.Request request, String rowid) throws ShopServer.Fail {
        for (JsonElement element : cart(request).getAsJsonArray("rows")) {
            if (element.getAsJsonObject().get("rowid").getAsString().equals(rowid)) {
                return element.getAsJsonObject();
            }
        }
        throw new ShopServer.Fail("购物车中没有该商品");
    }

    /** The ticked rows (a buy-now row is always ticked). */
    static JsonArray ticked(JsonArray rows) {
        JsonArray ticked = new JsonArray();
        for (JsonElement element : rows) {
            if ("1".equals(element.getAsJsonObject().get("selected").getAsString())) {
                ticked.add(element);
            }
        }
        return ticked;
    }

    /** The ticked rows' price times quantity. */
    static double sum(JsonArray rows) {
        double sum = 0;
        for (JsonElement element : ticked(rows)) {
            JsonObject row = element.getAsJsonObject();
            sum += row.getAsJsonObject("options").get("price").getAsDouble() * row.get("qty").getAsInt();
        }
        return sum;
    }

    static int items(JsonArray rows) {
        int items = 0;
        for (JsonElement element : ticked(rows)) {
            items += element.getAsJsonObject().get("qty").getAsInt();
        }
        return items;
    }

    /** The promotions a goods total reaches, as {label: text} lines. */
    static JsonArray pmt(Store store, double sum) {
        JsonArray lines = new JsonArray();
        for (JsonObject promotion : promotions(store, sum)) {
            JsonObject line = new JsonObject();
            line.add(promotion.get("label").getAsString(), promotion.get("text"));
            lines.add(line);
        }
        return lines;
    }

    /** What the promotions a goods total reaches take off it. */
    static double pmtMoney(Store store, double sum) {
        double money = 0;
        for (JsonObject promotion : promotions(store, sum)) {
            money += promotion.get("money").getAsDouble();
        }
        return money;
    }

    private static java.util.List<JsonObject> promotions(Store store, double sum) {
        java.util.List<JsonObject> reached = new java.util.ArrayList<JsonObject>();
        if (store.data.has("promotions")) {
            for (JsonElement element : store.list("promotions")) {
                if (sum > 0 && sum >= element.getAsJsonObject().get("min").getAsDouble()) {
                    reached.add(element.getAsJsonObject());
                }
            }
        }
        return reached;
    }

    static String money(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    /** The chosen options' labels, as "重量:5kg 包装:礼盒"; the goods' name when it has no specs. */
    static String skuText(JsonObject goods, JsonObject product) {
        String[] keys = product.get("sku").getAsString().split(",");
        StringBuilder text = new StringBuilder();
        JsonArray specs = goods.getAsJsonArray("specs");
        for (int i = 0; i < specs.size() && i < keys.length; i++) {
            JsonObject spec = specs.get(i).getAsJsonObject();
            text.append(text.length() == 0 ? "" : " ").append(spec.get("title").getAsString()).append(':')
                    .append(spec.getAsJsonObject("options").get(keys[i]).getAsString());
        }
        return text.length() == 0 ? goods.get("name").getAsString() : text.toString();
    }
}
