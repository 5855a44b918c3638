// Stands in for the shop's server: the member's orders, their logistics and reviews.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Orders live in store.json "orders", newest first, each with member_id and the fields m_user_get_order and
 * m_user_get_order_details return, plus final_amount (the payable amount as decimal text), pay_app_id (the
 * pay type chosen at checkout) and delivery (the rows m_user_get_order_delivery returns). Reviews go to
 * "reviews", one per goods.
 */
class OrderMethods {
    static final int PAGE_SIZE = 5;

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("m_user_get_order", OrderMethods::list);
        methods.put("m_user_close_order", request -> change(request, "nopayment", "died", "0"));
        methods.put("m_user_complate_order", request -> change(request, "shiped", "complete", "1"));
        methods.put("m_user_get_order_details", request -> view(order(request)));
        methods.put("m_user_get_order_delivery", request -> {
            JsonObject order = order(request);
            return order.has("delivery") ? order.getAsJsonArray("delivery").deepCopy() : new JsonArray();
        });
        methods.put("m_user_get_order_shipdata", OrderMethods::shipdata);
        methods.put("m_user_order_evaluat_insert_base64", OrderMethods::evaluate);
    }

    /** The member's order of the request's order_id, or Fail. */
    static JsonObject order(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject order = request.store.find("orders", "order_id", request.param("order_id"));
        if (order == null || !order.get("member_id").getAsString().equals(request.member().get("member_id").getAsString())) {
            throw new ShopServer.Fail("订单不存在");
        }
        return order;
    }

    /** An order as the client gets it: everything but member_id. */
    static JsonObject view(JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.remove("member_id");
        return copy;
    }

    /** A page of the member's orders, filtered by search[status]; page 0 or less is page 1. */
    static JsonArray list(ShopServer.Request request) throws ShopServer.Fail {
        String memberId = request.member().get("member_id").getAsString();
        String filter = request.param("search[status]");
        JsonArray found = new JsonArray();
        for (JsonElement item : request.store.list("orders")) {
            JsonObject order = item.getAsJsonObject();
            String statustext = order.get("statustext").getAsString();
            boolean shown = filter.isEmpty() || ("evaluat".equals(filter)
                    ? "complete".equals(statustext) && "1".equals(order.get("status").getAsString()) && "0".equals(order.get("is_evaluat").getAsString())
                    : filter.equals(statustext));
            if (shown && order.get("member_id").getAsString().equals(memberId)) {
                found.add(view(order));
            }
        }
        int page = Math.max(1, request.param("page").matches("\\d+") ? Integer.parseInt(request.param("page")) : 1);
        int maxpage = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            result.add(found.get(i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("index", String.valueOf(page));
        paging.addProperty("maxpage", String.valueOf(maxpage));
        result.add(paging);
        return result;
    }

    /** Moves an order from one statustext to the next (cancel: nopayment to died; receipt: shiped to complete). */
    static JsonPrimitive change(ShopServer.Request request, String from, String to, String status) throws ShopServer.Fail {
        JsonObject order = order(request);
        if (!from.equals(order.get("statustext").getAsString())) {
            throw new ShopServer.Fail("订单状态已改变，请刷新");
        }
        order.addProperty("statustext", to);
        order.addProperty("status", status);
        return new JsonPrimitive(true);
    }

    /** The tracking of a parcel, by carrier (type, the delivery's delivery_bn) and number (postid, its logi_no). */
    static JsonObject shipdata(ShopServer.Request request) throws ShopServer.Fail {
        request.member();
        for (JsonElement item : request.store.list("shipdata")) {
            JsonObject parcel = item.getAsJsonObject();
            if (parcel.get("delivery_bn").getAsString().equals(request.param("type"))
                    && parcel.get("logi_no").getAsString().equals(request.param("postid"))) {
                JsonObject result = new JsonObject();
                for (String key : new String[]{"state", "companytype", "codenumber", "data"}) {
                    result.add(key, parcel.get(key).deepCopy());
                }
                return result;
            }
        }
        throw new ShopServer.Fail("暂无物流信息");
    }

    /** Stores a review per goods of a completed, not yet reviewed order, with its pictures; the order is then reviewed. */
    static JsonPrimitive evaluate(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject order = order(request);
        if (!"complete".equals(order.get("statustext").getAsString()) || !"0".equals(order.get("is_evaluat").getAsString())) {
            throw new ShopServer.Fail("该订单不能评价");
        }
        if (!request.store.data.has("reviews")) {
            request.store.data.add("reviews", new JsonArray());
        }
        for (JsonElement item : order.getAsJsonArray("order_items")) {
            String goodsId = item.getAsJsonObject().get("goods_id").getAsString();
            if (!request.params.containsKey("point_type[" + goodsId + "]")) {
                continue;
            }
            JsonObject review = new JsonObject();
            review.add("member_id", order.get("member_id"));
            review.addProperty("order_id", request.param("order_id"));
            review.addProperty("goods_id", goodsId);
            review.addProperty("point", request.param("point_type[" + goodsId + "]"));
            review.addProperty("eval_type", request.param("eval_type[" + goodsId + "]"));
            review.addProperty("comment", request.param("comment[" + goodsId + "]"));
            review.addProperty("hidden_name", "yes".equals(request.param("hidden_name[" + goodsId + "]")));
            JsonArray pics = new JsonArray();
            for (int j = 0; request.params.containsKey("pic" + goodsId + "_base64[" + j + "]"); j++) {
                pics.add(request.param("pic" + goodsId + "_base64[" + j + "]"));
            }
            review.add("pics", pics);
            review.addProperty("point_service", request.param("point_service"));
            review.addProperty("point_express", request.param("point_express"));
            request.store.list("reviews").add(review);
        }
        order.addProperty("is_evaluat", "1");
        return new JsonPrimitive(true);
    }
}
