/*
 * Tests how the JIT info classes parse diagnostic responses. The answer helper builds a fake
 * DiagProvider whose reply is a node tree written with DiagBufWriter. The tests cover the
 * configuration, local code cache and bad-method lists, as well as null, wrong-node and truncated
 * replies. The no-argument get methods, which use the local provider, yield nothing in this test
 * JVM.
 */
package com.sap.vmc.core.monitor.jit;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.jvm.monitor.DiagProvider;
import com.sap.vmc.util.diag.DiagBufWriter;
import java.io.IOException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class JitInfoTest {

	/** Answers node name holding the items; an Object[] is an ENTRIES node. */
	static DiagProvider answer(String name, Object... items) {
		// The reply is built once, and the provider returns the same bytes whatever request it
		// gets.
		DiagBufWriter w = new DiagBufWriter();
		write(w, name, items);
		byte[] response = w.close();
		return request -> response;
	}

	static void write(DiagBufWriter w, String name, Object[] items) {
		w.writeNodeStart(name);
		for (Object item : items) {
			// The writer recurses into nested arrays, writes Integers as ints and casts everything
			// else to String, so any other item type fails with ClassCastException.
			if (item instanceof Object[]) write(w, "ENTRIES", (Object[]) item);
			else if (item instanceof Integer) w.writeInt((Integer) item);
			else w.writeString((String) item);
		}
		w.writeNodeEnd(name);
	}

	@Test
	void parsesResponses() throws IOException {
		// The cast passes the array as one item, which makes a nested ENTRIES node, instead of
		// spreading it as varargs.
		var c = JitConfigurationInfo.get(answer("JITCONFIGURATION", (Object) new Object[] { "n", "t", "v", "o" })).getEntries();
		assertEquals("[1, n, t, v, o]", "" + asList(c.length, c[0].getName(), c[0].getType(), c[0].getValue(), c[0].getOrigin()));
		// The code cache reply puts total and used bytes before its ENTRIES node, and each entry
		// is compile id, method, level and size.
		var cc = LocalCodeCacheInfo.get(answer("JITLOCALCODECACHE", 900, 300, new Object[] { 7, "m()", 4, 120 }));
		var e = cc.getEntries()[0];
		assertEquals("[900, 300, 1, 7, m(), 4, 120]", "" + asList(cc.getTotalBytes(), cc.getUsedBytes(),
				cc.getEntries().length, e.getCompileId(), e.getMethod(), e.getCompilationLevel(), e.getSize()));
		// The bad-method replies are flat name and size pairs with no ENTRIES node, so two pairs
		// give two entries.
		var l = LocalBadMethodsInfo.get(answer("JITLOCALBADMETHODS", "a()", 9, "b()", 8)).getEntries();
		assertEquals("[2, b(), 8]", "" + asList(l.length, l[1].getMethod(), l[1].getSize()));
		var s = SharedBadMethodsInfo.get(answer("JITSHAREDBADMETHODS", "c()", 5)).getEntries();
		assertEquals("[1, c(), 5]", "" + asList(s.length, s[0].getMethod(), s[0].getSize()));
	}

	@Test
	void nullOrMalformedResponse() throws IOException {
		// A null reply gives an invalid result with no entries instead of an exception.
		var empty = LocalCodeCacheInfo.get(request -> null);
		assertFalse(empty.isValid() || empty.getEntries().length > 0);
		// A reply under another node's name is rejected with an IOException.
		assertThrows(IOException.class, () -> LocalBadMethodsInfo.get(answer("JITSHAREDBADMETHODS")));
		// Cutting the reply to 30 bytes leaves its nodes unclosed, which must also raise an
		// IOException.
		byte[] cut = Arrays.copyOf(answer("JITSHAREDBADMETHODS", "c()", 5).getDiagnosticInfo(null), 30);
		assertThrows(IOException.class, () -> SharedBadMethodsInfo.get(request -> cut));
	}

	@Test
	void localProviderAnswersNothing() {
		assertFalse(JitConfigurationInfo.get().isValid() || LocalCodeCacheInfo.get().isValid());
		assertFalse(LocalBadMethodsInfo.get().isValid());
		assertEquals(0, SharedBadMethodsInfo.get().getEntries().length);
	}

}
