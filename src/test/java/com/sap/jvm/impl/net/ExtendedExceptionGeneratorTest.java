/*
 * Checks the message text composeMessage builds from a flat int array describing a connection, and
 * that a child JVM with reverse lookup enabled adds host names to it.
 */
package com.sap.jvm.impl.net;

import static com.sap.jvm.impl.net.ExtendedExceptionGenerator.composeMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sap.jvm.ChildJvm;

import org.junit.jupiter.api.Test;

class ExtendedExceptionGeneratorTest {

	// type, remote port, local port, alternative remote port, then the remote, local and alternative addresses
	private static int[] info(int type, int remote, int local, int alt, int[] remoteA, int[] localA, int[] altA) {
		// Each address takes 16 slots, one int per byte, so the remote address starts at 4, the
		// local at 20 and the alternative at 36; copyOf pads the rest with zeros up to 52.
		int[] i = { type, remote, local, alt };
		i = java.util.Arrays.copyOf(i, 52);
		System.arraycopy(remoteA, 0, i, 4, remoteA.length);
		System.arraycopy(localA, 0, i, 20, localA.length);
		System.arraycopy(altA, 0, i, 36, altA.length);
		return i;
	}

	private static final int[] LOOP = { 127, 0, 0, 1 }, DOC = { 192, 0, 2, 1 }, DOC2 = { 192, 0, 2, 2 };

	public static void main(String[] args) {
		System.out.println(composeMessage(info(4, 80, 50000, -1, LOOP, LOOP, DOC)));
	}

	@Test
	void composeMessages() {
		assertEquals(" (local port 50000 to address 127.0.0.1, remote port 80 to address 192.0.2.1)",
				composeMessage(info(4, 80, 50000, -1, DOC, LOOP, DOC2)));
		int[] v6 = new int[16], loop6 = new int[16];
		// With type 6 the message prints eight hex groups of two bytes each, without compressing
		// the zero groups.
		v6[0] = 0x20; v6[1] = 0x01; v6[2] = 0x0d; v6[3] = 0xb8; v6[15] = 1; loop6[15] = 1;
		assertEquals(" (local port 1 to address 0:0:0:0:0:0:0:1, remote port 2 to address 2001:db8:0:0:0:0:0:1)",
				composeMessage(info(6, 2, 1, -1, v6, loop6, v6)));
		// A remote port of -1 falls back to the alternative port and address, and a local port of
		// -1 gives local host unknown.
		assertEquals(" (local host unknown, remote port 443 to address 192.0.2.2)",
				composeMessage(info(4, -1, -1, 443, DOC, LOOP, DOC2)));
		assertEquals(" (local host unknown, remote host unknown)", composeMessage(info(4, -1, -1, -1, DOC, LOOP, DOC2)));
		assertEquals("", composeMessage(info(5, 80, 50000, -1, DOC, LOOP, DOC2)));
	}

	@Test
	void reverseLookupOnLoopback() throws Exception {
		// trim drops the leading space of the message along with the newline that println adds.
		assertEquals("(local port 50000 to address 127.0.0.1 (localhost), remote port 80 to address 127.0.0.1 (localhost))",
				ChildJvm.run("ReverseLookupEnabled=2|true", ExtendedExceptionGeneratorTest.class.getName()).trim());
	}
}
