package com.sap.jvm.monitor.vm;

/**
 * Thrown when a VM is not (or no longer) available.
 */
public class InvalidVmException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidVmException(String message) {
		super(message);
	}
}
