package com.sap.jvm.monitor.vm;

import com.sap.jvm.impl.monitor.cluster.VmImpl;
import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.cluster.ClusterType;

/**
 * Gives access to the VMs.
 */
public final class VmFactory {

	/**
	 * Return the VM of this process.
	 * 
	 * @return the current VM
	 */
	public static Vm getCurrentVm() {
		int typeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
		int pid = VmNatives.getPid();
		return new VmImpl(typeId, pid, 0, ClusterNatives.getUniqueId(typeId, pid, 0));
	}
}
