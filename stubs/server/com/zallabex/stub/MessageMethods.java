// Stands in for the shop's server: the member's system and personal messages.
// Each message in the member's "sysmsgs" and "messages" lists carries an "isread" flag and the content its details
// page (WebPages) shows.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class MessageMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("m_user_message_unread", request -> {
            JsonObject unread = new JsonObject();
            unread.addProperty("new_msg", String.valueOf(unread(request.member(), "messages")));
            unread.addProperty("new_sysmsg", String.valueOf(unread(request.member(), "sysmsgs")));
            return unread;
        });
        methods.put("m_user_sysmsg_readall", request -> readAll(request.member(), "sysmsgs"));
        methods.put("m_user_message_readall", request -> readAll(request.member(), "messages"));
        methods.put("m_user_get_sysmsg", request -> UserMethods.page(list(request.member(), "sysmsgs"), request));
        methods.put("m_user_get_message", request -> UserMethods.page(list(request.member(), "messages"), request));
    }

    private static int unread(JsonObject member, String key) {
        int count = 0;
        for (JsonElement message : UserMethods.array(member, key)) {
            count += "0".equals(message.getAsJsonObject().get("isread").getAsString()) ? 1 : 0;
        }
        return count;
    }

    private static JsonPrimitive readAll(JsonObject member, String key) {
        for (JsonElement message : UserMethods.array(member, key)) {
            message.getAsJsonObject().addProperty("isread", "1");
        }
        return new JsonPrimitive(true);
    }

    /** The messages as the list shows them, without the read flag and the content. */
    private static JsonArray list(JsonObject member, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement message : UserMethods.array(member, key)) {
            JsonObject copy = message.getAsJsonObject().deepCopy();
            copy.remove("isread");
            copy.remove("content");
            list.add(copy);
        }
        return list;
    }
}
