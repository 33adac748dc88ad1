/*
 * Exposes VM monitoring, diagnostics, tracing and control operations as static methods. Most
 * public methods first run one of four private permission checks and then pass their arguments
 * unchanged to a private native counterpart whose name ends in 0. The read, write and execute
 * checks delegate to MonitoringPermission.checkPermission with the matching constant. The test
 * check refuses whenever a security manager is installed or the native access flag is off. A few
 * wrappers add Java-side logic: the error loggers build message text, removeNativeStackTrace walks
 * a cause chain, logInSyslog rejects null arguments and getCurrentWorkingDirectory substitutes a
 * placeholder for null.
 */
package com.sap.jvm.impl.monitor.vm.natives;

import com.sap.jvm.impl.WithSAPJVMAddons;
import com.sap.jvm.impl.lang.NonAlertingInternalError;
import com.sap.jvm.monitor.MonitoringPermission;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Holds only static members, so callers use it without an instance; the public wrappers put a
 * permission check ahead of their private native call.
 */
public final class VmNatives extends WithSAPJVMAddons {
	/**
	 * Native flag consulted by checkTestPermission, and only when no security manager is
	 * installed; a false result makes every test-level wrapper throw SecurityException.
	 */
	public static native boolean allowNativeTestMethodAccess();

	public static native int getClassCassExceptionDetail();

	/**
	 * Read-level wrapper that returns the native result unchanged, so any range or sentinel value
	 * is decided on the VM side.
	 */
	public static int getMaxVms() {
		checkReadPermission();

		return getMaxVms0();
	}

	private static native int getMaxVms0();

	public static int getCurrentVmIndex() {
		checkReadPermission();

		return getCurrentVmIndex0();
	}

	private static native int getCurrentVmIndex0();

	public static boolean useJvmExtensions() {
		checkReadPermission();

		return useJvmExtensions0();
	}

	private static native boolean useJvmExtensions0();

	/**
	 * The vmIndex reaches the native side without a range check here; isVmIndexValid offers the
	 * same kind of index to the VM for validation.
	 */
	public static int getClusterId(int vmIndex) {
		checkReadPermission();

		return getClusterId0(vmIndex);
	}

	private static native int getClusterId0(int vmIndex);

	public static int getVmUniqueId(int vmIndex) {
		checkReadPermission();

		return getVmUniqueId0(vmIndex);
	}

	private static native int getVmUniqueId0(int vmIndex);

	public static boolean isVmIndexValid(int vmIndex) {
		checkReadPermission();

		return isVmIndexValid0(vmIndex);
	}

	private static native boolean isVmIndexValid0(int vmIndex);

	/**
	 * Sends an index and a unique id to the native side together as given, so the pair is judged
	 * as one unit instead of the index alone as in isVmIndexValid.
	 */
	public static boolean isValid(int vmIndex, int vmUniqueId) {
		checkReadPermission();

		return isValid0(vmIndex, vmUniqueId);
	}

	private static native boolean isValid0(int vmIndex, int vmUniqueId);

	/**
	 * Attaching or detaching a debugger and changing trace flags alter VM behaviour, so these
	 * wrappers demand execute permission instead of read.
	 */
	public static boolean attachDebugger(
			int fromPort, int toPort, int suspendPolicy) {
		checkExecutePermission();

		return attachDebugger0(fromPort, toPort, suspendPolicy);
	}

	private static native boolean attachDebugger0(int fromPort, int toPort,
			int suspendPolicy);

	/**
	 * Same three ints as attachDebugger plus a classFilter string, which is forwarded unchanged
	 * with no Java-side parsing.
	 */
	public static boolean attachRestrictedDebugger(
			int fromPort, int toPort, int suspendPolicy, String classFilter) {
		checkExecutePermission();

		return attachRestrictedDebugger0(
				fromPort, toPort, suspendPolicy, classFilter);
	}

	private static native boolean attachRestrictedDebugger0(
			int fromPort, int toPort, int suspendPolicy, String classFilter);

	public static boolean attachLocalDebugger(
			int fromPort, int toPort, int suspendPolicy) {
		checkExecutePermission();

		return attachLocalDebugger0(fromPort, toPort, suspendPolicy);
	}

