/*
 * Paints NextTrainComponent into an off-screen image and checks its pixels. The tests check the
 * title background colour in each display mode at two widths, and that trains 59 and 60 minutes
 * away render different minutes-left text. Another test checks scrolling when the table holds a
 * single train.
 */
package shin.tools.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import org.junit.Test;

public class NextTrainComponentTest {
	/**
	 * Sizes c, then paints it twice over a magenta image: the first paint after start only records
	 * the time.
	 */
	static BufferedImage paint(NextTrainComponent c, int width, int height) {
		c.setSize(width, height);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		// The magenta fill shows through wherever the component does not paint.
		g.setColor(Color.MAGENTA);
		g.fillRect(0, 0, width, height);
		c.paint(g);
		c.paint(g);
		return img;
	}

	@Test
	public void paintsEveryModeWithTheSmallAndTheLargeClock() throws Exception {
		NextTimeTable t = NextTimeTableWithTextIOTest.read("oak.txt");
		int[] modes = {NextTrainComponent.BASIC, NextTrainComponent.CLOCK, NextTrainComponent.BASIC_PASTEL, NextTrainComponent.CLOCK_PASTEL};
		// The top-left pixel is the title background: black in the plain modes and 0xFFBB33 in the
		// pastel ones.
		int[] titleBackgrounds = {0x000000, 0x000000, 0xFFBB33, 0xFFBB33};
		int[] widths = {200, 400};
		for (int w = 0; w < widths.length; w++) {
			for (int m = 0; m < modes.length; m++) {
				// Each width and mode pair gets a fresh component, so no earlier mode or scroll
				// state carries over.
				NextTrainComponent c = new NextTrainComponent();
				c.setNextTimeTable(t, 0, 1);
				c.setDisplayMode(modes[m]);
				BufferedImage img = paint(c, widths[w], 300);
				assertEquals("mode " + modes[m] + ", width " + widths[w], titleBackgrounds[m], img.getRGB(0, 0) & 0xFFFFFF);
			}
		}
	}

	@Test
	public void aTableWithOneTrainWrapsToItsOwnTrain() throws Exception {
		NextTrainComponent c = new NextTrainComponent();
		c.setNextTimeTable(NextTimeTableWithTextIOTest.parse("#One\n6:30\n"), 0, 1);
		c.setDisplayMode(NextTrainComponent.BASIC);
		paint(c, 200, 300);
		// With only one train, scrolling down wraps to that same train and the component follows
		// the time again.
		c.scrollTable(KeyEvent.VK_DOWN);
		assertTrue(c.followTime);
	}

	@Test
	public void minutesLeftAreCountedTheSameWayInTheNextHour() throws Exception {
		// Trains 59 and 60 minutes from now must show different minutes left.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 59);
		int h1 = cal.get(Calendar.HOUR_OF_DAY);
		int m1 = cal.get(Calendar.MINUTE);
		cal.add(Calendar.MINUTE, 1);
		int h2 = cal.get(Calendar.HOUR_OF_DAY);
		// If the hour rolls over, the second train goes on its own hour line: at 10:00 the trains
		// are 10:59 and 11:00 on separate lines, while at 10:30 the text is "11:29 30".
		String times = h1 + ":" + m1 + (h1 == h2 ? " " : "\n" + h2 + ":") + cal.get(Calendar.MINUTE);
		NextTrainComponent c = new NextTrainComponent();
		c.setNextTimeTable(NextTimeTableWithTextIOTest.parse("#T\n" + times + "\n"), 0, 1);
		c.setDisplayMode(NextTrainComponent.BASIC);
		BufferedImage img = paint(c, 400, 300);
		// Compares the white "minutes left" text of the first two rows.
		int line = AWTNextTrainTest.privateInt(c, "ONE_LINE_Y_DELTA");
		// The compared area starts right of the order and time columns, plus six pixels.
		int left = AWTNextTrainTest.privateInt(c, "DEPT_ORDER_STR_WIDTH") + AWTNextTrainTest.privateInt(c, "TIME_2_STR_WIDTH") + 6;
		boolean same = true;
		for (int y = 0; y < line; y++) {
			for (int x = left; x < 400; x++) {
				// The rows at 3 and 5 line heights are compared pixel by pixel for white, and a
				// single differing pixel is enough to pass.
				boolean white1 = (img.getRGB(x, line * 3 + y) & 0xFFFFFF) == 0xFFFFFF;
				boolean white2 = (img.getRGB(x, line * 5 + y) & 0xFFFFFF) == 0xFFFFFF;
				same = same && white1 == white2;
			}
		}
		assertFalse(times, same);
	}
}
