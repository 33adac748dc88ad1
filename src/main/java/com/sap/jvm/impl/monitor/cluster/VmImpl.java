/*
 * Cluster VM handle that stores only identifying numbers and asks ClusterNatives for the VM's pid
 * afresh on every operation. A VM that has gone away therefore surfaces as InvalidVmException at
 * the next call, not when the handle is created.
 */
package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmStateInfo;

/**
 * A VM of the cluster; every call asks the VM through the cluster natives.
 */
public final class VmImpl implements Vm {
	/**
	 * These four values go unchanged to ClusterNatives.getPid; VmFactory.getCurrentVm builds them
	 * from the process type index, its own pid, vmIndex 0 and the native unique id.
	 */
	private final int typeId;
	private final int id;
	private final int vmIndex;
	private final int uniqueId;

	public VmImpl(int typeId, int id, int vmIndex, int uniqueId) {
		this.typeId = typeId;
		this.id = id;
		this.vmIndex = vmIndex;
		this.uniqueId = uniqueId;
	}

	/**
	 * A negative native answer means the VM is gone, so for example -1 becomes InvalidVmException.
	 */
	private int getPid() throws InvalidVmException {
		int pid = ClusterNatives.getPid(typeId, id, vmIndex, uniqueId);
		if (pid < 0) {
			throw new InvalidVmException("VM " + uniqueId + " is no longer available.");
		}
		return pid;
	}

	/**
	 * The pid is read once here, so the returned info keeps that value even if the VM ends later.
	 */
	public VmStateInfo getStateInfo() throws InvalidVmException {
		final int pid = getPid();
		return () -> pid;
	}

	public boolean attachServerIsStarted() throws InvalidVmException {
		return ClusterNatives.attachServerIsStarted(getPid());
	}

	public void startAttachServer() throws InvalidVmException {
		ClusterNatives.startAttachServer(getPid());
	}

	/**
	 * getPid runs before range is read, so an unavailable VM fails with InvalidVmException before
	 * a null range is touched.
	 */
	public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
		ClusterNatives.setDefaultDebugPortRange(getPid(), range.getFromPort(), range.getToPort());
	}
}
