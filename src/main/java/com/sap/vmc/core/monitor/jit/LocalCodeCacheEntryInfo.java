package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Provides information about one JIT compiled method in the local JIT code cache.
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public final class LocalCodeCacheEntryInfo {

	private final int compileId;

	private final String method;

	private final int compilationLevel;

	private final int size;

	LocalCodeCacheEntryInfo(DiagBufReader reader) throws IOException {
		compileId = reader.readInt();
		method = reader.readString();
		compilationLevel = reader.readInt();
		size = reader.readInt();
	}

	/**
	 * Returns the compile id of the compilation.
	 *
	 * @return the compile id
	 */
	public int getCompileId() {
		return compileId;
	}

	/**
	 * Returns the compiled method.
	 *
	 * @return the method name
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Returns the compilation level of the compiled code.
	 *
	 * @return the compilation level
	 */
	public int getCompilationLevel() {
		return compilationLevel;
	}

	/**
	 * Returns the size of the compiled code.
	 *
	 * @return size in bytes
	 */
	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "LocalCodeCacheEntryInfo[compileId=" + compileId + ", method=" + method + ", compilationLevel=" + compilationLevel + ", size=" + size + "]";
	}

}
