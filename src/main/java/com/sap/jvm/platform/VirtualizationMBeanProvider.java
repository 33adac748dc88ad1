package com.sap.jvm.platform;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the attributes of the virtualization platform.
 */
public final class VirtualizationMBeanProvider {

	/**
	 * Return the platform attributes that the VM reports as key=value lines.
	 * 
	 * @return the attributes, empty if the VM reports none
	 */
	public static Map<String, String> getPlatformAttributes() {
		Map<String, String> attributes = new HashMap<String, String>();
		byte[] info = VmNatives.getVirtualizationInfo();
		if (info != null) {
			for (String line : new String(info, StandardCharsets.UTF_8).split("\n")) {
				int index = line.indexOf('=');
				if (index > 0) {
					attributes.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
		}
		return attributes;
	}
}
