// Stands in for the shop's server: coupon rules and the member's claimed coupons.
// A member's "coupons" list holds the ruleids it has claimed.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class CouponMethods {
    static final String CLAIMED = "您已领取优惠券,请及时使用";

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("get_member_coupons", request -> {
            JsonArray coupons = new JsonArray();
            for (JsonElement ruleid : UserMethods.array(request.member(), "coupons")) {
                JsonObject rule = request.store.find("coupons", "ruleid", ruleid.getAsString());
                if (rule != null) {
                    coupons.add(rule.deepCopy());
                }
            }
            return coupons;
        });
        methods.put("get_coupon_details", request -> {
            JsonObject rule = rule(request);
            int claimed = 0;
            for (JsonElement member : request.store.list("members")) {
                claimed += UserMethods.array(member.getAsJsonObject(), "coupons").contains(rule.get("ruleid")) ? 1 : 0;
            }
            JsonObject money = new JsonObject();
            money.add("uesrdata", rule.get("money"));
            JsonObject fields = new JsonObject();
            fields.add("coupon_money", money);
            JsonObject setting = new JsonObject();
            setting.add("fields", fields);
            JsonObject modules = new JsonObject();
            modules.add("setting", setting);
            JsonObject details = new JsonObject();
            details.addProperty("lingqu", String.valueOf(claimed));
            details.add("tagname", rule.get("name"));
            details.add("modules", modules);
            JsonArray result = new JsonArray();
            result.add(details);
            return result;
        });
        methods.put("member_get_coupon", request -> {
            JsonObject rule = rule(request);
            // The client sends member_id = ruleid; the claim goes to the logged-in member.
            JsonArray coupons = UserMethods.array(request.member(), "coupons");
            if (coupons.contains(rule.get("ruleid"))) {
                return new JsonPrimitive(CLAIMED);
            }
            coupons.add(rule.get("ruleid"));
            return new JsonPrimitive("领取成功");
        });
    }

    private static JsonObject rule(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject rule = request.store.find("coupons", "ruleid", request.param("ruleid"));
        if (rule == null) {
            throw new ShopServer.Fail("优惠券不存在");
        }
        return rule;
    }
}
