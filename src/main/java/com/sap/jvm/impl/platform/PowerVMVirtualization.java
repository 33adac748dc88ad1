/*
 * Exposes PowerVM CPU, LPAR, WPAR, shared-pool and AME attributes as an MBean, caching thirty-two
 * values parsed from the platform attribute map. Each getter except getVirtualizationPlatform
 * calls checkState before returning its field. The map is therefore fetched, and all fields
 * re-parsed together, at most once per TIME_RESOLUTION window. Because every getter checks on its
 * own, two getters called back to back can return values from different refreshes if a window ends
 * between them.
 */
package com.sap.jvm.impl.platform;

import com.sap.jvm.platform.PowerVMVirtualizationMBean;
import com.sap.jvm.platform.VirtualizationMBeanProvider;

import java.util.Map;

/**
 * This is a special implementation for PowerVM.
 *
 */
public class PowerVMVirtualization implements PowerVMVirtualizationMBean {
  /**
   * Five seconds here, against 1000 ms in the two Linux classes. A read 5001 ms after the last
   * refresh re-parses everything, while one at exactly 5000 ms returns the cached values.
   */
  public final static int TIME_RESOLUTION = 5000; // ms
  /**
   * Holds the most recent map from VirtualizationMBeanProvider; it is only read inside checkState,
   * right after being replaced.
   */
  private Map<String, String> infoMap;
  private long lastCheck = 0;
  // CPU attributes
  private String cpuDescription;
  private int cpuProcessorMHz;
  private String cpuVersion;
  // LPAR attributes
  private String lparName;
  private String lparType;
  private String lparMode;
  private String lparSmt;
  private float lparEnt;
  private int lparLcpu;
  private int lparThreads;
  private int lparVcpu;
  private String lparAms;
  private String lparAme;
  private String lparPowerSaving;
  // WPAR attributes
  private String wparType;
  private String wparName;
  private int wparId;
  private String wparCpuRset;
  private String wparCpuXrset;
  private String wparCpuLimits;
  private String wparMemLimits;
  private int wparCpuLimit;
  private int wparMemLimit;
  // SHAREDPOOL attributes
  private int sharedPoolId;
  private int sharedPoolVarProcCapacityWeight;
  private int sharedPoolPhysCpusPool;
  private float sharedPoolEntitledPoolCapacity;
  // AME attributes
  private long ameTrueMemoryBytes;
  private long ameExpandedMemoryBytes;
  private float ameTargetMemexpFactr;
  private float ameCurrentMemexpFactr;
  private long ameCmcsTotalTime;

  /**
   * lastCheck starts at 0, so the first call after construction always refreshes. The method is
   * synchronized, so concurrent refreshes run one after another, and each one parses a single map
   * in full.
   */
  private synchronized void checkState() {
    long actTime = System.currentTimeMillis();
    if (actTime - lastCheck > TIME_RESOLUTION) {
      lastCheck = actTime;
      infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
      // Each key is read with the typed Util helper matching its field: getStringValue with "" as
      // the third argument, and getIntValue, getFloatValue and getLongValue with -1.
      cpuDescription = Util.getStringValue("CPU_description", infoMap, "");
      cpuProcessorMHz = Util.getIntValue("CPU_processorMHz", infoMap, -1);
      cpuVersion = Util.getStringValue("CPU_version", infoMap, "");
      lparName = Util.getStringValue("LPAR_name", infoMap, "");
      lparType = Util.getStringValue("LPAR_type", infoMap, "");
      lparMode = Util.getStringValue("LPAR_mode", infoMap, "");
      lparSmt = Util.getStringValue("LPAR_smt", infoMap, "");
      lparEnt = Util.getFloatValue("LPAR_ent", infoMap, -1);
      lparLcpu = Util.getIntValue("LPAR_lcpu", infoMap, -1);
      lparThreads = Util.getIntValue("LPAR_threads", infoMap, -1);
      lparVcpu = Util.getIntValue("LPAR_vcpu", infoMap, -1);
      lparAms = Util.getStringValue("LPAR_ams", infoMap, "");
      lparAme = Util.getStringValue("LPAR_ame", infoMap, "");
      lparPowerSaving = Util.getStringValue("LPAR_power_saving", infoMap, "");
      wparType = Util.getStringValue("WPAR_type", infoMap, "");
      wparName = Util.getStringValue("WPAR_name", infoMap, "");
      // WPAR_cpu_limits and WPAR_mem_limits are separate keys from WPAR_cpu_limit% and
      // WPAR_mem_limit% below. The plural keys fill the String fields, and the percent-suffixed
      // keys fill the int fields.
      wparCpuLimits = Util.getStringValue("WPAR_cpu_limits", infoMap, "");
      wparMemLimits = Util.getStringValue("WPAR_mem_limits", infoMap, "");
      wparId = Util.getIntValue("WPAR_id", infoMap, -1);
      wparCpuRset = Util.getStringValue("WPAR_cpu_rset", infoMap, "");
      wparCpuXrset = Util.getStringValue("WPAR_cpu_xrset", infoMap, "");
      wparCpuLimit = Util.getIntValue("WPAR_cpu_limit%", infoMap, -1);
      wparMemLimit = Util.getIntValue("WPAR_mem_limit%", infoMap, -1);
      sharedPoolId = Util.getIntValue("SHAREDPOOL_pool_id", infoMap, -1);
      sharedPoolVarProcCapacityWeight = Util.getIntValue("SHAREDPOOL_var_proc_capacity_weight", infoMap, -1);
      // Read as an int here, unlike the float read of the same key in PowerLinuxVirtualization,
      // and returned as an int by getSharedPoolPhysCpusPool.
      sharedPoolPhysCpusPool = Util.getIntValue("SHAREDPOOL_phys_cpus_pool", infoMap, -1);
      sharedPoolEntitledPoolCapacity = Util.getFloatValue("SHAREDPOOL_entitled_pool_capacity", infoMap, -1);
      // The AME memory and time values use long fields and getLongValue, so values beyond the int
      // range fit in the fields.
      ameTrueMemoryBytes = Util.getLongValue("AME_true_memory_Bytes", infoMap, -1);
      ameExpandedMemoryBytes = Util.getLongValue("AME_expanded_memory_Bytes", infoMap, -1);
      ameTargetMemexpFactr = Util.getFloatValue("AME_target_memexp_factr", infoMap, -1);
      ameCurrentMemexpFactr = Util.getFloatValue("AME_current_memexp_factr", infoMap, -1);
      ameCmcsTotalTime = Util.getLongValue("AME_cmcs_total_time", infoMap, -1);
    }
  }

