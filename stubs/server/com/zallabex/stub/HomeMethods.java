// Stands in for the shop's server: the category tree and the goods list and the
// distribution plugin's two GETs the home tab makes.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class HomeMethods {
    /** Goods per page of goods_get_data: the client sends no page size, so the server picks one. */
    static final int PAGE_SIZE = 3;

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("goods_class_list", request ->
                "0".equals(request.param("parentid")) ? request.store.list("categories").deepCopy() : new JsonArray());
        methods.put("goods_get_data", HomeMethods::goods);
    }

    /**
     * One page of the goods on sale in search[classid] (that category or one of its sub-categories; all when empty) whose
     * name holds search[name], sorted by search[status]: 0/1 price, 2/3 sales, 4/5 newest (goods id), the even
     * code high to low and the odd one low to high; -1 or none keeps the store's order. Paging record last.
     */
    static JsonArray goods(ShopServer.Request request) {
        String classid = request.param("search[classid]");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement item : request.store.list("goods")) {
            JsonObject goods = item.getAsJsonObject();
            if (!"0".equals(ProductMethods.text(goods, "marketable", "1"))
                    && (classid.isEmpty() || inClass(request.store, goods.get("classid").getAsString(), classid))
                    && goods.get("name").getAsString().contains(request.param("search[name]"))) {
                found.add(goods);
            }
        }
        String status = request.param("search[status]");
        if (status.matches("[0-5]")) {
            String key = new String[]{"price", "sales", "goods_id"}[Integer.parseInt(status) / 2];
            Comparator<JsonObject> order = Comparator.comparingDouble(goods -> goods.get(key).getAsDouble());
            found.sort(Integer.parseInt(status) % 2 == 0 ? order.reversed() : order);
        }
        int page = Math.max(1, Integer.parseInt(request.param("page")));
        int maxpage = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JsonObject summary = request.store.goodsSummary(found.get(i).get("goods_id").getAsString());
            summary.add("pic1", summary.remove("image"));
            list.add(summary);
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("index", String.valueOf(page));
        paging.addProperty("maxpage", String.valueOf(maxpage));
        list.add(paging);
        return list;
    }

    /** Whether category id goodsClass is classid or one of classid's sub-categories. */
    private static boolean inClass(Store store, String goodsClass, String classid) {
        if (goodsClass.equals(classid)) {
            return true;
        }
        JsonObject category = store.find("categories", "classid", classid);
        for (JsonElement sub : category == null ? new JsonArray() : category.getAsJsonArray("one")) {
            if (sub.getAsJsonObject().get("classid").getAsString().equals(goodsClass)) {
                return true;
            }
        }
        return false;
    }

    /** Plugin "distribution", func main_show_new_account or main_show_new_order: {status} as the store marks it for member_id. */
    static JsonObject distribution(Store store, Map<String, String> query) {
        JsonObject marks = store.data.getAsJsonObject("distribution").getAsJsonObject(String.valueOf(query.get("member_id")));
        String func = String.valueOf(query.get("func"));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", marks != null && marks.has(func) ? marks.get(func).getAsString() : "0");
        return reply;
    }
}
