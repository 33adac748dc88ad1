/*
 * Instance variant of the cluster info. The constructor always sets the type to
 * CLUSTER_TYPE_INSTANCE (configuration index 0) and keeps the instance id as given.
 */
package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;

final class InstanceClusterInfoImpl extends ClusterInfoImpl implements InstanceClusterInfo {
	private final int instanceId;

	InstanceClusterInfoImpl(int instanceId, boolean attachable) {
		super(ClusterType.CLUSTER_TYPE_INSTANCE, attachable);
		this.instanceId = instanceId;
	}

	public int getInstanceId() {
		return instanceId;
	}
}