  /**
   * The only getter that returns a constant without calling checkState, so it never triggers a
   * refresh.
   */
  @Override
  public String getVirtualizationPlatform() {
    return "PowerVM";
  }

  /**
   * Like every getter below, refreshes through checkState if the window has passed, then returns
   * the field as set by the latest refresh.
   */
  @Override
  public String getDescription() {
    checkState();
    return cpuDescription;
  }

  @Override
  public int getProcessorMHz() {
    checkState();
    return cpuProcessorMHz;
  }

  @Override
  public String getVersion() {
    checkState();
    return cpuVersion;
  }

  @Override
  public String getLParName() {
    checkState();
    return lparName;
  }

  @Override
  public String getLParType() {
    checkState();
    return lparType;
  }

  @Override
  public String getLParMode() {
    checkState();
    return lparMode;
  }

  @Override
  public String getLParSmt() {
    checkState();
    return lparSmt;
  }

  @Override
  public float getLParEntitlement() {
    checkState();
    return lparEnt;
  }

  @Override
  public int getLParLcpu() {
    checkState();
    return lparLcpu;
  }

  @Override
  public int getLParThreads() {
    checkState();
    return lparThreads;
  }

  @Override
  public int getLParVcpu() {
    checkState();
    return lparVcpu;
  }

  @Override
  public String getLParAms() {
    checkState();
    return lparAms;
  }

  @Override
  public String getLParAme() {
    checkState();
    return lparAme;
  }

  @Override
  public String getLParPowerSaving() {
    checkState();
    return lparPowerSaving;
  }

  @Override
  public String getWParType() {
    checkState();
    return wparType;
  }

  @Override
  public String getWParName() {
    checkState();
    return wparName;
  }

  @Override
  public int getWParId() {
    checkState();
    return wparId;
  }

  @Override
  public String getWParCpuRset() {
    checkState();
    return wparCpuRset;
  }

  @Override
  public String getWParCpuXrset() {
    checkState();
    return wparCpuXrset;
  }

  @Override
  public String getWParCpuLimits() {
    checkState();
    return wparCpuLimits;
  }

  @Override
  public String getWParMemLimits() {
    checkState();
    return wparMemLimits;
  }

  /**
   * Returns the int parsed from WPAR_cpu_limit%, not the String from WPAR_cpu_limits that
   * getWParCpuLimits returns.
   */
  @Override
  public int getWParCpuLimit() {
    checkState();
    return wparCpuLimit;
  }

  @Override
  public int getWParMemLimit() {
    checkState();
    return wparMemLimit;
  }

  @Override
  public int getSharedPoolId() {
    checkState();
    return sharedPoolId;
  }

  @Override
  public int getSharedPoolVarProcCapacityWeight() {
    checkState();
    return sharedPoolVarProcCapacityWeight;
  }

  @Override
  public int getSharedPoolPhysCpusPool() {
    checkState();
    return sharedPoolPhysCpusPool;
  }

  @Override
  public float getSharedPoolEntitledPoolCapacity() {
    checkState();
    return sharedPoolEntitledPoolCapacity;
  }

  /**
   * Returns the long parsed from AME_true_memory_Bytes, read with -1 as the third argument.
   */
  @Override
  public long getAmeTrueMemoryBytes() {
    checkState();
    return ameTrueMemoryBytes;
  }

  @Override
  public long getAmeExpandedMemoryBytes() {
    checkState();
    return ameExpandedMemoryBytes;
  }

  @Override
  public float getAmeTargetMemexpFactr() {
    checkState();
    return ameTargetMemexpFactr;
  }

  @Override
  public float getAmeCurrentMemexpFactr() {
    checkState();
    return ameCurrentMemexpFactr;
  }

  /**
   * Last field assigned in the refresh; like the other AME counters, it is a long read with
   * getLongValue.
   */
  @Override
  public long getAmeCmcsTotalTime() {
    checkState();
    return ameCmcsTotalTime;
  }

}
