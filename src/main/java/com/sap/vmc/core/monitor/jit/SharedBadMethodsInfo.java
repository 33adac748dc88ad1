package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.jvm.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * Provides data of methods that are considered as too big for shared compilations.
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public final class SharedBadMethodsInfo extends BadMethodsInfo {

	/**
	 * Set only after the whole response has been read.
	 */
	private boolean valid = false;

	/**
	 * Constructor of the empty uninitialized info.
	 */
	private SharedBadMethodsInfo() {
		entries = new SharedBadMethodsEntryInfo[0];
	}

	private static final String REQUEST_DIAGREQUEST = "DIAGREQUEST";

	private static final String REQUEST_JITSHAREDBADMETHODS = "jit.sharedBadMethods";

	private static final String RESPONSE_JITSHAREDBADMETHODS = "JITSHAREDBADMETHODS";

	private SharedBadMethodsInfo(DiagBufReader reader) throws IOException {
		// There is no outer node here. The count from this single node is halved, so 6 gives 3
		// entries and 7 also gives 3.
		entries = new SharedBadMethodsEntryInfo[reader.readNodeStart(RESPONSE_JITSHAREDBADMETHODS) / 2];
		for (int i= 0; i < entries.length; i++) {
			entries[i] = new SharedBadMethodsEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_JITSHAREDBADMETHODS);

		valid = true;
	}

	/**
	 * Retrieves the current list of shared bad methods.
	 *
	 * @return shared bad methods list, not null
	 */
	public static SharedBadMethodsInfo get() {
		try {
			return get(DiagProviderFactory.get());
		} catch (IOException e) {
			// An IOException gives an empty, invalid list, never null.
			return new SharedBadMethodsInfo();
		}
	}

	/**
	 * Retrieves the current list of shared bad methods.
	 *
	 * @param diagProvider the DiagProvider to use for retrieving the data
	 * @return shared bad methods list, not null
	 * @throws IOException if an I/O error occurs
	 */
	public static SharedBadMethodsInfo get(DiagProvider diagProvider) throws IOException {
		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());
		if (diagInfo != null) {
			DiagBufReader din = new DiagBufReader(diagInfo);
			return new SharedBadMethodsInfo(din);
		}
		// No data from the provider gives an empty list, and isValid() stays false.
		return new SharedBadMethodsInfo();
	}

	/**
	 * Returns all shared bad methods entries.
	 *
	 * @return array of SharedBadMethodsEntryInfo objects, empty if not available
	 */
	public SharedBadMethodsEntryInfo[] getEntries() {
		// The cast holds because both constructors store a SharedBadMethodsEntryInfo array in
		// entries.
		return (SharedBadMethodsEntryInfo[]) entries;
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
		return "Shared" + super.toString();
	}

	/**
	 * Builds a fresh request on every call: a DIAGREQUEST node holding the topic name.
	 */
	private static byte[] getDiagRequest() {
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart(REQUEST_DIAGREQUEST);
		dout.writeString(REQUEST_JITSHAREDBADMETHODS);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);
		return dout.close();
	}

}
