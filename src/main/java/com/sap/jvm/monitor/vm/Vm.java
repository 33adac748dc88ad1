package com.sap.jvm.monitor.vm;

/**
 * A VM that can be monitored.
 */
public interface Vm {

	/**
	 * Return the state information of the VM.
	 * 
	 * @return state information
	 * @throws InvalidVmException if the VM is gone
	 */
	public VmStateInfo getStateInfo() throws InvalidVmException;

	/**
	 * Check if the attach server of the VM is started.
	 * 
	 * @return true if it is started
	 * @throws InvalidVmException if the VM is gone
	 */
	public boolean attachServerIsStarted() throws InvalidVmException;

	/**
	 * Start the attach server of the VM.
	 * 
	 * @throws InvalidVmException if the VM is gone
	 */
	public void startAttachServer() throws InvalidVmException;

	/**
	 * Set the port range used when a debugger is attached without a port.
	 * 
	 * @param range the default port range
	 * @throws InvalidVmException if the VM is gone
	 */
	public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException;

}
