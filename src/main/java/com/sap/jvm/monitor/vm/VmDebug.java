/*
 * Declares in the nested delegate the debugging operations of the current VM. It covers attaching
 * a debugger in plain, class-filter-restricted and local forms, detaching, adding or removing the
 * restricted mark on threads, querying that mark, and setting the default debug port range.
 */
package com.sap.jvm.monitor.vm;

import com.sap.jvm.util.ClassFilter;

/**
 * Debugging of the current VM.
 */
public class VmDebug {

	/**
	 * The VM specific implementation of the debugging functions.
	 */
	public interface VmDebugDelegate {

		/**
		 * Each attach form has three overloads: a single port, a PortRange with both ends
		 * included, or no port at all.
		 */
		public boolean attachDebugger(int port, SuspendPolicy suspendPolicy);

		public boolean attachDebugger(SuspendPolicy suspendPolicy);

		public boolean attachDebugger(PortRange range, SuspendPolicy suspendPolicy);

		public boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, ClassFilter classFilter);

		public boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, ClassFilter classFilter);

		public boolean attachRestrictedDebugger(PortRange range, SuspendPolicy suspendPolicy, ClassFilter classFilter);

		public boolean attachLocalDebugger(int port, SuspendPolicy suspendPolicy);

		public boolean attachLocalDebugger(SuspendPolicy suspendPolicy);

		public boolean attachLocalDebugger(PortRange range, SuspendPolicy suspendPolicy);

		public boolean detachDebugger();

		public boolean addRestrictedDebugThread();

		public boolean removeRestrictedDebugThread();

		public void setDefaultDebugPortRange(PortRange range);

		/**
		 * The three overloads take no thread, a thread id or a Thread.
		 */
		public boolean isThreadRestricted();

		public boolean isThreadRestricted(long threadId);

		public boolean isThreadRestricted(Thread thread);
	}
}
