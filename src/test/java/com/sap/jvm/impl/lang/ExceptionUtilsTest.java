/*
 * Checks the text createExceptionTextWithPath builds: it always names the working dir, and adds
 * the user dir only once user.dir differs from the directory the test started in.
 */
package com.sap.jvm.impl.lang;

import static com.sap.jvm.impl.lang.ExceptionUtils.createExceptionTextWithPath;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExceptionUtilsTest {

	@Test
	void textWithPathWorkingDirAndUserDir() {
		String cwd = System.getProperty("user.dir");
		assertEquals("msg (path p, working dir " + cwd + ")", createExceptionTextWithPath("msg", "p"));
		System.setProperty("user.dir", "/tmp/elsewhere");
		try {
			assertEquals("msg (path p, working dir " + cwd + ", user dir /tmp/elsewhere)",
					createExceptionTextWithPath("msg", "p"));
		} finally {
			// user.dir is shared by the whole process, so it is put back even when the assertion
			// fails.
			System.setProperty("user.dir", cwd);
		}
	}
}
