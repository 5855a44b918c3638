package com.zallabex.phone.User.lnvitationCode.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the invite calls: {"state": ..., "message": ...}. The field names are the JSON keys,
 * so Gson fills them too; a number or boolean state arrives as its text ("1", "true").
 */
public class BaseEntity {

    private String state;
    private String message;

    public BaseEntity() {
    }

    /**
     * A reply without "state" throws here.
     */
    public BaseEntity(JSONObject json) throws JSONException {
        state = json.getString("state");
        message = json.optString("message");
    }

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
