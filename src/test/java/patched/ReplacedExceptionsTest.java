/*
 * Checks the replaced JDK exceptions: the JVM's helpful NullPointerException message, the
 * index-and-length message of the private ArrayIndexOutOfBoundsException constructor, and the
 * socket details that IOException adds to its message. Messages passed in by the caller come
 * through unchanged. Socket data is attached through SocketInformationRecorder.record and then
 * read back through the private extended-message method.
 */
package patched;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.stubs.SocketInformationRecorder;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import org.junit.jupiter.api.Test;

/** Configuration B: the JDK classes that the SAP JVM replaces. */
class ReplacedExceptionsTest {

	private static int hash(Object o) {
		return o.hashCode();
	}

	@Test
	void nullPointerExceptionReadsTheJvmMessage() {
		// No message is given here, so the text comes from the JVM's description of the failed
		// call.
		String message = assertThrows(NullPointerException.class, () -> hash(null)).getMessage();
		assertTrue(message.contains("Cannot invoke \"Object.hashCode()\""), message);
		assertEquals("given", new NullPointerException("given").getMessage());
	}

	@Test
	void arrayIndexOutOfBoundsExceptionNamesIndexAndLength() throws Exception {
		Constructor<ArrayIndexOutOfBoundsException> c =
				ArrayIndexOutOfBoundsException.class.getDeclaredConstructor(int.class, int.class);
		c.setAccessible(true);
		assertEquals("Index 5 out of bounds for length 3", c.newInstance(5, 3).getMessage());
		assertEquals("given", new ArrayIndexOutOfBoundsException("given").getMessage());
	}

	@Test
	void ioExceptionAddsRecordedSocketInformation() throws Exception {
		Method extend = IOException.class.getDeclaredMethod("getSapJvmExtendedMessage", String.class);
		extend.setAccessible(true);
		int[] info = new int[52];
		info[0] = 4;
		info[1] = 8080;
		info[2] = 40000;
		info[3] = -1;
		info[4] = info[20] = 127;
		info[7] = info[23] = 1;
		IOException recorded = new IOException("Connection refused");
		SocketInformationRecorder.record(recorded, info);
		assertEquals("Connection refused (local port 40000 to address 127.0.0.1, "
				+ "remote port 8080 to address 127.0.0.1)", extend.invoke(recorded, "Connection refused"));
		// An exception with nothing recorded returns the message unchanged, and a null message
		// stays null even when data is recorded.
		assertEquals("Connection refused", extend.invoke(new IOException(), "Connection refused"));
		assertNull(extend.invoke(recorded, (Object) null));
	}
}
