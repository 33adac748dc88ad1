package com.sap.jvm;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a JVM of its own in configuration A (host stand-in with the given
 * agent options, or none), for the settings that a JVM reads once.
 */
public final class ChildJvm {

	/**
	 * Builds the java command of the running JDK with the agent library from target and the
	 * argument file, but does not start it. A null agentOptions adds no "=" part. The child gets
	 * this JVM's class path, so it can load the test classes.
	 */
	public static ProcessBuilder command(String agentOptions, String... command) {
		List<String> cmd = new ArrayList<>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-agentpath:" + Path.of("target/libsapjvm.so").toAbsolutePath()
						+ (agentOptions == null ? "" : "=" + agentOptions),
				"@" + Path.of("stubs/config-a.args").toAbsolutePath(),
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(command));
		return new ProcessBuilder(cmd).redirectErrorStream(true);
	}

	/** Runs the JVM to its end and answers what it printed. */
	public static String run(String agentOptions, String... command) throws Exception {
		Process process = command(agentOptions, command).start();
		// Reads all output before waitFor, so the child cannot block on a full output pipe.
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}
}
