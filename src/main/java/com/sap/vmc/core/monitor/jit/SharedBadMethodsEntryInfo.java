package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Provides data of one method that is considered as too big for shared compilations.
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public final class SharedBadMethodsEntryInfo {

	private final String method;

	private final int size;

	SharedBadMethodsEntryInfo(DiagBufReader reader) throws IOException {
		method = reader.readString();
		size = reader.readInt();
	}

	/**
	 * Returns the method.
	 *
	 * @return the method name
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Returns the size of the method.
	 *
	 * @return size in bytes
	 */
	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "SharedBadMethodsEntryInfo[method=" + method + ", size=" + size + "]";
	}

}
