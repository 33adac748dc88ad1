package com.sap.jvm.stubs;

/**
 * Stand-in for the SAP JVM's native part: the SAP JVM records the socket
 * information of a failed socket call for the exception it throws. The
 * host stand-in (stubs/sapjvm.c) cannot see sockets, so tests and tools
 * record it here, doing the VM's part. The layout is the one that
 * com.sap.jvm.impl.net.ExtendedExceptionGenerator.composeMessage reads.
 */
public final class SocketInformationRecorder {
	public static native void record(Throwable throwable, int[] socketInformation);
}
