package com.sap.jvm.impl.util.zip;

import java.util.zip.ZipEntry;

/**
 * Zip entry access interface for reading and writing the unix mode of zip entries.
 */
public interface JavaUtilZipZipEntryAccess {

	/**
	 * Bits follow the octal Unix permission layout, so owner rwx plus group and other r-x combine
	 * to 0x1ED (0755).
	 */
	public final int USER_READ = 0x100;
	public final int USER_WRITE = 0x080;
	public final int USER_EXECUTE = 0x040;
	public final int GROUP_READ = 0x020;
	public final int GROUP_WRITE = 0x010;
	public final int GROUP_EXECUTE = 0x008;
	public final int OTHER_READ = 0x004;
	public final int OTHER_WRITE = 0x002;
	public final int OTHER_EXECUTE = 0x001;

	public void setUnixMode(ZipEntry ze, int mode);

	public int getUnixMode(ZipEntry ze);

}
