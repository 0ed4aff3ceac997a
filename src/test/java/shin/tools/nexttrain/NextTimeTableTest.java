/*
 * Writes a table in the binary format and reads it back into a plain NextTimeTable, which must
 * match field by field.
 */
package shin.tools.nexttrain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class NextTimeTableTest {
	@Test
	public void writtenBinaryReadsBackAsTheSameTable() throws Exception {
		NextTimeTableWithTextIO t = NextTimeTableWithTextIOTest.read("oak.txt");
		// Bit 40 takes six of the 7-bit bytes.
		t.tables[0].attributes[6][1] = (1L << 40) | 1L;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.writeBinaryTable(out);
		// A fresh NextTimeTable is filled only by readBinaryTable, so every compared field comes
		// from the written bytes.
		NextTimeTable back = new NextTimeTable();
		back.readBinaryTable(new ByteArrayInputStream(out.toByteArray()));
		NextTimeTableWithTextIOTest.assertSameTables(t, back);
	}
}
