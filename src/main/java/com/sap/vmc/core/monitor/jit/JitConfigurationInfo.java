package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.jvm.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * Provides information about the JIT compiler configuration
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public final class JitConfigurationInfo {

	/**
	 * Never null: both constructors assign an array, which is empty when no data was read.
	 */
	private JitConfigurationEntryInfo[] entries;

	/**
	 * Set only at the end of the reading constructor, so true means the whole response was parsed.
	 */
	private boolean valid = false;

	/**
	 * Constructor of the empty uninitialized configuration.
	 */
	private JitConfigurationInfo() {
		entries = new JitConfigurationEntryInfo[0];
	}

	private static final String REQUEST_DIAGREQUEST = "DIAGREQUEST";

	private static final String REQUEST_JITCONFIGURATION = "jit.configuration";

	private static final String RESPONSE_ENTRIES = "ENTRIES";

	private static final String RESPONSE_JITCONFIGURATION = "JITCONFIGURATION";

	/**
	 * Reads the response in the nesting it was written in: outer node, then entries node, then the
	 * entries, then the two ends in reverse order.
	 */
	private JitConfigurationInfo(DiagBufReader reader) throws IOException {
		reader.readNodeStart(RESPONSE_JITCONFIGURATION);
		// The entry count is the node's returned value divided by 4. For example, 12 gives 3
		// entries, and 13 also gives 3 because integer division drops the remainder.
		entries = new JitConfigurationEntryInfo[reader.readNodeStart(RESPONSE_ENTRIES)/4];
		for (int i= 0; i < entries.length; i++) {
			entries[i] = new JitConfigurationEntryInfo(reader);
		}
		// The inner node must be closed before the outer one.
		reader.readNodeEnd(RESPONSE_ENTRIES);
		reader.readNodeEnd(RESPONSE_JITCONFIGURATION);
		
		valid = true;
	}
	
	/**
	 * Returns all configuration entries.
	 *
	 * @return array of JitConfigurationEntryInfo objects, empty if not available
	 */
	public JitConfigurationEntryInfo[] getEntries() {
		// Returns the internal array itself, so changes made by the caller show in this object.
		return entries;
	}

	/**
	 * Returns the state of this object signaling whether its data are valid or not.
	 *
	 * @return true if this object contains valid data, false if not
	 */
	public boolean isValid() {
		return valid;
	}
	
	@Override
	public String toString() {
		return "JitConfigurationInfo[entries=" + entries.length + "]";
	}

	/**
	 * Retrieves new configuration info on VM configuration settings regarding the JIT compiler on the local server.
	 *
	 * @return configuration info object, not null
	 */
	public static JitConfigurationInfo get() {
		// Any IOException yields an empty, invalid object instead of an exception, so the result
		// is never null.
		try {
			return get(DiagProviderFactory.get());
		} catch (IOException e) {
			return new JitConfigurationInfo();
		}
	}

	/**
	 * Retrieves new configuration info on VM configuration settings regarding the JIT compiler.
	 *
	 * @param diagProvider the DiagProvider to use for retrieving the data
	 * @return configuration info object, not null
	 * @throws IOException if an I/O error occurs
	 */
	public static JitConfigurationInfo get(DiagProvider diagProvider) throws IOException {
		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());
		if (diagInfo != null) {
			DiagBufReader din = new DiagBufReader(diagInfo);
			return new JitConfigurationInfo(din);
		}
		// No data from the provider is not an error: the result is empty and isValid() is false.
		return new JitConfigurationInfo();
	}

	/**
	 * Builds a fresh request on every call: a DIAGREQUEST node holding the topic name.
	 */
	private static byte[] getDiagRequest() {
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart(REQUEST_DIAGREQUEST);
		dout.writeString(REQUEST_JITCONFIGURATION);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);
		return dout.close();
	}

}
