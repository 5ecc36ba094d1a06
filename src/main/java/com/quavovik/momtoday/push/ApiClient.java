/*
 * Builds one API call per method. Each method adjusts the client's RequestOptions and parameter
 * map, then request copies them into a new ApiRequest against the fixed service host and sends it.
 * Options and parameters belong to the client instance, so settings from an earlier call on the
 * same client carry into later ones. create returns a fresh client each time.
 */
package com.quavovik.momtoday.push;

import android.content.Context;

import com.quavovik.momtoday.core.PushSettings;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private ApiRequest.RequestOptions options;
    private Map<String, Object> params;
    private Context context;

    private ApiClient(Context context) {
        this(context, new ApiRequest.RequestOptions());
    }

    private ApiClient(Context context, ApiRequest.RequestOptions options) {
        this.context = context;
        this.options =  options;
        this.params = new HashMap<>();
    }

    public static ApiClient create(Context context) {
        return new ApiClient(context);
    }

    /**
     * The path is appended to the fixed base URL. A null callback is replaced by DefaultCallback,
     * so the finish flags in options still apply.
     */
    private void request(ApiTask.Callback callback, String path) {
        ApiRequest request = new ApiRequest("https://www.service.example" + path, options);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            request.addParam(e.getKey(), e.getValue());
        }
        if (callback == null) {
            callback = new ApiRequest.DefaultCallback();
        }
        request.send(context, callback);
    }


    public void checkUpdate(ApiTask.Callback callback) {
        // With this flag set, a failed update check closes the calling activity through the
        // callback's finish handling.
        options.finishOnFailure = true;
        request(callback, "/a/app/check.json");
    }

    public void updateConfig(ApiTask.Callback callback, PushSettings config) {
        options.showProgress = false;
        params.put("pushRcvMemo", config.pushRcvMemo);
        params.put("pushRcvBuddy", config.pushRcvBuddy);
        params.put("pushRcvComment", config.pushRcvComment);
        params.put("pushRcvNoti", config.pushRcvNoti);
        request(callback, "/a/app/updateConfig.json");
    }

    public void updateToken(ApiTask.Callback callback, String token) {
        options.showProgress = false;
        params.put("token", token);
        request(callback, "/a/app/updateToken.json");
    }

    public void readConfig(ApiTask.Callback callback) {
        options.finishOnFailure = true;
        request(callback, "/a/app/readConfig.json");
    }

}
