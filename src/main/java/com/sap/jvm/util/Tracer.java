package com.sap.jvm.util;

/**
 * Traces the errors of a class.
 */
public interface Tracer {

	public void error(String message, Throwable t);

}
