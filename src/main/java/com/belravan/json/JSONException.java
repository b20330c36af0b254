package com.belravan.json;

/**
 * Thrown when JSON is written out of order.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
