/*
 * Tests the text that ObjectDumper produces at its BASIC, NORMAL and DETAILED levels for null,
 * strings, plain objects, class loaders and classes. It also reaches the private whole-heap class
 * dumps through reflection. Every dumped object ends in "@" plus its identity hash in hex, which
 * the at helper rebuilds.
 */
package com.sap.jvm.impl.util;

import static com.sap.jvm.impl.util.ObjectDumper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

class ObjectDumperTest {

	private static String at(Object o) {
		return "@" + Integer.toHexString(System.identityHashCode(o));
	}

	@Test
	void dumpsAtEachLevel() throws Exception {
		Object o = new Object();
		assertEquals("<null>", dump(null, BASIC));
		assertEquals("string \"x\"" + at("x"), dump("x", NORMAL));
		assertEquals("class java.lang.Object" + at(o), dump(o, DETAILED));
		URLClassLoader l = new URLClassLoader(new URL[] { new URL("file:/tmp/x.jar") }, null);
		String loader = "loader java.net.URLClassLoader" + at(l);
		assertEquals(loader, dump(l, BASIC));
		// At NORMAL a loader also lists its resources and parents. A null parent is shown by the
		// fixed bootstrap placeholder text.
		assertEquals(loader + " (resources: [], parents: [<boostrap classloader>])", dump(l, NORMAL));
		// DETAILED falls back to the loader's own toString.
		assertEquals(l.toString(), dump(l, DETAILED));
		Class<?> c = getClass();
		String cls = "class " + c.getName() + at(c) + " (";
		// A class dump always names its defining loader, and the loader is shown at the same level
		// as the class.
		assertEquals(cls + "loader " + c.getClassLoader().getClass().getName() + at(c.getClassLoader()) + ")",
				dump(c, BASIC));
		assertTrue(dump(c, NORMAL).contains(" (resources: ["), dump(c, NORMAL));
		assertEquals(cls + c.getClassLoader() + ")", dump(c, DETAILED));
	}

	private static Object call(String name, Object... args) throws Exception {
		// The private methods take either no parameters or a single int level, so the argument
		// count picks the signature.
		Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[] { int.class };
		Method m = ObjectDumper.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	@Test
	void vmCalledAllClassDumps() throws Exception {
		// Each class line starts with the Class toString and is followed by its BASIC dump.
		String me = getClass() + " class " + getClass().getName() + at(getClass());
		assertTrue(((String) call("getAllClassDetails")).contains(me));
		assertTrue(String.join("\n", (String[]) call("getAllClasses", BASIC)).contains(me));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// dumpAllClasses prints to System.out, so the stream is swapped to capture the output and
		// restored in finally for later tests.
		System.setOut(new PrintStream(out, true));
		try {
			call("dumpAllClasses", NORMAL);
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		assertTrue(text.startsWith("Dumping all classes") && text.trim().endsWith("Done"));
		assertTrue(text.contains(me));
	}
}
