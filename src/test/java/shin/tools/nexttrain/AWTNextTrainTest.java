/*
 * Tests the frame by calling its key listener directly with synthetic KeyEvents and reading
 * private fields of its NextTrainComponent by reflection, so no real keyboard or focus is needed.
 * Each test builds or finds one frame and disposes it in a finally block, so later tests start
 * without it. Argument handling runs in a child JVM, so its printed output can be captured.
 */
package shin.tools.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import org.junit.Test;

public class AWTNextTrainTest {
	/**
	 * Only the first registered listener gets the event, so this relies on the component's handler
	 * sitting at index 0.
	 */
	private static void release(NextTrainComponent c, int keyCode) {
		c.getKeyListeners()[0].keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	private static void type(NextTrainComponent c, char keyChar) {
		c.getKeyListeners()[0].keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, keyChar));
	}

	/**
	 * getDeclaredField sees only fields declared in NextTrainComponent itself, not inherited ones;
	 * a wrong name throws NoSuchFieldException.
	 */
	static int privateInt(NextTrainComponent c, String name) throws Exception {
		Field f = NextTrainComponent.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(c);
	}

	private static NextTimeTable[] sampleTables() throws Exception {
		return new NextTimeTable[] {NextTimeTableWithTextIOTest.read("oak.txt"), NextTimeTableWithTextIOTest.read("elm.txt")};
	}

	@Test
	public void mainShowsTheFirstTableOfTheFolder() throws Exception {
		AWTNextTrain.main(new String[] {"-font=SMALL", "-mode=CLOCK_PASTEL", "-d", NextTimeTableWithTextIOTest.TIMETABLES});
		AWTNextTrain frame = null;
		// main returns nothing, so the frame it opens is found among all frames; isDisplayable
		// skips frames already disposed, and the last match wins.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof AWTNextTrain && frames[i].isDisplayable()) {
				frame = (AWTNextTrain)frames[i];
			}
		}
		assertNotNull(frame);
		try {
			assertEquals(2, frame.tables.length);
			// Either order of the two titles passes, but the component must show whichever table
			// comes first.
			String titles = frame.tables[0].getUniqueTitle() + " " + frame.tables[1].getUniqueTitle();
			assertTrue(titles, titles.contains("Oak Line") && titles.contains("Elm Line"));
			assertSame(frame.tables[0], frame.countDownComp.ntt);
			assertEquals(NextTrainComponent.FONT_SIZE_SMALL, privateInt(frame.countDownComp, "fontSize"));
			assertEquals(NextTrainComponent.CLOCK_PASTEL, privateInt(frame.countDownComp, "displayMode"));
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void keysSwitchTablesDisplayModesAndFontSizes() throws Exception {
		NextTimeTable[] tables = sampleTables();
		AWTNextTrain frame = new AWTNextTrain(tables, NextTrainComponent.FONT_SIZE_SMALL, NextTrainComponent.BASIC);
		NextTrainComponent c = frame.countDownComp;
		try {
			// RIGHT from index 0 reaches 1 and a second RIGHT stays at 1; LEFT likewise stops at
			// 0, so switching tables does not wrap.
			int[] keys = {KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT};
			int[] indexes = {1, 1, 0, 0};
			for (int i = 0; i < keys.length; i++) {
				release(c, keys[i]);
				assertEquals(indexes[i], frame.tableIndex);
				assertSame(tables[indexes[i]], c.ntt);
			}
			// Each '#' advances the mode from BASIC through CLOCK, BASIC_PASTEL and CLOCK_PASTEL,
			// so four presses come back to BASIC.
			int[] modes = {NextTrainComponent.CLOCK, NextTrainComponent.BASIC_PASTEL, NextTrainComponent.CLOCK_PASTEL, NextTrainComponent.BASIC};
			for (int i = 0; i < modes.length; i++) {
				type(c, '#');
				assertEquals(modes[i], privateInt(c, "displayMode"));
			}
			// Each '*' cycles the font size from SMALL through MEDIUM and LARGE back to SMALL.
			int[] fonts = {NextTrainComponent.FONT_SIZE_MEDIUM, NextTrainComponent.FONT_SIZE_LARGE, NextTrainComponent.FONT_SIZE_SMALL};
			for (int i = 0; i < fonts.length; i++) {
				type(c, '*');
				assertEquals(fonts[i], privateInt(c, "fontSize"));
			}
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void scrollLeavesTheClockAndEnterReturnsOrTogglesTheTabs() throws Exception {
		AWTNextTrain frame = new AWTNextTrain(sampleTables());
		NextTrainComponent c = frame.countDownComp;
		try {
			// Painting first gives the component a laid-out table to scroll; scrolling down then
			// drops followTime.
			NextTrainComponentTest.paint(c, 400, 300);
			release(c, KeyEvent.VK_DOWN);
			assertFalse(c.followTime);
			release(c, KeyEvent.VK_ENTER);
			assertTrue(c.followTime);
			// The counter is zeroed so the next ENTER is seen to start it, and the ENTER after
			// that to clear it again.
			c.selectionTabCounter = 0;
			release(c, KeyEvent.VK_ENTER);
			assertTrue(c.selectionTabCounter > 0);
			release(c, KeyEvent.VK_ENTER);
			assertEquals(0, c.selectionTabCounter);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void badArgumentsPrintTheUsage() throws Exception {
		String usage = "Usage : AWTNextTrain [OPTIONS] DATAFILE ...";
		// No file argument and a file that is not a timetable both print the usage, and the child
		// still exits with status 0.
		String out = new String(NextTimeTableMergerTest.runJava(0, "shin.tools.nexttrain.AWTNextTrain", new String[0]));
		assertTrue(out, out.contains(usage));
		out = new String(NextTimeTableMergerTest.runJava(0, "shin.tools.nexttrain.AWTNextTrain", new String[] {"pom.xml"}));
		assertTrue(out, out.contains("Format Error : pom.xml") && out.contains(usage));
	}
}