	private static native boolean attachLocalDebugger0(
			int fromPort, int toPort, int suspendPolicy);

	public static boolean detachDebugger() {
		checkExecutePermission();

		return detachDebugger0();
	}

	private static native boolean detachDebugger0();

	/**
	 * The flags array and number go to the native side together; no Java-side check ties number to
	 * flags.length.
	 */
	public static boolean setTraceFlags(int[] flags, int number) {
		checkExecutePermission();

		return setTraceFlags0(flags, number);
	}

	private static native boolean setTraceFlags0(int[] flags, int number);

	public static boolean clearTraceFlags(int[] flags, int number) {
		checkExecutePermission();

		return clearTraceFlags0(flags, number);
	}

	private static native boolean clearTraceFlags0(int[] flags, int number);

	public static String getFlagDescription(int flag) {
		checkReadPermission();

		return getFlagDescription0(flag);
	}

	private static native String getFlagDescription0(int flag);

	/**
	 * Writing a trace entry needs write permission, a different level from the execute-level flag
	 * setters above.
	 */
	public static void trace(int cls, int flag, String text) {
		checkWritePermission();

		trace0(cls, flag, text);
	}

	private static native void trace0(int cls, int flag, String text);

	/**
	 * The snapshot and info getters return raw byte arrays whose layout is defined on the native
	 * side; nothing in this class parses them.
	 */
	public static byte[] getExtendedVmSnapshot() {
		checkReadPermission();
		
		return getExtendedVmSnapshot0();
	}

	private static native byte[] getExtendedVmSnapshot0();

	public static byte[] getVmMemoryInfo() {
		checkReadPermission();
		
		return getVmMemoryInfo0();
	}

	private static native byte[] getVmMemoryInfo0();

	public static byte[] getVmTimeInfo() {
		checkReadPermission();
		
		return getVmTimeInfo0();
	}

	private static native byte[] getVmTimeInfo0();

	public static byte[] getVmStateInfo() {
		checkReadPermission();
		
		return getVmStateInfo0();
	}

	private static native byte[] getVmStateInfo0();

	public static byte[] getVmStartInfo() {
		checkReadPermission();
		
		return getVmStartInfo0();
	}

	private static native byte[] getVmStartInfo0();
	
	public static byte[] getVmDebugInfo() {
		checkReadPermission();
		
		return getVmDebugInfo0();
	}

	private static native byte[] getVmDebugInfo0();

	public static byte[] getVmProfilingInfo() {
		checkReadPermission();

		return getVmProfilingInfo0();
	}

	private static native byte[] getVmProfilingInfo0();

	/**
	 * The no-argument form and the Thread form map to two overloaded natives that share the name
	 * getThreadTag0.
	 */
	public static short getThreadTag() {
		checkReadPermission();
		
		return getThreadTag0();
	}

	private static native short getThreadTag0();

	public static short getThreadTag(Thread thread) {
		checkReadPermission();
		
		return getThreadTag0(thread);
	}

	private static native short getThreadTag0(Thread thread);

	public static byte[] getThreadAppInfo(Thread thread) {
		checkReadPermission();
		
		return getThreadAppInfo0(thread);
	}

	private static native byte[] getThreadAppInfo0(Thread thread);

	public static byte[] getThreadMemoryInfo(Thread thread) {
		checkReadPermission();
		
		return getThreadMemoryInfo0(thread);
	}

	private static native byte[] getThreadMemoryInfo0(Thread thread);

	/**
	 * Resetting per-thread statistics needs execute permission; resetThreadStackDumpCounters
	 * reaches the same native for the calling thread.
	 */
	public static void resetStatistics(Thread thread) {
		checkExecutePermission();
		
		resetStatistics0(thread);
	}

	private static native void resetStatistics0(Thread thread);	

	public static byte[] getThreadStateInfo(Thread thread) {
		checkReadPermission();
		
		return getThreadStateInfo0(thread);
	}

	private static native byte[] getThreadStateInfo0(Thread thread);

	public static byte[] getThreadTimeInfo(Thread thread) {
		checkReadPermission();
		
		return getThreadTimeInfo0(thread);
	}

