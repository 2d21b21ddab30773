package com.quasavio.kanaha.util;

import com.quasavio.kanaha.util.exception.TimeOutException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command, its words separated by white space, and returns its standard output.
 */
public class ShellCommandHelper {

	private String command;
	private long timeout;

	/**
	 * @param command the command line
	 * @param timeout how long the command may run, in ms
	 */
	public ShellCommandHelper(String command, long timeout) {
		this.command = command;
		this.timeout = timeout;
	}

	/**
	 * Runs the command and returns its standard output. A command still running at the timeout is
	 * ended and TimeOutException is thrown.
	 */
	public String execute() throws TimeOutException, ShellCommandException {
		List words = new ArrayList();
		// Split on white space only. Quotes are not honoured, so no argument can contain a space.
		StringTokenizer tokens = new StringTokenizer(command);
		while (tokens.hasMoreTokens()) {
			words.add(tokens.nextToken());
		}
		File output = null;
		try {
			// Output goes to a file rather than a pipe, so a command writing a lot cannot block on
			// a full buffer.
			output = File.createTempFile("shell-command", ".out");
			Process process = new ProcessBuilder(words).redirectOutput(output)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				// Ends the command without waiting for it to exit.
				process.destroyForcibly();
				throw new TimeOutException(command + " ran past " + timeout + " ms");
			}
			if (process.exitValue() != 0) {
				throw new ShellCommandException(command + " exited with " + process.exitValue());
			}
			return new String(Files.readAllBytes(output.toPath()));
		} catch (IOException exc) {
			throw new ShellCommandException(command + ": " + exc.getMessage());
		} catch (InterruptedException exc) {
			// An interrupt while waiting is reported as a ShellCommandException.
			throw new ShellCommandException(command + ": " + exc);
		} finally {
			if (output != null) {
				// The temporary file is deleted on every path, timeouts and failures included.
				output.delete();
			}
		}
	}
}
