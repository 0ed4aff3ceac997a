/*
 * Holds a timetable as one or more SmallTables. Each covers a set of days given by the MON to HOL
 * bit flags and has 24 hour rows of departure minutes, each with a parallel row of attribute bit
 * sets. writeBinaryTable and readBinaryTable store the same layout in a compact binary form. The
 * static helpers count and locate the set bits of one attribute value.
 */
package shin.tools.nexttrain;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NextTimeTable {
	public static final short MON = 0x0001;
	public static final short TUE = 0x0002;
	public static final short WED = 0x0004;
	public static final short THU = 0x0008;
	public static final short FRI = 0x0010;
	public static final short SAT = 0x0020;
	public static final short SUN = 0x0040;
	public static final short HOL = 0x0080;
	/**
	 * 0 stands for Monday to Friday rather than for no day; MergeableNextTimeTable expands it to
	 * those five bits.
	 */
	public static final short WEEKDAYS = 0;

	public String[] attrDefinitions = null;

	/**
	 * Tables
	 */
	public SmallTable[] tables = null;
	/**
	 * minutes[h] and attributes[h] are parallel arrays for hour h, or null when that hour has no
	 * trains.
	 */
	public class SmallTable {
		/**
		 * Suitable day 
		 */
		public byte suitableDay = 0;

		/**
		 *  Title 
		 */
		public String title = null;

		/**
		 * Attribute table 
		 */
		public long[][] attributes = null;

		/**
		 * Minute table 
		 */
		public byte[][] minutes = null;
	}

	/**
	 * Starts with one empty definition and one untitled table whose 24 hours are all empty.
	 */
	public NextTimeTable() {
		this.attrDefinitions = new String[1];
		this.attrDefinitions[0] = "";
		this.tables = new SmallTable[1];
		this.tables[0] = new SmallTable();
		this.tables[0].minutes = new byte[24][];
		this.tables[0].attributes = new long[24][];
	}

	public void writeBinaryTable(OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		int n = attrDefinitions.length;
		// Layout: a byte with the definition count, then each definition in modified UTF-8 and an
		// int table count. Each table follows as its day byte and title and 24 hour records. An
		// hour record is a presence flag, then, when present, an int count, the minute bytes and
		// one variable-length attribute per minute.
		dos.writeByte((byte)n);
		for (int i = 0; i < n; i++) {
			dos.writeUTF(attrDefinitions[i]);
		}
		int tableNum = tables.length;
		dos.writeInt(tableNum);
		for (int i = 0; i < tableNum; i++) {
			SmallTable t = tables[i];
			dos.writeByte(t.suitableDay);
			dos.writeUTF(t.title);
			for (int h = 0; h < 24; h++) {
				if (t.minutes[h] != null) {
					dos.writeBoolean(true);
					byte[] minutes = t.minutes[h];
					long[] attrutes = t.attributes[h];
					int num = minutes.length;
					dos.writeInt(num);
					dos.write(minutes, 0, num);
					for (int j=0; j<num; j++) {
						long a = attrutes[j];
						// Seven bits per byte, lowest first, with the high bit set while more
						// bytes follow. For 133 the bytes are 0x85 then 0x01, and a value of 0
						// still writes one 0 byte.
						do {
							int b = (int)(a & 0x7fL);
							a >>= 7;
							if (a != 0) b |= 0x80;
							dos.writeByte(b);
						} while (a != 0);
					}
				} else {
					dos.writeBoolean(false);
				}
			}
		}
	}

	public void readBinaryTable(InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		byte num = dis.readByte();
		attrDefinitions = new String[num];
		for (int i = 0; i < num; i++) {
			attrDefinitions[i] = dis.readUTF();
		}
		int tableNum = dis.readInt();
		tables = new SmallTable[tableNum];
		for (int i= 0; i < tableNum; i++) {
			SmallTable t = new SmallTable();
			t.suitableDay = dis.readByte();
			t.title = dis.readUTF();
			t.minutes = new byte[24][];
			t.attributes = new long[24][];
			for (int h = 0; h < 24; h++) {
				boolean hasEntry = dis.readBoolean();
				if (hasEntry) {
					int length = dis.readInt();
					byte[] minutes = new byte[length];
					long[] attrutes = new long[length];
					dis.readFully(minutes, 0, length);
					for (int j=0; j<length; j++) {
						long a = 0;
						int h2 = 0;
						byte b;
						do {
							b = dis.readByte();
							a = a|(((long)(b & 0x7f)) << h2);
							h2 += 7;
							// Fails on a ninth byte, so an attribute may take at most eight bytes
							// or 56 bits, which holds the 52 flag bits.
							if (h2  > 60) throw new IOException("invalid time table");
						} while ((b & 0x80) != 0);
						attrutes[j] = a;
					}
					t.minutes[h] = minutes;
					t.attributes[h] = attrutes;
				}
			}
			tables[i] = t;
		}
	}

	private String uniqueTitle = null;
	public String getUniqueTitle() {
		if (uniqueTitle != null) return uniqueTitle;
		// For each later table, appends '/' and that title from the first character that differs
		// from the first title, backing up one character onto an opening parenthesis. For
		// 'Line(Weekday)' and 'Line(Holiday)' the result is 'Line(Weekday)/(Holiday)'. A title
		// that matches the first along their common length adds nothing.
		String defaultTitle = tables[0].title;
		char[] t0 = defaultTitle.toCharArray();
		StringBuffer tt = new StringBuffer(defaultTitle);
		for (int i = 1; i < tables.length; i++) {
			char[] t = tables[i].title.toCharArray();
			for (int j = 0; j < t0.length && j < t.length; j++) {
				if (t0[j] != t[j]) {
					int j2 = j;
					tt.append('/');
					if (j > 1 && t0[j-1] == '(') j2 = j-1;
					tt.append(t, j2, t.length - j2);
					break;
				}
			}
		}
		return tt.toString();
	}

	/**
	 * Gets how many attributes the table has from attribute flag accumulated number. 
	 */
	public static int getAttributeNum(long attr)
	{
		// Only the low 52 bits are counted; for 0b1011 the result is 3.
		int attrNum = 0;
		for (int i = 0; i < 52; i++) {
			long ll = 1L<<i;
			if ((attr & ll) == ll) {
				attrNum++;
			}
		}
		return attrNum;
	}

	/**
	 * Returns "nth" attribute flag in one attribute accumulated number.
	 */
	public static int getNthAttrFlagInAttrBundle(long attr, int i) {
		// Bit positions are 0-based and i counts set bits from 0, so 0b1010 with i = 1 gives 3.
		// The result is -1 when fewer than i + 1 bits are set.
		int found = -1;
		int n = 0;
		for (int j = 0; j < 52; j++) {
			long l = 1L<<j;
			if ((attr & l) == l) {
				if (n == i) {
					found = j;
					break;
				}
				n++;
			}
		}
		return found;
	}
}
