package com.sap.jvm.impl.lang;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Utility class for the approach of a common exception handling.
 * 
 */
public class ExceptionUtils extends IOException {

    /**
     * Build exception text with path.
     * 
     * @param aMsg exception text bare bone
     * @param aPath the path
     * @return the exception text
     */
    public static String createExceptionTextWithPath(final String aMsg, final String aPath) {
        // Both lookups run inside privileged blocks, so they use this class's permissions rather
        // than those of the calling code.
        String cwd = (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return VmNatives.getCurrentWorkingDirectory();
            }});
        String userDir = (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperty("user.dir");
            }});
        String text;
        // The user dir is named only when it differs from the working directory. Otherwise the
        // text ends with the working dir.
        if (!cwd.equals(userDir)) {
            text = aMsg + " (path " + aPath + ", working dir " + cwd + ", user dir " + userDir + ")";
        } else {
            text = aMsg + " (path " + aPath + ", working dir " + cwd + ")";
        }
        return text;
    }

}
