// Stands in for the shop's server: the member's delivery addresses and the district tree.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class AddressMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("m_user_get_address", request -> UserMethods.array(request.member(), "addresses").deepCopy());
        methods.put("m_user_insert_address", request -> {
            JsonObject address = new JsonObject();
            int id = 0;
            for (JsonElement member : request.store.list("members")) {
                for (JsonElement item : UserMethods.array(member.getAsJsonObject(), "addresses")) {
                    id = Math.max(id, item.getAsJsonObject().get("addr_id").getAsInt());
                }
            }
            address.addProperty("addr_id", String.valueOf(id + 1));
            UserMethods.array(request.member(), "addresses").add(address);
            return save(request, address);
        });
        methods.put("m_user_modify_address", request -> save(request, find(request)));
        methods.put("m_user_delete_address", request -> {
            UserMethods.array(request.member(), "addresses").remove(find(request));
            return new JsonPrimitive(true);
        });
        methods.put("district_get_data", request -> {
            String upid = request.param("upid").isEmpty() ? "0" : request.param("upid");
            JsonArray districts = new JsonArray();
            for (JsonElement item : request.store.list("districts")) {
                JsonObject district = item.getAsJsonObject();
                if (upid.equals(district.get("upid").getAsString())) {
                    JsonObject row = new JsonObject();
                    row.add("id", district.get("id"));
                    row.add("name", district.get("name"));
                    districts.add(row);
                }
            }
            return districts;
        });
    }

    private static JsonObject find(ShopServer.Request request) throws ShopServer.Fail {
        for (JsonElement item : UserMethods.array(request.member(), "addresses")) {
            if (item.getAsJsonObject().get("addr_id").getAsString().equals(request.param("addr_id"))) {
                return item.getAsJsonObject();
            }
        }
        throw new ShopServer.Fail("地址不存在");
    }

    /** Fills the address from the request; regions arrive as "id,name" and are kept as names. */
    private static JsonPrimitive save(ShopServer.Request request, JsonObject address) throws ShopServer.Fail {
        for (String key : new String[]{"contname", "mobile", "address", "postalcode", "isdeliver"}) {
            address.addProperty(key, request.param(key));
        }
        for (String key : new String[]{"province", "city", "dist"}) {
            String value = request.param(key);
            address.addProperty(key, value.substring(value.indexOf(',') + 1));
        }
        if (!address.has("community")) {
            address.addProperty("community", "");
        }
        if ("1".equals(request.param("isdeliver"))) {
            for (JsonElement other : UserMethods.array(request.member(), "addresses")) {
                if (other != address) {
                    other.getAsJsonObject().addProperty("isdeliver", "0");
                }
            }
        }
        return new JsonPrimitive(true);
    }
}
