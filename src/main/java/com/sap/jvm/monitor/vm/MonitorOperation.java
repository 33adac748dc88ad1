/*
 * Lists the monitoring operations that can be requested from a VM, each constant carrying a short
 * operation ID, a function name and an argument count set once by the private constructor. The
 * three values are immutable and are only read back through the getters; nothing here looks a
 * constant up by ID or checks the count, so callers handle both themselves.
 */
package com.sap.jvm.monitor.vm;

/**
 * Represents a monitor operation on a VM.
 */
public enum MonitorOperation {
	/**
	 * Heap dump.
	 */
	DUMP_HEAP("dumpheap", "dump_heap", 3),
	/**
	 * Get a stack trace dump.
	 * 
	 */
	GET_STACK_TRACE("threaddump", "thread_dump", 3),

	/**
	 * Get all system properties.
	 * 
	 */
	GET_SYSTEM_PROPERTIES("properties", "get_system_properties", 1),
	/**
	 * Ask a VM if it has an operation available for monitoring.
	 */
	HAS_OPERATION("hasoperation", "has_operation", 1),

	GET_CLASS_STATISTIC("classstatistic", "print_class_statistic", 2),

	GET_CODE_BLOBS("codeblobs", "print_codeblobs", 3),

	GET_HS_ERROR_INFO("errorinfo", "print_hs_error_info", 1),

	GET_DLL_INFO("dllinfo", "print_dll_info", 1),

	GET_SYMBOL_INFO("symbolinfo", "print_symbol_info", 2),

	GET_GC_HISTORY("gchistory", "print_gc_history", 1),

	GET_FLIGHT_RECORDER("flightrecorder", "print_flight_recorder", 2),

	RETRIEVE_COMPLETE_GC_HISTORY("gchistoryfile", "retrieve_gc_history", 0),

	GET_METHOD_INFO("methodinfo", "get_methodinfo", 2),

	DEOPTIMIZE_METHOD("deoptimize", "deoptimize_method", 1),

	DEOPTIMIZE_ALL("deoptimizeall", "deoptimize_all", 0),

	REREAD_COMMAND_FILE("rereadcmndfile", "reread_cmd_file", 0),

	FORCE_OSR_COMPILE("forceosrcompile", "force_osr_compile", 2),

	FORCE_COMPILE("forcecompile", "force_compile", 2),

	GET_METASPACE_STAT("metaspacestat", "print_metaspace_statistics", 1),

	GET_METASPACE_MAP("metaspacemap", "print_metaspace_map", 1),

	GET_MALLOCSTAT("mallocstat", "print_malloc_statistics", 1),

	GET_MALLOCSTAT_INTERNALS("mallocstat_int", "print_malloc_statistics_internals", 1),

	GET_CCS_INTERNALS("ccs_internals", "print_ccs_internals", 1),

	MALLOCSTAT_STARTCAP("mallocstatstart", "mallocstat_startcap", 0),

	MALLOCSTAT_STOPCAP("mallocstatstop", "mallocstat_stopcap", 0),

	MALLOCSTAT_RESET("mallocstatreset", "mallocstat_reset", 0),

	GET_SIGNAL_HANDLERS("prtsighdl", "print_signal_handlers", 1),

	GET_SYSTEM_INFORMATION("systeminfo", "print_system_info", 2),

	GET_MEMHIST("memhist", "memhist", 1),

	GET_JIT_INFO("jitinfo", "jitinfo", 3),

	GET_CLASS_DATA_GRAPH_INFO("clsdatagraph", "print_class_data_graph", 2);

	/**
	 * Short identifier such as "dumpheap"; for most constants it differs from operationFunc, but
	 * GET_MEMHIST and GET_JIT_INFO use the same string for both.
	 */
	private final String operationID;

	private final String operationFunc;

	private final int numArguments;

	/**
	 * Stores the arguments as given; duplicate IDs or function names among constants would not be
	 * detected.
	 */
	private MonitorOperation(final String operationID, final String operationFunc, final int numArguments) {
		this.operationID = operationID;
		this.operationFunc = operationFunc;
		this.numArguments = numArguments;
	}

	/**
	 * 
	 * @return the id of this operation
	 */
	public final String getOperationID() {
		return operationID;
	}

	/**
	 * 
	 * @return the function name of this operation
	 */
	public final String getOperationFunction() {
		return operationFunc;
	}

	/**
	 * Returns the count fixed per constant, e.g. 3 for DUMP_HEAP and 0 for DEOPTIMIZE_ALL; it is
	 * only stored and is not enforced against any argument list here.
	 */
	public int getNumArguments() {
		return numArguments;
	}
}