	private static native byte[] getThreadTimeInfo0(Thread thread);

	public static byte[] getThreadIoInfo(Thread thread) {
		checkReadPermission();
		
		return getThreadIoInfo0(thread);
	}
	
	private static native byte[] getThreadIoInfo0(Thread thread);

	public static boolean getCurrentThreadNetworkTraffic(long[] values) {
		checkReadPermission();
		
		return getCurrentThreadNetworkTraffic0(values);
	}
	
	private static native boolean getCurrentThreadNetworkTraffic0(long[] values);
	
	public static byte[] getThreadSnapshot(Thread thread) {
		checkReadPermission();
		
		return getThreadSnapshot0(thread);
	}

	private static native byte[] getThreadSnapshot0(Thread thread);

	/**
	 * The native array is returned directly, with no copy made here.
	 */
	public static Thread[] getAllThreads() {
		checkReadPermission();
		
		return getAllThreads0();
	}

	private static native Thread[] getAllThreads0();

	public static byte[] getVmAllThreadSnapshots() {
		checkReadPermission();
		
		return getVmAllThreadSnapshots0();
	}

	private static native byte[] getVmAllThreadSnapshots0();

	public static byte[] getMonitorInfo() {
		checkReadPermission();
		
		return getMonitorInfo0();
	}

	private static native byte[] getMonitorInfo0();

	/**
	 * Stack dumps, heap dumps, GC history and DLL dumps need only read permission, whereas forceGc
	 * and forceMaxGc below need execute.
	 */
	public static void printStackDump(String info) {
		checkReadPermission();
		
		printStackDump0(info);
	}

	private static native void printStackDump0(String info);

	public static void printStackTrace(Thread t, String info) {
		checkReadPermission();
		
		printStackTrace0(t, info);
	}

	private static native void printStackTrace0(Thread t, String info);

	public static String getStackTrace(Thread t) {
		checkReadPermission();
		
		return getStackTrace0(t);
	}

	private static native String getStackTrace0(Thread t);


	
	public static void printStackDumpAndHeapDump(String stackInfo, String heapInfo) {
		checkReadPermission();
		
		printStackDumpAndHeapDump0(stackInfo, heapInfo);
	}

	private static native void printStackDumpAndHeapDump0(String stackInfo, String heapInfo);

	/**
	 * filename, doFullGc and info are forwarded as given; this wrapper neither checks the path nor
	 * supplies a default.
	 */
	public static void dumpHeap(String filename, boolean doFullGc, String info) {
		checkReadPermission();
		
		dumpHeap0(filename, doFullGc, info);
	}

	private static native void dumpHeap0(String filename, boolean doFullGc, String info);

	public static void dumpHeapIncludingAllocationStatistic(
			String filename,
			boolean doFullGc,
			String info) {
		checkReadPermission();
		
		dumpHeapIncludingAllocationStatistic0(filename, doFullGc, info);
	}

	private static native void dumpHeapIncludingAllocationStatistic0(
			String filename, boolean doFullGc, String info);
	
	public static void forceGc() {
		checkExecutePermission();
		
		forceGc0();
	}

	private static native void forceGc0();

	public static void forceMaxGc() {
		checkExecutePermission();
		
		forceMaxGc0();
	}

	private static native void forceMaxGc0();

	public static void dumpGcHistory() {
		checkReadPermission();
		
		dumpGcHistory0();
	}
	
	private static native void dumpGcHistory0();

	public static void dumpDllInfo() {
		checkReadPermission();
		
		dumpDllInfo0();
	}
	
	private static native void dumpDllInfo0();

	/**
	 * The request bytes are passed straight through, so the request format is whatever the native
	 * side expects.
	 */
	public static byte[] getDiagnosticInfo(byte[] request) {
		checkReadPermission();
		
		return getDiagnosticInfo0(request);
	}

	private static native byte[] getDiagnosticInfo0(byte[] request);

	/**
	 * As with getThreadTag, the no-argument and Thread forms go to separate overloaded natives.
	 */
	public static boolean isThreadRestricted() {
		checkReadPermission();
		
		return isThreadRestricted0();
	}

