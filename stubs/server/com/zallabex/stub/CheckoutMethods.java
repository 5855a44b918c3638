// Stands in for the shop's server: checkout and order creation and the after-payment
// pictures and red-packet forwarding.
// The basket is the buy-now basket for buynow "1", else the cart's ticked rows (CartMethods). Totals: goods total,
// less the promotions it reaches, plus the chosen shipping's "money" from store "freight" (free when the goods
// total less promotions reaches block 1488163225's money), less points at 100 a yuan. The coupon is taken off by
// the client in the price, and by the order when it is created. A goods' "orderform" rows are asked at checkout.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class CheckoutMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("m_checkout_order_data", CheckoutMethods::data);
        methods.put("m_checkout_order_pricesum", CheckoutMethods::pricesum);
        methods.put("m_checkout_order_create", CheckoutMethods::create);
        methods.put("p_pictures_getmodel", CheckoutMethods::pictures);
        methods.put("p_forward_insert", CheckoutMethods::forwardInsert);
        methods.put("p_forward_getnum", CheckoutMethods::forwardNum);
    }

    static JsonObject data(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject member = request.member();
        JsonArray rows = basket(request);
        double goods = CartMethods.sum(rows);
        JsonObject pricesum = new JsonObject();
        pricesum.addProperty("final_amount", CartMethods.money(goods - CartMethods.pmtMoney(request.store, goods)));
        pricesum.addProperty("total_amount", CartMethods.money(goods));
        pricesum.addProperty("cost_freight", CartMethods.money(0));
        pricesum.add("pmt", CartMethods.pmt(request.store, goods));
        pricesum.add("member_point", member.get("point"));
        JsonObject data = new JsonObject();
        data.add("pricesum", pricesum);
        data.add("invoice", request.store.data.getAsJsonObject("checkout").get("invoice"));
        JsonArray orderform = orderform(request.store, rows);
        if (orderform.size() > 0) {
            data.add("orderform", orderform);
        }
        data.add("items", rows.deepCopy());
        for (JsonElement address : list(member, "addresses")) {
            if ("1".equals(address.getAsJsonObject().get("isdeliver").getAsString())) {
                data.add("address", address.deepCopy());
            }
        }
        JsonArray freight = new JsonArray();
        for (JsonElement element : request.store.list("freight")) {
            JsonObject way = new JsonObject();
            for (String key : new String[]{"ex_id", "name", "remark"}) {
                way.add(key, element.getAsJsonObject().get(key));
            }
            freight.add(way);
        }
        data.add("freight", freight);
        data.add("coupon", coupons(request).size() == 0 ? new JsonPrimitive("") : coupons(request));
        return data;
    }

    static JsonObject pricesum(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject member = request.member();
        Totals totals = new Totals(request, member);
        JsonObject data = new JsonObject();
        data.addProperty("final_amount", CartMethods.money(totals.payable()));
        data.addProperty("cost_freight", CartMethods.money(totals.freight));
        data.addProperty("pmt_order", CartMethods.money(totals.pmt));
        data.add("member_point", member.get("point"));
        return data;
    }

    /** A new unpaid order of the basket; uses up the points and the coupon and takes the ordered rows out of the cart. */
    static JsonObject create(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject member = request.member();
        Totals totals = new Totals(request, member);
        JsonObject payment = json(request, "payment", "pay_app_id", "支付方式没有选择");
        JsonObject coupon = null;
        if (!request.param("coupon").isEmpty()) {
            coupon = find(coupons(request), "id", json(request, "coupon", "id", "优惠券不存在").get("id").getAsString(), "优惠券不存在");
            if (coupon.get("money").getAsDouble() > totals.payable()) {
                throw new ShopServer.Fail("超出订单金额,不可使用");
            }
        }
        JsonObject form = new JsonObject();
        for (JsonElement field : orderform(request.store, totals.rows)) {
            String key = "form_" + field.getAsJsonObject().get("fieldid").getAsString();
            if (request.param(key).isEmpty()) {
                throw new ShopServer.Fail("请填写" + field.getAsJsonObject().get("name").getAsString());
            }
            form.addProperty(field.getAsJsonObject().get("fieldid").getAsString(), request.param(key));
        }
        JsonArray orders = request.store.list("orders");
        long id = 0;
        for (JsonElement order : orders) {
            id = Math.max(id, Long.parseLong(order.getAsJsonObject().get("order_id").getAsString()));
        }
        double payable = totals.payable() - (coupon == null ? 0 : coupon.get("money").getAsDouble());
        JsonObject order = new JsonObject();
        order.addProperty("order_id", String.valueOf(id + 1));
        order.add("member_id", member.get("member_id"));
        order.addProperty("statustext", "nopayment");
        order.addProperty("pay_status", "0");
        order.addProperty("status", "0");
        order.addProperty("is_evaluat", "0");
        order.addProperty("final_amount", CartMethods.money(payable));
        order.addProperty("final_amount_S", "￥" + CartMethods.money(payable));
        order.addProperty("total_amount_S", "￥" + CartMethods.money(totals.goods));
        order.addProperty("cost_freight_S", "￥" + CartMethods.money(totals.freight));
        order.addProperty("pmt_money_S", "￥" + CartMethods.money(totals.pmt + (coupon == null ? 0 : coupon.get("money").getAsDouble())));
        order.addProperty("score_u", String.valueOf((int) totals.points));
        order.addProperty("itemnum", String.valueOf(CartMethods.items(totals.rows)));
        JsonArray items = new JsonArray();
        for (JsonElement element : totals.rows) {
            JsonObject row = element.getAsJsonObject(), item = new JsonObject(), pic = new JsonObject();
            item.add("goods_id", row.get("goods_id"));
            item.add("name", row.get("name"));
            item.add("sku", row.getAsJsonObject("options").get("sku"));
            item.addProperty("amount_S", "￥" + CartMethods.money(row.getAsJsonObject("options").get("price").getAsDouble() * row.get("qty").getAsInt()));
            item.add("nums", row.get("qty"));
            pic.add("pic1_thumb", row.get("pic"));
            JsonArray goods = new JsonArray();
            goods.add(pic);
            item.add("goods", goods);
            items.add(item);
        }
        order.add("order_items", items);
        order.add("ship_name", totals.address.get("contname"));
        order.add("ship_mobile", totals.address.get("mobile"));
        order.addProperty("ship_area", totals.address.get("province").getAsString() + totals.address.get("city").getAsString()
                + totals.address.get("dist").getAsString() + totals.address.get("community").getAsString() + totals.address.get("address").getAsString());
        order.addProperty("memo", request.param("memo"));
        order.add("pay_app_id", payment.get("pay_app_id"));
        order.add("payment", payment.get("payment_name"));
        order.add("shipping", totals.shipping.get("name"));
        order.addProperty("createtime_hum", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.addProperty("paytime_hum", "1970-01-01 08:00:00");
        order.addProperty("shiptime_hum", "1970-01-01 08:00:00");
        boolean tax = "true".equals(request.param("invoice[is_tax]")) && !"false".equals(request.param("invoice[tax_type]"));
        order.addProperty("tax_type", tax ? request.param("invoice[tax_type]") : "0");
        order.addProperty("tax_company", tax ? request.param("invoice[tax_company]") : "");
        order.addProperty("tax_content", tax ? request.param("invoice[tax_content]") : "");
        order.add("form", form);
        order.add("delivery", new JsonArray());
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(order);
        newestFirst.addAll(orders);
        request.store.data.add("orders", newestFirst);
        member.addProperty("point", String.valueOf(member.get("point").getAsInt() - (int) totals.points));
        if (coupon != null) {
            list(member, "coupons").remove(coupon.get("id"));
        }
        JsonObject cart = CartMethods.cart(request);
        for (JsonElement row : totals.rows) {
            cart.getAsJsonArray("1".equals(request.param("buynow")) ? "buynow" : "rows").remove(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("order_id", order.get("order_id"));
        return reply;
    }

    /** The request's prices: the basket, the address and shipping it names (both needed), its points. */
    static class Totals {
        final JsonArray rows;
        final JsonObject address, shipping;
        final double goods, pmt, freight, points;

        Totals(ShopServer.Request request, JsonObject member) throws ShopServer.Fail {
            rows = basket(request);
            address = find(list(member, "addresses"), "addr_id", request.param("address"), "没有收货地址");
            shipping = find(request.store.list("freight"), "ex_id", json(request, "shipping", "id", "配送方式没有选择").get("id").getAsString(), "配送方式没有选择");
            goods = CartMethods.sum(rows);
            pmt = CartMethods.pmtMoney(request.store, goods);
            JsonArray free = BlockMethods.block(request.store, "1488163225");
            boolean isFree = free.size() > 0 && goods - pmt >= free.get(0).getAsJsonObject().get("money").getAsDouble();
            freight = isFree ? 0 : shipping.get("money").getAsDouble();
            try {
                points = request.param("point").isEmpty() ? 0 : Double.parseDouble(request.param("point"));
            } catch (NumberFormatException e) {
                throw new ShopServer.Fail("积分不正确");
            }
            if (points < 0 || points > member.get("point").getAsDouble()) {
                throw new ShopServer.Fail("积分不足");
            }
            if (points / 100 > goods - pmt + freight) {
                throw new ShopServer.Fail("积分超出订单金额");
            }
        }

        double payable() {
            return goods - pmt + freight - points / 100;
        }
    }

    /** The ticked rows of the request's basket; Fail when there are none. */
    static JsonArray basket(ShopServer.Request request) throws ShopServer.Fail {
        JsonArray rows = CartMethods.ticked(CartMethods.cart(request).getAsJsonArray("1".equals(request.param("buynow")) ? "buynow" : "rows"));
        if (rows.size() == 0) {
            throw new ShopServer.Fail("没有要结算的商品");
        }
        return rows;
    }

    /** The form rows the basket's goods ask for, each fieldid once. */
    static JsonArray orderform(Store store, JsonArray rows) {
        JsonArray fields = new JsonArray();
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (JsonElement row : rows) {
            JsonObject goods = store.find("goods", "goods_id", row.getAsJsonObject().get("goods_id").getAsString());
            for (JsonElement field : list(goods, "orderform")) {
                if (ids.add(field.getAsJsonObject().get("fieldid").getAsString())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static JsonArray pictures(ShopServer.Request request) throws ShopServer.Fail {
        return paidOrder(request) == null ? new JsonArray() : request.store.list("pictures").deepCopy();
    }

    /** The forwarding record of the member's paid order, made once: its list id. */
    static JsonPrimitive forwardInsert(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject order = paidOrder(request);
        if (order == null || !order.get("member_id").getAsString().equals(request.param("member_id"))) {
            throw new ShopServer.Fail("订单不存在");
        }
        JsonArray forwards = request.store.list("forwards");
        for (JsonElement forward : forwards) {
            if (forward.getAsJsonObject().get("order_id").equals(order.get("order_id"))) {
                return forward.getAsJsonObject().get("list_id").getAsJsonPrimitive();
            }
        }
        JsonObject forward = new JsonObject();
        forward.addProperty("list_id", String.valueOf(forwards.size() + 1));
        forward.add("member_id", order.get("member_id"));
        forward.add("order_id", order.get("order_id"));
        forward.add("num", request.store.data.getAsJsonObject("checkout").get("red_packets"));
        forwards.add(forward);
        return forward.get("list_id").getAsJsonPrimitive();
    }

    static JsonPrimitive forwardNum(ShopServer.Request request) throws ShopServer.Fail {
        return find(request.store.list("forwards"), "list_id", request.param("list_id"), "转发不存在").get("num").getAsJsonPrimitive();
    }

    /** The member's order named by order_id (OrderMethods) when it is paid, else null. */
    static JsonObject paidOrder(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject order = OrderMethods.order(request);
        return "1".equals(order.get("pay_status").getAsString()) ? order : null;
    }

    /** The member's claimed coupons (CouponMethods: ruleids), as checkout offers them. */
    static JsonArray coupons(ShopServer.Request request) throws ShopServer.Fail {
        JsonArray coupons = new JsonArray();
        for (JsonElement ruleid : list(request.member(), "coupons")) {
            JsonObject rule = request.store.find("coupons", "ruleid", ruleid.getAsString());
            if (rule != null) {
                JsonObject coupon = new JsonObject();
                coupon.add("id", rule.get("ruleid"));
                coupon.add("sale_id", rule.get("ruleid"));
                coupon.add("name", rule.get("name"));
                coupon.add("money", rule.get("money"));
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    /** The record's list key, or an empty list apart from it. */
    static JsonArray list(JsonObject owner, String key) {
        return owner.has(key) ? owner.getAsJsonArray(key) : new JsonArray();
    }

    /** The item of list whose key equals value, else Fail with message. */
    static JsonObject find(JsonArray list, String key, String value, String message) throws ShopServer.Fail {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new ShopServer.Fail(message);
    }

    /** The request's parameter name read as a JSON object (single quotes too) that has key, else Fail with message. */
    static JsonObject json(ShopServer.Request request, String name, String key, String message) throws ShopServer.Fail {
        try {
            JsonObject object = JsonParser.parseString(request.param(name)).getAsJsonObject();
            if (object.has(key)) {
                return object;
            }
        } catch (RuntimeException e) {
            // Not an object: as missing.
        }
        throw new ShopServer.Fail(message);
    }
}
