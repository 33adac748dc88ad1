/*
 * Process variant of the cluster info. The constructor always sets the type to
 * CLUSTER_TYPE_PROCESS (configuration index 1) and keeps the process id unchanged.
 */
package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;

final class ProcessClusterInfoImpl extends ClusterInfoImpl implements ProcessClusterInfo {
	private final int processId;

	ProcessClusterInfoImpl(int processId, boolean attachable) {
		super(ClusterType.CLUSTER_TYPE_PROCESS, attachable);
		this.processId = processId;
	}

	public int getProcessId() {
		return processId;
	}
}