	private static native boolean isThreadRestricted0();

	public static boolean isThreadRestricted(Thread thread) {
		checkReadPermission();
		
		return isThreadRestricted0(thread);
	}

	private static native boolean isThreadRestricted0(Thread thread);


	/**
	 * Setting or clearing the restriction takes no Thread argument and needs write permission,
	 * while querying it needs only read.
	 */
	public static void setThreadRestricted() {
		checkWritePermission();
		
		setThreadRestricted0();
	}

	private static native void setThreadRestricted0();
	
	public static void clearThreadRestricted() {
		checkWritePermission();
		
		clearThreadRestricted0();
	}

	private static native void clearThreadRestricted0();
	
	public static void setTagForCurrentThread(short tag) {
		checkWritePermission();
		
		setTagForCurrentThread0(tag);
	}

	private static native void setTagForCurrentThread0(short tag);

	public static void setTagForThread(Thread thread, short tag) {
		checkWritePermission();
		
		setTagForThread0(thread, tag);
	}

	private static native void setTagForThread0(Thread thread, short tag);

	public static long getClassId(Class clazz) {
		checkReadPermission();
		
		return getClassId0(clazz);
	}

	private static native long getClassId0(Class clazz);	

	public static long getClassLoaderId(ClassLoader loader) {
		checkReadPermission();
		
		return getClassLoaderId0(loader);
	}

	private static native long getClassLoaderId0(ClassLoader loader);	

	/**
	 * Reading the error queue needs read permission and enqueueing needs write; the boolean from
	 * enqueueErrorQueue0 is returned as is.
	 */
	public static Object[] getErrorQueue() {
		checkReadPermission();
		
		return getErrorQueue0();
	}

	private static native Object[] getErrorQueue0();

	public static boolean enqueueErrorQueue(Throwable error) {
		checkWritePermission();
		
		return enqueueErrorQueue0(error);
	}

	private static native boolean enqueueErrorQueue0(Throwable error);

	/**
	 * Builds one line of text from the message and the top stack frame, then hands it to the
	 * native logger. The permission check runs first, so the message and stack are read only after
	 * it returns. A null error fails at getMessage with a NullPointerException.
	 */
	public static void logAssertionError(AssertionError error) {
		checkWritePermission();
		
		String msg = error.getMessage();
		StackTraceElement[] elements = error.getStackTrace();

		// Four shapes follow from whether the message is null and whether the stack is empty. For
		// message x and top frame A.m(A.java:5) the text is "x" in A.m(A.java:5), with the quotes;
		// with no frames it is "x" without stack; a null message with that frame gives Assertion
		// in A.m(A.java:5).
		if (msg == null) {
			if (elements.length > 0) {
				logAssertionErrorImpl0("Assertion in " + elements[0]);
			} else {
				logAssertionErrorImpl0("Assertion without stack");
			}
		} else {
			if (elements.length > 0) {
				logAssertionErrorImpl0(
						"\"" + msg + "\" in " + elements[0]);
			} else {
				logAssertionErrorImpl0("\"" + msg + "\" without stack");
			}
		}
	}

	private static native void logAssertionErrorImpl0(String message);

	/**
	 * The NonAlertingInternalError test comes before the permission check, so such errors are
	 * dropped silently even for callers that lack write permission.
	 */
	public static void logInternalError(InternalError error) {
		if (error instanceof NonAlertingInternalError) {
			return;
		}
		
		checkWritePermission();

		String msg = error.getMessage();
		StackTraceElement[] elements = error.getStackTrace();

		// Same four cases as logAssertionError, but the text always names the runtime class. A
		// plain InternalError with message bad and top frame A.m(A.java:5) yields Internal error
		// java.lang.InternalError with message "bad" in A.m(A.java:5).
		if (msg == null) {
			if (elements.length > 0) {
				logInternalErrorImpl0("Internal error " +
						error.getClass().getName() + " in " + elements[0]);
			} else {
				logInternalErrorImpl0("Internal error " +
						error.getClass().getName() + " without stack");
			}
		} else {
			if (elements.length > 0) {
				logInternalErrorImpl0("Internal error " +
						error.getClass().getName() + " with message \"" +
						msg + "\" in " + elements[0]);
			} else {
				logInternalErrorImpl0("Internal error " +
						error.getClass().getName() + " with message \"" +
						msg + "\" without stack");
			}
		}
	}

