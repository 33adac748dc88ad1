package com.sap.jvm.monitor.vm;

/**
 * State information of a VM.
 */
public interface VmStateInfo {

	/**
	 * Return the process id of the VM.
	 * 
	 * @return process id
	 */
	public int getPid();

}
