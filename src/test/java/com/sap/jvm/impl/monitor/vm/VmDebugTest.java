/*
 * Exercises the debug delegate's rules on this JVM. At most one debugger is attached at a time,
 * across the remote, local and restricted variants, and attaching without a port needs a default
 * range. A thread stays restricted until it is added as a debug thread.
 */
package com.sap.jvm.impl.monitor.vm;

import static com.sap.jvm.monitor.vm.SuspendPolicy.SUSPEND_ALL;
import static com.sap.jvm.monitor.vm.SuspendPolicy.SUSPEND_NONE;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.util.ClassFilter;
import org.junit.jupiter.api.Test;

class VmDebugTest {
	private final VmDebug.VmDebugDelegateImpl debug = new VmDebug.VmDebugDelegateImpl();

	@Test
	void attachesOneDebuggerAtATime() {
		assertTrue(debug.attachDebugger(8000, SUSPEND_NONE));
		// A second attach fails while one is active, and detaching with none attached answers
		// false.
		assertFalse(debug.attachDebugger(8001, SUSPEND_NONE));
		assertTrue(debug.detachDebugger());
		assertFalse(debug.detachDebugger());
		assertTrue(debug.attachDebugger(new PortRange(8000, 8010), SUSPEND_ALL));
		// The local variant is bound by the same one-debugger rule as the remote one.
		assertFalse(debug.attachLocalDebugger(8001, SUSPEND_NONE));
		assertTrue(debug.detachDebugger());
		assertTrue(debug.attachRestrictedDebugger(8000, SUSPEND_NONE, new ClassFilter("com.sap.*")));
		assertTrue(debug.detachDebugger());
		assertTrue(debug.attachLocalDebugger(new PortRange(8000, 8010), SUSPEND_NONE));
		assertTrue(debug.detachDebugger());
	}

	@Test
	void attachesWithTheDefaultRange() {
		// Without a port and before a default range is set, attaching fails.
		assertFalse(debug.attachDebugger(SUSPEND_NONE));
		debug.setDefaultDebugPortRange(new PortRange(8000, 8010));
		assertTrue(debug.attachDebugger(SUSPEND_NONE));
		assertTrue(debug.detachDebugger());
		// A null class filter is accepted.
		assertTrue(debug.attachRestrictedDebugger(SUSPEND_NONE, null));
		assertTrue(debug.detachDebugger());
		assertTrue(debug.attachLocalDebugger(SUSPEND_NONE));
		assertTrue(debug.detachDebugger());
	}

	@Test
	void restrictsThreadsUntilAdded() {
		Thread current = Thread.currentThread();
		assertTrue(debug.isThreadRestricted());
		assertTrue(debug.addRestrictedDebugThread());
		// Adding the same thread twice answers false, and so does removing it twice.
		assertFalse(debug.addRestrictedDebugThread());
		assertFalse(debug.isThreadRestricted(current));
		assertFalse(debug.isThreadRestricted(current.getId()));
		assertTrue(debug.removeRestrictedDebugThread());
		assertFalse(debug.removeRestrictedDebugThread());
		assertTrue(debug.isThreadRestricted(current.getId()));
		// An id that names no thread counts as not restricted, while a null thread is rejected.
		assertFalse(debug.isThreadRestricted(-1));
		assertThrows(NullPointerException.class, () -> debug.isThreadRestricted(null));
	}
}
