/*
 * Combines two timetables into one that shows the trains of both, day by day. merge appends the
 * other side's attribute definitions after this one's and shifts the other side's attribute bits
 * past them, so each train keeps its own flags. It then walks the days from Monday to holiday,
 * pairs the first table on each side that covers the day, and joins their hours with
 * mergeSmallTables. uncoveredDaysTable stands in for a side with no table for that day. The result
 * replaces this object's definitions and tables.
 */
package shin.tools.nexttrain;

import java.util.ArrayList;
import java.util.List;

public class MergeableNextTimeTable extends NextTimeTable {
	public MergeableNextTimeTable() {
	}
	
	/**
	 * clone copies only the outer arrays, so the per-hour rows stay shared with t.
	 */
	public MergeableNextTimeTable(NextTimeTable t) {
		this.attrDefinitions = (String[])t.attrDefinitions.clone();
		this.tables = new SmallTable[t.tables.length];
		for (int i = 0; i < this.tables.length; i++) {
			this.tables[i] = new SmallTable();
			this.tables[i].suitableDay = t.tables[i].suitableDay; 
			this.tables[i].title = t.tables[i].title; 
			this.tables[i].attributes = (long[][])t.tables[i].attributes.clone(); 
			this.tables[i].minutes = (byte[][])t.tables[i].minutes.clone(); 
		}
	}

	public void merge(NextTimeTable other) throws MergeException {
		// The merged definitions must fit in the 52 bit positions that the attribute helpers of
		// NextTimeTable scan; for example, 30 plus 25 definitions are refused.
		int attributeNumber = this.attrDefinitions.length + other.attrDefinitions.length;
		if (attributeNumber > 52) {
			throw new MergeException(this, "Too much attributes for merger.");
		}
		NextTimeTable newTable = new NextTimeTable();
		newTable.attrDefinitions = new String[attributeNumber];
		for (int i = 0 ; i < this.attrDefinitions.length; i++) {
			newTable.attrDefinitions[i] = this.attrDefinitions[i];
		}
		for (int i = 0 ; i < other.attrDefinitions.length; i++) {
			newTable.attrDefinitions[i + this.attrDefinitions.length] = other.attrDefinitions[i];
		}
		// Moves every attribute of other above this table's flags, in place on other's arrays.
		// With three definitions here, other's bit 0 becomes bit 3 and bit 1 becomes bit 4. This
		// has to happen before the hours are merged, or flags from the two sides would overlap.
		for (int i = 0; i < other.tables.length; i++) {
			SmallTable target = other.tables[i];
			for (int j = 0; j < 24; j++) {
				if (target.attributes[j] != null) {
					for (int k = 0; k < target.attributes[j].length; k++) {
						target.attributes[j][k] <<= this.attrDefinitions.length;
					}
				}
			}
		}
		// Turns the WEEKDAYS value 0 into the Monday-to-Friday bits, because testing suitableDay &
		// weekday against a day bit never matches 0.
		disambiguateWeekday(this.tables);
		disambiguateWeekday(other.tables);
		List list = new ArrayList();
		int weekday = MON;
		boolean lastIteration = false;
		// A day is skipped once a merged table already covers it. With this side split into
		// MON-FRI and SAT|SUN|HOL and the other side into MON-SAT and SUN|HOL, Monday yields a
		// MON-FRI table and Tuesday to Friday are skipped. Saturday then yields SAT alone, and
		// Sunday yields SUN|HOL, so the holiday pass is skipped too.
		do {
			boolean alreadyMerged = false;
			for (int j = 0; j < list.size(); j++) {
				if ((((SmallTable)list.get(j)).suitableDay & weekday) == weekday) {
					alreadyMerged = true;
					break;
				}
			}
			if (!alreadyMerged) {
				SmallTable t1 = null;
				for (int j = 0; j < this.tables.length; j++) {
					if ((this.tables[j].suitableDay & weekday) == weekday) {
						t1 = this.tables[j];
						break;
					}					
				}
				SmallTable t2 = null;
				for (int j = 0; j < other.tables.length; j++) {
					if ((other.tables[j].suitableDay & weekday) == weekday) {
						t2 = other.tables[j];
						break;
					}					
				}
				// Uses the first table on each side that covers the day. A side without one joins as an
				// empty table; a day that neither side covers gets no table.
				if (t1 != null || t2 != null) {
					list.add(mergeSmallTables(t1 != null ? t1 : uncoveredDaysTable(this.tables), t2 != null ? t2 : uncoveredDaysTable(other.tables)));
				}
			}
			// Steps through the eight day bits in order, and the loop ends after HOL.
			switch (weekday) {
			case MON:
				weekday = TUE;
				break;
			case TUE:
				weekday = WED;
				break;
			case WED:
				weekday = THU;
				break;
			case THU:
				weekday = FRI;
				break;
			case FRI:
				weekday = SAT;
				break;
			case SAT:
				weekday = SUN;
				break;
			case SUN:
				weekday = HOL;
				break;
			case HOL:
				lastIteration = true;
				break;
			}
		} while (!lastIteration);
		// The fields are replaced only here, so a MergeException leaves this object's definitions
		// and tables as they were.
		newTable.tables = new SmallTable[list.size()];
		list.toArray(newTable.tables);
		this.attrDefinitions = newTable.attrDefinitions;
		this.tables = newTable.tables;
	}

