package java.lang;

/**
 * This exception is thrown when an array or vector is accessed with an illegal
 * index.
 * 
 * SAP extension: The message is extended by some extended error message information.
 * 
 * @see Vector
 */
public class ArrayIndexOutOfBoundsException extends IndexOutOfBoundsException {
    /**
     * Must stay unchanged so that serialized instances remain readable.
     */
    private static final long serialVersionUID = -5116101128118950844L;
    
    private String sapjvmExtendedMessage;
    /**
     * -1 marks that no index or length was recorded; only the private two-argument constructor
     * sets them.
     */
    private int index = -1;
    private int length = -1;

    /**
     * Constructs an <code>ArrayIndexOutOfBoundsException</code> with no
     * detail message.
     */
    public ArrayIndexOutOfBoundsException() {
		super();
    }

    /**
     * Constructs an <code>ArrayIndexOutOfBoundsException</code> class with an
     * argument indicating the illegal index.
     * 
     * @param index
     *            the illegal index.
     */
    public ArrayIndexOutOfBoundsException(int index) {
		// For example, index 5 gives the message "Array index out of range: 5".
		super("Array index out of range: " + index);
    }

    /**
     * Constructs an <code>ArrayIndexOutOfBoundsException</code> class with
     * the specified detail message.
     * 
     * @param s
     *            the detail message.
     */
    public ArrayIndexOutOfBoundsException(String s) {
		super(s);
    }
    
    /**
     * SAP extension: Constructs an <code>ArrayIndexOutOfBoundsException</code> class with
     * the specified index and array length for extended message.
     * 
     */
    private ArrayIndexOutOfBoundsException(int index, int length) {
        super();
        this.index = index;
        this.length = length;
        // Marks this exception as carrying an extended message
        setHasExtendedMessage0();
    }
    
    /**
     * SAP extension
     */
    @Override
    public String getMessage() {
        // A non-null extended message takes precedence over any detail message passed to a
        // constructor.
        return sapjvmExtendedMessage != null ? sapjvmExtendedMessage : super.getMessage();
    }
    
    /**
     * SAP extension: Returns the extended message.
     * 
     * @param msg The unextended message
     * @return The extended message
     */
    private String getSapJvmExtendedMessage(String msg) {
        // An explicit message is kept as is; the native reason is used only when no message was
        // given.
        return msg == null ? getReason0() : msg;
    }
    
    private native String getReason0();
    private native void setHasExtendedMessage0();
}
