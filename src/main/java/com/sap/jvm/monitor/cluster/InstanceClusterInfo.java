package com.sap.jvm.monitor.cluster;

/**
 * Information about an instance of the cluster.
 */
public interface InstanceClusterInfo extends ClusterInfo {

	public int getInstanceId();

}
