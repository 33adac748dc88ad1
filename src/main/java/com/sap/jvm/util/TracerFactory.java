/*
 * Builds Tracer lambdas over a logger named after the class; every error is logged at SEVERE with
 * its throwable.
 */
package com.sap.jvm.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates tracers that write through java.util.logging.
 */
public final class TracerFactory {

	public static Tracer getTracer(final Class<?> clazz) {
		final Logger logger = Logger.getLogger(clazz.getName());
		return (message, t) -> logger.log(Level.SEVERE, message, t);
	}
}
