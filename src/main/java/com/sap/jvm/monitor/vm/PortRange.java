package com.sap.jvm.monitor.vm;

/**
 * A range of ports, both ends included.
 */
public final class PortRange {

	private final int fromPort;
	private final int toPort;

	public PortRange(final int fromPort, final int toPort) {
		this.fromPort = fromPort;
		this.toPort = toPort;
	}

	public int getFromPort() {
		return fromPort;
	}

	public int getToPort() {
		return toPort;
	}
}
