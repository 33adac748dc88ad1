package com.sap.jvm.monitor;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Permission to read, write or execute monitoring functions of the VM.
 */
public final class MonitoringPermission extends BasicPermission {
	private static final long serialVersionUID = 1L;

	public static final MonitoringPermission READ_PERMISSION = new MonitoringPermission("read");

	public static final MonitoringPermission WRITE_PERMISSION = new MonitoringPermission("write");

	public static final MonitoringPermission EXECUTE_PERMISSION = new MonitoringPermission("execute");

	public MonitoringPermission(String name) {
		super(name);
	}

	/**
	 * Asks the security manager for the permission when one is installed.
	 */
	public static void checkPermission(Permission permission) {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkPermission(permission);
		}
	}
}
