package com.sap.jvm.monitor;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

/**
 * Provides the DiagProvider of the local VM.
 */
public final class DiagProviderFactory {

	private static final DiagProvider LOCAL = VmNatives::getDiagnosticInfo;

	private DiagProviderFactory() {
	}

	/**
	 * Returns the DiagProvider of the local VM.
	 *
	 * @return the local VM's DiagProvider, not null
	 */
	public static DiagProvider get() {
		return LOCAL;
	}

}
