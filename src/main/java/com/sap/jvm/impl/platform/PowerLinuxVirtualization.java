/*
 * Exposes Linux PowerVM partition and shared-pool attributes as an MBean, caching nine values
 * parsed from the platform attribute map. Every getter other than getVirtualizationPlatform calls
 * checkState first. A read therefore triggers a refresh only when more than TIME_RESOLUTION
 * milliseconds have passed since the last one, and all nine fields are then replaced together from
 * one freshly fetched map.
 */
package com.sap.jvm.impl.platform;

import com.sap.jvm.platform.PowerLinuxVirtualizationMBean;
import com.sap.jvm.platform.VirtualizationMBeanProvider;

import java.util.Map;

/**
 * This is a special implementation for Linux PowerVM.
 * 
 */
public class PowerLinuxVirtualization implements PowerLinuxVirtualizationMBean {
    /**
     * Minimum age in milliseconds of the cached values before checkState re-reads them: a read
     * 1001 ms after the last refresh re-reads, and one at exactly 1000 ms does not.
     */
    public final static int TIME_RESOLUTION = 1000; // ms

    private Map<String, String> infoMap;
    private long lastCheck = 0;
    
    // LPAR attributes
    private String lparType;
    private String lparMode;
    private float lparEnt;
    private int lparLcpu;
    private int lparThreads;
    private int lparVcpu;

    // SHAREDPOOL attributes
    private int sharedPoolId;
    private int sharedPoolVarProcCapacityWeight;
    private float sharedPoolPhysCpusPool;

    /**
     * lparEnt and sharedPoolPhysCpusPool are read with getFloatValue and the other numbers with
     * getIntValue; -1 is the third argument for numbers and "" for strings.
     */
    private synchronized void checkState() {
        long actTime = System.currentTimeMillis();
        if (actTime - lastCheck > TIME_RESOLUTION) {
            lastCheck = actTime;
            infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
            lparType = Util.getStringValue("LPAR_type", infoMap, "");
            lparMode = Util.getStringValue("LPAR_mode", infoMap, "");
            lparEnt = Util.getFloatValue("LPAR_ent", infoMap, -1);
            lparLcpu = Util.getIntValue("LPAR_lcpu", infoMap, -1);
            lparThreads = Util.getIntValue("LPAR_threads", infoMap, -1);
            lparVcpu = Util.getIntValue("LPAR_vcpu", infoMap, -1);

            sharedPoolId = Util.getIntValue("SHAREDPOOL_pool_id", infoMap, -1);
            sharedPoolVarProcCapacityWeight = Util.getIntValue("SHAREDPOOL_var_proc_capacity_weight", infoMap, -1);
            sharedPoolPhysCpusPool = Util.getFloatValue("SHAREDPOOL_phys_cpus_pool", infoMap, -1);
        }
    }

    /**
     * Returns a constant and skips checkState, so it never triggers a refresh.
     */
    public String getVirtualizationPlatform() {
        return "Linux PowerVM";
    }

    // LPAR attributes
    public String getLParType() {
        checkState();
        return lparType;
    }

    public String getLParMode() {
        checkState();
        return lparMode;
    }

    public float getLParEntitlement() {
        checkState();
        return lparEnt;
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

    // SHAREDPOOL attributes
    public int getSharedPoolId() {
        checkState();
        return sharedPoolId;
    }

    public int getSharedPoolVarProcCapacityWeight() {
        checkState();
        return sharedPoolVarProcCapacityWeight;
    }

    public float getSharedPoolPhysCpusPool() {
        checkState();
        return sharedPoolPhysCpusPool;
    }
}
