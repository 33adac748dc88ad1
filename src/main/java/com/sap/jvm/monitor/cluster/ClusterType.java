package com.sap.jvm.monitor.cluster;

/**
 * The type of an element of the cluster.
 */
public enum ClusterType {

	CLUSTER_TYPE_INSTANCE(0),

	CLUSTER_TYPE_PROCESS(1);

	private final int index;

	private ClusterType(final int index) {
		this.index = index;
	}

	/**
	 * Return the type for the index used in the VM's configuration.
	 * 
	 * @throws IllegalArgumentException for an unknown index
	 */
	public static ClusterType getTypeForIndex(final int index) {
		for (ClusterType type : values()) {
			if (type.index == index) {
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid cluster type index: " + index);
	}

	/**
	 * Return the index of the type used in the VM's configuration.
	 */
	public static int getConfigurationIndex(final ClusterType type) {
		return type.index;
	}
}
