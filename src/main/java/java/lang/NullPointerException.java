package java.lang;

/**
 * Thrown when an application attempts to use {@code null} in a case where an
 * object is required. These include:
 * 
 * <ul>
 * <li>Calling the instance method of a {@code null} object.</li>
 * <li>Accessing or modifying the field of a {@code null} object.</li>
 * <li>Taking the length of {@code null} as if it were an array.</li>
 * <li>Accessing or modifying the slots of {@code null} as if it were an
 * array.</li>
 * <li>Throwing {@code null} as if it were a {@code Throwable}
 * value.</li>
 * </ul>
 * <p>
 * Applications should throw instances of this class to indicate other illegal
 * uses of the {@code null} object.
 * 
 * SAP extension: The message is extended by some extended error message information.
 * 
 */
public class NullPointerException extends RuntimeException {
	private static final long serialVersionUID = 5162710183389028792L;

	private String sapjvmExtendedMessage;

	/**
	 * Constructs a new {@code NullPointerException} with the current stack
	 * trace.
	 */
	public NullPointerException() {
		super();
		// Marks this exception as carrying an extended message
		setHasExtendedMessage0();
	}

	/**
	 * Constructs a new {@code NullPointerException} with the current stack
	 * trace and the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public NullPointerException(String detailMessage) {
		// Unlike the no-argument constructor, this one does not mark the exception, so a given
		// message stays as passed.
		super(detailMessage);
	}
	
	/**
	 * SAP extension
	 */
	@Override
	public String getMessage() {
	    // A non-null extended message takes precedence over the detail message.
	    return sapjvmExtendedMessage != null ? sapjvmExtendedMessage : super.getMessage();
	}
	
	/**
	 * SAP extension: Returns the extended message.
	 * 
	 * @param msg The unextended message
	 * @return The extended message
	 */
	private String getSapJvmExtendedMessage(String msg) {
	    // An explicit message is kept as is; the native reason is used only when the message is
	    // null.
	    return msg == null ? getReason0() : msg;
	}
	
    private native String getReason0();
    private native void setHasExtendedMessage0();
}
