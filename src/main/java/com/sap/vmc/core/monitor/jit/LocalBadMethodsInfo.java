package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.jvm.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * Provides data of methods that are considered as too big for local compilations.
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public final class LocalBadMethodsInfo extends BadMethodsInfo {

	/**
	 * Set only after the whole response has been read.
	 */
	private boolean valid = false;

	/**
	 * Constructor of the empty uninitialized info.
	 */
	private LocalBadMethodsInfo() {
		entries = new LocalBadMethodsEntryInfo[0];
	}

	private static final String REQUEST_DIAGREQUEST = "DIAGREQUEST";

	private static final String REQUEST_JITLOCALBADMETHODS = "jit.localBadMethods";

	private static final String RESPONSE_JITLOCALBADMETHODS = "JITLOCALBADMETHODS";

	private LocalBadMethodsInfo(DiagBufReader reader) throws IOException {
		// There is no outer node here. The count from this single node is halved, so 6 gives 3
		// entries and 7 also gives 3.
		entries = new LocalBadMethodsEntryInfo[reader.readNodeStart(RESPONSE_JITLOCALBADMETHODS) / 2];
		for (int i= 0; i < entries.length; i++) {
			entries[i] = new LocalBadMethodsEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_JITLOCALBADMETHODS);

		valid = true;
	}

	/**
	 * Retrieves the current list of local bad methods.
	 *
	 * @return local bad methods list, not null
	 */
	public static LocalBadMethodsInfo get() {
		try {
			return get(DiagProviderFactory.get());
		} catch (IOException e) {
			// An IOException gives an empty, invalid list, never null.
			return new LocalBadMethodsInfo();
		}
	}

	/**
	 * Retrieves the current list of local bad methods.
	 *
	 * @param diagProvider the DiagProvider to use for retrieving the data
	 * @return local bad methods list, not null
	 * @throws IOException if an I/O error occurs
	 */
	public static LocalBadMethodsInfo get(DiagProvider diagProvider) throws IOException {
		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());
		if (diagInfo != null) {
			DiagBufReader din = new DiagBufReader(diagInfo);
			return new LocalBadMethodsInfo(din);
		}
		// No data from the provider gives an empty list, and isValid() stays false.
		return new LocalBadMethodsInfo();
	}

	/**
	 * Returns all local bad methods entries.
	 *
	 * @return array of LocalBadMethodsEntryInfo objects, empty if not available
	 */
	public LocalBadMethodsEntryInfo[] getEntries() {
		// The cast holds because both constructors store a LocalBadMethodsEntryInfo array in
		// entries.
		return (LocalBadMethodsEntryInfo[]) entries;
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
		return "Local" + super.toString();
	}

	/**
	 * Builds a fresh request on every call: a DIAGREQUEST node holding the topic name.
	 */
	private static byte[] getDiagRequest() {
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart(REQUEST_DIAGREQUEST);
		dout.writeString(REQUEST_JITLOCALBADMETHODS);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);
		return dout.close();
	}

}
