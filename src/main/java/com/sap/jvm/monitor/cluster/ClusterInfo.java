package com.sap.jvm.monitor.cluster;

/**
 * Information about an element of the cluster.
 */
public interface ClusterInfo {

	public ClusterType getType();

	public boolean isAttachable();

}