	// A suitable day of 0 stands for weekdays (Monday to Friday).
	private static void disambiguateWeekday(SmallTable[] tables) {
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].suitableDay == WEEKDAYS) { 
				tables[i].suitableDay = (byte)(MON|TUE|WED|THU|FRI);
			}
		}
	}
	
	// An untitled table without trains for the days that none of tables covers.
	private SmallTable uncoveredDaysTable(SmallTable[] tables) {
		SmallTable t = new SmallTable();
		// Starts from all eight day bits and clears every day that some table claims; for tables
		// covering MON-FRI only, the result is SAT|SUN|HOL. All its hours are null, so merging
		// with it keeps the other side's trains.
		t.suitableDay = (byte)0xFF;
		for (int i = 0; i < tables.length; i++) {
			t.suitableDay &= ~tables[i].suitableDay;
		}
		t.minutes = new byte[24][];
		t.attributes = new long[24][];
		return t;
	}

	/**
	 * Merges each hour as two sorted lists, assuming both are in ascending minute order. Equal
	 * minutes take the first table's entry first; for example, 5,20 and 10 give 5,10,20. The day
	 * set is the intersection of both. An hour present on only one side reuses that side's arrays.
	 * An untitled side adds nothing to the title.
	 */
	private SmallTable mergeSmallTables(SmallTable smallTable1, SmallTable smallTable2) {
		SmallTable newTable = new SmallTable();
		newTable.suitableDay = (byte)(smallTable1.suitableDay & smallTable2.suitableDay);
		if (smallTable1.title == null || smallTable2.title == null) {
			newTable.title = (smallTable1.title == null ? smallTable2.title : smallTable1.title);
		} else {
			// Titles A and B give A::B.
			newTable.title = smallTable1.title + "::" + smallTable2.title;
		}
		newTable.attributes = new long[24][];
		newTable.minutes = new byte[24][];
		for (int hour = 0; hour < 24; hour++) {
			if (smallTable1.minutes[hour] == null && smallTable2.minutes[hour] == null) {
				newTable.minutes[hour] = null;
				newTable.attributes[hour] = null;
			} else if (smallTable1.minutes[hour] == null) {
				newTable.minutes[hour] = smallTable2.minutes[hour];
				newTable.attributes[hour] = smallTable2.attributes[hour];
			} else if (smallTable2.minutes[hour] == null) {
				newTable.minutes[hour] = smallTable1.minutes[hour];
				newTable.attributes[hour] = smallTable1.attributes[hour];
			} else {
				int cursor1 = 0;
				int cursor2 = 0;
				int newTableCursor = 0;
				// Sized for every entry of both hours, so the loop below fills it exactly.
				newTable.minutes[hour] = new byte[smallTable1.minutes[hour].length + smallTable2.minutes[hour].length];
				newTable.attributes[hour] = new long[smallTable1.minutes[hour].length + smallTable2.minutes[hour].length];
				// Runs until both cursors reach the end; the first two branches drain whichever
				// side is left once the other is used up.
				while (cursor1 < smallTable1.minutes[hour].length || cursor2 < smallTable2.minutes[hour].length) {
					if (cursor1 >= smallTable1.minutes[hour].length) {
						newTable.minutes[hour][newTableCursor] = smallTable2.minutes[hour][cursor2];
						newTable.attributes[hour][newTableCursor] = smallTable2.attributes[hour][cursor2];
						cursor2++;
					} else if (cursor2 >= smallTable2.minutes[hour].length) {
						newTable.minutes[hour][newTableCursor] = smallTable1.minutes[hour][cursor1];
						newTable.attributes[hour][newTableCursor] = smallTable1.attributes[hour][cursor1];
						cursor1++;
					} else if (smallTable1.minutes[hour][cursor1] <= smallTable2.minutes[hour][cursor2]) {
						newTable.minutes[hour][newTableCursor] = smallTable1.minutes[hour][cursor1];
						newTable.attributes[hour][newTableCursor] = smallTable1.attributes[hour][cursor1];
						cursor1++;
					} else {
						newTable.minutes[hour][newTableCursor] = smallTable2.minutes[hour][cursor2];
						newTable.attributes[hour][newTableCursor] = smallTable2.attributes[hour][cursor2];
						cursor2++;
					}
					newTableCursor++;
				}
			}
		}
		return newTable;
	}

	/**
	 * Carries the table whose merge was refused.
	 */
	public static class MergeException extends Exception {
		private final MergeableNextTimeTable owner;

		public MergeException(MergeableNextTimeTable owner, String msg) {
			super(msg);
			this.owner = owner;
		}
	}
}
