package com.sap.jvm.util;

/**
 * A filter of classes given by a pattern.
 */
public final class ClassFilter {

	private final String pattern;

	public ClassFilter(final String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
