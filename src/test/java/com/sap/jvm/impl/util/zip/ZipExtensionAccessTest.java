/*
 * Writes a zip whose entries carry Unix permission bits set through the ZipEntry access hook. It
 * then reads the zip back through ZipFile and checks that every mode comes back the same.
 */
package com.sap.jvm.impl.util.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipExtensionAccessTest {

	@Test
	void unixModeSurvivesZipFile(@TempDir Path dir) throws IOException {
		JavaUtilZipZipEntryAccess access = ZipExtensionAccess.getZipEntryAccess();
		// 0755 is octal (owner rwx, group and others r-x). The second mode is owner read and write
		// only.
		int script = 0755, secret = JavaUtilZipZipEntryAccess.USER_READ | JavaUtilZipZipEntryAccess.USER_WRITE;
		Path zip = dir.resolve("modes.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			for (String name : new String[] { "run.sh", "key", "plain", "bin/" }) {
				ZipEntry entry = new ZipEntry(name);
				// "plain" gets no mode, and that shows up as -1 when it is read back.
				if (!name.equals("plain")) {
					access.setUnixMode(entry, name.equals("key") ? secret : script);
				}
				out.putNextEntry(entry);
				out.closeEntry();
			}
		}
		// The modes are read from entries that ZipFile loaded from the archive, not from the
		// objects written above, so this checks that the modes are really stored. The directory
		// entry "bin/" keeps its mode as well.
		try (ZipFile in = new ZipFile(zip.toFile())) {
			assertEquals(script, access.getUnixMode(in.getEntry("run.sh")));
			assertEquals(secret, access.getUnixMode(in.getEntry("key")));
			assertEquals(script, access.getUnixMode(in.getEntry("bin/")));
			assertEquals(-1, access.getUnixMode(in.getEntry("plain")));
		}
	}

}
