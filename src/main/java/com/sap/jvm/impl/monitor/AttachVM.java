/*
 * Runs monitoring operations on another JVM through the HotSpot attach mechanism. Each public
 * static entry point builds a fresh instance for one Vm, runs one operation and detaches in a
 * finally block, so no attachment outlives a single call. All work goes through executeOperation.
 * It first calls initAttachAPI, which starts the target's attach server and attaches by pid. It
 * then reflectively invokes executeCommand and returns its stream, which callers read as raw bytes
 * or as UTF-8 lines and then close. Attach failures turn into empty results, or into false for
 * supportsOperation.
 */
package com.sap.jvm.impl.monitor;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import sun.tools.attach.HotSpotVirtualMachine;

public final class AttachVM {

    private HotSpotVirtualMachine attachedVm;
    /**
     * Set once attaching has failed, so later calls on this instance throw at once without
     * retrying or printing the message again.
     */
    private boolean attachFailed = false;
    /**
     * Stays -1 when the target's state info cannot be read; it is passed as a decimal string to
     * VirtualMachine.attach.
     */
    private int pid;
    private Vm vm;
    /**
     * Reflective handle to executeCommand(String, Object[]), looked up once per instance in the
     * constructor.
     */
    private Method execCmdMethod;

    /**
     * Returned when attaching fails or no stream comes back from the target.
     */
    private final static byte[] EMPTY_RESULT_ARRAY = new byte[0];
    private final static ArrayList<String> EMPTY_RESULT_LIST = new ArrayList<String>(0);

