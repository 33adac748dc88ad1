/*
 * Defines the two thread suspend policies for starting debugging, each with a description and an
 * integer index. getByIndex maps 0 and 1 back to their constants.
 */
package com.sap.jvm.monitor.vm;

/**
 * The thread suspend policy when starting debugging.
 *
 */
public enum SuspendPolicy {

	SUSPEND_NONE("Suspend no threads when starting debugging", 0x0),

	SUSPEND_ALL("Suspend all threads when starting debugging", 0x1);

	/**
	 * Constructor for enum members
	 */
	private SuspendPolicy(final String descr, final int index)  {
		this.description = descr;
		this.index = index;
	}

	/**
	 * descriptive string
	 */
	private final String description;
	private final int index;


	public String getDescription()  {
		return this.description;
	}

	public int getIndex()  {
		return this.index;
	}

	/**
	 * The switch is hard-coded, so a new constant needs its own case; any other index, e.g. 2 or
	 * -1, throws IllegalArgumentException.
	 */
	public static SuspendPolicy getByIndex(final int index) {
		switch (index) {
			case 0:
				return SUSPEND_NONE;
			case 1:
				return SUSPEND_ALL;
			default:
				throw new IllegalArgumentException("Invalid suspend policy index: " + index);
		}
	}

}
