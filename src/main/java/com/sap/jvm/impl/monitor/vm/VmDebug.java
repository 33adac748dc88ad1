/*
 * Forwards debugger control for the running VM to the VmNatives bindings, translating each
 * overload's port arguments into a from/to port pair plus the suspend policy's index. Overloads
 * with one port pass it as both bounds, those without a port pass -1 for both, and PortRange
 * overloads pass its two ends. It also toggles and queries a per-thread restriction flag in native
 * code and stores a default debug port range on the current VM.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.util.ClassFilter;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

public class VmDebug extends com.sap.jvm.monitor.vm.VmDebug {

	/**
	 * Implementation of VmDebugDelegate for sap vm.
	 *
	 */
	public final static class VmDebugDelegateImpl implements VmDebugDelegate {

	    /**
	     * A single port becomes a range of width one, e.g. port 8000 is sent as from 8000 to 8000.
	     */
	    public boolean attachDebugger(int port, SuspendPolicy suspendPolicy) {
	        return VmNatives.attachDebugger(port, port, suspendPolicy.getIndex());
	    }

	    /**
	     * With no port given, -1 is passed for both bounds, leaving port selection to the native
	     * side.
	     */
	    public boolean attachDebugger(SuspendPolicy suspendPolicy) {
	        return VmNatives.attachDebugger (-1, -1, suspendPolicy.getIndex());
	    }

	    public boolean attachDebugger(PortRange range, SuspendPolicy suspendPolicy) {
	        return VmNatives.attachDebugger(range.getFromPort(), range.getToPort(), suspendPolicy.getIndex());
	    }

	    public boolean attachRestrictedDebugger(
	        SuspendPolicy suspendPolicy,
	        ClassFilter classFilter) {

	        // A null filter is passed as a null pattern rather than throwing, so callers may omit
	        // the class filter.
	        return VmNatives.attachRestrictedDebugger(-1,
	            -1,
	            suspendPolicy.getIndex(),
	            classFilter == null ? null : classFilter.getPattern());
	    }

	    public boolean attachRestrictedDebugger(
	        int port,
	        SuspendPolicy suspendPolicy,
	        ClassFilter classFilter) {

	        return VmNatives.attachRestrictedDebugger(port,
	            port,
	            suspendPolicy.getIndex(),
	            classFilter == null ? null : classFilter.getPattern());
	    }

	    public boolean attachRestrictedDebugger(
	        PortRange range,
	        SuspendPolicy suspendPolicy,
	        ClassFilter classFilter) {

	        return VmNatives.attachRestrictedDebugger(range.getFromPort(),
	            range.getToPort(),
	            suspendPolicy.getIndex(),
	            classFilter == null ? null : classFilter.getPattern());
	    }

	    public boolean attachLocalDebugger(int port, SuspendPolicy suspendPolicy) {
	        return VmNatives.attachLocalDebugger(port, port, suspendPolicy.getIndex());
	    }

	    public boolean attachLocalDebugger(SuspendPolicy suspendPolicy) {
	        return VmNatives.attachLocalDebugger(-1, -1, suspendPolicy.getIndex());
	    }

	    public boolean attachLocalDebugger(PortRange range, SuspendPolicy suspendPolicy) {
	        return VmNatives.attachLocalDebugger(range.getFromPort(), range.getToPort(), suspendPolicy.getIndex());
	    }

	    public boolean detachDebugger() {
	        return VmNatives.detachDebugger();
	    }

	    /**
	     * Returns false and changes nothing unless the calling thread is currently restricted;
	     * otherwise it clears the flag and reports true.
	     */
	    public boolean addRestrictedDebugThread() {
	        if (!VmNatives.isThreadRestricted()) {
	            return false;
	        } else {
	            VmNatives.clearThreadRestricted();
	            return true;
	        }
	    }

	    /**
	     * The mirror of addRestrictedDebugThread: it sets the flag only when it is not already
	     * set, and returns false if it was.
	     */
	    public boolean removeRestrictedDebugThread() {
	        if (VmNatives.isThreadRestricted()) {
	            return false;
	        } else {
	            VmNatives.setThreadRestricted();
	            return true;
	        }
	    }

	    public void setDefaultDebugPortRange(PortRange range) {
	        try {
	            com.sap.jvm.monitor.vm.VmFactory.getCurrentVm().setDefaultDebugPortRange(range);
	        } catch (InvalidVmException e) {
	            // The failure is only traced, so callers get no exception or return value telling
	            // them the range was not stored.
	            Tracer tracer = TracerFactory.getTracer(VmDebug.class);
	            tracer.error("Unexpected exception during setting the default port range.", e);
	        }
	    }

	    public boolean isThreadRestricted() {
	        return VmNatives.isThreadRestricted();
	    }

	    /**
	     * An id that VmHelper cannot map to a Thread yields false instead of an error.
	     */
	    public boolean isThreadRestricted(long threadId) {
	        Thread thread = VmHelper.getThread(threadId);
	        if (thread != null) {
	            return isThreadRestricted(thread);
	        } else {
	            return false;
	        }
	    }

	    /**
	     * Unlike the id overload, a null thread is rejected with an exception.
	     */
	    public boolean isThreadRestricted(Thread thread) {
	        if (thread == null) {
	            throw new NullPointerException("Thread parameter is null.");
	        }

	        return VmNatives.isThreadRestricted(thread);
	    }

	}
}
