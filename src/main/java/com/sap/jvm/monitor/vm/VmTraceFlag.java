/*
 * Lists the VM trace flags that can be set, each pairing a fixed flag number with a human-readable
 * description, and maps a number back to its constant. Numbers are sparse and unrelated to
 * ordinal(), for example 1, 14, 18, with nothing at 173 or 181, so reverse lookup cannot index
 * values(). Instead getFlagByFlagnumber goes through flagsByNum(), which fills a shared HashMap
 * from values() on the first call and reuses it afterwards.
 */
package com.sap.jvm.monitor.vm;

import java.util.HashMap;

/**
 * Trace flag setting for a VM.
 * 
 * 
 */
public enum VmTraceFlag {

	/**
	 * Traces method calls.
	 */
	TRACE_METHODS (1,"Traces every method call."),
	/**
	 * Traces exceptions.
	 */
	TRACE_EXCEPTIONS (14,"Traces java exception handling."),
	/**
	 * Traces class loading.
	 */
	TRACE_CLASSLOADING (18,"Traces class loading."),
	/**
	 * Traces class loading with stacks (needs class loading trace).
	 */
	TRACE_CLASSLOADING_STACKS (19,"Traces class loading with stacks (needs cass loading trace)."),
	/**
	 * Traces class unloading.
	 */
	TRACE_CLASSUNLOADING (23,"Traces class unloading."),

	/**
	 * From here on constants have no Javadoc; the jump from 23 to 32 shows numbers are assigned
	 * independently of declaration order, so a new constant should take a number not yet used,
	 * because the lookup map keeps only one constant per number.
	 */
	TRACE_CONTROLS (32,"Traces basic operations done by the VM controls."),

	TRACE_CONTROLS_INTERNALS (33,"Traces internals of the VM controls."),

	TRACE_DEBUG_ON_DEMAND (34,"Traces the debug on demand functionality."),

	TRACE_DEBUG_MODIFICATIONS (35,"Traces modifications done to programs and program flow during debugging."),

	TRACE_FILE_IO (39, "Traces basic file IO (open/close)."),

	TRACE_FILE_IO_READ_WRITE (40, "Traces file IO read and write."),

	TRACE_FILE_IO_READ_WRITE_DATA (41, "Trace file IO read and write and dumps the data read and written."),

	TRACE_NET (43, "Traces basic network operations (bind, accept, listen, ...)."),

	TRACE_NET_SEND_RECV (44, "Traces send and receive network operations."),

	TRACE_NET_SEND_RECV_DATA (45, "Traces send and receive network operations and dumping the data send or received."),

	TRACE_NET_HOST_NAME_LOOKUP (46, "Traces host name lookup operations."),
	TRACE_NET_REVERSE_HOST_NAME_LOOKUP (47, "Traces reverse host name lookup operations."),
	TRACE_NET_REVERSE_HOST_NAME_LOOKUP_TIME (48, "Traces the duration of reverse host name lookup operations."),
	TRACE_JDWP (49, "Traces JDWP packets exchanged between the JDPA library and the debugger."),
	TRACE_JDWP_INTERNALS (50, "Traces JDWP internals."),
	TRACE_CLASS_STATISTICS (56, "Traces class statistics after full GCs."),
	TRACE_CMS_PLAB_REFILL_SAMPLING (58, "Traces the sampled time spent while refilling the PLABs during each young generation GC."),
	TRACE_CMS_FREE_LIST_SPACE_CENSUS (59, "Traces the CMS free list space census at each young generation garbage collection."),
	TRACE_CONC_MARK_SWEEP_GC(60, "Traces the concurrent mark sweep garbage collector"),
	TRACE_CONC_MARK_SWEEP_GC_INTERNALS(61, "Traces internals of the concurrent mark sweep garbage collector"),
	TRACE_GARBAGE_FIRST_GC (62,"Traces the garbage first garbage collector"),
	TRACE_GARBAGE_FIRST_GC_INTERNALS (63,"Traces internals of the garbage first garbage collector"),
	TRACE_PROFILING (64, "Traces profiling."),
	TRACE_PROFILING_INTERNALS (65, "Traces profiling internals."),
	TRACE_MPT_BASICS(70, "Traces basics of the method parameter trace"),
	TRACE_MPT_VALUES(71, "Traces the values wirtten by the method parameter trace"),
	TRACE_MPT_INTERNALS(72, "Traces the internals of the method parameter trace"),
	TRACE_MPT_MODIFIERS(73, "Traces the modifiers of the method parameter trace"),
	TRACE_SYNC_BASICS(74, "Traces basics of the synchronization trace"),
	TRACE_IO_BASICS(75, "Traces basics of the profiling I/O trace"),
	TRACE_NETIO_BASICS(76, "Traces basics of the profiling network trace"),
	TRACE_CHUNKED_PROFILING_FILE(80,"Traces operations of chunked profiling files"),
	/**
	 * Allocation flags sit in a separate range starting at 129 with gaps (130, 131 and 133 are
	 * absent); looking up those absent numbers returns null.
	 */
	TRACE_VMC_ALLOCATION_LOCAL_MISC(129, "Traces allocations referrering to local misc."),
	TRACE_VMC_ALLOCATION_SHARED_DATA(132, "Traces allocations referring to shared data."),
	TRACE_VMC_ALLOCATION_SHARED_MISC(134, "Traces allocations referring to shared misc data."),
	TRACE_VMC_ALLOCATION_SHARED_BOOTSTRAP(135, "Traces bootstrap allocations."),
	TRACE_VMC_ALLOCATION_ANY(150, "Traces any allocation."),

