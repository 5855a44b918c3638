// Stands in for the shop's server: paying an order and whether a paid order shows
// its red packet.
package com.zallabex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class PayMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("m_checkout_order_pay", PayMethods::pay);
        methods.put("p_forward_isshow", request -> new JsonPrimitive("1".equals(OrderMethods.order(request).get("pay_status").getAsString()) ? "1" : "0"));
    }

    /**
     * Pays the member's order by the pay type chosen at checkout (pay_app_id): "success" when it is already
     * paid, "" when it is no longer unpaid (closed) or the pay type is unknown. A balance payment pays here
     * from the member's money, or answers orderstr "failed" when the money is short; the other pay types get
     * what the client hands to their channel, which confirms the payment outside these calls.
     */
    static JsonElement pay(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject order = OrderMethods.order(request);
        if ("1".equals(order.get("pay_status").getAsString())) {
            return new JsonPrimitive("success");
        }
        if (!"nopayment".equals(order.get("statustext").getAsString())) {
            return new JsonPrimitive("");
        }
        String payType = order.get("pay_app_id").getAsString();
        String orderId = order.get("order_id").getAsString();
        String amount = order.get("final_amount").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("pay_type", payType);
        if ("native_moneypay".equals(payType)) {
            JsonObject member = request.member();
            BigDecimal money = new BigDecimal(member.get("money").getAsString());
            if (money.compareTo(new BigDecimal(amount)) < 0) {
                result.addProperty("orderstr", "failed");
            } else {
                member.addProperty("money", money.subtract(new BigDecimal(amount)).setScale(2).toPlainString());
                paid(order);
                result.addProperty("orderstr", "success");
            }
        } else if ("native_alipay".equals(payType)) {
            String orderstr = "out_trade_no=" + orderId + "&total_amount=" + amount;
            result.addProperty("orderstr", orderstr);
            result.addProperty("rsaSign", Integer.toHexString(orderstr.hashCode()));
        } else if ("native_weixin".equals(payType)) {
            result.addProperty("prepayid", "wx" + orderId);
            result.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            result.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            result.addProperty("sign", Integer.toHexString((orderId + amount).hashCode()));
        } else if ("native_bestpay".equals(payType)) {
            JsonObject orderstr = new JsonObject();
            orderstr.addProperty("ORDERSEQ", orderId);
            orderstr.addProperty("ORDERAMOUNT", amount);
            result.add("orderstr", orderstr);
        } else if (!"native_mspdpay".equals(payType) && !"native_xiaopuzhifu".equals(payType)) {
            return new JsonPrimitive("");
        }
        return result;
    }

    /** Marks an order paid: it now waits for shipment. */
    static void paid(JsonObject order) {
        order.addProperty("statustext", "readyship");
        order.addProperty("pay_status", "1");
        order.addProperty("paytime_hum", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }
}
