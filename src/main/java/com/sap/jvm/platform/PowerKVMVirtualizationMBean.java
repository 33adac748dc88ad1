package com.sap.jvm.platform;

/**
 * Attributes of the Linux PowerKVM virtualization platform.
 */
public interface PowerKVMVirtualizationMBean {

	public String getVirtualizationPlatform();

	public String getLParType();

	public int getLParLcpu();

	public int getLParThreads();

	public int getLParVcpu();

}
