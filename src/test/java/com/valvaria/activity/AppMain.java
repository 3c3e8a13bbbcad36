/*
 * Command-line entry point that runs AppRun through JUnitCore and prints the progress of the run
 * to standard output. It then ends the JVM with the outcome, so a script can tell success from
 * failure.
 */
package com.valvaria.activity;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start: runs the app on its Robolectric phone (AppRun), outside of `mvn test`. */
public final class AppMain {
	public static void main(String[] args) {
		JUnitCore core = new JUnitCore();
		core.addListener(new TextListener(System.out));
		Result result = core.run(AppRun.class);
		// Exit status 0 when every test in AppRun passed and 1 otherwise, so a calling script can
		// check the result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
