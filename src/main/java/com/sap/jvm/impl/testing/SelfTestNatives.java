/*
 * Exposes native self-test and memory-statistics entry points as public static methods. Each one
 * first calls checkPermission, then passes its arguments unchanged to the matching private native
 * method and returns that method's result. Whether calls are refused is decided once, when the
 * class is initialized, by whether a security manager is present at that moment.
 */
package com.sap.jvm.impl.testing;

import com.sap.jvm.impl.WithSAPJVMAddons;

public class SelfTestNatives
    extends WithSAPJVMAddons
{
    /**
     * Set only by the static initializer. A security manager installed after class initialization
     * is never seen, so calls keep working. One present at initialization refuses every call for
     * the rest of the class's life.
     */
    static boolean  smInstalled = false;
    
    static
    {
        smInstalled = (System.getSecurityManager() != null);
    }

    // the self tests are refused whenever a security manager is installed
    private static void checkPermission()
        throws SecurityException
    {
        if (smInstalled)
        {
            throw new SecurityException();
        }
    }

    /**
     * Native counterparts of the public methods. Java does no checks on any argument, so the long
     * values, including those named p and p_old, reach native code exactly as given.
     */
    private native static int   runXTest0(String arg);
    private native static int   mallstatPrepare0();
    private native static long  mallstatAlloc0(int alcctx_index, long size);
    private native static long  mallstatRealloc0(long p_old, long old_size, int alcctx_index, long size);
    private native static int   mallstatFree0(long p, long old_size);
    private native static java.lang.String  mallstatReport0();
    private native static int   mallstatCapture0(boolean state);
    private native static int   mallstatReset0();
    private native static int   runSomeAllocations0();
    private native static int   zapMemory0(long p, long size);
    
    public static int runXTest(String arg)
    {
        checkPermission();
        return runXTest0(arg);
    }

    public static int mallstatPrepare()
    {
        checkPermission();
        return mallstatPrepare0();
    }

    public static long mallstatAlloc(int alcctx_index, long size)
    {
        checkPermission();
        return mallstatAlloc0(alcctx_index, size);
    }

    public static long mallstatRealloc(long p_old, long old_size, int alcctx_index, long size)
    {
        checkPermission();
        return mallstatRealloc0(p_old, old_size, alcctx_index, size);
    }

    public static int  mallstatFree(long p, long old_size)
    {
        checkPermission();
        return mallstatFree0(p, old_size);
    }

    public static java.lang.String  mallstatReport()
    {
        checkPermission();
        return mallstatReport0();
    }

    public static int mallstatCapture(boolean state)
    {
        checkPermission();
        return mallstatCapture0(state);
    }

    public static int mallstatReset()
    {
        checkPermission();
        return mallstatReset0();
    }

    public static int runSomeAllocations()
    {
        checkPermission();
        return runSomeAllocations0();
    }
    
    public static int zapMemory(long p, long size)
    {
        checkPermission();
        return zapMemory0(p, size);
    }
}
