/*
 * Checked exception that stores a caller-supplied message and returns it from getMessage in place
 * of the base message.
 */
package com.veldatro.android.lib.rateme;

public class AlreadyInitializedException extends Exception {

	private String _msg;
	private static final long serialVersionUID = -2044001046123756971L;

	public AlreadyInitializedException(String message) {
		_msg = message;
	}
	
	@Override
	public String getMessage() {
		return _msg;
	}
}
