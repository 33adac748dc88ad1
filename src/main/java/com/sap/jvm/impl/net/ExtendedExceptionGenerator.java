package com.sap.jvm.impl.net;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

/**
 * Compose message of SocketException
 * 
 * Example message: Connection timed out (local port 34864 to address 0.0.0.0, remote host unknown)
 * 
 */
public class ExtendedExceptionGenerator {
    /**
     * Does this machine allow reverse lookup of addresses?
     */
    private static final boolean REVERSE_LOOKUP_ENABLED = "2|true".equals(AccessController
        .doPrivileged(new PrivilegedAction() {
            // Runs privileged so reading the VM option does not depend on the permissions of the
            // code that triggers class loading.
            public Object run() {
                return VmNatives.getValueOfXXOption("ReverseLookupEnabled");
            }
        }));

    /**
     * Looks up the host name of an address; the caller waits at most 1s for it
     * 
     */
    private static class ReverseLookupThread extends Thread {
        public InetAddress socketAddress;
        /**
         * Volatile so the waiting caller can read the value after join returns, even if the thread
         * is still running; "" means no result yet.
         */
        public volatile String nameOfHost = "";

        // If getHostName finds no name, nameOfHost receives the IP address
        public void run() {
            // Copied to a final local so the anonymous action below can capture it.
            final InetAddress mySA = socketAddress;
            nameOfHost = (String)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return mySA.getHostName();
                }
            });
        }
    }

    /**
     * Milliseconds a caller waits for one lookup before treating it as hung.
     */
    private static final int TIME_OUT_AFTER = 1000;
    /**
     * After a hung lookup, lookups stay suspended for at least 120000 ms (two minutes) and until
     * that thread has ended.
     */
    private static final int TIME_OUT_LENGTH = 120000;
    private static long timeoutTimestamp = 0L;
    private static ReverseLookupThread hangingThread = null;

    /**
     * Set to false only after a lookup hangs; REVERSE_LOOKUP_ENABLED itself never changes.
     */
    private static boolean reverseLookup = REVERSE_LOOKUP_ENABLED;

    /**
     * Cache of IP address - hostname pairs
     */
    private static Hashtable hostNameCache = new Hashtable();

    /**
     * Compose message for exception
     * 
     * @param socketInformation socket information from OS
     * @return composed message
     */
    public static String composeMessage(int[] socketInformation) {
        // socketInformation (a port of -1 means unknown)
        // 0 <= IP address type 4 for IPv4 6 IPv6
        // 1 <= remote port
        // 2 <= local port
        // 3 <= alternative remote port
        // 4 to 19 address of the remote host
        // 20 to 35 address of the local host
        // 36 to 51 alternative address of the remote host

        if (socketInformation[0] != 6 && socketInformation[0] != 4) {
            // An unknown address type yields an empty suffix, so the exception message stays
            // unchanged.
            return "";
        }

        boolean isSin6 = (socketInformation[0] == 6);

        int remotePort = socketInformation[1];
        int localPort = socketInformation[2];
        int remotePort_alt = socketInformation[3];

        int length;
        if (isSin6) {
            // IPv4 uses only the first 4 of the 16 slots reserved for each address.
            length = 16;
        } else {
            length = 4;
        }

        byte[] remoteAddress = new byte[length];
        byte[] localAddress = new byte[length];
        byte[] remoteAddress_alt = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast keeps the low 8 bits, so each int slot carries one address byte.
            remoteAddress[i] = (byte)socketInformation[4 + i];
            localAddress[i] = (byte)socketInformation[20 + i];
            remoteAddress_alt[i] = (byte)socketInformation[36 + i];
        }

        InetAddress localSA = null;
        InetAddress remoteSA = null;

        // correct socketInformation
        try {
            // getByAddress fails only on an illegal array length; on failure that side is reported
            // as "host unknown".
            if (localPort != -1) {
                localSA = InetAddress.getByAddress(localAddress);
            }
        } catch (UnknownHostException uhe) {
            localPort = -1;
        }
        try {
            if (remotePort != -1) {
                remoteSA = InetAddress.getByAddress(remoteAddress);
            }
        } catch (UnknownHostException uhe) {
            remotePort = -1;
        }

        // The alternative endpoint is used only when the primary remote one is unknown; its port
        // and address are always taken together.
        if (remotePort == -1 && remotePort_alt != -1) {
            try {
                remoteSA = InetAddress.getByAddress(remoteAddress_alt);
                remotePort = remotePort_alt;
            } catch (UnknownHostException uhe) {
                remotePort = -1;
            }
        }

        return " (local " + getMessage(localPort, localSA) + ", remote " + getMessage(remotePort, remoteSA) + ")";
    }

    private static String getMessage(int port, InetAddress sa) {
        // sa is non-null whenever port != -1, because composeMessage resets the port to -1 when no
        // address was built.
        if (port != -1) {
            String hostAddress = sa.getHostAddress();
            String host = "address " + hostAddress;
            if (REVERSE_LOOKUP_ENABLED) {
                String hostName = "";

                // Cached names are still used while lookups are suspended.
                Object val = hostNameCache.get(sa);
                if (val instanceof String) {
                    hostName = (String)val;
                } else {
                    // try to run getHostName
                    if (!reverseLookup) {
                        long currentTimestamp = System.currentTimeMillis();
                        // check if the hanging problem is solved
                        if (currentTimestamp - timeoutTimestamp >= TIME_OUT_LENGTH && !hangingThread.isAlive()) {
                            reverseLookup = REVERSE_LOOKUP_ENABLED;
                        }
                    }

                    if (reverseLookup) {
                        // The class lock allows one lookup thread at a time; concurrent callers
                        // queue and may each wait up to 1 s.
                        synchronized (ExtendedExceptionGenerator.class) {
                            // start thread
                            ReverseLookupThread rlThread = new ReverseLookupThread();
                            rlThread.setName("Get name of IP address " + hostAddress);
                            // Daemon so a hung lookup cannot keep the JVM from exiting.
                            rlThread.setDaemon(true);
                            rlThread.socketAddress = sa;
                            rlThread.nameOfHost = "";
                            rlThread.start();
                            try {
                                rlThread.join(TIME_OUT_AFTER);
                            } catch (InterruptedException inter) {
                            }
                            // thread is still running => hanging problem
                            if (rlThread.isAlive()) {
                                timeoutTimestamp = System.currentTimeMillis();
                                hangingThread = rlThread;
                                reverseLookup = false;
                            }
                            // Still "" if the lookup has not finished within the wait.
                            hostName = rlThread.nameOfHost;
                        }

                        // Empty results are not cached, so the address is looked up again next
                        // time.
                        if (!"".equals(hostName)) {
                            // clear cache when big
                            if (hostNameCache.size() > 10000) {
                                // The whole cache is dropped once it exceeds 10000 entries; single
                                // entries are never evicted.
                                hostNameCache.clear();
                            }
                            hostNameCache.put(sa, hostName);
                        }
                    }
                }

                if (!hostAddress.equals(hostName) && !"".equals(hostName)) {
                    host = host + " (" + hostName + ")";
                }
            }
            return "port " + port + " to " + host;
        } else {
            return "host unknown";
        }
    }

}
