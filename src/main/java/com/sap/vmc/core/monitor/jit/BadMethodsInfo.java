package com.sap.vmc.core.monitor.jit;

/**
 * Base of the data of methods that are considered as too big for compilation.
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public abstract class BadMethodsInfo {

	/**
	 * The bad methods entries, an array of the subclass's entry type.
	 */
	protected Object[] entries;

	@Override
	public String toString() {
		return "BadMethodsInfo[entries=" + entries.length + "]";
	}

}
