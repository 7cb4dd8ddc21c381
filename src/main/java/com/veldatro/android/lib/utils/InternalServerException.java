package com.veldatro.android.lib.utils;

/** The server answered 500 Internal Server Error. */
public class InternalServerException extends Exception {

    private static final long serialVersionUID = 1L;
}
