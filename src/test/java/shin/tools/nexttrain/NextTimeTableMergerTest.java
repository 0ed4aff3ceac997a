/*
 * Runs NextTimeTableMerger as a separate program, checks its printed table against an in-process
 * merge of the same files, and checks its usage output on a bad file.
 */
package shin.tools.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NextTimeTableMergerTest {
	/**
	 * Runs a main class in a child JVM on the test class path, checks its exit status and returns
	 * what it printed.
	 */
	static byte[] runJava(int expectedStatus, String mainClass, String[] args) throws Exception {
		List command = new ArrayList();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout captures messages from either stream; reading all output
		// before waitFor keeps the child from blocking on a full pipe.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		byte[] output = in.readAllBytes();
		// The output is the assertion message, so a wrong exit status shows what the child
		// printed.
		assertEquals(new String(output), expectedStatus, p.waitFor());
		return output;
	}

	@Test
	public void printsTheMergedTable() throws Exception {
		String dir = NextTimeTableWithTextIOTest.TIMETABLES;
		byte[] out = runJava(0, "shin.tools.nexttrain.NextTimeTableMerger", new String[] {dir + "/oak.txt", dir + "/elm.txt"});
		// The merger's standard output is itself a text timetable, so it is parsed back and
		// compared field by field.
		NextTimeTableWithTextIO merged = NextTimeTableWithTextIOTest.read(new ByteArrayInputStream(out));
		NextTimeTableWithTextIO expected = NextTimeTableWithTextIOTest.read("oak.txt");
		expected.merge(NextTimeTableWithTextIOTest.read("elm.txt"));
		NextTimeTableWithTextIOTest.assertSameTables(expected, merged);
	}

	@Test
	public void missingFilePrintsUsage() throws Exception {
		// A missing first file makes the merger exit with status 1.
		byte[] out = runJava(1, "shin.tools.nexttrain.NextTimeTableMerger", new String[] {"no-such.txt", "oak.txt"});
		assertTrue(new String(out).contains("Usage : java NextTimeTableMerger"));
	}
}
