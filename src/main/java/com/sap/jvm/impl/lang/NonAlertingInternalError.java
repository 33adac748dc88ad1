package com.sap.jvm.impl.lang;

/**
 * An internal error that is not logged as an alert by the VM.
 */
public class NonAlertingInternalError extends InternalError {
	private static final long serialVersionUID = 1L;
}
