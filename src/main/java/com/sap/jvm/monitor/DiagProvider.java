package com.sap.jvm.monitor;

import java.io.IOException;

/**
 * Source of diagnostic information of a VM: answers a diagnostic request
 * with the VM's response, both in the DiagBuf format.
 */
public interface DiagProvider {

	/**
	 * Answers the VM's response to a diagnostic request.
	 *
	 * @param request the request
	 * @return the response, or null if the VM does not provide it
	 * @throws IOException if the information cannot be retrieved
	 */
	public byte[] getDiagnosticInfo(byte[] request) throws IOException;

}
