/*
 * Runs monitor operations through AttachVM against a second JVM that runs ClusterTest's main, once
 * with attach allowed and once with the attach mechanism disabled.
 */
package com.sap.jvm.impl.monitor;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.jvm.ChildJvm;
import com.sap.jvm.impl.monitor.cluster.Cluster;
import com.sap.jvm.impl.monitor.cluster.ClusterTest;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class AttachVMTest {

	private static Process start(String option) throws Exception {
		Process child = ChildJvm.command(null, option, ClusterTest.class.getName()).start();
		// Blocks until the child prints its first byte, so its main is running before anything
		// tries to attach.
		child.getInputStream().read();
		return child;
	}

	@Test
	void runsMonitorOperationsOnAnotherJvm() throws Exception {
		Process child = start("-Dattach.test=found");
		try {
			Vm vm = new Cluster.ClusterDelegateImpl().getVm((int) child.pid());
			assertTrue(AttachVM.executeStringOperation(vm, MonitorOperation.GET_SYSTEM_PROPERTIES)
					.contains("attach.test=found"));
			assertTrue(String.join("\n", AttachVM.executeStringOperation(vm, MonitorOperation.GET_STACK_TRACE))
					.contains("\"main\""));
			File dump = new File("target/attach-test.hprof").getAbsoluteFile();
			// Deleting first makes the length check prove that this dump wrote the file, and the
			// absolute path lets the other JVM write it regardless of its working directory.
			dump.delete();
			AttachVM.executeRawOperation(vm, MonitorOperation.DUMP_HEAP, dump.getPath());
			assertTrue(dump.length() > 0);
			// An unsupported operation is reported as false rather than by an exception.
			assertFalse(AttachVM.supportsOperation(vm, MonitorOperation.GET_MALLOCSTAT));
		} finally {
			child.destroy();
		}
	}

	@Test
	void reportsAJvmThatCannotBeAttached() throws Exception {
		Process child = start("-XX:+DisableAttachMechanism");
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// With attach disabled nothing is thrown: the operation gives an empty list and the
			// reason goes to System.err, which is captured here and restored afterwards.
			System.setErr(new PrintStream(printed, true));
			Vm vm = new Cluster.ClusterDelegateImpl().getVm((int) child.pid());
			assertTrue(AttachVM.executeStringOperation(vm, MonitorOperation.GET_SYSTEM_PROPERTIES).isEmpty());
			assertTrue(printed.toString().contains("Could not"));
		} finally {
			System.setErr(err);
			child.destroy();
		}
	}
}
