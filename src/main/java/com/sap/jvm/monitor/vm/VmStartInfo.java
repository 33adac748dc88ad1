package com.sap.jvm.monitor.vm;

/**
 * Extended VM information.
 */
public interface VmStartInfo {

	/**
	 * Return the VM version.
	 * 
	 * @return VM version
	 */
	public String getVmVersion();

	/**
	 * Return the current working directory.
	 * 
	 * @return working directory
	 */
	public String getWorkingDirectory();

	/**
	 * Return the VM flags.
	 * 
	 * @return VM flags
	 */
	public String[] getVmFlags();

	/**
	 * Return the VM arguments.
	 * 
	 * @return VM arguments
	 */
	public String[] getVmArguments();

	/**
	 * Return the Java arguments.
	 * 
	 * @return java arguments
	 */
	public String getJavaArguments();

	/**
	 * Return the VM tag.
	 * 
	 * @return VM tag
	 */
	public String getVmTag();

	/**
	 * Returns the main class.
	 * 
	 * @return Main class
	 */
	public String getMainClass();

	/**
	 * Return the Java arguments as array.
	 * 
	 * @return Java arguments
	 */
	public String[] getJavaArgumentsAsArray();

	/**
	 * If the application started is a jar file, this returns the jar filename.
	 * 
	 * @return JAR filename
	 */
	public String getJarFilename();

	/**
	 * If the VM is connected to a monitoring board, this will return true.
	 * 
	 * @return True if the remote VM reports to a monitoring board
	 */
	public boolean isRunningWithAMonitoringBoard();

	/**
	 * Check if the VM is running with a metaspace.
	 * 
	 * @return True if the VM has a metaspace
	 */
	public boolean hasMetaspace();

}
