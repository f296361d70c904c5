package com.cyneza.geo.exception;

/**
 * Error codes of the app's requests.
 */
public class GiraffeException extends Exception {
    public static final int CONNECT_FAIL = 1;
}
