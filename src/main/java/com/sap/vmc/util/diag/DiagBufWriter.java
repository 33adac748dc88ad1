package com.sap.vmc.util.diag;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Writes a tree of named nodes holding strings, ints and child nodes in the
 * DiagBuf format read by {@link DiagBufReader}. Every item starts with a type
 * byte; a node start holds its name and the number of items it holds directly.
 */
public final class DiagBufWriter {

	static final byte NODE_START = 1;
	static final byte NODE_END = 2;
	static final byte STRING = 3;
	static final byte INT = 4;

	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

	/** The open nodes, innermost first. */
	private final Deque<Node> open = new ArrayDeque<>();

	/** The ended nodes, whose item counts close() fills in. */
	private final List<Node> ended = new ArrayList<>();

	private static final class Node {
		final int countPosition;
		int count;

		Node(int countPosition) {
			this.countPosition = countPosition;
		}
	}

	/**
	 * Starts a node, an item of the enclosing node.
	 *
	 * @param name the node name
	 */
	public void writeNodeStart(String name) {
		item(NODE_START);
		writeText(name);
		open.push(new Node(buf.size()));
		writeRawInt(0);
	}

	/**
	 * Ends the innermost open node.
	 *
	 * @param name the node name, as given at its start
	 */
	public void writeNodeEnd(String name) {
		ended.add(open.pop());
		buf.write(NODE_END);
		writeText(name);
	}

	/**
	 * Writes a string item.
	 *
	 * @param value the string, may be null
	 */
	public void writeString(String value) {
		item(STRING);
		writeText(value);
	}

	/**
	 * Writes an int item.
	 *
	 * @param value the int
	 */
	public void writeInt(int value) {
		item(INT);
		writeRawInt(value);
	}

	/**
	 * Finishes writing.
	 *
	 * @return the bytes written
	 */
	public byte[] close() {
		byte[] bytes = buf.toByteArray();
		for (Node node : ended) {
			for (int i = 0; i < 4; i++) {
				bytes[node.countPosition + i] = (byte) (node.count >>> (24 - 8 * i));
			}
		}
		return bytes;
	}

	private void item(byte type) {
		Node node = open.peek();
		if (node != null) {
			node.count++;
		}
		buf.write(type);
	}

	private void writeText(String s) {
		if (s == null) {
			writeRawInt(-1);
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeRawInt(b.length);
		buf.write(b, 0, b.length);
	}

	private void writeRawInt(int v) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			buf.write(v >>> shift);
		}
	}

}
