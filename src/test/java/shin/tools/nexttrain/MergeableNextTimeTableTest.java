/*
 * Merges the oak and elm sample tables and checks the outcome: minutes of tables with the same day
 * mask are interleaved in order, the merged-in table's attribute definitions are appended after
 * the receiver's with their bits shifted, and titles are joined with "::". A failing merge must
 * throw MergeException and leave both tables as they were.
 */
package shin.tools.nexttrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MergeableNextTimeTableTest {
	@Test
	public void mergeInterleavesMinutesAndStacksAttributes() throws Exception {
		NextTimeTableWithTextIO t = NextTimeTableWithTextIOTest.read("oak.txt");
		t.merge(NextTimeTableWithTextIOTest.read("elm.txt"));
		assertArrayEquals(new String[] {"Rapid", "For Oakfield", "Express"}, t.attrDefinitions);
		assertEquals(2, t.tables.length);
		assertEquals(0x1F, t.tables[0].suitableDay);
		assertEquals("Oak Line(Weekday)::Elm Line(Weekday)", t.tables[0].title);
		// Oak's 6 o'clock trains at 5, 25 and 45 keep their attributes 0, 1 and 2; elm's 15 and 35
		// are placed between them.
		assertArrayEquals(new byte[] {5, 15, 25, 35, 45}, t.tables[0].minutes[6]);
		// Elm's A (bit 0) moves above Oak's two definitions, to bit 2.
		assertArrayEquals(new long[] {0, 0, 1, 4, 2}, t.tables[0].attributes[6]);
		assertEquals((byte)0xE0, t.tables[1].suitableDay);
		assertEquals("Oak Line(Holiday)::Elm Line(Holiday)", t.tables[1].title);
		assertArrayEquals(new byte[] {10, 20, 40}, t.tables[1].minutes[6]);
	}

	@Test
	public void tableWithoutDayLineMergesAsWeekdays() throws Exception {
		// Pine's first block has no day line and reads with mask 0, yet after merging it takes
		// elm's 0x1F and elm's 15 and 35 join its 6:30.
		NextTimeTableWithTextIO t = NextTimeTableWithTextIOTest.parse("#Pine\n6:30\n[SAT][SUN][HOL]\n#Pine(Holiday)\n6:50\n");
		assertEquals(0, t.tables[0].suitableDay);
		t.merge(NextTimeTableWithTextIOTest.read("elm.txt"));
		assertEquals(0x1F, t.tables[0].suitableDay);
		assertArrayEquals(new byte[] {15, 30, 35}, t.tables[0].minutes[6]);
	}

	@Test
	public void daysThatOnlyOneSideCoversKeepThatSidesTrains() throws Exception {
		NextTimeTableWithTextIO t = NextTimeTableWithTextIOTest.read("oak.txt");
		t.merge(NextTimeTableWithTextIOTest.parse("#Pine\n6:30\n"));
		assertEquals(2, t.tables.length);
		assertEquals((byte)0xE0, t.tables[1].suitableDay);
		assertEquals("Oak Line(Holiday)", t.tables[1].title);
		// Pine adds nothing to the 0xE0 table, so that table keeps oak's title and minutes
		// unchanged.
		assertArrayEquals(new byte[] {10, 40}, t.tables[1].minutes[6]);
		// Neither side has a weekend table, so the merge has none.
		t = NextTimeTableWithTextIOTest.parse("#Fir\n7:30\n");
		t.merge(NextTimeTableWithTextIOTest.parse("#Ash\n9:30\n"));
		assertEquals(1, t.tables.length);
	}

	@Test
	public void tooManyDefinitionsThrowAndLeaveBothTables() throws Exception {
		NextTimeTableWithTextIO t = NextTimeTableWithTextIOTest.read("oak.txt");
		NextTimeTableWithTextIO other = NextTimeTableWithTextIOTest.read("elm.txt");
		// Oak's two definitions plus these 51 make the 53 named in the failure message.
		other.attrDefinitions = new String[51];
		String[] definitions = t.attrDefinitions;
		NextTimeTable.SmallTable[] tables = t.tables;
		try {
			t.merge(other);
			fail("53 definitions merged");
		} catch (MergeableNextTimeTable.MergeException e) {
			assertSame(definitions, t.attrDefinitions);
			assertSame(tables, t.tables);
			// Elm's attribute bit is still unshifted and its mask unchanged, so the failed merge
			// altered neither argument.
			assertEquals(1L, other.tables[0].attributes[6][1]);
			assertEquals(0x1F, other.tables[0].suitableDay);
		}
	}
}
