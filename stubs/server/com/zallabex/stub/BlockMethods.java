// Stands in for the shop's server: content blocks by their md5value ids.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class BlockMethods {

    static void register(Map<String, ShopServer.Method> methods) {
        methods.put("block_get_data", request -> block(request.store, request.param("md5value")));
        methods.put("block_get_data_array", request -> {
            JsonObject blocks = new JsonObject();
            for (String id : request.param("md5value").split(",")) {
                blocks.add(id, block(request.store, id));
            }
            return blocks;
        });
    }

    /**
     * The items of a block; [] for an unknown id. In the data file an item that is a goods id becomes
     * that goods' summary, and so does each goods id in an item's "goods" list.
     */
    static JsonArray block(Store store, String id) {
        JsonArray items = new JsonArray();
        JsonObject blocks = store.data.getAsJsonObject("blocks");
        if (!blocks.has(id)) {
            return items;
        }
        for (JsonElement item : blocks.getAsJsonArray(id)) {
            if (item.isJsonObject()) {
                JsonObject copy = item.getAsJsonObject().deepCopy();
                if (copy.has("goods")) {
                    copy.add("goods", goods(store, copy.getAsJsonArray("goods")));
                }
                items.add(copy);
            } else {
                items.addAll(goods(store, asArray(item)));
            }
        }
        return items;
    }

    private static JsonArray goods(Store store, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject summary = store.goodsSummary(id.getAsString());
            if (summary != null) {
                list.add(summary);
            }
        }
        return list;
    }

    private static JsonArray asArray(JsonElement item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }
}