	private static native void logInternalErrorImpl0(String message);

	/**
	 * The space queries take a path string and return the native long directly; no conversion or
	 * null handling happens here.
	 */
	public static long getTotalSpace(String path) {
		checkReadPermission();
		
		return getTotalSpace0(path);
	}

	private static native long getTotalSpace0(String path);	

	public static long getFreeSpace(String path) {
		checkReadPermission();
		
		return getFreeSpace0(path);
	}

	private static native long getFreeSpace0(String path);	

	public static long getUsableSpace(String path) {
		checkReadPermission();
		
		return getUsableSpace0(path);
	}

	private static native long getUsableSpace0(String path);
	
	/**
	 * Calls resetStatistics0 with Thread.currentThread(), so it acts like resetStatistics on the
	 * calling thread under the same execute permission.
	 */
	public static void resetThreadStackDumpCounters() {
		checkExecutePermission();
		resetStatistics0(Thread.currentThread());
	}
	
	/**
	 * The name arrives as a byte array, not a String, and both it and the Runnable go to the
	 * native side unchanged.
	 */
	public static void runWithAttachCurrentThread(Runnable toRun, byte [] name) {
		checkExecutePermission();
		runWithAttachCurrentThread0(toRun, name);
	}
	
	private static native void runWithAttachCurrentThread0(Runnable toRun, byte [] name);
	
	public static boolean setTraceFile(String filename) {
		checkExecutePermission();
		return setTraceFile0(filename);
	}
	
	private static native boolean setTraceFile0(String filename);
	
	/**
	 * fileCount and fileMaxSize pass through without validation; any limits on them are applied
	 * natively.
	 */
	public static boolean setRotatingTraceFile(
			String filename,
			int fileCount,
			int fileMaxSize) {
		checkExecutePermission();
		return setRotatingTraceFile0(filename, fileCount, fileMaxSize);
	}

	private static native boolean setRotatingTraceFile0(String filename, int fileCount, int fileMaxSize);
	
	/**
	 * The method-filter helpers are test-level, so they fail under a security manager or when
	 * allowNativeTestMethodAccess returns false.
	 */
	public static String getMethodFilter(String pattern, String leftBoundary, String rightBoundary) {
		checkTestPermission();
		
		return getMethodFilter0(pattern, leftBoundary, rightBoundary);
	}
	
	private static native String getMethodFilter0(String pattern, String leftBoundary, String rightBoundary);
	
	public static boolean matchesMethodFilter(String pattern, Method toMatch) {
		checkTestPermission();
		
		return matchesMethodFilter0(pattern, toMatch);
	}
	
	private static native boolean matchesMethodFilter0(String pattern, Method toMatch);
	
	public static byte[] getVirtualizationInfo() {
		checkReadPermission();

		return getVirtualizationInfo0();
	}
	
	private static native byte[] getVirtualizationInfo0();
	
	public static byte[] getVmProfilingVersionInfo() {
		checkReadPermission();
		
		return getVmProfilingVersionInfo0();
	}
	
	private static native byte[] getVmProfilingVersionInfo0();
	
	public static byte[] findDeadlocks() {
		checkReadPermission();
		
		return findDeadlocks0();
	}

	private static native byte[] findDeadlocks0();

	/**
	 * The GC statistics below each take a begin and end pair that is forwarded as given; no
	 * ordering check between the two is made here.
	 */
	public static double getGcRatio(long begin, long end) {
		checkReadPermission();

		return getGcRatio0(begin, end);
	}

	private static native double getGcRatio0(long begin, long end);

	public static double getConcGcRatio(long begin, long end) {
		checkReadPermission();

		return getConcGcRatio0(begin, end);
	}

	private static native double getConcGcRatio0(long begin, long end);

	public static double getGcWorkRatio(long begin, long end) {
		checkReadPermission();

		return getGcWorkRatio0(begin, end);
	}

