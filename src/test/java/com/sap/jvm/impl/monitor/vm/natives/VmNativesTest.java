package com.sap.jvm.impl.monitor.vm.natives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.ChildJvm;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class VmNativesTest {

	@Test
	void answersFromTheProcess() throws Exception {
		assertEquals(ProcessHandle.current().pid(), VmNatives.getPid());
		assertEquals(Path.of(System.getProperty("user.dir")).toRealPath(),
				Path.of(VmNatives.getCurrentWorkingDirectory()).toRealPath());
	}

	@Test
	void refusesTestOnlyCallsUnlessAllowed() throws Exception {
		assertThrows(SecurityException.class, () -> VmNatives.getMethodFilter("*", "", ""));
		String output = ChildJvm.run("allowNativeTestMethodAccess=true", Main.class.getName());
		assertTrue(output.contains("method filter: null"), output);
	}

	public static class Main {
		public static void main(String[] args) {
			System.out.println("method filter: " + VmNatives.getMethodFilter("*", "", ""));
		}
	}
}
