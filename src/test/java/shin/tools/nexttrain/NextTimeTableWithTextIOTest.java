/*
 * Shared helpers read sample timetables from files or strings and compare two tables field by
 * field. The tests cover the text parser: fields read from oak.txt, text round trips, inherited
 * titles, rule-named format errors and the joined unique title.
 */
package shin.tools.nexttrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;

public class NextTimeTableWithTextIOTest {
	/**
	 * The path resolves against the working directory, so tests find it only when run from the
	 * project root.
	 */
	static final String TIMETABLES = "src/test/resources/timetables";

	static NextTimeTableWithTextIO read(String name) throws Exception {
		return read(new FileInputStream(TIMETABLES + "/" + name));
	}

	static NextTimeTableWithTextIO read(InputStream in) throws Exception {
		NextTimeTableWithTextIO t = new NextTimeTableWithTextIO();
		// The stream is closed even when parsing throws.
		try {
			t.readTextTable(in);
		} finally {
			in.close();
		}
		return t;
	}

	static NextTimeTableWithTextIO parse(String text) throws Exception {
		// Strings are encoded as Shift_JIS, the timetable text encoding, so parsed text goes
		// through the same bytes as the files.
		return read(new ByteArrayInputStream(text.getBytes("Shift_JIS")));
	}

	/**
	 * Compares the definitions and the table count, then for each table its day mask, its title,
	 * and every hour's minutes and attributes.
	 */
	static void assertSameTables(NextTimeTable expected, NextTimeTable actual) {
		assertArrayEquals(expected.attrDefinitions, actual.attrDefinitions);
		assertEquals(expected.tables.length, actual.tables.length);
		for (int i = 0; i < expected.tables.length; i++) {
			assertEquals(expected.tables[i].suitableDay, actual.tables[i].suitableDay);
			assertEquals(expected.tables[i].title, actual.tables[i].title);
			for (int h = 0; h < 24; h++) {
				assertArrayEquals(expected.tables[i].minutes[h], actual.tables[i].minutes[h]);
				assertArrayEquals(expected.tables[i].attributes[h], actual.tables[i].attributes[h]);
			}
		}
	}

	@Test
	public void readsTablesDaysTitlesMinutesAndAttributes() throws Exception {
		NextTimeTableWithTextIO t = read("oak.txt");
		assertArrayEquals(new String[] {"Rapid", "For Oakfield"}, t.attrDefinitions);
		assertEquals(2, t.tables.length);
		assertEquals(0x1F, t.tables[0].suitableDay);
		assertEquals("Oak Line(Weekday)", t.tables[0].title);
		assertArrayEquals(new byte[] {5, 25, 45}, t.tables[0].minutes[6]);
		// Attribute values are bit masks over the definitions: 1 is bit 0, Rapid, and 2 is bit 1,
		// For Oakfield.
		assertArrayEquals(new long[] {0, 1, 2}, t.tables[0].attributes[6]);
		assertEquals((byte)0xE0, t.tables[1].suitableDay);
		assertEquals("Oak Line(Holiday)", t.tables[1].title);
		assertArrayEquals(new byte[] {10, 40}, t.tables[1].minutes[23]);
		assertArrayEquals(new long[] {0, 2}, t.tables[1].attributes[23]);
	}

	@Test
	public void writtenTextReadsBackAsTheSameTables() throws Exception {
		NextTimeTableWithTextIO t = read("oak.txt");
		// Timetable text is Shift_JIS, so a Japanese title must survive the round trip.
		t.tables[0].title = "樫線(平日)";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.writeTextTable(out);
		assertSameTables(t, read(new ByteArrayInputStream(out.toByteArray())));
	}

	@Test
	public void untitledBlocksTakeTheFirstTitleAndBlocksWithoutTimesWriteBack() throws Exception {
		// The [SAT] block has no title line and takes T from the first block; the [SUN] block has
		// a title but no times.
		NextTimeTableWithTextIO t = parse("[MON]\n#T\n6:05\n[SAT]\n7:10\n[SUN]\n#U\n");
		assertEquals(3, t.tables.length);
		assertEquals("T", t.tables[1].title);
		assertArrayEquals(new byte[] {10}, t.tables[1].minutes[7]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.writeTextTable(out);
		assertSameTables(t, read(new ByteArrayInputStream(out.toByteArray())));
	}

	@Test
	public void formatErrorsNameTheirRule() throws Exception {
		// The cases are an unknown day name, a day already used by an earlier block, an undefined
		// attribute letter, hour 24, and times before any title.
		String[][] cases = {
			{"[XYZ]\n#T\n6:05\n", "WEEK DAY(3)"},
			{"[MON]\n#T\n6:05\n[MON][SAT]\n#U\n7:05\n", "WEEK DAY(5)"},
			{"A:Rapid\n[MON]\n#T\n6:05 B10\n", "TIME(5)"},
			{"[MON]\n#T\n24:05\n", "TIME(3) : 24"},
			{"[MON]\n6:05\n", "NO TITLE."},
		};
		for (int i = 0; i < cases.length; i++) {
			try {
				parse(cases[i][0]);
				fail("no error for " + cases[i][1]);
			} catch (NextTimeTableWithTextIO.InvalidFormatException e) {
				assertEquals(cases[i][1], e.getMessage());
			}
		}
	}

	@Test
	public void uniqueTitleJoinsTheDifferingTails() throws Exception {
		// The common start of both titles is kept once, and each differing tail follows after a
		// slash.
		assertEquals("Oak Line(Weekday)/(Holiday)", read("oak.txt").getUniqueTitle());
	}
}