	private static native double getGcWorkRatio0(long begin, long end);

	public static double getFullGcWorkRatio(long begin, long end) {
		checkReadPermission();

		return getFullGcWorkRatio0(begin, end);
	}

	private static native double getFullGcWorkRatio0(long begin, long end);

	public static int getGcSpinningDueToJavaHeap(long begin, long end) {
		checkReadPermission();

		return getGcSpinningDueToJavaHeap0(begin, end);
	}

	private static native int getGcSpinningDueToJavaHeap0(long begin, long end);

	public static int getGcSpinningDueToPermGen(long begin, long end) {
		checkReadPermission();

		return getGcSpinningDueToPermGen0(begin, end);
	}

	private static native int getGcSpinningDueToPermGen0(long begin, long end);

	public static int getJavaHeapMemoryShortages(long begin, long end) {
		checkReadPermission();

		return getJavaHeapMemoryShortages0(begin, end);
	}

	private static native int getJavaHeapMemoryShortages0(long begin, long end);

	public static int getPermGenMemoryShortages(long begin, long end) {
		checkReadPermission();

		return getPermGenMemoryShortages0(begin, end);
	}

	private static native int getPermGenMemoryShortages0(long begin, long end);

	public static int getOutOfMemoryErrorCount(long begin, long end) {
		checkReadPermission();

		return getOutOfMemoryErrorCount0(begin, end);
	}

	private static native int getOutOfMemoryErrorCount0(long begin, long end);

	/**
	 * loadavg and nelems go to the native side together, and its int result is returned as is.
	 */
	public static int getSystemLoadAverage(double[] loadavg, int nelems) {
		checkReadPermission();

		return getSystemLoadAverage0(loadavg, nelems);
	}

	private static native int getSystemLoadAverage0(
			double[] loadavg, int nelems);

	/**
	 * Reserving memory changes VM state, so it needs execute permission, while rainyDayFundIsUsed
	 * below needs only read.
	 */
	public static long reserveMemory(long nrOfBytes) {
		checkExecutePermission();

		return reserveMemory0(nrOfBytes);
	}

	private static native long reserveMemory0(long nrOfBytes);

	public static boolean rainyDayFundIsUsed() {
		checkReadPermission();

		return rainyDayFundIsUsed0();
	}

	private static native boolean rainyDayFundIsUsed0();

	public static int getServiceByName(String name, String proto) {
		checkReadPermission();

		return getServiceByName0(name, proto);
	}

	private static native int getServiceByName0(String name, String proto);

	public static String getValueOfXXOption(String name) {
		checkReadPermission();

		return getValueOfXXOption0(name);
	}

	private static native String getValueOfXXOption0(String name);

	/**
	 * Enabling either set of extensions needs execute permission; the jar path getters below need
	 * only read.
	 */
	public static boolean enableExtensions() {
		checkExecutePermission();

		return enableExtensions0();
	}

	private static native boolean enableExtensions0();

	public static boolean enableToolsExtensions() {
		checkExecutePermission();

		return enableToolsExtensions0();
	}

	private static native boolean enableToolsExtensions0();

	public static String getExtensionsJarPath() {
		checkReadPermission();

		return getExtensionsJarPath0();
	}

	private static native String getExtensionsJarPath0();

	public static String getToolsExtensionsJarPath() {
		checkReadPermission();

		return getToolsExtensionsJarPath0();
	}

	private static native String getToolsExtensionsJarPath0();

	/**
	 * Checking a class filter for its error text needs read permission, but applyClassFilter,
	 * which also takes an expected outcome, needs execute.
	 */
	public static String getClassFilterError(
			Class toCheck, String pattern, int version) {
		checkReadPermission();

		return getClassFilterError0(toCheck, pattern, version);
	}

	private static native String getClassFilterError0(
			Class toCheck, String pattern, int version);

	public static boolean applyClassFilter(
			Class toCheck, String pattern, int version, boolean expected) {
		checkExecutePermission();

		return applyClassFilter0(toCheck, pattern, version, expected);
	}

	private static native boolean applyClassFilter0(
			Class toCheck, String pattern, int version, boolean expected);

