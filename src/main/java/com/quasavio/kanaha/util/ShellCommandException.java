package com.quasavio.kanaha.util;

/**
 * Thrown when a shell command cannot be started or exits with a non-zero status.
 */
public class ShellCommandException extends Exception {

	/**
	 * The message carries the command and its exit status or cause.
	 */
	public ShellCommandException(String message) {
		super(message);
	}
}
