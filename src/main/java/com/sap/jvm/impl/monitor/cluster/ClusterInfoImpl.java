/*
 * Immutable holder of a cluster element's type and attachable flag. Subclasses in this package fix
 * the type in their constructors and add one id.
 */
package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;

class ClusterInfoImpl implements ClusterInfo {
	private final ClusterType type;
	private final boolean attachable;

	ClusterInfoImpl(ClusterType type, boolean attachable) {
		this.type = type;
		this.attachable = attachable;
	}

	public ClusterType getType() {
		return type;
	}

	public boolean isAttachable() {
		return attachable;
	}
}
