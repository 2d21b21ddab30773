package com.quasavio.kanaha.util.exception;

/**
 * Thrown when an operation runs past its timeout.
 */
public class TimeOutException extends Exception {

	/**
	 * ShellCommandHelper throws it after ending the command that ran too long.
	 */
	public TimeOutException(String message) {
		super(message);
	}
}
