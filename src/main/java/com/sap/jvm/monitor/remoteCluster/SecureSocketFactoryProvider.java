package com.sap.jvm.monitor.remoteCluster;

/**
 * Tokens for the secure connections to remote clusters.
 */
public class SecureSocketFactoryProvider {

	/**
	 * The VM specific implementation of the token functions.
	 */
	public interface SecureSocketFactoryProviderDelegate {

		public String lookupToken(int regPort, String hostname);

		public void registerToken(String token, int regPort, String hostname);

		public String getTokenFromHexString(String hexString) throws IllegalArgumentException;
	}
}