	/**
	 * internal trace, not for the user
	 */
	TRACE_GC_ONE_LINE_EXPERIMENTAL(151,"internal GC trace, do not use"),
	/**
	 * The GC statistics levels use 152 to 156, but level 6 further down uses 161, so a level
	 * cannot be derived by adding to LEVEL_1's number: 152 + 5 = 157 is
	 * TRACE_EXCEPTIONS_WITH_BYTE_CODE.
	 */
	TRACE_GC_STATISTICS_LEVEL_1(152,"Traces GCs (basics)"),
	TRACE_GC_STATISTICS_LEVEL_2(153,"Traces GCS (detailed)"),
	TRACE_GC_STATISTICS_LEVEL_3(154,"Traces Gcs (detailed + basic event information)"),
	TRACE_GC_STATISTICS_LEVEL_4(155,"Traces GCs (detailed + detailed event information)"),
	TRACE_GC_STATISTICS_LEVEL_5(156,"Traces GCs (detailed + basic reference handling information)"),

	TRACE_EXCEPTIONS_WITH_BYTE_CODE (157,"Traces exceptions with byte code excerpt for top frames"),
	TRACE_METHODS_WITH_PARAMETERS (158,"Traces method calls and prints their parameters"),
	TRACE_EXTENDED_STACK_TRACE (159,"Traces handling of extendes stack traces"),

	TRACE_DETAILED_CLASS_STATISTICS (160,"Traces detailed class statistics after full GCs."),

	TRACE_GC_STATISTICS_LEVEL_6(161,"Traces GCs (detailed + detailed reference handling information)"),

	TRACE_HEAP_MANAGER(162,"Traces information about the heap manager"),

	TRACE_HEAP_MANAGER_INTERNALS(163,"Traces internals about the heap manager"),

	TRACE_OS_MISC(164,"Traces miscellaneous OS internals"),
	/**
	 * Although described as obsolete, this constant still occupies 165 and is still returned by
	 * getFlagByFlagnumber(165).
	 */
	TRACE_OS_MMAP(165,"Obsolete: Traces miscellaneous OS internals (mmap/mprotects etc)"),
	TRACE_OS_SIGNALS(166,"Traces miscellaneous OS internals (signal handling)"),

	TRACE_PROFILING_STACK_TRACE(167,"Traces stack trace handling in profiling"),
	TRACE_PROFILING_STACK_TRACE_INTERNALS(168,"Traces internals of stack trace handling in profiling"),

	TRACE_BYTE_CODE_UTILS(169,"Traces byte code utils (e.g. used for extended exception messages)"),
	TRACE_BYTE_CODE_UTILS_INTERNALS(170,"Traces byte code utils (e.g. used for extended exception messages)"),

	TRACE_PROFILING_TIME_BASED_SAMPLING(171,"Traces time based sampling in profiling"),
	TRACE_PROFILING_TIME_BASED_SAMPLING_INTERNALS(172,"Traces internals of time based sampling in profiling"),

	TRACE_VM_INIT(174,"Traces internals of VM initialization"),

	TRACE_SHARED_SYNCHRONIZATION(175,"Traces shared synchronization operations"),

	TRACE_OS_DLL_LOAD(176,"Traces resolution/loads of shared objects"),

	TRACE_JAVA_ZIP_OPEN_CLOSE(177,"Traces open/close operations of zip files from Java"),
	TRACE_JAVA_ZIP_GET_ENTRY(178,"Traces getEntry operations of zip files from Java"),

	TRACE_JVMTI(179,"Traces JVMTI operations"),

	TRACE_JDK_INTERNALS(180,"Traces JDK internals"),

