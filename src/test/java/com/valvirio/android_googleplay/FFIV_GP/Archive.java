package com.valvirio.android_googleplay.FFIV_GP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a data archive as loadFileTable and readEntry read it (the engine stand-in's decode
 * leaves bytes as they are): a 16-byte little-endian header (magic, file length, table offset,
 * table length), the entries, then the table; each stored part is a big-endian unpacked length
 * and a gzip stream.
 */
public class Archive {
	static byte[] pack(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		gzip.close();
		return out.toByteArray();
	}

	public static File write(Map<String, byte[]> entries) throws IOException {
		TreeMap<String, byte[]> sorted = new TreeMap<>(entries);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		int count = sorted.size();
		ByteBuffer table = ByteBuffer.allocate(4 + 12 * count).order(ByteOrder.LITTLE_ENDIAN).putInt(count);
		for (Map.Entry<String, byte[]> entry : sorted.entrySet()) {
			byte[] stored = pack(entry.getValue());
			table.putInt(4 + 12 * count + names.size()).putInt(16 + body.size()).putInt(stored.length);
			names.write(entry.getKey().getBytes());
			names.write(0);
			body.write(stored);
		}
		ByteArrayOutputStream tableBytes = new ByteArrayOutputStream();
		tableBytes.write(table.array());
		tableBytes.write(names.toByteArray());
		byte[] storedTable = pack(tableBytes.toByteArray());
		int length = 16 + body.size() + storedTable.length;
		ByteBuffer header = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(0x31435241).putInt(length).putInt(16 + body.size()).putInt(storedTable.length);
		return write(header.array(), body.toByteArray(), storedTable);
	}

	/** Writes the given parts as the main expansion file. */
	public static File write(byte[]... parts) throws IOException {
		File file = new File(DLActivity.getExpansionFilePath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (byte[] part : parts) {
				out.write(part);
			}
		}
		return file;
	}
}
