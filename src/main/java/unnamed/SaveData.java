package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A story event ("film") and the save codec.
 *
 * Event <id> is the text file /res/data/story/<id>.txt, read by ResourceReader (UTF-8, CRLF
 * separated key:value lines):
 *   script:N          film script, /res/film/scriptN.txt
 *   map:M             map id the event plays on, -1 = any map
 *   area:x1,y1,x2,y2  optional; the hero must stand strictly inside; no key = anywhere
 *   level:L           optional; least party-leader level, 0 = none
 *   chapter:C         optional; chapters past Game.freeChapterLimit need the unlock
 *   min:A             optional; story-progress range tested by the gate film rules
 *   max:B
 * A missing file means no such event (load returns null).
 *
 * Codec: an int array is written as its length (-1 for null) and its ints; a matrix as its row
 * count (-1 for null) and each row as an int array; a string array as its length and UTF strings.
 * I/O faults come out as RuntimeException, so callers need no throws clause.
 */
public final class SaveData {
	public int id;
	public int script;
	public int mapId;
	public int[] area;
	public int minLevel;
	public int chapter;
	public int minId;
	public int maxId;

	public static final SaveData load(int id) {
		ResourceReader r = ResourceReader.open("/res/data/story/" + id + ".txt");
		if (r == null)
			return null;
		SaveData d = new SaveData();
		d.id = id;
		d.script = r.getInt("script");
		d.mapId = r.getInt("map");
		d.area = r.getIntArray("area");
		d.minLevel = r.getInt("level");
		d.chapter = r.getInt("chapter");
		d.minId = r.getInt("min");
		d.maxId = r.getInt("max");
		return d;
	}

	public static final int[] readIntArray(DataInputStream in) {
		try {
			int n = in.readInt();
			// Any negative length, not just the -1 the writer uses, reads as null.
			if (n < 0)
				return null;
			int[] a = new int[n];
			for (int i = 0; i < n; i++)
				a[i] = in.readInt();
			return a;
		} catch (IOException e) {
			// Only the I/O error's text is kept in the RuntimeException.
			throw new RuntimeException(e.toString());
		}
	}

	public static final void writeIntArray(DataOutputStream out, int[] a) {
		try {
			out.writeInt(a == null ? -1 : a.length);
			// The a != null guard means a null array writes only the -1.
			for (int i = 0; a != null && i < a.length; i++)
				out.writeInt(a[i]);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static final int[][] readIntMatrix(DataInputStream in) {
		try {
			int n = in.readInt();
			if (n < 0)
				return null;
			int[][] m = new int[n][];
			// Each row goes through readIntArray, so null rows written as -1 come back as null.
			for (int i = 0; i < n; i++)
				m[i] = readIntArray(in);
			return m;
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static final void writeIntMatrix(DataOutputStream out, int[][] m) {
		try {
			out.writeInt(m == null ? -1 : m.length);
			for (int i = 0; m != null && i < m.length; i++)
				writeIntArray(out, m[i]);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static final byte[] encode(String[] s) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(s == null ? -1 : s.length);
			// A null entry is written as an empty string and decodes as "", not null. A string
			// whose modified UTF-8 form exceeds 65535 bytes makes writeUTF throw, ending as a
			// RuntimeException.
			for (int i = 0; s != null && i < s.length; i++)
				out.writeUTF(s[i] == null ? "" : s[i]);
			// Closing flushes the stream before the bytes are taken.
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static final String[] decode(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Truncated data ends in an EOFException, rethrown as a RuntimeException.
			int n = in.readInt();
			if (n < 0)
				return null;
			String[] s = new String[n];
			for (int i = 0; i < n; i++)
				s[i] = in.readUTF();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
