package com.sap.vmc.util.diag;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tree of named nodes in the DiagBuf format written by {@link DiagBufWriter}.
 * Every read throws IOException on a wrong node name, a wrong item type or the end of the data.
 */
public final class DiagBufReader {

	private static final String[] TYPES = { "?", "node start", "node end", "string", "int" };

	private final DataInputStream in;

	/**
	 * Creates a reader of the given data.
	 *
	 * @param data the bytes written by a DiagBufWriter
	 */
	public DiagBufReader(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * Reads the start of a node.
	 *
	 * @param name the expected node name
	 * @return the number of items (strings, ints, child nodes) the node holds directly
	 * @throws IOException if the next item is not the start of that node
	 */
	public int readNodeStart(String name) throws IOException {
		expect(DiagBufWriter.NODE_START);
		checkName(name);
		return in.readInt();
	}

	/**
	 * Reads the end of a node.
	 *
	 * @param name the expected node name
	 * @throws IOException if the next item is not the end of that node
	 */
	public void readNodeEnd(String name) throws IOException {
		expect(DiagBufWriter.NODE_END);
		checkName(name);
	}

	/**
	 * Reads a string item.
	 *
	 * @return the string, may be null
	 * @throws IOException if the next item is not a string
	 */
	public String readString() throws IOException {
		expect(DiagBufWriter.STRING);
		return readText();
	}

	/**
	 * Reads an int item.
	 *
	 * @return the int
	 * @throws IOException if the next item is not an int
	 */
	public int readInt() throws IOException {
		expect(DiagBufWriter.INT);
		return in.readInt();
	}

	private void expect(byte type) throws IOException {
		int found = in.readByte();
		if (found != type) {
			throw new IOException("expected " + TYPES[type] + " but found " + (found > 0 && found < TYPES.length ? TYPES[found] : "type " + found));
		}
	}

	private void checkName(String name) throws IOException {
		String found = readText();
		if (!name.equals(found)) {
			throw new IOException("expected node " + name + " but found " + found);
		}
	}

	private String readText() throws IOException {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		if (length > in.available()) {
			throw new IOException("string of " + length + " bytes exceeds the data");
		}
		byte[] b = new byte[length];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

}
