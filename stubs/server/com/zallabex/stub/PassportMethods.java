// Stands in for the shop's server: registration, password reset and WeChat/QQ binding.
// No SMS is sent: the code is kept per mobile number and printed in a log line.
package com.zallabex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Map;

class PassportMethods {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("passport_message_register", request -> {
            if (request.store.find("members", "username", request.param("mobile")) != null) {
                throw new ShopServer.Fail("该手机号已注册");
            }
            return sendCode(request);
        });
        methods.put("passport_register_mobile", request -> {
            checkCode(request);
            JsonObject member = newMember(request.store, request.param("username"), request.param("password"), request.param("username"));
            return new JsonPrimitive(member.get("member_id").getAsString());
        });
        methods.put("passport_message_forgot", request -> {
            if (request.store.find("members", "username", request.param("mobile")) == null) {
                throw new ShopServer.Fail("该手机号未注册");
            }
            return sendCode(request);
        });
        methods.put("passport_forgot", request -> {
            checkCode(request);
            request.store.find("members", "username", request.param("username")).addProperty("password", request.param("password"));
            return new JsonPrimitive(true);
        });
        for (String type : new String[]{"weixin", "qq"}) {
            String key = type + "_openid";
            methods.put(type + "_bind_exists", request -> {
                JsonObject member = request.store.find("members", key, request.param("openid"));
                if (member != null) {
                    request.session.memberId = member.get("member_id").getAsString();
                }
                return new JsonPrimitive(member != null);
            });
            methods.put(type + "_bind_account_hand", request -> {
                JsonObject member = request.store.find("members", "username", request.param("username"));
                if (member == null || !member.get("password").getAsString().equals(request.param("password"))) {
                    throw new ShopServer.Fail("用户名或密码错误");
                }
                member.addProperty(key, request.param("openid"));
                return new JsonPrimitive(1);
            });
            methods.put(type + "_bind_account_auto", request -> {
                if (request.store.find("members", key, request.param("openid")) == null) {
                    String openid = request.param("openid");
                    String name = type + "_" + openid.substring(0, Math.min(8, openid.length()));
                    newMember(request.store, name, Long.toHexString(RANDOM.nextLong()), "weixin".equals(type) ? "微信用户" : "QQ用户").addProperty(key, openid);
                }
                return new JsonPrimitive(1);
            });
        }
    }

    /** Issues a six-digit code for the mobile number, replacing any earlier one. */
    private static JsonElement sendCode(ShopServer.Request request) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes(request.store).addProperty(request.param("mobile"), code);
        System.out.println("stub server: SMS code " + code + " for " + request.param("mobile"));
        return new JsonPrimitive(true);
    }

    /** The code must be the one last sent to username; it is used up. */
    private static void checkCode(ShopServer.Request request) throws ShopServer.Fail {
        JsonElement code = codes(request.store).remove(request.param("username"));
        if (code == null || !code.getAsString().equals(request.param("verif"))) {
            throw new ShopServer.Fail("短信验证码错误");
        }
    }

    static JsonObject codes(Store store) {
        if (!store.data.has("sms_codes")) {
            store.data.add("sms_codes", new JsonObject());
        }
        return store.data.getAsJsonObject("sms_codes");
    }

    private static JsonObject newMember(Store store, String username, String password, String showname) {
        int id = 0;
        for (JsonElement member : store.list("members")) {
            id = Math.max(id, member.getAsJsonObject().get("member_id").getAsInt());
        }
        JsonObject member = new JsonObject();
        member.addProperty("member_id", String.valueOf(id + 1));
        member.addProperty("username", username);
        member.addProperty("password", password);
        member.addProperty("showname", showname);
        member.addProperty("experience", "0");
        member.addProperty("point", "0");
        member.addProperty("money", "0.00");
        JsonObject group = new JsonObject();
        group.addProperty("name", "普通会员");
        member.add("group", group);
        // Its own invitation code, of the seeded codes' shape (two capital letters and a digit), and the last day it
        // may enter another member's: store "invite" entry_days from today.
        String code;
        do {
            code = "" + (char) ('A' + RANDOM.nextInt(26)) + (char) ('A' + RANDOM.nextInt(26)) + RANDOM.nextInt(10);
        } while (store.find("members", "invite_code", code) != null);
        member.addProperty("invite_code", code);
        int days = store.data.getAsJsonObject("invite").get("entry_days").getAsInt();
        member.addProperty("invite_until", LocalDate.now().plusDays(days).toString());
        store.list("members").add(member);
        return member;
    }
}
