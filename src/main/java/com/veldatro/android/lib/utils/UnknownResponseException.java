package com.veldatro.android.lib.utils;

/** The server answered with a status code not handled otherwise. */
public class UnknownResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownResponseException(int status) {
        super("Unknown response: HTTP " + status);
    }
}
