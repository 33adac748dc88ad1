package com.sap.jvm.impl.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Traces errors of a component of the native add-ons through java.util.logging.
 */
public final class NativeTracer
{
    private final Logger logger;

    private NativeTracer(String component)
    {
        logger = Logger.getLogger("com.sap.jvm." + component);
    }

    public static NativeTracer get(String component)
    {
        return new NativeTracer(component);
    }

    public void error(Throwable t, String message)
    {
        logger.log(Level.SEVERE, message, t);
    }
}
