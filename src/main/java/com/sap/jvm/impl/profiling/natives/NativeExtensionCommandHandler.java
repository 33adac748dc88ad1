package com.sap.jvm.impl.profiling.natives;

import com.sap.jvm.impl.util.NativeTracer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is resonsible for handling (registration methods of) the extension command handlers.
 *
 */
public class NativeExtensionCommandHandler
{
    /*
     * This name is given via a system property called SAPJVM_EXTENSION_COMMAND_HANDLER that
     * represents the fully qualified class name of the extension command handler. This handler has
     * to implement a method called:
     *
     * byte[] handleCommand(byte[] data)
     */
    private static final String EXTENSION_COMMAND_HANDLER_PROPERTY = "SAPJVM_EXTENSION_COMMAND_HANDLER";
    private static final String HANDLER_METHOD_NAME = "handleCommand";
    private static final NativeTracer tracer = NativeTracer.get("Profiling");

    /**
     * Handler and method are guarded by the class monitor. Both synchronized static methods lock
     * it, and the wait loop below releases it.
     */
    private static Object extensionCommandHandler = null;
    private static Method handlerMethod = null;


    /**
     * This method registeres a command handler.
     *
     * @param handler is responsible for implementing the extension command
     */
    public synchronized static void registerHandler(Object handler)
    {
        extensionCommandHandler = handler;
        // Must follow the assignment above, because getHandlerMethod reads
        // extensionCommandHandler. If the handler lacks the method, handlerMethod stays null and
        // waiting callers keep waiting until their deadline.
        handlerMethod = getHandlerMethod();
        // Wakes callers blocked in the wait loop of handleCommand so they can recheck
        // handlerMethod.
        NativeExtensionCommandHandler.class.notifyAll();
    }


    /**
     * This method is invoked by our native part to call the registered extension command handler.
     *
     * @param data could be every data thats needed to process the command
     * @param timeToWait the maximum time in milliseconds to wait for a handler to become available
     *  (null is returned when this time is expired)
     */
    public synchronized static byte[] handleCommand(byte[] data, long timeToWait)
    {
        // The system property is consulted only while no handler is set. If loading fails, the
        // attempt is repeated on each later call.
        if (extensionCommandHandler == null)
        {
            final String className = System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY);

            if (className != null)
            {
                initializeCommandHandler(className);
            }
        }

        long t = System.currentTimeMillis();
        // Absolute deadline. A timeToWait of zero or less skips the loop, so the call does not
        // wait at all.
        long te = t + timeToWait;

        while (handlerMethod == null && (te - t) > 0)
        {
            try
            {
                // Releases the class monitor so registerHandler can run meanwhile. An interrupt is
                // swallowed and the loop keeps waiting until the deadline.
                NativeExtensionCommandHandler.class.wait(te - t);
            }
            catch (InterruptedException e)
            {
            }

            // Remaining time is recomputed after every wakeup, so spurious or early wakeups just
            // wait again.
            t = System.currentTimeMillis();
        }

        // command handler can't be called -> returns null
        if (handlerMethod == null)
            return null;

        byte[] retValue = null;

        try
        {
            // A null result becomes an empty array, so null here means only that no handler was
            // available or the call failed.
            retValue = (byte[]) handlerMethod.invoke(extensionCommandHandler, new Object[] {data});

            if (retValue != null)
                return retValue;
            else
                return new byte[0];
        }
        catch (IllegalAccessException ex)
        {
            // handlerMethod could not be accessed -> just logs the exception
            tracer.error(ex, "The handler method of the registered extension command handler '" +
                    extensionCommandHandler.getClass() + "' cannot be accessed.");
        }
        catch (InvocationTargetException ex)
        {
            // handlerMethod could not be called -> just logs the exception
            tracer.error(ex, "The handler method of the registered extension command handler '" +
                    extensionCommandHandler.getClass() + "' cannot be called.");
        }

        // Reached only after an exception above, so this is always null.
        return retValue;
    }


    /**
     * Creates a new instance of a handler specified by the given class name and loaded by the
     * system classloader. If such a class can't be found or instantiated the failure is just
     * logged.
     *
     * @param className must be a fully qualified class name pointing to a handler
     */
    private static void initializeCommandHandler(String className)
    {
        try
        {
            Class clazz = Class.forName(className, true, ClassLoader.getSystemClassLoader());
            extensionCommandHandler = clazz.newInstance();
            handlerMethod = getHandlerMethod();
        }
        catch(ClassNotFoundException ex)
        {
            // extensionCommandHandler cannot be found -> just logs the exception
            tracer.error(ex, "The registered extension command handler '" +
                System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY) + "' cannot be found.");
        }
        catch (IllegalAccessException ex)
        {
            // extensionCommandHandler cannot be accessed -> just logs the exception
            tracer.error(ex, "The registered extension command handler '" +
                System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY) + "' cannot be accessed.");
        }
        catch (InstantiationException ex)
        {
            // extensionCommandHandler cannot be instantiated -> just logs the exception
            tracer.error(ex, "The registered extension command handler '" +
                System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY) + "' cannot be instantiated.");
        }
    }


    /**
     * Returns the method that we need to use for running the extension command handler. If the
     * method cannot be found the failure is logged and null is returned.
     */
    private static Method getHandlerMethod()
    {
        if (extensionCommandHandler == null)
            return null;

        Method retValue = null;

        try
        {
            // getDeclaredMethod sees only methods declared by the handler's own class, not
            // inherited ones.
            retValue = extensionCommandHandler.getClass().getDeclaredMethod(
                    HANDLER_METHOD_NAME, new Class[] {byte[].class});
        }
        catch (NoSuchMethodException ex)
        {
            // handler method not found -> just logs the exception
            tracer.error(ex, "The registered extension command handler '" +
                    System.getProperty(EXTENSION_COMMAND_HANDLER_PROPERTY) +
                    "' does not contain a method with the following signature: byte[] " +
                    HANDLER_METHOD_NAME + "(byte[]).");
        }

        return retValue;
    }
}
