// Stands in for the shop's server: the cart (server-api.md section 7).
// A cart is {"rows": [...], "buynow": [...]}: the logged-in member's record "cart", else the session's.
// A row is kept as cart_get_data returns it, with goods_id and product_id beside:
// {rowid, goods_id, product_id, name, qty, selected, pic, options: {goods_id, sku, price}}.
// "buynow" holds the one row of the last buy now, apart from the cart's rows.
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
        double sum = 0;
        int items = 0;
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            if ("1".equals(row.get("selected").getAsString())) {
                sum += row.getAsJsonObject("options").get("price").getAsDouble() * row.get("qty").getAsInt();
                items += row.get("qty").getAsInt();
            }
        }
        JsonObject data = new JsonObject();
        data.add("data", rows.deepCopy());
        data.addProperty("pricesum", String.format(java.util.Locale.ROOT, "%.2f", sum));
        data.addProperty("itemstotal", String.valueOf(items));
        data.add("pmt", new JsonArray());
        return data;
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
