package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

final class VmHelper {

	/**
	 * Return the live thread with the given id, or null.
	 */
	static Thread getThread(long id) {
		Thread[] threads = VmNatives.getAllThreads();
		for (int i = 0; threads != null && i < threads.length; i++) {
			if (threads[i].getId() == id) {
				return threads[i];
			}
		}
		return null;
	}
}
