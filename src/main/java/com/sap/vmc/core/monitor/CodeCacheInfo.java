package com.sap.vmc.core.monitor;

/**
 * Base of the information about JIT compiled code in a JIT code cache.
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public abstract class CodeCacheInfo {

	/**
	 * The code cache entries, an array of the subclass's entry type.
	 */
	protected Object[] entries;

	/**
	 * The size of the code cache in bytes.
	 */
	protected int totalBytes;

	/**
	 * The used part of the code cache in bytes.
	 */
	protected int usedBytes;

	/**
	 * Returns the size of the code cache.
	 *
	 * @return size in bytes, 0 if not available
	 */
	public int getTotalBytes() {
		return totalBytes;
	}

	/**
	 * Returns the used part of the code cache.
	 *
	 * @return used size in bytes, 0 if not available
	 */
	public int getUsedBytes() {
		return usedBytes;
	}

	@Override
	public String toString() {
		return "CodeCacheInfo[totalBytes=" + totalBytes + ", usedBytes=" + usedBytes + ", entries=" + entries.length + "]";
	}

}
