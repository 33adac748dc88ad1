/*
 * Getter-only view of the attributes of a Linux PowerVM platform: strings for platform, LPar type
 * and mode, floats for entitlement and pool CPUs, ints for counts and pool settings.
 */
package com.sap.jvm.platform;

/**
 * Attributes of the Linux PowerVM virtualization platform.
 */
public interface PowerLinuxVirtualizationMBean {

	public String getVirtualizationPlatform();

	public String getLParType();

	public String getLParMode();

	public float getLParEntitlement();

	public int getLParLcpu();

	public int getLParThreads();

	public int getLParVcpu();

	public int getSharedPoolId();

	public int getSharedPoolVarProcCapacityWeight();

	public float getSharedPoolPhysCpusPool();

}
