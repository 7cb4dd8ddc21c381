package com.veldatro.android.lib.utils;

/** The server answered 401 Unauthorized. */
public class UnauthorizedException extends Exception {

    private static final long serialVersionUID = 1L;
}