	public static long getOldGenMemoryConsumptionAfterLastGc() {
		checkReadPermission();

		return getOldGenMemoryConsumptionAfterLastGc0();
	}

	private static native long getOldGenMemoryConsumptionAfterLastGc0();

	public static long getPermGenMemoryConsumptionAfterLastGc() {
		checkReadPermission();

		return getPermGenMemoryConsumptionAfterLastGc0();
	}

	private static native long getPermGenMemoryConsumptionAfterLastGc0();

	public static long getMaxOldGenSize() {
		checkReadPermission();

		return getMaxOldGenSize0();
	}

	private static native long getMaxOldGenSize0();

	public static long getMaxPermGenSize() {
		checkReadPermission();

		return getMaxPermGenSize0();
	}

	private static native long getMaxPermGenSize0();

	/**
	 * The native array is returned directly, with no copy made here.
	 */
	public static Class [] getAllClasses() {
		checkReadPermission();

		return getAllClasses0();
	}

	private static native Class [] getAllClasses0();

	/**
	 * Needs write permission; the URL string is forwarded unchanged.
	 */
	public static void setWorspaceUrl(String workspaceURL) {
		checkWritePermission();

		setWorspaceUrl0(workspaceURL);
	}

	private static native void setWorspaceUrl0(String workspaceURL);

	public static int getPid() {
		checkReadPermission();

		return getPid0();
	}

	private static native int getPid0();

	/**
	 * The process-group queries work with long ids, while getPid returns an int.
	 */
	public static long [] getProcessGroupMembers(long processGroup) {
		checkReadPermission();

		return getProcessGroupMembers0(processGroup);
	}

	private static native long [] getProcessGroupMembers0(long processGroup);

	public static long getProcessGroup(long pid) {
		checkReadPermission();

		return getProcessGroup0(pid);
	}

	private static native long getProcessGroup0(long pid);

	/**
	 * Test-level, so it throws SecurityException whenever a security manager is installed, before
	 * the native access flag is consulted.
	 */
	public static void changeCommandLineFlag(String flag) {
		checkTestPermission();

		changeCommandLineFlag0(flag);
	}

	private static native void changeCommandLineFlag0(String flag);

	public static void fillInClasses(Class [] classes) {
		checkTestPermission();

		fillInClasses0(classes);
	}

	private static native void fillInClasses0(Class [] classes);

	/**
	 * Unlike the other wrappers this one is synchronized on the VmNatives class, so concurrent
	 * time-zone notifications reach the native side one at a time.
	 */
	public static final synchronized void notifyDefaultTimeZone(String id) {
		checkWritePermission();

		notifyDefaultTimeZone0(id);
	}

    private static native void notifyDefaultTimeZone0(String id);

	/**
	 * The two disassemble overloads share a name but map to differently named natives, one for
	 * methods and one for constructors.
	 */
	public static String disassemble(Method method) {
		checkTestPermission();

		return disassembleMethod0(method);
	}

	private static native String disassembleMethod0(Method method);

	public static String disassemble(Constructor ctor) {
		checkTestPermission();

		return disassembleConstructor0(ctor);
	}

	private static native String disassembleConstructor0(Constructor ctor);

	/**
	 * Walks the throwable and its causes and strips native stack data from each after forcing the
	 * Java-side stack trace to be built. A null argument ends the loop at once. The counter caps
	 * the walk at 100 throwables, so a chain of 150 causes has only its first 100 handled, and a
	 * cause cycle cannot loop forever.
	 */
	public static void removeNativeStackTrace(Throwable throwable) {
		checkWritePermission();

		int max = 100;

		for (Throwable t = throwable; t != null && max > 0; t = t.getCause(), max--) {
			// The returned array is discarded; the call is made so that Throwable fills in its
			// lazily built stack trace before the native data behind it is removed.
			t.getStackTrace();

			Class clazz = t.getClass();

			// Special case for NullPointerException and
			// ArrayIndexOutOfBoundsException. Those carry their information
			// in the message. This is lazily done during getMessage(). We do
			// it just to be safe before removing the information from C++.
			if (clazz == NullPointerException.class ||
					clazz == ArrayIndexOutOfBoundsException.class) {
				t.getMessage();
			}

			// Runs once per throwable in the chain, after its stack, and where needed its message,
			// have been read.
			removeNativeStackTrace0(t);
		}
	}

