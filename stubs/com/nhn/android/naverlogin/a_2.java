// Stand-in for the sign-in module (sign-in service, not rebuilt): a login signs in at once with
// generated tokens and calls back success. Only failNextLogin, called by a test, makes the next
// login fail with the given code and description.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class a_2 {

    /** The error of the last login: a() gives its code. */
    public static class Error {
        private final String code;

        Error(String code) {
            this.code = code;
        }

        public String a() {
            return code;
        }
    }

    private static final a_2 instance = new a_2();
    private static String[] nextFailure;

    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private String errorCode = "";
    private String errorDescription = "";

    public static a_2 a() {
        return instance;
    }

    public static void failNextLogin(String code, String description) {
        nextFailure = new String[]{code, description};
    }

    /** init with the client id, secret and name; the stand-in signs in to no service. */
    public void a(Context context, String clientId, String clientSecret, String clientName) {
    }

    /** starts a login and reports its outcome to the callback. */
    public void a(Activity activity, c_2 callback) {
        if (nextFailure != null) {
            errorCode = nextFailure[0];
            errorDescription = nextFailure[1];
            nextFailure = null;
            callback.a(false);
            return;
        }
        accessToken = UUID.randomUUID().toString();
        refreshToken = UUID.randomUUID().toString();
        expiresAt = System.currentTimeMillis() / 1000 + 3600;
        callback.a(true);
    }

    public String b(Context context) {
        return accessToken;
    }

    public String c(Context context) {
        return refreshToken;
    }

    public long d(Context context) {
        return expiresAt;
    }

    public Error e(Context context) {
        return new Error(errorCode);
    }

    public String f(Context context) {
        return errorDescription;
    }
}