    private AttachVM(Vm targetVm) {
        if (targetVm == null)
            throw new IllegalArgumentException();
        vm = targetVm;
        Class<?>[] partypes = {String.class, Object[].class};
        execCmdMethod = null;
        try {
            // A failed lookup is only printed here; the null check below then throws
            // NullPointerException, so no instance exists without a usable method.
            execCmdMethod = HotSpotVirtualMachine.class.getDeclaredMethod("executeCommand", partypes);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (execCmdMethod == null)
            throw new NullPointerException();
        // Lets invoke call the method even if it is not publicly accessible.
        execCmdMethod.setAccessible(true);
        pid = -1;
        try {
            // An InvalidVmException here is swallowed, so the later attach is tried with pid -1.
            pid = targetVm.getStateInfo().getPid();
        } catch (InvalidVmException e) {
            // ignored, pid stays -1
        }
        attachedVm = null;
        attachFailed = false;
    }

    /**
     * Only detaches if attaching succeeded. An IOException is printed, not thrown, so the callers'
     * finally blocks never replace the operation's result or exception.
     */
    private void detach() {
        if (attachedVm != null) {
            try {
                attachedVm.detach();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean supportsOperation(Vm vm, MonitorOperation op) throws InvalidVmException {
        AttachVM attachVm = new AttachVM(vm);
        boolean result = false;
        try {
            result = attachVm.supportsOperation(op);
        } finally {
            attachVm.detach();
        }
        return result;
    }

    /**
     * Sends HAS_OPERATION with the operation's id as its argument and answers true only if the
     * first reply line starts with "true". For example, "true" gives true, while an empty reply or
     * "false" gives false. Unlike the other paths, this also swallows
     * UnsupportedOperationException, so a failed invoke reads as unsupported.
     */
    private boolean supportsOperation(MonitorOperation op) throws InvalidVmException {
        boolean result = false;
        try {
            InputStream is = executeOperation(MonitorOperation.HAS_OPERATION, op.getOperationID());
            if (is != null) {
                try {
                    ArrayList<String> asw = getLinesFromInputStream(is);
                    if (asw.size() > 0 && asw.get(0).startsWith("true")) {
                        result = true;
                    }
                } finally {
                    is.close();
                }
            }
        } catch (AttachNotSupportedException e) {
            // ignored, operation reported as not supported
        } catch (IOException e) {
            // ignored, operation reported as not supported
        } catch (UnsupportedOperationException e) {
            // ignored, operation reported as not supported
        }
        return result;
    }

    public static byte[] executeRawOperation(Vm vm, MonitorOperation op, String... arg) throws InvalidVmException {
        AttachVM attachVm = new AttachVM(vm);
        byte[] result = EMPTY_RESULT_ARRAY;
        try {
            result = attachVm.executeRawOperation(op, arg);
        } catch (AttachNotSupportedException e) {
            System.err.println(e.getMessage());
        } finally {
            attachVm.detach();
        }

        return result;
    }

    /**
     * InvalidVmException and attach failures propagate to the caller. I/O errors while reading are
     * printed and yield the shared empty array.
     */
    private byte[] executeRawOperation(MonitorOperation operation, String... arg) throws InvalidVmException,
            AttachNotSupportedException {
        byte[] result = EMPTY_RESULT_ARRAY;
        try {
            InputStream is = executeOperation(operation, arg);
            if (is != null) {
                try {
                    result = getBytesFromInputStream(is);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private byte[] getBytesFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedInputStream stream = new BufferedInputStream(is);
        // Copies the stream in 8192-byte chunks until read returns -1, so the whole reply is held
        // in memory.
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = stream.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
        stream.close();
        return out.toByteArray();
    }

    public static ArrayList<String> executeStringOperation(Vm vm, MonitorOperation op, String... arg)
            throws InvalidVmException {
        AttachVM attachVm = new AttachVM(vm);
        ArrayList<String> result = EMPTY_RESULT_LIST;
        try {
            result = attachVm.executeStringOperation(op, arg);
        } catch (AttachNotSupportedException e) {
            System.err.println(e.getMessage());
        } finally {
            attachVm.detach();
        }
        return result;
    }

    /**
     * Same flow as executeRawOperation, but the reply is split into lines.
     */
    private ArrayList<String> executeStringOperation(MonitorOperation operation, String... arg)
            throws InvalidVmException, AttachNotSupportedException {
        ArrayList<String> result = EMPTY_RESULT_LIST;
        try {
            InputStream is = executeOperation(operation, arg);
            if (is != null) {
                try {
                    result = getLinesFromInputStream(is);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The arg varargs array is passed as one element, so executeCommand receives the operation
     * name and the whole argument array.
     */
    private InputStream executeOperation(MonitorOperation operation, String... arg) throws InvalidVmException,
            IOException, AttachNotSupportedException {
        initAttachAPI();
        assert (attachedVm != null);
        assert (execCmdMethod != null);

        String operationName = operation.getOperationID();
        // argument list to hotspot command: first arg is operation string,
        // second array of operation arguments strings.
        Object[] arglist = new Object[]{operationName, arg};

        // invoke Attach API
        Object retobj = null;
        try {
            // IllegalArgumentException and IllegalAccessException are only printed and leave
            // retobj null; callers then see a null stream and return an empty result. A failure
            // inside the target call becomes UnsupportedOperationException.
            retobj = execCmdMethod.invoke(attachedVm, arglist);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(
                    operationName + " not supported by monitored VM, or timed out (check timeout values)", e);
        }
        return (InputStream) retobj;

    }

    /**
     * Attaches at most once per instance; later calls either reuse attachedVm or fail at once.
     */
    private void initAttachAPI() throws InvalidVmException, IOException, AttachNotSupportedException {
        if (attachedVm == null && !attachFailed) {
            int trials = 0;
            // start attach server if not already done
            // loop 500 ms at most...
            while (!vm.attachServerIsStarted() && trials < 10) {
                // Up to 10 rounds of 50 ms each. Once the thread is interrupted, the restored flag
                // makes each further sleep throw immediately, so the remaining rounds run without
                // waiting.
                vm.startAttachServer();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                trials++;
            }
            String pidString = Integer.toString(pid);
            try {
                VirtualMachine hotspotVM = VirtualMachine.attach(pidString);
                // A non-HotSpot result leaves attachedVm null, which takes the failure path below
                // just as an attach exception does.
                if (hotspotVM instanceof HotSpotVirtualMachine)
                    attachedVm = (HotSpotVirtualMachine) hotspotVM;
            } catch (AttachNotSupportedException e) {
                // ignore, leave attachedVm null
            } catch (IOException e) {
                // ignore, leave attachedVm null
            }
        }
        if (attachedVm == null) {
            // The message is printed only on the first failure; every failing call still throws.
            if (!attachFailed) {
                // Checks the server state again to tell the user whether starting the server or
                // the attach itself failed.
                String errorMessage = vm.attachServerIsStarted() ? "Could not attach to VM with pid " + pid + ".\n"
                        : "Could not start attach server in VM with pid " + pid + ".\n";
                errorMessage += "Maybe target VM version is too old or target VM is not responsive. ";
                errorMessage += "Some commands won't be available.";
                System.err.println(errorMessage);
            }
            attachFailed = true;
            throw new AttachNotSupportedException();
        }
    }

    /**
     * Reads the entire stream as UTF-8 and drops line terminators. Closing the reader also closes
     * the given stream, so the caller's own close is a second close.
     */
    private ArrayList<String> getLinesFromInputStream(InputStream is) throws IOException {
        ArrayList<String> result = new ArrayList<String>();
        InputStreamReader isr = new InputStreamReader(new BufferedInputStream(is), "UTF-8");

        BufferedReader br = new BufferedReader(isr);
        String thisLine = null;
        while ((thisLine = br.readLine()) != null) {
            result.add(thisLine);
        }
        br.close();

        return result;
    }

}
