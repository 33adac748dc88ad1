/*
 * Tests the cluster delegate against a second JVM running this class's main. The child must appear
 * as an attachable process and its process group as an instance, and it must be found by pid and
 * by group. It must vanish once it ends, while a process that is not a JVM is never a VM.
 */
package com.sap.jvm.impl.monitor.cluster;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.jvm.ChildJvm;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import org.junit.jupiter.api.Test;

public class ClusterTest {

	/** The second JVM: says it is ready, then waits until its input ends. */
	public static void main(String[] args) throws Exception {
		System.out.println("ready");
		// Reading stdin keeps this JVM alive until the test closes the child's input.
		System.in.read();
	}

	@Test
	void findsTheJvmsOfThisMachineUntilTheyEnd() throws Exception {
		Process child = ChildJvm.command(null, ClusterTest.class.getName()).start();
		// An ordinary process, whose pid getVm must answer with null.
		Process noJvm = new ProcessBuilder("sleep", "60").start();
		try {
			child.getInputStream().read();
			Cluster.ClusterDelegateImpl cluster = new Cluster.ClusterDelegateImpl();
			int pid = cluster.getPid(child);
			assertEquals(child.pid(), pid);
			int group = (int) VmNatives.getProcessGroup(pid);
			boolean asProcess = false, asInstance = false;
			for (ClusterInfo info : cluster.getClusterInfo()) {
				asProcess |= info instanceof ProcessClusterInfo && info.isAttachable()
						&& ((ProcessClusterInfo) info).getProcessId() == pid;
				asInstance |= info instanceof InstanceClusterInfo
						&& ((InstanceClusterInfo) info).getInstanceId() == group;
			}
			assertTrue(asProcess && asInstance);

			Vm vm = cluster.getVm(pid);
			assertEquals(pid, vm.getStateInfo().getPid());
			assertNull(cluster.getVm((int) noJvm.pid()));
			boolean inGroup = false;
			for (Vm member : cluster.getVms(group)) {
				inGroup |= member.getStateInfo().getPid() == pid;
			}
			assertTrue(inGroup);
			// A group id that matches no instance gives an empty array, not null.
			assertEquals(0, cluster.getVms(-2).length);

			// Closing stdin ends the child's read, so its main returns and the JVM exits; after
			// that the pid is unknown and the earlier Vm handle throws.
			child.getOutputStream().close();
			child.waitFor();
			assertNull(cluster.getVm(pid));
			assertThrows(InvalidVmException.class, vm::getStateInfo);
		} finally {
			child.destroy();
			noJvm.destroy();
		}
	}
}
