package com.sap.jvm.monitor.cluster;

import com.sap.jvm.monitor.vm.Vm;

/**
 * The VMs of this machine.
 */
public class Cluster {

	/**
	 * The VM specific implementation of the cluster functions.
	 */
	public interface ClusterDelegate {

		public ClusterInfo[] getClusterInfo();

		public Vm getVm(int processId);

		public Vm[] getVms(int instanceId);

		public int getPid(Process process);

		public void cleanSharedResources(int instanceId);
	}
}
