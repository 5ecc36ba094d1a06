/*
 * Wraps a JSON reply with lookups that return defaults instead of throwing. A reply counts as a
 * success when its "code" field is 0.
 */
package com.quavovik.momtoday.push;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {

    private JSONObject json;

    public ApiResponse(JSONObject json) {
        this.json = json;
    }

    public String getString(String name, String defaultValue) {
        return json.optString(name, defaultValue);
    }

    public JSONArray getArray(String name) {
        return json.optJSONArray(name);
    }

    public boolean isSuccess() {
        return getCode() == 0;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return json.optBoolean(name, defaultValue);
    }

    public int getCode() {
        // A missing code defaults to 1, so a reply without one counts as a failure.
        return json.optInt("code", 1);
    }

    public String getStringValue(String name) {
        // Returns an empty string when the key is missing.
        return json.optString(name);
    }

    public String getMessage() {
        return json.optString("msg", "");
    }

}
