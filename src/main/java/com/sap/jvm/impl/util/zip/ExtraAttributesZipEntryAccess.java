package com.sap.jvm.impl.util.zip;

import jdk.internal.access.JavaUtilZipFileAccess;
import jdk.internal.access.SharedSecrets;

import java.util.zip.ZipEntry;

/**
 * Zip entry access over the extra attributes of the JDK's ZipEntry, which hold the
 * unix st_mode (file type and permissions): ZipOutputStream writes them as the upper
 * half of the external file attributes, ZipFile reads them back from there.
 */
final class ExtraAttributesZipEntryAccess implements JavaUtilZipZipEntryAccess {

	private static final int PERMISSIONS = 0777;

	private static final int S_IFREG = 0100000;

	private static final int S_IFDIR = 0040000;

	private final JavaUtilZipFileAccess access = SharedSecrets.getJavaUtilZipFileAccess();

	/**
	 * Sets the permission bits of the entry's unix mode; the file type is kept,
	 * or set to directory or regular file from the entry name.
	 */
	@Override
	public void setUnixMode(ZipEntry ze, int mode) {
		int attributes = access.getExtraAttributes(ze);
		int type = attributes > 0 ? attributes & ~PERMISSIONS : ze.isDirectory() ? S_IFDIR : S_IFREG;
		access.setExtraAttributes(ze, type | (mode & PERMISSIONS));
	}

	/**
	 * Answers the permission bits of the entry's unix mode, -1 if the entry has none.
	 */
	@Override
	public int getUnixMode(ZipEntry ze) {
		int attributes = access.getExtraAttributes(ze);
		return attributes < 0 ? -1 : attributes & PERMISSIONS;
	}

}