	TRACE_MONITORING_INTERNAL (182, "Traces internals about the SAPJVM monitoring"),
	TRACE_HEARTBEAT(183,"Traces heart beat events"),

	TRACE_RAINY_DAY_FUND(184,"Traces the memory rainy day fund"),
	TRACE_JVMTI_STACK_TRACE_RETRIEVAL(185,"Traces the rfetrieval of stack traces by JVMTI"),

	TRACE_CLASS_DEFINITION_TIMING(186,"Traces timing of the class definition"),

	TRACE_SPAWN(187, "Traces spawning of child processes"),
	TRACE_SPAWN_INTERNALS(188, "Traces internals about spawning of child processes"),
	TRACE_SPAWN_ARGV(189, "Traces arguments for spawned child processes"),
	TRACE_SPAWN_ENV(190, "Traces environment vector for spawned child processes"),

	TRACE_JAVA_HEAP_ALLOCATION(191, "Traces details about java heap allocation"),
	TRACE_JAVA_HEAP_ALLOCATION_INTERNALS(192, "Traces more details about java heap allocation"),

	TRACE_CLASS_FILTER_INTERNALS(193, "Traces the internals of the class filters"),

	TRACE_GC_OVERHEAD_LIMITS (194, "Traces the decisions concerning the GC overhead limits"),

	TRACE_JDWP_STACK_TRACKER (195, "Traces the stack tracker extensions of JDWP"),

	TRACE_PAR_NEW_GC_INTERNALS(196, "Traces internals of the par new garbage collector"),
	TRACE_PROFILING_MAPPING(197, "Traces the mapping handling in the profiling infrastructure"),

	TRACE_GC_PROMOTION_FAILURE_INTERNALS(198, "Traces internals of promotion failure events during garbage collection"),

	TRACE_VIRTUAL_MEMORY(199, "Traces virtual memory allocations (mmap, shm, etc)"),

	TRACE_CONTROL_AREA(200, "Traces control area internals"),

	TRACE_COMPILER(201, "Traces JIT internals"),
	TRACE_LEGACY(202, "Traces legacy stuff like SBL, shared session store etc."),
	TRACE_VM_MISC(203, "Traces misc. VM information");

	/**
	 * Constructor for enum members.
	 * 
	 * @param descr
	 *            descriptive string
	 */
	private VmTraceFlag(final int flagnumber, final String descr) {
		// Stores both values unchanged; neither is checked, so uniqueness of flagnumber rests on
		// the declarations above.
		this.flagnumber = flagnumber;
		this.description = descr;
	}

	/**
	 * descriptive string
	 */
	private final String description;

	/**
	 * flag number.
	 */
	private final int flagnumber;

	public String getDescription() {
		return description;
	}

	/**
	 * Being final only prevents constant-specific bodies from overriding it; the value returned is
	 * the key used in the flagsByNum map.
	 */
	public final int getFlagnumber() {
		return flagnumber;
	}

	/**
	 * Lazily built cache from flag number to constant; it stays null until the first flagsByNum()
	 * call and is only assigned inside that synchronized method.
	 */
	private static HashMap<Integer, VmTraceFlag> flagsByNum;

	/**
	 * Synchronized on the class so two threads calling at once cannot both see null and build the
	 * map twice or read it half filled; after the first call it just returns the same instance.
	 * Keys are autoboxed ints, so lookups compare by value.
	 */
	private static synchronized HashMap<Integer, VmTraceFlag> flagsByNum() {
		if (flagsByNum == null) {
			flagsByNum = new HashMap<Integer, VmTraceFlag>();
			// values() yields constants in declaration order; if two constants ever shared a
			// number, put would keep the later one and the earlier would become unreachable by
			// lookup.
			for (final VmTraceFlag f : VmTraceFlag.values()) {
				flagsByNum.put(f.getFlagnumber(), f);
			}
		}
		// The shared mutable map itself is returned, not a copy; code in this class only reads
		// from it after it is built.
		return flagsByNum;
	}

	/**
	 * Get the trace flag which belongs to the given flag number
	 * 
	 * @param flagnumber
	 *            the flag number to look for
	 * @return the trace flag matching, or null if no trace flag has that flag number
	 */
	public static VmTraceFlag getFlagByFlagnumber(final int flagnumber) {
		// Each flagsByNum() call takes the class lock again, but the map is never changed after it
		// is filled, so both calls see the same contents. Example: 14 finds TRACE_EXCEPTIONS,
		// while 2 or 173 has no entry and gives null.
		if (flagsByNum().containsKey(flagnumber)) {
			return flagsByNum().get(flagnumber);
		} else {
			return null;
		}
	}

}
