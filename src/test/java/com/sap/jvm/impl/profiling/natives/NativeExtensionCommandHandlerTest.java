/*
 * Tests how NativeExtensionCommandHandler waits for a registered handler and calls it. The handler
 * can be an object passed to registerHandler or a class named by a system property in a child JVM.
 * An Echo handler is found by its public handleCommand(byte[]) method, and its reply is returned
 * to the caller.
 */
package com.sap.jvm.impl.profiling.natives;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.jvm.ChildJvm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class NativeExtensionCommandHandlerTest {

	public static class Echo {
		public byte[] handleCommand(byte[] data) {
			return ("echo " + new String(data)).getBytes();
		}
	}

	/**
	 * In the child JVM a zero timeout is used, so the handler named by the property must already
	 * be loaded by the time of this call.
	 */
	public static void main(String[] args) {
		System.out.println(new String(NativeExtensionCommandHandler.handleCommand("x".getBytes(), 0)));
	}

	@Test
	void waitsTracesAndHandles() throws Exception {
		long start = System.currentTimeMillis();
		// With no handler registered, the call returns null, but only after waiting the whole 200
		// ms timeout.
		assertNull(NativeExtensionCommandHandler.handleCommand(new byte[0], 200));
		assertTrue(System.currentTimeMillis() - start >= 200);

		List<LogRecord> records = new ArrayList<>();
		Logger logger = Logger.getLogger("com.sap.jvm.Profiling");
		Handler handler = new Handler() {
			public void publish(LogRecord r) { records.add(r); }
			public void flush() {}
			public void close() {}
		};
		logger.addHandler(handler);
		// An object without handleCommand is not accepted: one warning with a
		// NoSuchMethodException goes to the Profiling logger, so a call with a zero timeout below
		// still gets null.
		NativeExtensionCommandHandler.registerHandler(new Object());
		logger.removeHandler(handler);
		assertEquals(1, records.size());
		assertTrue(records.get(0).getMessage().contains("does not contain a method"));
		assertTrue(records.get(0).getThrown() instanceof NoSuchMethodException);
		assertNull(NativeExtensionCommandHandler.handleCommand(new byte[0], 0));

		// the handler arrives while handleCommand waits for it
		Thread t = new Thread(() -> NativeExtensionCommandHandler.registerHandler(new Echo()));
		// The test holds the class monitor while the registering thread runs, so registration can
		// only succeed if it doesn't need that monitor or if handleCommand releases it while
		// waiting.
		synchronized (NativeExtensionCommandHandler.class) {
			t.start();
			assertEquals("echo x", new String(NativeExtensionCommandHandler.handleCommand("x".getBytes(), 10000)));
		}
	}

	@Test
	void handlerFromProperty() throws Exception {
		String out = ChildJvm.run(null, "-DSAPJVM_EXTENSION_COMMAND_HANDLER=" + Echo.class.getName(),
				NativeExtensionCommandHandlerTest.class.getName());
		assertEquals("echo x", out.trim());
	}
}
