package shin.tools.nexttrain;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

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
		int[] titleBackgrounds = {0x000000, 0x000000, 0xFFBB33, 0xFFBB33};
		int[] widths = {200, 400};
		for (int w = 0; w < widths.length; w++) {
			for (int m = 0; m < modes.length; m++) {
				NextTrainComponent c = new NextTrainComponent();
				c.setNextTimeTable(t, 0, 1);
				c.setDisplayMode(modes[m]);
				BufferedImage img = paint(c, widths[w], 300);
				assertEquals("mode " + modes[m] + ", width " + widths[w], titleBackgrounds[m], img.getRGB(0, 0) & 0xFFFFFF);
			}
		}
	}
}
