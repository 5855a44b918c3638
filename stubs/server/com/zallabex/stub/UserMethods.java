// Stands in for the shop's server: the member's info, order counts, points and balance history, favourites and
// footprints.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class UserMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("m_user_get_info", request -> AccountMethods.info(request.member()));
        methods.put("m_user_order_count", UserMethods::orderCount);
        methods.put("m_user_get_point", request -> page(array(request.member(), "point_log"), request));
        methods.put("m_user_get_money", request -> page(array(request.member(), "money_log"), request));
        methods.put("m_user_get_favorite", request -> page(goods(request, "favorites", true), request));
        methods.put("m_user_delete_favorite", request -> {
            if (!array(request.member(), "favorites").remove(new JsonPrimitive(request.param("id")))) {
                throw new ShopServer.Fail("收藏不存在");
            }
            return new JsonPrimitive(true);
        });
        methods.put("m_user_get_footprint", request -> page(goods(request, "footprints", false), request));
    }

    /** The member's orders by state, from the store's "orders" (none when it has no such list). */
    static JsonObject orderCount(ShopServer.Request request) throws ShopServer.Fail {
        String memberId = request.member().get("member_id").getAsString();
        int paynum = 0, readyship = 0, shiped = 0, evaluat = 0;
        if (request.store.data.has("orders")) {
            for (JsonElement item : request.store.list("orders")) {
                JsonObject order = item.getAsJsonObject();
                if (!memberId.equals(order.get("member_id").getAsString())) {
                    continue;
                }
                String status = order.get("statustext").getAsString();
                paynum += "nopayment".equals(status) ? 1 : 0;
                readyship += "readyship".equals(status) ? 1 : 0;
                shiped += "shiped".equals(status) || "partshiped".equals(status) ? 1 : 0;
                evaluat += "complete".equals(status) && "1".equals(string(order, "status")) && "0".equals(string(order, "is_evaluat")) ? 1 : 0;
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("paynum", String.valueOf(paynum));
        count.addProperty("readyship", String.valueOf(readyship));
        count.addProperty("shiped", String.valueOf(shiped));
        count.addProperty("evaluat", String.valueOf(evaluat));
        return count;
    }

    /** The goods of the member's list (goods ids, newest first) as {goods_id, [id,] goods_name, goods_price, pic1}. */
    private static JsonArray goods(ShopServer.Request request, String list, boolean withId) throws ShopServer.Fail {
        JsonArray items = new JsonArray();
        for (JsonElement id : array(request.member(), list)) {
            JsonObject summary = request.store.goodsSummary(id.getAsString());
            if (summary != null) {
                JsonObject item = new JsonObject();
                item.add("goods_id", summary.get("goods_id"));
                if (withId) {
                    // The favourite record is the member's goods id entry.
                    item.add("id", summary.get("goods_id"));
                }
                item.add("goods_name", summary.get("name"));
                item.add("goods_price", summary.get("price"));
                item.add("pic1", summary.get("image"));
                items.add(item);
            }
        }
        return items;
    }

    /** The member's list under key, created empty when missing. */
    static JsonArray array(JsonObject member, String key) {
        if (!member.has(key)) {
            member.add(key, new JsonArray());
        }
        return member.getAsJsonArray(key);
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /**
     * A paged list: the items of the 1-based "page" ("pagesize" or 10 a page), then
     * {index, maxpage}.
     */
    static JsonArray page(JsonArray items, ShopServer.Request request) {
        int size = request.param("pagesize").isEmpty() ? 10 : Integer.parseInt(request.param("pagesize"));
        int page = Math.max(1, request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page")));
        int maxpage = Math.max(1, (items.size() + size - 1) / size);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            result.add(items.get(i).deepCopy());
        }
        JsonObject end = new JsonObject();
        end.addProperty("index", String.valueOf(page));
        end.addProperty("maxpage", String.valueOf(maxpage));
        result.add(end);
        return result;
    }
}
