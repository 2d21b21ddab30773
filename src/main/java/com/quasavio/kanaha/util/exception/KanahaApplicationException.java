package com.quasavio.kanaha.util.exception;

import java.text.MessageFormat;

/**
 * A checked error of the product: an ErrorCode, the parameters of its message and optionally the
 * exception that caused it.
 */
public class KanahaApplicationException extends Exception {

	private ErrorCode errorCode;
	private String[] params;
	private Throwable nestedException;

	public KanahaApplicationException(ErrorCode errorCode) {
		this(errorCode, new String[0]);
	}

	public KanahaApplicationException(ErrorCode errorCode, String param) {
		// One parameter fills {0}. A code whose message has {1} then shows "{1}" unreplaced.
		this(errorCode, new String[] {param});
	}

	public KanahaApplicationException(ErrorCode errorCode, String[] params) {
		this.errorCode = errorCode;
		this.params = params;
	}

	public KanahaApplicationException(ErrorCode errorCode, Exception cause) {
		// The cause's toString fills {0}, and a null cause gives "null".
		this(errorCode, new String[] {String.valueOf(cause)});
		setNestedException(cause);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/** Returns the error code's message with the parameters in place. */
	public String getMessage() {
		// Formatted anew on every call.
		return MessageFormat.format(errorCode.getMessage(), params);
	}

	/** Returns the error code, the message and the nested exception, for the log. */
	public String getLogString() {
		// For example: "daeDriverTimeout: The driver for X timed out." followed by the nested
		// exception when one is set.
		return errorCode + ": " + getMessage() + (nestedException != null ? " Nested exception: " + nestedException : "");
	}

	public Throwable getNestedException() {
		return nestedException;
	}

	public void setNestedException(Throwable nestedException) {
		this.nestedException = nestedException;
	}
}
