/*
 * Pairs an error message with a numeric code from the server or client.
 */
package com.quavovik.momtoday.push;

public class ApiException extends Exception {

    private int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
