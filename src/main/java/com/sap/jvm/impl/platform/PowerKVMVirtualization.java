/*
 * Exposes Linux PowerKVM partition attributes as an MBean by caching four values parsed from the
 * platform attribute map. Each getter except getVirtualizationPlatform first calls checkState,
 * which fetches the map again and re-parses all four fields at most once per TIME_RESOLUTION
 * milliseconds.
 */
package com.sap.jvm.impl.platform;

import com.sap.jvm.platform.PowerKVMVirtualizationMBean;
import com.sap.jvm.platform.VirtualizationMBeanProvider;

import java.util.Map;

/**
 * This is a special implementation for Linux PowerKVM.
 * 
 */
public class PowerKVMVirtualization implements PowerKVMVirtualizationMBean {
    public final static int TIME_RESOLUTION = 1000; // ms

    private Map<String, String> infoMap;
    private long lastCheck = 0;
    
    // LPAR attributes
    private String lparType;
    private int lparLcpu;
    private int lparThreads;
    private int lparVcpu;

    /**
     * lastCheck starts at 0, so the first call always refreshes. With lastCheck 10000, a call at
     * 10800 reuses the cache (800 is not above 1000) and a call at 11001 refreshes; exactly 1000
     * ms still reuses it because the test is strict.
     */
    private synchronized void checkState() {
        long actTime = System.currentTimeMillis();
        if (actTime - lastCheck > TIME_RESOLUTION) {
            lastCheck = actTime;
            infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
            lparType = Util.getStringValue("LPAR_type", infoMap, "");
            lparLcpu = Util.getIntValue("LPAR_lcpu", infoMap, -1);
            lparThreads = Util.getIntValue("LPAR_threads", infoMap, -1);
            lparVcpu = Util.getIntValue("LPAR_vcpu", infoMap, -1);
        }
    }

    public String getVirtualizationPlatform() {
        return "Linux PowerKVM";
    }

    // LPAR attributes
    public String getLParType() {
        checkState();
        return lparType;
    }

    public int getLParLcpu() {
        checkState();
        return lparLcpu;
    }

    public int getLParThreads() {
        checkState();
        return lparThreads;
    }

    public int getLParVcpu() {
        checkState();
        return lparVcpu;
    }

}
