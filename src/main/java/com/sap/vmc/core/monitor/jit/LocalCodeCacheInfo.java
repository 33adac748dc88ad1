package com.sap.vmc.core.monitor.jit;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.jvm.monitor.DiagProviderFactory;
import com.sap.vmc.core.monitor.CodeCacheInfo;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * Provides information about JIT compiled code in the JIT code cache for the local analyzed server.
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public final class LocalCodeCacheInfo extends CodeCacheInfo {

	/**
	 * Set only after the whole response, sizes and entries, has been read.
	 */
	private boolean valid = false;

	/**
	 * Constructor of the empty uninitialized info.
	 */
	private LocalCodeCacheInfo() {
		entries = new LocalCodeCacheEntryInfo[0];
	}

	private static final String REQUEST_DIAGREQUEST = "DIAGREQUEST";

	private static final String REQUEST_JITLOCALCODECACHE = "jit.localCodeCache";

	private static final String RESPONSE_JITLOCALCODECACHE = "JITLOCALCODECACHE";

	private static final String RESPONSE_ENTRIES = "ENTRIES";

	private LocalCodeCacheInfo(DiagBufReader reader) throws IOException {
		reader.readNodeStart(RESPONSE_JITLOCALCODECACHE);
		// The two sizes come before the entries node and are read in this order, total then used.
		// Moving these reads changes which values land in the fields.
		totalBytes = reader.readInt();
		usedBytes = reader.readInt();
		// The entry count is the node's value divided by 4, so 20 gives 5 entries and 22 also
		// gives 5.
		entries = new LocalCodeCacheEntryInfo[reader.readNodeStart(RESPONSE_ENTRIES)/4];
		for (int i= 0; i < entries.length; i++) {
			entries[i] = new LocalCodeCacheEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_ENTRIES);
		// The inner node is closed before the outer one.
		reader.readNodeEnd(RESPONSE_JITLOCALCODECACHE);
		
		valid = true;
	}
	
	/**
	 * Retrieves JIT compilation information for the local servers JIT code cache.
	 *
	 * @return code cache info object, not null
	 */
	public static LocalCodeCacheInfo get() {
		try {
			return get(DiagProviderFactory.get());
		} catch (IOException e) {
			// An IOException gives an empty, invalid object with no entries.
			return new LocalCodeCacheInfo();
		}
	}

	/**
	 * Retrieves JIT compilation information for the local servers JIT code cache.
	 *
	 * @param diagProvider the DiagProvider to use for retrieving the data
	 * @return code cache info object, not null
	 * @throws IOException if an I/O error occurs
	 */
	public static LocalCodeCacheInfo get(DiagProvider diagProvider) throws IOException {
		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());
		if (diagInfo != null) {
			DiagBufReader din = new DiagBufReader(diagInfo);
			return new LocalCodeCacheInfo(din);
		}
		// No data from the provider gives an empty object, and isValid() stays false.
		return new LocalCodeCacheInfo();
	}
	
	/**
	 * Returns all local code cache entries.
	 *
	 * @return array of LocalCodeCacheEntryInfo objects, empty if not available
	 */
	public LocalCodeCacheEntryInfo[] getEntries() {
		// The cast holds because both constructors store a LocalCodeCacheEntryInfo array in
		// entries.
		return (LocalCodeCacheEntryInfo[]) entries;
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
		dout.writeString(REQUEST_JITLOCALCODECACHE);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);
		return dout.close();
	}

}
