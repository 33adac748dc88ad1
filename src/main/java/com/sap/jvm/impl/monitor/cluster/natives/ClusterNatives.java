/*
 * Static gateway to the cluster's native functions. Each public method first checks a
 * MonitoringPermission and only then calls its private native twin, so a denied check stops the
 * call before native code runs. Queries need read, cleanIpc and startAttachServer need execute,
 * and setDefaultDebugPortRange needs write.
 */
package com.sap.jvm.impl.monitor.cluster.natives;

import com.sap.jvm.impl.WithSAPJVMAddons;
import com.sap.jvm.monitor.MonitoringPermission;

public final class ClusterNatives extends WithSAPJVMAddons {
	public static byte[] getClusterInfo() {
		checkReadPermission();

		return getClusterInfo0();
	}

	private static native byte[] getClusterInfo0();

	/**
	 * Takes the same type, id and index as getPid; VmFactory keeps the result so that getPid can
	 * later be called with all four values.
	 */
	public static int getUniqueId(int typeId, int id, int vmIndex) {
		checkReadPermission();

		return getUniqueId0(typeId, id, vmIndex);
	}

	private static native int getUniqueId0(int typeId, int id, int vmIndex);

	public static int getMaxVms(int instanceId) {
		checkReadPermission();

		return getMaxVms0(instanceId);
	}

	private static native int getMaxVms0(int instanceId);

	public static void cleanIpc(int typeId, int instanceId) {
		checkExecutePermission();

		cleanIpc0(typeId, instanceId);
	}

	private static native void cleanIpc0(int typeId, int instanceId);

	/**
	 * VmImpl treats any negative result as a VM that is no longer available.
	 */
	public static int getPid(int typeId, int id, int vmIndex, int uniqueId) {
		checkReadPermission();

		return getPid0(typeId, id, vmIndex, uniqueId);
	}

	private static native int getPid0(int typeId, int id, int vmIndex, int uniqueId);

	public static boolean attachServerIsStarted(int pid) {
		checkReadPermission();

		return attachServerIsStarted0(pid);
	}

	private static native boolean attachServerIsStarted0(int pid);

	public static boolean startAttachServer(int pid) {
		checkExecutePermission();

		return startAttachServer0(pid);
	}

	private static native boolean startAttachServer0(int pid);

	public static boolean setDefaultDebugPortRange(int pid, int fromPort, int toPort) {
		checkWritePermission();

		return setDefaultDebugPortRange0(pid, fromPort, toPort);
	}

	private static native boolean setDefaultDebugPortRange0(int pid, int fromPort, int toPort);

	/**
	 * MonitoringPermission.checkPermission tests nothing when no security manager is installed, so
	 * these checks only restrict callers under one.
	 */
	private static final void checkReadPermission() {
		MonitoringPermission.checkPermission(
				MonitoringPermission.READ_PERMISSION);
	}

	private static final void checkWritePermission() {
		MonitoringPermission.checkPermission(
				MonitoringPermission.WRITE_PERMISSION);
	}

	private static final void checkExecutePermission() {
		MonitoringPermission.checkPermission(
				MonitoringPermission.EXECUTE_PERMISSION);
	}
}
