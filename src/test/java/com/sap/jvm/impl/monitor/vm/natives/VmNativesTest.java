/*
 * Tests VmNatives on this process: pid, working directory and trace file rotation, and that
 * test-only calls are refused unless a JVM is started with the agent option that allows them.
 */
package com.sap.jvm.impl.monitor.vm.natives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.ChildJvm;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VmNativesTest {

	@Test
	void answersFromTheProcess() throws Exception {
		assertEquals(ProcessHandle.current().pid(), VmNatives.getPid());
		// Both sides go through toRealPath, so symbolic links in the directory cannot make equal
		// paths differ.
		assertEquals(Path.of(System.getProperty("user.dir")).toRealPath(),
				Path.of(VmNatives.getCurrentWorkingDirectory()).toRealPath());
	}

	@Test
	void rotatesTheTraceFile(@TempDir Path dir) throws Exception {
		Path trace = dir.resolve("trace");
		assertTrue(VmNatives.setRotatingTraceFile(trace.toString(), 2, 100));
		// Flag 7 must be set for trace calls with that flag to be written; the finally block
		// clears it and resets the trace file so that later tests are unaffected.
		VmNatives.setTraceFlags(new int[] {7}, 1);
		try {
			for (int i = 0; i < 20; i++) {
				VmNatives.trace(1, 7, "line " + i);
			}
		} finally {
			VmNatives.clearTraceFlags(new int[] {7}, 1);
			VmNatives.setTraceFile(null);
		}
		// The current file may exceed the limit of 100 bytes by about one line, must end with the
		// last line, and only one rotated file may exist.
		assertTrue(Files.size(trace) <= 100 + 20, "size " + Files.size(trace));
		assertTrue(Files.readString(trace).endsWith("line 19\n"));
		assertTrue(Files.exists(dir.resolve("trace.1")));
		assertFalse(Files.exists(dir.resolve("trace.2")));
	}

	@Test
	void refusesTestOnlyCallsUnlessAllowed() throws Exception {
		assertThrows(SecurityException.class, () -> VmNatives.getMethodFilter("*", "", ""));
		// This JVM lacks the permission, so the allowed case runs in a child JVM started with the
		// agent option.
		String output = ChildJvm.run("allowNativeTestMethodAccess=true", Main.class.getName());
		assertTrue(output.contains("method filter: null"), output);
	}

	public static class Main {
		public static void main(String[] args) {
			System.out.println("method filter: " + VmNatives.getMethodFilter("*", "", ""));
		}
	}
}
