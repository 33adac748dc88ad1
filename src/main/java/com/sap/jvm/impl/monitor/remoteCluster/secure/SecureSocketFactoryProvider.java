package com.sap.jvm.impl.monitor.remoteCluster.secure;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class SecureSocketFactoryProvider extends com.sap.jvm.monitor.remoteCluster.SecureSocketFactoryProvider {
	/**
	 * Implementation of SecureSocketFactoryProviderDelegate for sap vm
	 *
	 */
	public final static class SecureSocketFactoryProviderDelegateImpl implements
			SecureSocketFactoryProviderDelegate {

		/* key is derived from : hostAddress + ":" + registryPort */
		private static Map<String, String> tokenMap = new HashMap<String, String>();

	    /*
	     * (non-Javadoc)
	     *
	     * @see com.sap.jvm.monitor.remoteCluster.SecureSocketFactoryProvider.SecureSocketFactoryProviderDelegate#lookupToken(int, java.lang.String)
	     */
	    public String lookupToken(int regPort, String hostname) {

	        InetAddress[] addrs;
	        String ipAddress;
	        String token = null;

	        try {
	            addrs = InetAddress.getAllByName(hostname);

	            // Stops at the first resolved address with a token, so the order returned by
	            // getAllByName decides which token wins if several differ.
	            for (int i = 0; i < addrs.length && token == null; i++) {
	                ipAddress = addrs[i].getHostAddress();
	                token = tokenMap.get(ipAddress + ":" + regPort);
	            }

	            // if the hostname is a local address, also try the address
	            // of the local host
	            if (token == null && isLocalAddress(InetAddress.getByName(hostname))) {
	                ipAddress = InetAddress.getLocalHost().getHostAddress();
	                token = tokenMap.get(ipAddress + ":" + regPort);
	            }

	        } catch (UnknownHostException e) {
	            // just ignore exception
	        }

	        // Null when no key matched or the hostname could not be resolved.
	        return token;
	    }

	    /*
	     * (non-Javadoc)
	     *
	     * @see com.sap.jvm.monitor.remoteCluster.SecureSocketFactoryProvider.SecureSocketFactoryProviderDelegate#registerToken(java.lang.String, int, java.lang.String)
	     */
	    public void registerToken(String token, int regPort, String hostname) {

	        InetAddress[] addrs;
	        String ipAddress;

	        try {
	            // Stores the token under every resolved address so a later lookup through any of
	            // them finds it.
	            addrs = InetAddress.getAllByName(hostname);

	            for (int i = 0; i < addrs.length; i++) {
	                ipAddress = addrs[i].getHostAddress();
	                tokenMap.put(ipAddress + ":" + regPort, token);
	            }

	            // if the hostname is a local address, also register the token
	            // for the address of the local host
	            if (isLocalAddress(InetAddress.getByName(hostname))) {
	                ipAddress = InetAddress.getLocalHost().getHostAddress();
	                tokenMap.put(ipAddress + ":" + regPort, token);
	            }

	        } catch (UnknownHostException e) {
	            // just ignore exception
	        }

	    }

	    /**
	     * Treats an address as local when a server socket can be bound to it; any failure counts
	     * as not local.
	     */
	    private boolean isLocalAddress(InetAddress addr) {
	        try {
	            // Port 0 takes any free port, so the check does not depend on a particular port
	            // being unused.
	            ServerSocket temp = new ServerSocket(0, 10, addr);
	            temp.close();
	            return true;
	        }
	        catch(Exception e) {
	            return false;
	        }
	    }

	    /**
	     * Extract password/token from a hexadecimal string literal.
	     *
	     * @param hexString
	     *            string containing the password/token in hexadecimal format (either upper or lower case).
	     *            Each character will occupy 4 places in the string.
	     * @return the token that results from the hexString.
	     * @throws IllegalArgumentException
	     *             if the length of the hexString is not a multiple of four
	     */
	    public String getTokenFromHexString(String hexString)  throws IllegalArgumentException{

	        // Four hex digits per char, e.g. "00410042" gives "AB"; an empty string gives an empty
	        // token.
	        if (hexString.length() % 4 != 0) {
	            throw new IllegalArgumentException("HexString must have even length.");
	        }

	        char[] passwordChars = new char[hexString.length()/4];

	        for (int i = 0; i < passwordChars.length; i++) {
	            String hex = hexString.substring(4*i, 4*i + 4);
	            // Four hex digits are at most 0xFFFF, so the cast to char loses nothing; non-hex
	            // input makes parseInt throw NumberFormatException.
	            passwordChars[i] = (char) Integer.parseInt(hex, 16);
	        }

	        return new String(passwordChars);
	    }
	}
}
