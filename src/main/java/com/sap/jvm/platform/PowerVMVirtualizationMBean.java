/*
 * Getter-only view of the PowerVM platform attributes, grouped by prefix into LPar, WPar,
 * SharedPool and Ame getters alongside platform description, processor MHz and version.
 */
package com.sap.jvm.platform;

/**
 * Attributes of the PowerVM virtualization platform.
 */
public interface PowerVMVirtualizationMBean {

	public String getVirtualizationPlatform();

	public String getDescription();

	public int getProcessorMHz();

	public String getVersion();

	public String getLParName();

	public String getLParType();

	public String getLParMode();

	public String getLParSmt();

	public float getLParEntitlement();

	public int getLParLcpu();

	public int getLParThreads();

	public int getLParVcpu();

	public String getLParAms();

	public String getLParAme();

	public String getLParPowerSaving();

	public String getWParType();

	public String getWParName();

	public int getWParId();

	/**
	 * WPar limits come both as strings here and as single ints in getWParCpuLimit and
	 * getWParMemLimit.
	 */
	public String getWParCpuRset();

	public String getWParCpuXrset();

	public String getWParCpuLimits();

	public String getWParMemLimits();

	public int getWParCpuLimit();

	public int getWParMemLimit();

	public int getSharedPoolId();

	public int getSharedPoolVarProcCapacityWeight();

	/**
	 * Here this is an int, while the Linux PowerVM interface answers it as a float.
	 */
	public int getSharedPoolPhysCpusPool();

	public float getSharedPoolEntitledPoolCapacity();

	/**
	 * Ame memory sizes are longs in bytes, and the expansion factors below are floats.
	 */
	public long getAmeTrueMemoryBytes();

	public long getAmeExpandedMemoryBytes();

	public float getAmeTargetMemexpFactr();

	public float getAmeCurrentMemexpFactr();

	public long getAmeCmcsTotalTime();

}
