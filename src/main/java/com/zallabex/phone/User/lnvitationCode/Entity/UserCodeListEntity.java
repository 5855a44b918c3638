package com.zallabex.phone.User.lnvitationCode.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of "codelist": {"total": ..., "data": [{"time": ..., "count": ...}, ...]}. Values are kept
 * as text because they go straight to setText. data is never null, so the empty entity binds as a
 * list with only the total row.
 */
public class UserCodeListEntity {

    private String total = "";
    private List<UserCodeListDataEntity> data = new ArrayList<UserCodeListDataEntity>();

    public UserCodeListEntity() {
    }

    /**
     * A reply without a "data" array throws here.
     */
    public UserCodeListEntity(JSONObject json) throws JSONException {
        total = json.optString("total");
        JSONArray arr = json.getJSONArray("data");
        for (int i = 0; i < arr.length(); i++) {
            data.add(new UserCodeListDataEntity(arr.getJSONObject(i)));
        }
    }

    public String getTotal() {
        return total;
    }

    public List<UserCodeListDataEntity> getData() {
        return data;
    }

    /**
     * One accepted invitation: when, and the count shown beside it.
     */
    public static class UserCodeListDataEntity {

        private String time = "";
        private String count = "";

        public UserCodeListDataEntity(JSONObject json) {
            time = json.optString("time");
            count = json.optString("count");
        }

        public String getTime() {
            return time;
        }

        public String getCount() {
            return count;
        }
    }
}
