// Stands in for the shop's server: the invitation-code actions, plain form posts to
// index.php?moudle=interface&control=invite&method=<m> with userid, answered with raw JSON (no envelope), in the
// keys the Entity classes of User/lnvitationCode read. A member record keeps invite_code, invite_until (last day
// a code may be entered), and once a code is accepted invited_by and invited_time.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

class InviteMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("invite.writecode", InviteMethods::writecode);
        methods.put("invite.bindcode", InviteMethods::bindcode);
        methods.put("invite.mycode", InviteMethods::mycode);
        methods.put("invite.codelist", InviteMethods::codelist);
    }

    /** before: a code may still be entered; state "true": one was accepted. An unknown member gets no state. */
    static JsonObject writecode(ShopServer.Request request) {
        JsonObject member = request.store.member(request.param("userid"));
        if (member == null) {
            return message("会员不存在");
        }
        boolean accepted = member.has("invited_by");
        JsonObject reply = message(accepted ? "您已经接受邀请" : "");
        reply.addProperty("before", today().compareTo(member.get("invite_until").getAsString()) <= 0);
        reply.addProperty("state", String.valueOf(accepted));
        return reply;
    }

    /** state "1" accepted, "2" no such code, "3" the member's own code, "0" anything else (accepted already, too late). */
    static JsonObject bindcode(ShopServer.Request request) {
        JsonObject member = request.store.member(request.param("userid"));
        JsonObject inviter = request.store.find("members", "invite_code", request.param("code"));
        String state;
        if (member == null || member.has("invited_by") || !writecode(request).get("before").getAsBoolean()) {
            state = "0";
        } else if (inviter == null) {
            state = "2";
        } else if (inviter == member) {
            state = "3";
        } else {
            member.add("invited_by", inviter.get("member_id"));
            member.addProperty("invited_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            state = "1";
        }
        JsonObject reply = message(new String[]{"失败", "成功", "没有该邀请码", "不能输入自己的邀请码"}[Integer.parseInt(state)]);
        reply.addProperty("state", state);
        return reply;
    }

    /** The member's code and the share texts of store "invite", with {name} and {code} filled in. */
    static JsonObject mycode(ShopServer.Request request) {
        JsonObject member = request.store.member(request.param("userid"));
        if (member == null) {
            return message("会员不存在");
        }
        JsonObject share = request.store.data.getAsJsonObject("invite");
        JsonObject reply = new JsonObject();
        reply.add("code", member.get("invite_code"));
        for (String key : new String[]{"share_title", "share_context"}) {
            reply.addProperty(key, share.get(key).getAsString().replace("{name}", member.get("showname").getAsString())
                    .replace("{code}", member.get("invite_code").getAsString()));
        }
        reply.addProperty("share_img", request.baseUrl + share.get("share_img").getAsString());
        return reply;
    }

    /** Members who accepted the member's code: total, and per day (newest first) time and count. */
    static JsonObject codelist(ShopServer.Request request) {
        String id = request.param("userid");
        if (request.store.member(id) == null) {
            return message("会员不存在");
        }
        TreeMap<String, Integer> days = new TreeMap<String, Integer>();
        int total = 0;
        for (JsonElement item : request.store.list("members")) {
            JsonObject member = item.getAsJsonObject();
            if (member.has("invited_by") && member.get("invited_by").getAsString().equals(id)) {
                days.merge(member.get("invited_time").getAsString().substring(0, 10), 1, Integer::sum);
                total++;
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> day : days.descendingMap().entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("time", day.getKey());
            row.addProperty("count", String.valueOf(day.getValue()));
            data.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", String.valueOf(total));
        reply.add("data", data);
        return reply;
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