	private static native void removeNativeStackTrace0(Throwable throwable);

	/**
	 * Test-level heap query; the object is passed to the native side as given.
	 */
	public static boolean isInOldGen(Object o) {
		checkTestPermission();

		return isInOldGen0(o);
	}

	private static native boolean isInOldGen0(Object o);

	/**
	 * A null from the native side becomes the literal <unknown>, so this method never returns
	 * null.
	 */
	public static String getCurrentWorkingDirectory() {
		checkReadPermission();

		String result = getCurrentWorkingDirectory0();

		return result == null ? "<unknown>" : result;
	}

	private static native String getCurrentWorkingDirectory0();

	/**
	 * Both console-width methods call the same native getConsoleWidth0 under read permission, so
	 * they return the same result.
	 */
	public static int getUnixConsoleWidth() {
		checkReadPermission();

		return getConsoleWidth0();
	}

	public static int getConsoleWidth() {
		checkReadPermission();

		return getConsoleWidth0();
	}

	private static native int getConsoleWidth0();

	/**
	 * The names and pids arrays are handed to the native side along with the file path, and the
	 * int result is returned as is.
	 */
	public static int getProcessesReferencingFile(
			String file, String [] names, int [] pids) {
		checkReadPermission();

		return getProcessesReferencingFile0(file, names, pids);
	}

	private static native int getProcessesReferencingFile0(
			String file, String [] names, int [] pids);

	public static long getPromotionFailureCount() {
		checkReadPermission();

		return getPromotionFailureCount0();
	}

	private static native long getPromotionFailureCount0();

	/**
	 * Permission is checked before the argument checks, so a permission failure comes first.
	 * component and msg are rejected with distinct NullPointerException messages, while the two
	 * flags are passed as given.
	 */
	public static void logInSyslog(
			boolean isError,
			boolean isWarning,
			String component,
			String msg) {
		checkWritePermission();

		if (component == null) {
			throw new NullPointerException("Component is null");
		}

		if (msg == null) {
			throw new NullPointerException("Message is null");
		}

		logInSyslog0(isError, isWarning, component, msg);
	}

	private static native void logInSyslog0(
			boolean isError,
			boolean isWarning,
			String component,
			String msg);

	/**
	 * Read level, guarding getters, dumps and queries; it delegates to
	 * MonitoringPermission.checkPermission with READ_PERMISSION and adds no logic.
	 */
	private static final void checkReadPermission() {
		MonitoringPermission.checkPermission(
				MonitoringPermission.READ_PERMISSION);
	}

	/**
	 * Write level, guarding calls that record data into the VM, such as tracing, thread tags,
	 * error logging and syslog.
	 */
	private static final void checkWritePermission() {
		MonitoringPermission.checkPermission(
				MonitoringPermission.WRITE_PERMISSION);
	}

	/**
	 * Execute level, guarding calls that change VM behaviour, such as debugger attach, GC
	 * triggers, trace files and extensions.
	 */
	private static final void checkExecutePermission() {
		MonitoringPermission.checkPermission(
				MonitoringPermission.EXECUTE_PERMISSION);
	}

	/**
	 * Two checks in a fixed order. An installed security manager rejects the call outright, and
	 * only without one is the native flag consulted. Either failure throws SecurityException with
	 * its own message.
	 */
	private static final void checkTestPermission() {
		if(System.getSecurityManager() != null) {
			throw new SecurityException(
					"Attempt to access native test method while " +
							"security manager is installed");
		}

		if(!allowNativeTestMethodAccess()) {
			throw new SecurityException(
					"Attempt to access native test method");
		}
	}
	
	/**
	 * The result is typed as Object, so its concrete type is fixed by the native side.
	 */
	public static Object getExtendedExceptionInformation(Throwable throwable) {
		checkReadPermission();

		return getExtendedExceptionInformation0(throwable);
	}

	private static native Object getExtendedExceptionInformation0(Throwable throwable);
}
