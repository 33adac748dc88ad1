package com.sap.jvm.impl.util.zip;

import java.util.zip.ZipEntry;

public final class ZipExtensionAccess {

	/*
	 * Constructor is used simply to make sure the class and static members are initialized
	 */
	static {
		// Initializes the ZipEntry class before the null check below.
		new ZipEntry("test");
		if (getZipEntryAccess() == null) setZipEntryAccess(new ExtraAttributesZipEntryAccess());
	}

	/**
	 * This field must stay without an initializer, because one would run after the static block
	 * and discard the access set there.
	 */
	private static JavaUtilZipZipEntryAccess zipEntryAccess;

	public static void setZipEntryAccess(final JavaUtilZipZipEntryAccess access) {
		zipEntryAccess = access;
	}

	public static JavaUtilZipZipEntryAccess getZipEntryAccess() {
		return zipEntryAccess;
	}

}
