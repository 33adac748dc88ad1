/*
 * Runs the three Power virtualization readers in a child JVM that is pointed at a temporary
 * virtualization file, and checks the values they report. The child runs main, which prints every
 * getter joined by "|". The expected line shows that the non-numeric LPAR_vcpu value and the
 * absent LPAR_threads key both read as -1, and that the absent version reads as an empty string.
 */
package com.sap.jvm.impl.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.jvm.ChildJvm;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VirtualizationTest {

	public static void main(String[] args) {
		PowerVMVirtualization vm = new PowerVMVirtualization();
		PowerLinuxVirtualization linux = new PowerLinuxVirtualization();
		PowerKVMVirtualization kvm = new PowerKVMVirtualization();
		System.out.println(vm.getDescription() + "|" + vm.getProcessorMHz() + "|" + vm.getLParEntitlement() + "|"
				+ vm.getAmeTrueMemoryBytes() + "|" + vm.getLParVcpu() + "|" + vm.getVersion() + "|"
				+ linux.getLParType() + "|" + linux.getSharedPoolPhysCpusPool() + "|" + linux.getLParThreads() + "|"
				+ kvm.getLParLcpu() + "|" + kvm.getLParVcpu());
	}

	@Test
	void attributesFromVirtualizationFile(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("virtualization"), "CPU_description=POWER9\nCPU_processorMHz=3000\n"
				+ "LPAR_ent=1.5\nAME_true_memory_Bytes=8589934592\nLPAR_vcpu=many\nLPAR_type=Dedicated\n"
				+ "SHAREDPOOL_phys_cpus_pool=2.5\nLPAR_lcpu=8\n");
		// The last check runs in this JVM, which is started without the file, so the KVM reader
		// also falls back to -1 here.
		assertEquals("POWER9|3000|1.5|8589934592|-1||Dedicated|2.5|-1|8|-1",
				ChildJvm.run("virtualization=" + file, VirtualizationTest.class.getName()).trim());
		assertEquals(-1, new PowerKVMVirtualization().getLParLcpu());
	}
}
