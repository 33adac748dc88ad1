package java.io;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.impl.net.ExtendedExceptionGenerator;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Signals that an I/O exception of some sort has occurred. This
 * class is the general class of exceptions produced by failed or
 * interrupted I/O operations.
 * 
 * SAP extension: The message is extended by some extended error message information.
 */
public class IOException extends Exception {
	/**
	 * Must stay unchanged so that serialized instances remain readable.
	 */
	static final long serialVersionUID = 7818375828146090155L;

	/**
	 * Constructs an {@code IOException} with {@code null}
	 * as its error detail message.
	 */
	public IOException() {
		super();
	}

	/**
	 * Constructs an {@code IOException} with the specified detail message.
	 *
	 * @param message
	 *        The detail message (which is saved for later retrieval
	 *        by the {@link #getMessage()} method)
	 */
	public IOException(String message) {
		super(message);
	}

	/**
	 * Constructs an {@code IOException} with the specified detail message
	 * and cause.
	 *
	 * <p> Note that the detail message associated with {@code cause} is
	 * <i>not</i> automatically incorporated into this exception's detail
	 * message.
	 *
	 * @param  message
	 *         The detail message (which is saved for later retrieval
	 *         by the {@link #getMessage()} method)
	 *
	 * @param  cause
	 *         The cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
	 *         and indicates that the cause is nonexistent or unknown.)
	 */
	public IOException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs an {@code IOException} with the specified cause and a
	 * detail message of <tt>(cause==null ? null : cause.toString())</tt>
	 * (which typically contains the class and detail message of <tt>cause</tt>).
	 * This constructor is useful for IO exceptions that are little more
	 * than wrappers for other throwables.
	 *
	 * @param  cause
	 *         The cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
	 *         and indicates that the cause is nonexistent or unknown.)
     */
	public IOException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * SAP extension: Returns an extended message for this error condition.
	 * 
	 * @param msg Original error message
	 * @return Extended message with additional requested error information, or simple message
	 * if no error information could be retrieved, Will return null only when message is null.
	 */
	private String getSapJvmExtendedMessage(String msg) {
		// A null message stays null, and the VM is not queried at all.
		String extendedMessage = msg;

		if (msg != null) {
			String extension = getExtension();
			// Only a non-empty extension is appended, directly after the original text with no
			// separator. Otherwise the original message is returned unchanged.
			if (!extension.isEmpty()) {
				extendedMessage = msg + extension;
			}
		}
		
		return extendedMessage;
	}

	/**
	 * @return the extension or an empty string -- never null.
	 */
	private String getExtension() {
		String extendedMessage = "";
		// Captured here because inside the anonymous action, "this" refers to the action rather
		// than to this exception.
		final Exception thisException = this; 
		
		// doPrivileged runs the native lookup with this class's permissions, so callers lacking
		// them still get the extension.
		Object extendedExceptionInformation = AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				return VmNatives.getExtendedExceptionInformation(thisException);
			}
		});

		// Only an int[] result is turned into text. A null or any other result leaves the empty
		// string, which keeps the never-null promise.
		if (extendedExceptionInformation instanceof int[]) {
			int[] socketInformation = (int[]) extendedExceptionInformation; 
			extendedMessage = ExtendedExceptionGenerator.composeMessage(socketInformation);
		}
		
		return extendedMessage;
	}	
}
