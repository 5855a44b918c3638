// Stands in for the shop's server: session and login methods of the app interface.
package com.zallabex.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class AccountMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("passport_login", AccountMethods::login);
        methods.put("m_user_get_login_info", AccountMethods::loginInfo);
        methods.put("m_passport_logout", AccountMethods::logout);
    }

    static JsonObject login(ShopServer.Request request) throws ShopServer.Fail {
        JsonObject member = request.store.find("members", "username", request.param("username"));
        if (member == null || !member.get("password").getAsString().equals(request.param("password"))) {
            throw new ShopServer.Fail("用户名或密码错误");
        }
        request.session.memberId = member.get("member_id").getAsString();
        return info(member);
    }

    static JsonObject loginInfo(ShopServer.Request request) throws ShopServer.Fail {
        return info(request.member());
    }

    static JsonPrimitive logout(ShopServer.Request request) {
        request.session.memberId = null;
        return new JsonPrimitive(true);
    }

    /** What the user centre reads: member_id, showname, experience, point, money, group{name}. */
    static JsonObject info(JsonObject member) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"member_id", "showname", "experience", "point", "money", "group"}) {
            info.add(key, member.get(key));
        }
        return info;
    }
}
