/*
 * Captures the output of ShowSettingsHelper and checks the network settings block printed by main
 * and the default time zone line printed by printTimeZone.
 */
package com.sap.jvm.impl.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ShowSettingsHelperTest {

	@Test
	void mainPrintsNetworkSettings() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// main writes to System.out, so that stream is captured and then restored in finally.
		System.setOut(new PrintStream(out, true));
		try {
			ShowSettingsHelper.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		assertTrue(text.startsWith("Network settings:"), text);
		assertTrue(text.contains("    Local Host Name: "), text);
		assertTrue(text.contains("    Interface: "), text);
	}

	@Test
	void printTimeZone() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The second argument is a prefix that goes before each printed line, here two spaces.
		ShowSettingsHelper.printTimeZone(new PrintStream(out, true), "  ");
		String text = out.toString();
		assertTrue(text.contains("  default time zone id = " + TimeZone.getDefault().getID()), text);
	}
}
