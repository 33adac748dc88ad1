/*
 * Tests the token registry of the secure socket factory delegate, keyed by host and port, and its
 * conversion of hex strings to tokens.
 */
package com.sap.jvm.impl.monitor.remoteCluster.secure;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.jvm.impl.monitor.remoteCluster.secure.SecureSocketFactoryProvider.SecureSocketFactoryProviderDelegateImpl;

import org.junit.jupiter.api.Test;

class SecureSocketFactoryProviderTest {

	private final SecureSocketFactoryProviderDelegateImpl delegate = new SecureSocketFactoryProviderDelegateImpl();

	@Test
	void tokensByHostAndPort() {
		delegate.registerToken("secret", 50123, "localhost");
		assertEquals("secret", delegate.lookupToken(50123, "localhost"));
		assertEquals("secret", delegate.lookupToken(50123, "127.0.0.1"));
		assertNull(delegate.lookupToken(50124, "localhost"));
	}

	@Test
	void tokenFromHexString() {
		assertEquals("AB", delegate.getTokenFromHexString("00410042"));
		assertThrows(IllegalArgumentException.class, () -> delegate.getTokenFromHexString("004"));
	}
}
