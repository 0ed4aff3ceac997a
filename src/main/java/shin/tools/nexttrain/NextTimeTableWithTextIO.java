package shin.tools.nexttrain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An implementation of NextTimeTable with text IO functions.<br>
 */
public class NextTimeTableWithTextIO extends MergeableNextTimeTable {
	
	public static class InvalidFormatException extends Exception {
		private final NextTimeTableWithTextIO owner;
		
		public InvalidFormatException(NextTimeTableWithTextIO owner, String msg) {
			super(msg);
			this.owner = owner;
		}
	}
	
	private class Attr {
		String letter;
		String attrStr;
		
		Attr(String l, String as) {
			letter = l;
			attrStr = as;
		}
	}
	
	public NextTimeTableWithTextIO() {
		super();
		
	}
	
	/**
	 * Reads the Data Table from a stream.
	 * @param stream
	 * @throws shin.tools.nexttrain.NextTimeTableWithTextIO.InvalidFormatException
	 * @throws java.io.IOException
	 */
	public void readTextTable(InputStream stream) throws InvalidFormatException, IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(stream, "Shift_JIS"));
		
		// Use those, instead of just using tables[] directly.
		// Because, the size of the target table is unknown.
		final Vector tableV = new Vector();
		
		// Note that We use Long (that is, 64bit)!
		// When you modify the number of attr's, make sure you also modify some other stuffs.
		final Vector attrs = new Vector();
		final Vector attrL = new Vector();
		final Vector minuteL = new Vector();
		
		SmallTable cur = new SmallTable();
		
		for (String l = r.readLine() ; l != null ; l = r.readLine()) {
			// Only a ';' after the first character cuts the line; a line starting with ';' is
			// skipped by the check below instead.
			int index = l.indexOf(';');
			if (index > 0) {
				l = l.substring(0, index);
			}
			// Lines of 0 or 1 character are skipped, so an attribute definition always has at
			// least a letter and ':' and the charAt(1) test below cannot go out of range.
			if (l.length() <= 1 || l.startsWith(";") || l.startsWith("$")) {
				continue;
			}
			
			if (l.startsWith("#")) {
				// cur starts as a fresh SmallTable, so a '#' line before any day line still sets
				// the title of that first table.
				if (cur == null) {
					// "#" must be after day line
					throw new InvalidFormatException(this, "TITLE STRING");
				} else {
					cur.title = l.substring(1); // Don't trim, we allow TITLE STRING to have space(s)!
					continue;
				}
			}
			
			if (l.startsWith("[")) {
				// 1. Day Line
				
				// Are we creating the new table? One without a title keeps its times and takes the
				// first table's title below.
				if (cur != null && (cur.title != null || cur.minutes != null)) {
					tableV.add(cur);
				}
				
				// Start creating the next table
				cur = new SmallTable();
				
				// Read the specific day, set them, then continue
				for (int i=0 ; i < l.length() ; i += 5) {
					int n = 0;
					
					if (!(i+4+1 <= l.length())) {
						// "[" must be followed by "]".
						throw new InvalidFormatException(this, "WEEK DAY(1)");
					}
					if (!(l.charAt(i) == '[' && l.charAt(i+4) == ']')) {
						// enclose a WEEK DAY string with "[" and "]".
						throw new InvalidFormatException(this, "WEEK DAY(2)");
					}
					
					String w = l.substring(i+1, i+4); // 3 characters.
					if (w.equals("MON")) {
						n = MON;
					} else if (w.equals("TUE")) {
						n = TUE;
					} else if (w.equals("WED")) {
						n = WED;
					} else if (w.equals("THU")) {
						n = THU;
					} else if (w.equals("FRI")) {
						n = FRI;
					} else if (w.equals("SAT")) {
						n = SAT;
					} else if (w.equals("SUN")) {
						n = SUN;
					} else if (w.equals("HOL")) {
						n = HOL;
					} else {
						throw new InvalidFormatException(this, "WEEK DAY(3)");
					}
					// The same day twice in one day line is rejected here; overlap between tables
					// is checked after reading.
					if ((cur.suitableDay & n) == n) {
						throw new InvalidFormatException(this, "WEEK DAY(4)");
					}
					
					// We add the following day to the bitfield.
					cur.suitableDay |= n;
				}
				continue;
			}
			
			if (Character.isUpperCase(l.charAt(0)) || Character.isLowerCase(l.charAt(0))) {
				if (l.charAt(1) == ':') {
					// We define an attribute here.
					attrs.add(new Attr(l.substring(0,1), l.substring(2)));
					// 52 is the count of letters A-Z and a-z, and each index j becomes bit 1L<<j,
					// so at most 52 of the 64 bits of a long are used.
					if (attrs.size() > 52) {
						// Be determined! You must define 52 or less attr's!
						//  It's not a lot in an ordinary life!
						throw new InvalidFormatException(this, "ATTRIBUTE DEFS(1)");
					}
					continue;
				}
			}
			
			// 3. Time line
			
			// We consider the first token as hour, and others as attr and minute(always last one).
			StringTokenizer st = new StringTokenizer(l, ":");
			
			if (! st.hasMoreTokens()) {
				throw new InvalidFormatException(this, "TIME(1)");
			}
			
			String str = st.nextToken();
			int hour = -1;
			try {
				hour = Integer.parseInt(str);
				if (hour < 0 || hour > 23) {
					throw new InvalidFormatException(this, "TIME(3) : " + hour);
				}
			} catch (NumberFormatException e) {
				throw new InvalidFormatException(this, "TIME(2)");
			}
			
			if (! st.hasMoreTokens()) {
				throw new InvalidFormatException(this, "TIME(4)");
			}
			
			// OK, what about the second token?
			// A minutes token!
			attrL.removeAllElements();
			minuteL.removeAllElements();
			StringTokenizer min_st = new StringTokenizer(st.nextToken());
			while (min_st.hasMoreTokens()) {
				String minuteToken = min_st.nextToken();
				
				byte min = -1;
				long attr_bits = 0;
				// A minute token is zero or more attribute letters followed by the minute, e.g.
				// "AB05" gives attr_bits 0b11 and minute 5.
				for (int i=0 ; i < minuteToken.length() ; i++) {
					char c = minuteToken.charAt(i);
					
					if (Character.isUpperCase(c) || Character.isLowerCase(c)) {
						// must be attr
						if (i == minuteToken.length() - 1) {
							throw new InvalidFormatException(this, "TIME(4.1)");
						}
						
						boolean found = false;
						for (int j=0 ; j < attrs.size() ; j++) {
							// If a letter is defined twice, the first definition wins.
							if (((Attr)attrs.elementAt(j)).letter.charAt(0) == c) {
								attr_bits |= (1L<<j);
								found = true;
								break;
							}
						}
						if (! found) {
							throw new InvalidFormatException(this, "TIME(5)");
						}
						continue;
					} else {
						// The rest of the token from the first non-letter must parse whole as the
						// minute.
						String s = minuteToken.substring(i);
						int minute = -1;
						boolean stat = false;
						try {
							minute = Integer.parseInt(s);
							if (minute < 0 || minute > 59) {
								throw new InvalidFormatException(this, "TIME(7) : " + hour);
							}
							stat = true;
						} catch (NumberFormatException e) {
							throw new InvalidFormatException(this, "TIME(6)");
						}
						
						// End of a minute token
						if (stat) {
							min = (byte) minute;
							break;
						}
					}
				}
				
				// Are we at the end of a minute token?
				if (min == -1) {
					throw new InvalidFormatException(this, "TIME(8) : " + l);
				}
				
				// OK, we now get a valid minute token
				attrL.add(new Long(attr_bits));
				minuteL.add(new Byte(min));
			} // next minuteToken
			
			int size = attrL.size();
			if (size != minuteL.size()) {
				throw new InvalidFormatException(this, "TIME(9)");
			}
			
			// The 24-hour arrays are created lazily; hours never given stay null and are skipped
			// by the writer.
			if (cur.attributes == null) {
				cur.attributes = new long[24][];
			}
			// A second time line for the same hour replaces the first.
			cur.attributes[hour] = new long[size];
			if (cur.minutes == null) {
				cur.minutes = new byte[24][];
			}
			cur.minutes[hour] = new byte[size];
			
			// We now copy them from Vector.
			for (int i=0 ; i < size ; i++) {
				cur.attributes[hour][i] = ((Long)attrL.elementAt(i)).longValue();
				cur.minutes[hour][i] = ((Byte)minuteL.elementAt(i)).byteValue();
			}
		} // next line
		
		// Keeps the last table even without a title, unless it was already added at its day line;
		// that case is caught by the title fallback below only when it is not first.
		if (! tableV.contains(cur)) {
			tableV.add(cur);
		}
		
		// OK, we now get all tables(we don't check if HOL table exists, though).
		
		// just copy attributes to attrDefinitions
		int size = attrs.size(); // attrs.size() = attrDefinitions.length
		attrDefinitions = new String[size];
		for (int i=0 ; i < size ; i++) {
			attrDefinitions[i] = ((Attr) attrs.elementAt(i)).attrStr;
		}
		
		// the table array
		size = tableV.size();
		if (size <= 0) {
			throw new InvalidFormatException(this, "CANNOT REAT AT ALL.");
		}
		tables = new SmallTable[size];
		for (int i=0 ; i < size ; i++) {
			tables[i] = (SmallTable) tableV.elementAt(i);
			// A table without time lines gets its 24 empty hours here.
			if (tables[i].minutes == null) {
				tables[i].minutes = new byte[24][];
				tables[i].attributes = new long[24][];
			}
		}
		
		// Check specific days are unique!
		int d = 0;
		// Each day bit may belong to at most one table across the whole file.
		for (int i=0 ; i < size ; i++) {
			if ((d & tables[i].suitableDay) != 0) {
				throw new InvalidFormatException(this, "WEEK DAY(5)");
			}
			d |= tables[i].suitableDay;
		}
		
		// The first table must carry a title; later tables without one inherit it.
		if (tables[0].title == null) {
			throw new InvalidFormatException(this, "NO TITLE.");
		}
		// Tables without a title get the title of the first table
		for (int i=1 ; i < size ; i++) {
			if (tables[i].title == null) {
				tables[i].title = tables[0].title;
			}
		}
	}
	
	/**
	 * Writes the Data Table to a stream.
	 * @param stream
	 * @throws java.io.IOException
	 */
	public void writeTextTable(OutputStream stream) throws IOException {
		// Shift_JIS, the charset that readTextTable decodes.
		writeTextTable(new OutputStreamWriter(stream, "Shift_JIS"));
	}
	
	/**
	 * Writes the Data Table to a stream.
	 * @param w The writer to be used.
	 * @throws java.io.IOException
	 */
	public void writeTextTable(Writer w) throws IOException {
		PrintWriter pw = new PrintWriter(w);
		
		pw.println(";Attribute Definitions.");
		int l = attrDefinitions.length;
		for (int i=0 ; i < l ; i++) {
			// Index i maps back to the letter it was read with: 0-25 to 'A'-'Z', 26-51 to 'a'-'z'.
			pw.print(attrIndex2Letter(i));
			pw.println(":" + attrDefinitions[i]);
		}
		pw.println("");
		
		l = tables.length;
		for (int k=0 ; k < l ; k++) {
			pw.println(";Table #" + k);
			SmallTable t = tables[k];
			
			// A table with no days gets no day line, so on reading it merges into the preceding
			// block.
			if (t.suitableDay != 0) {
				// We output the table's day line.
				
				if ((t.suitableDay & MON) != 0) {
					pw.print("[MON]");
				}
				if ((t.suitableDay & TUE) != 0) {
					pw.print("[TUE]");
				}
				if ((t.suitableDay & WED) != 0) {
					pw.print("[WED]");
				}
				if ((t.suitableDay & THU) != 0) {
					pw.print("[THU]");
				}
				if ((t.suitableDay & FRI) != 0) {
					pw.print("[FRI]");
				}
				if ((t.suitableDay & SAT) != 0) {
					pw.print("[SAT]");
				}
				if ((t.suitableDay & SUN) != 0) {
					pw.print("[SUN]");
				}
				if ((t.suitableDay & HOL) != 0) {
					pw.print("[HOL]");
				}
				pw.println("");
			}
			
			// We output the title lines.
			
			pw.println("#" + t.title);
			
			
			// We output time lines.
			
			for (int i=0 ; i < 24 ; i++) {
				if (t.minutes[i] == null) {
					continue;
				}
				
				pw.print(i + ":");
				
				byte[] minArr = t.minutes[i];
				long[] attrArr = t.attributes[i];
				// This should be same size.
				
				int size = minArr.length;
				for (int x=0 ; x < size ; x++) {
					long a = attrArr[x];
					int cnt = 0;
					// Prints one letter per set bit, lowest bit first, so letters come out in
					// definition order.
					while (a != 0) {
						if ((a & 0x01) != 0) {
							pw.print(attrIndex2Letter(cnt));
						}
						a = a >> 0x01;
						// Bits beyond index 52 have no letter and abort the write.
						if (cnt > 52) {
							throw new IOException("Next Train Binary : INVALID ATTRIBUTE");
						} else {
							cnt += 1;
						}
					}
					pw.print(minArr[x]);
					if (x + 1 != size) {
						pw.print(" ");
					}
				}
				pw.println("");
			}
			pw.println("");
		}
		pw.flush();
	}
	
	private char attrIndex2Letter(int i) {
		if (i < 26) {
			return (char)('A' + i);
		} else {
			// i >= 26
			return (char) ('a' + (i - 26));
		}
	}
}
