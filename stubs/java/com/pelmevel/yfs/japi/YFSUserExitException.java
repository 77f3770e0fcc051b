// Stand-in for the platform's user-exit exception (com.pelmevel.yfs.japi); written from how YPM calls it.
package com.pelmevel.yfs.japi;

public class YFSUserExitException extends Exception {
	public YFSUserExitException(String message) {
		super(message);
	}

	public YFSUserExitException(String message, Throwable cause) {
		super(message, cause);
	}
}
