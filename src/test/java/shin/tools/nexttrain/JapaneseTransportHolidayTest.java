/*
 * Checks the holiday name returned for fixed dates in 2026, with the weekday supplied by the
 * caller rather than computed.
 */
package shin.tools.nexttrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class JapaneseTransportHolidayTest {
	private static String holiday(int month, int date, int weekday) {
		return JapaneseTransportHoliday.checkJapaneseTransportHoliday(2026, month, date, weekday);
	}

	@Test
	public void holidaysOf2026() {
		assertEquals("元日", holiday(1, 1, Calendar.THURSDAY));
		assertEquals("成人の日", holiday(1, 12, Calendar.MONDAY));
		assertEquals("春分の日", holiday(3, 20, Calendar.FRIDAY));
		assertEquals("秋分の日", holiday(9, 23, Calendar.WEDNESDAY));
		// Three kinds of result are told apart: a holiday's name, an empty string for Dec 31, and
		// null for an ordinary day.
		assertEquals("", holiday(12, 31, Calendar.THURSDAY));
		assertNull(holiday(6, 10, Calendar.WEDNESDAY));
	}
}
