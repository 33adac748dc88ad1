package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Provides one VM configuration setting regarding the JIT compiler.
 * 
 * @deprecated Please use the new com.sap.jvm.monitor API instead.
 */
@Deprecated
public final class JitConfigurationEntryInfo {

	private final String name;

	private final String type;

	private final String value;

	private final String origin;

	JitConfigurationEntryInfo(DiagBufReader reader) throws IOException {
		name = reader.readString();
		type = reader.readString();
		value = reader.readString();
		origin = reader.readString();
	}

	/**
	 * Returns the name of the setting.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the type of the setting.
	 *
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns the value of the setting.
	 *
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns where the value of the setting comes from.
	 *
	 * @return the origin
	 */
	public String getOrigin() {
		return origin;
	}

	@Override
	public String toString() {
		return "JitConfigurationEntryInfo[name=" + name + ", type=" + type + ", value=" + value + ", origin=" + origin + "]";
	}

}
