// Stands in for the shop's server: its database, seeded from store.json beside this file and held in memory.
package com.zallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Store {
    /** The data file, relative to the project's root (the working directory of Maven and the launcher). */
    static final String FILE = "stubs/server/com/zallabex/stub/store.json";

    public final JsonObject data;

    private Store(JsonObject data) {
        this.data = data;
    }

    static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("store.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get(FILE));
        }
        try {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The first object of list name whose field key equals value, or null. */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement item : list(name)) {
            JsonObject object = item.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    public JsonObject member(String memberId) {
        return find("members", "member_id", memberId);
    }

    /** The test account LoginActivity's five-tap fill-in asks for: the first member. */
    public JsonObject testMember() {
        return list("members").get(0).getAsJsonObject();
    }

    /** A goods as lists show it: goods_id, name, price, image, store; null for an unknown id. */
    public JsonObject goodsSummary(String goodsId) {
        JsonObject goods = find("goods", "goods_id", goodsId);
        if (goods == null) {
            return null;
        }
        JsonObject summary = new JsonObject();
        summary.add("goods_id", goods.get("goods_id"));
        summary.add("name", goods.get("name"));
        summary.add("price", goods.get("price"));
        summary.add("image", goods.getAsJsonArray("pics").get(0));
        summary.addProperty("store", String.valueOf(stock(goods)));
        return summary;
    }

    /** A goods' stock: the sum over its products (SKUs). */
    public int stock(JsonObject goods) {
        int sum = 0;
        for (JsonElement product : goods.getAsJsonArray("products")) {
            sum += product.getAsJsonObject().get("store").getAsInt();
        }
        return sum;
    }
}
