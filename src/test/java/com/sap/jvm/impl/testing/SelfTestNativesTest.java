/*
 * Exercises the allocation-statistics natives, which count allocations, reallocations and frees
 * per context while capture is on. mallstatReport prints one line per context with the bytes still
 * held. A second test checks that a child JVM refuses the natives once a security manager is
 * installed.
 */
package com.sap.jvm.impl.testing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.ChildJvm;
import org.junit.jupiter.api.Test;

class SelfTestNativesTest {

	@Test
	void countsAllocationsPerContext() {
		SelfTestNatives.mallstatReset();
		SelfTestNatives.mallstatCapture(true);
		long a = SelfTestNatives.mallstatAlloc(1, 100);
		long b = SelfTestNatives.mallstatAlloc(2, 50);
		// The 100-byte block in context 1 grows to 300, so context 1 reports 300 bytes. Context 2
		// allocates 50 and frees 50, which leaves 0 bytes.
		a = SelfTestNatives.mallstatRealloc(a, 100, 1, 300);
		assertEquals(0, SelfTestNatives.mallstatFree(b, 50));
		SelfTestNatives.mallstatCapture(false);
		String report = SelfTestNatives.mallstatReport();
		assertTrue(report.contains("context 1: 1 allocs, 1 reallocs, 0 frees, 300 bytes"), report);
		assertTrue(report.contains("context 2: 1 allocs, 0 reallocs, 1 frees, 0 bytes"), report);
		SelfTestNatives.mallstatFree(a, 300);
		// Resetting clears every context, so after the last block is freed the report is empty.
		SelfTestNatives.mallstatReset();
		assertEquals("", SelfTestNatives.mallstatReport());
	}

	@Test
	void refusesUnderASecurityManager() throws Exception {
		// The allow setting is what lets Main install a security manager at run time on newer
		// JDKs.
		String output = ChildJvm.run(null, "-Djava.security.manager=allow", Main.class.getName());
		assertTrue(output.contains("refused"), output);
	}

	public static class Main {
		public static void main(String[] args) {
			System.setSecurityManager(new SecurityManager());
			try {
				SelfTestNatives.mallstatReport();
				System.out.println("allowed");
			} catch (SecurityException e) {
				System.out.println("refused");
			}
		}
	}
}
