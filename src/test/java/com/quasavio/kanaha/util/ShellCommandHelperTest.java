/*
 * Runs commands through ShellCommandHelper with a timeout in milliseconds and checks the output,
 * the timeout and failures.
 */
package com.quasavio.kanaha.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavio.kanaha.util.exception.TimeOutException;

import org.junit.Test;

public class ShellCommandHelperTest {

	@Test
	public void returnsTheOutputOfTheCommand() throws Exception {
		// echo joins its arguments with single spaces, so the doubled spaces vanish.
		assertEquals("sar -u\n", new ShellCommandHelper("echo  sar  -u", 5000).execute());
	}

	@Test
	public void endsACommandThatRunsPastItsTimeout() throws Exception {
		long start = System.currentTimeMillis();
		try {
			new ShellCommandHelper("sleep 10", 300).execute();
			fail();
		} catch (TimeOutException exc) {
			// The 300 ms timeout ends the sleep long before its 10 s are up.
			assertTrue(System.currentTimeMillis() - start < 3000);
		}
	}

	@Test
	public void refusesACommandThatFailsOrCannotStart() throws Exception {
		// false exits with failure and the second path cannot start; both raise
		// ShellCommandException with a message that begins with the command.
		String[] commands = {"false", "/no/such/command"};
		for (int i = 0; i < commands.length; i++) {
			try {
				new ShellCommandHelper(commands[i], 5000).execute();
				fail(commands[i]);
			} catch (ShellCommandException exc) {
				assertTrue(exc.getMessage().startsWith(commands[i]));
			}
		}
	}
}
