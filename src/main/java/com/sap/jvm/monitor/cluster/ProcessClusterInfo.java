package com.sap.jvm.monitor.cluster;

/**
 * Information about a process of the cluster.
 */
public interface ProcessClusterInfo extends ClusterInfo {

	public int getProcessId();

}
